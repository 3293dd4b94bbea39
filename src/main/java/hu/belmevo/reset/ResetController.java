package hu.belmevo.reset;

import com.google.inject.ImplementedBy;

/**
 * The hard reset: confirm, clear all data, then go home.
 */
@ImplementedBy(ResetControllerImpl.class)
public interface ResetController {

    /**
     * Asks the user to confirm the reset.
     */
    void confirmReset();

    void startReset();

    /**
     * Forgets the step the reset is in.
     */
    void clearState();

    void goHome();
}
