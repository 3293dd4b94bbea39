/*
 * Alert about the unknown-sources setting. On any button click it opens a system settings screen
 * chosen by API level.
 */
package hu.belmevo.fragment.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;

public class UnknownSourcesDialog extends AlertDialogFragment {

    public UnknownSourcesDialog() {
        setTitle(R.string.unknown_sources_dialog_title);
        setMessage(R.string.unknown_sources_dialog_desc);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String action;
        // From API 14 (Ice Cream Sandwich) on, it opens the security settings screen. On older
        // versions it falls back to the application settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            action = Settings.ACTION_SECURITY_SETTINGS;
        } else {
            action = Settings.ACTION_APPLICATION_SETTINGS;
        }
        startActivity(new Intent(action));
    }
}
