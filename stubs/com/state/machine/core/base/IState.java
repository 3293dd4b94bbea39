/*
 * Stands in for the state-machine library's com.state.machine.core.base.IState (not served):
 * a state that a StateMachine can move to.
 */
package com.state.machine.core.base;

import android.os.Message;

public interface IState {

    void enter();

    void exit();

    boolean processMessage(Message message);
}
