/*
 * Settings screen that routes clicks to the about screen, to the reset controller's confirmation,
 * to the restore controller and to the data roaming switch. The switch's state is read from and
 * written to AppSettings. The back key finishes the activity directly, and the toolbar title is
 * set to the settings string after the base configuration runs.
 */
package hu.belmevo.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pocketguideapp.sdk.event.EventType;

import hu.belmevo.AboutActivity;
import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.RestoreController;
import hu.belmevo.reset.ResetController;

import javax.inject.Inject;

public class SettingsActivity extends BaseBelmeVoActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    @Inject ResetController resetController;
    @Inject RestoreController restoreController;
    @Inject AppSettings settings;

    private TextView aboutView;
    private TextView restoreView;
    private TextView resetView;
    
    private View dataRoamingContainer;
    private SwitchCompat dataRoamingSwitch;
    

    public SettingsActivity() {
        super(EventType.NORMAL, false, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_layout);

        this.aboutView = this.findViewById(R.id.about);
        this.restoreView = this.findViewById(R.id.restore);
        this.resetView = this.findViewById(R.id.reset);


        aboutView.setOnClickListener(this);
        restoreView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        
        
        this.dataRoamingContainer = this.findViewById(R.id.data_roaming_container);
        // The whole row is clickable, and onClick forwards a tap on it to the switch.
        dataRoamingContainer.setOnClickListener(this);
        
        this.dataRoamingSwitch = this.findViewById(R.id.dataRoamingAllowed);
        // The switch is initialised before the listener is attached, so loading the stored value
        // does not write it back through onCheckedChanged.
        dataRoamingSwitch.setChecked(isDataRoamingAllowed());
        dataRoamingSwitch.setOnCheckedChangeListener(this);

        configureToolbar(true, true);
    }
    
    private boolean isDataRoamingAllowed(){
        return this.settings.isDataRoamingAllowed();
    }
    
    private void setDataRoamingAllowed(boolean allowed){
        this.settings.setDataRoamingAllowed(allowed);
    }

    @Override
    public void onClick(View v) {
        if (v == aboutView) {
            openActivity(AboutActivity.class);
        } else if (v == resetView) {
            // Reset only opens the confirmation dialog here and does not start clearing data.
            resetController.confirmReset();
        } else if (v == restoreView) {
            restoreController.startRestore();
        } else if (v == dataRoamingContainer){
            // performClick toggles the switch, which fires onCheckedChanged and stores the new
            // value, so row taps and switch taps are saved the same way.
            dataRoamingSwitch.performClick();
        }
    }

    private void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setDataRoamingAllowed(isChecked);       
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes this activity directly and consumes the event, skipping the base class
            // handling of the back key.
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void configureToolbar(boolean displayShowTitleEnabled,
                                    boolean displayHomeAsUpEnabled) {
        super.configureToolbar(displayShowTitleEnabled, displayHomeAsUpEnabled);
        // Set after super so that the settings title overrides whatever title the base
        // configuration applied.
        actionBar.setTitle(R.string.settings);
    }

    @Override
    protected int getDefaultItemId() {
        return R.id.menu_settings;
    }


}
