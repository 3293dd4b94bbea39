/*
 * Implements Toaster by building an Android toast from the injected context, from a string
 * resource id or from text, and showing it at once.
 */
package com.pocketguideapp.sdk.toast;

import android.content.Context;
import android.widget.Toast;

import javax.inject.Inject;

/**
 * Shows toasts on the main thread of the app.
 */
public class ToastHelper implements Toaster {

    /**
     * Every toast is made with this context; the duration is passed on as given.
     */
    private final Context context;

    @Inject
    public ToastHelper(Context context) {
        this.context = context;
    }

    @Override
    public void show(int messageId, int duration) {
        Toast.makeText(context, messageId, duration).show();
    }

    @Override
    public void show(CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
