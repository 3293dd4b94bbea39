package hu.belmevo.view.hint;

/**
 * Hears that a hint was dismissed.
 */
public interface DismissListener {

    void onDismiss();
}
