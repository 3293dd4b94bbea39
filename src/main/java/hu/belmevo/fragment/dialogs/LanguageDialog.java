/*
 * The arguments hold the title resource and the language codes, so the list survives recreation of
 * the fragment. Each code is shown by its name in its own language. A tap posts that code on the
 * injected event bus.
 */
package hu.belmevo.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.pocketguideapp.sdk.bundle.event.LanguageSelectedEvent;
import com.pocketguideapp.sdk.fragment.dialogs.BaseDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Offers languages by their names and posts the code of the chosen one as a
 * {@link LanguageSelectedEvent}. Cancelling it is passed on to an activity that listens for it.
 */
public class LanguageDialog extends BaseDialogFragment {

    @Inject
    EventBus eventBus;

    public static LanguageDialog newInstance(int titleRes, String[] languageCodes) {
        LanguageDialog dialog = new LanguageDialog();
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        args.putStringArray("languageCodes", languageCodes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] codes = getArguments().getStringArray("languageCodes");
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // A Locale built from the bare code names itself in its own language, so "de" shows as
            // "Deutsch" whatever the device language is.
            Locale locale = new Locale(codes[i]);
            names[i] = locale.getDisplayLanguage(locale);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getInt("titleRes"))
                .setItems(names, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index; names was built in the same order as
                        // codes, so it picks the matching code.
                        eventBus.post(new LanguageSelectedEvent(codes[which]));
                    }
                }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only an activity that implements OnCancelListener hears of the cancel; otherwise
        // handling ends with the base class.
        if (getActivity() instanceof DialogInterface.OnCancelListener) {
            ((DialogInterface.OnCancelListener) getActivity()).onCancel(dialog);
        }
    }
}
