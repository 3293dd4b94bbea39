/*
 * Stands in for the state-machine library's com.state.machine.core.base.StateMachine (not
 * served): a flat state machine on a looper. Messages go to the current state; a transitionTo
 * asked for while a message or an enter runs takes place right after it (exit, then enter).
 */
package com.state.machine.core.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class StateMachine {

    private final String name;

    private final Handler handler;

    private final List<IState> states = new ArrayList<IState>();

    private IState initialState;

    private IState currentState;

    private IState destState;

    private boolean busy;

    private boolean quitting;

    protected StateMachine(String name, Looper looper) {
        this.name = name;
        handler = new Handler(looper) {

            @Override
            public void handleMessage(Message message) {
                if (!quitting && currentState != null) {
                    run(message);
                }
            }
        };
    }

    public String getName() {
        return name;
    }

    public void addState(IState state) {
        states.add(state);
    }

    public void setInitialState(IState state) {
        initialState = state;
    }

    /** Enters the initial state on the looper. */
    public void start() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                destState = initialState;
                performTransitions();
            }
        });
    }

    public IState getCurrentState() {
        return currentState;
    }

    public void transitionTo(IState state) {
        destState = state;
        if (!busy) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    performTransitions();
                }
            });
        }
    }

    public void sendMessage(int what) {
        handler.sendMessage(handler.obtainMessage(what));
    }

    public void sendMessage(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /** Exits the current state on the looper, then calls onQuitting; later messages are dropped. */
    public void quit() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!quitting) {
                    quitting = true;
                    if (currentState != null) {
                        currentState.exit();
                    }
                    onQuitting();
                }
            }
        });
    }

    protected void onQuitting() {
    }

    private void run(Message message) {
        busy = true;
        try {
            currentState.processMessage(message);
        } finally {
            busy = false;
        }
        performTransitions();
    }

    private void performTransitions() {
        while (destState != null && !quitting) {
            final IState next = destState;
            destState = null;
            busy = true;
            try {
                if (currentState != null) {
                    currentState.exit();
                }
                currentState = next;
                next.enter();
            } finally {
                busy = false;
            }
        }
    }
}
