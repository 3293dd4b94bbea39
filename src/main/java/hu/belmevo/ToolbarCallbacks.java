/*
 * Forwards each search bar event unchanged to the BaseBelmeVoActivity given at construction.
 */
package hu.belmevo;

import android.text.Editable;

/**
 * Passes the search bar's callbacks to its screen.
 */
public class ToolbarCallbacks {

    /**
     * Must not be null, since every callback calls it without a check.
     */
    private final BaseBelmeVoActivity activity;

    public ToolbarCallbacks(BaseBelmeVoActivity activity) {
        this.activity = activity;
    }

    public void onQueryChanged(CharSequence query) {
        activity.onSearchQueryChanged(query);
    }

    public void onQueryCleared(Editable clearedQuery) {
        activity.onSearchQueryCleared(clearedQuery);
    }

    public void onSearchClosed() {
        activity.onSearchClosed();
    }
}
