/*
 * Stands in for the state-machine library's com.state.machine.core.base.State (not served):
 * a state that does nothing of itself and handles no message.
 */
package com.state.machine.core.base;

import android.os.Message;

public class State implements IState {

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    /** @return whether the message was handled */
    @Override
    public boolean processMessage(Message message) {
        return false;
    }
}
