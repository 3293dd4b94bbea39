/*
 * Blocking screen shown while required permissions are missing. On creation it injects a
 * PermissionController, requests whatever is missing, and finishes once the controller reports
 * every permission granted. That check runs after the request result and on each resume, so
 * granting from the settings screen also closes it. The exit button and the back key call
 * HomeActivityController.start instead of finishing, and the settings button asks the controller
 * to open the permission settings.
 */
package hu.belmevo.permission;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.security.PermissionController;

import hu.belmevo.HomeActivityController;
import hu.belmevo.bundle.Washington_lite.R;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class MandatoryPermissionActivity extends AppCompatActivity {

    @SuppressWarnings("WeakerAccess")
    @Inject
    @Named("MAN_PERM_CONTROLLER")
    PermissionController permissionController;

    private View exitButton;
    private View settingsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because permissionController is used below.
        Injector.get(this).inject(this);

        setContentView(R.layout.storage_denied);
        exitButton = findViewById(R.id.exit);
        settingsButton = findViewById(R.id.menu_settings);
        // setTaskDescription exists only from Lollipop, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyTaskDescription();
        }
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionController.openSettings();
            }
        });

        // When nothing is missing, the screen closes at once instead of requesting.
        List<String> denied = permissionController.getMissingPermissions();
        if (!denied.isEmpty()) {
            permissionController.requestPermissions(0, denied);
        } else {
            finish();
        }
    }

    /**
     * Back is consumed and replaced by goHome, so this activity is not simply finished.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rechecks when the user comes back, for example from the settings screen opened by the
     * settings button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        finishIfGranted();
    }

    private void goHome() {
        HomeActivityController.start(this);
    }

    /**
     * Request code 0 matches the one used in onCreate; any other code goes to the default
     * handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            finishIfGranted();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void finishIfGranted() {
        if (permissionController.hasAllPermissions()) {
            finish();
        }
    }

    /**
     * Sets the recent-tasks label, icon and color for this activity.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTaskDescription() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        setTaskDescription(new ActivityManager.TaskDescription(
                getString(R.string.app_name),
                bitmap,
                getResources().getColor(R.color.primary_800)));
    }
}
