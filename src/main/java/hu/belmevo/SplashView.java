package hu.belmevo;

/**
 * The splash as its dialogs see it.
 */
public interface SplashView {

    /** Goes on loading after an error or a stop. */
    void retry();
}
