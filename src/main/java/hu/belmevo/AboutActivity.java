/*
 * Shows an about screen with the app version, a logo that spins when tapped and a button that
 * opens the privacy policy link in any app that handles ACTION_VIEW. onCreate inflates the layout,
 * sets up the toolbar and then wires both click handlers.
 */
package hu.belmevo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pocketguideapp.sdk.event.EventType;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;
import javax.inject.Named;

public class AboutActivity extends BaseBelmeVoActivity {
	@Inject
	@Named("APP_VERSION_NAME")
	String appVersionName;
	private ImageView logoView;

	public AboutActivity() {
		super(EventType.NONE, true, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);			
		
		configureToolbar(true, true);
				
		logoView = findViewById(R.id.image);
				
		logoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// spin the logo once around its vertical axis
				logoView.setRotationY(0);
				logoView.animate().rotationYBy(360f).setDuration(1000).start();
			}
		});
		
		TextView version = findViewById(R.id.version);
		version.setText(appVersionName);
		findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link))));
			}
		});
	}

	@Override
	public void configureToolbar(boolean displayShowTitleEnabled, boolean displayHomeAsUpEnabled) {
		super.configureToolbar(displayShowTitleEnabled, displayHomeAsUpEnabled);
		// The title is set after the base call so it replaces whatever the base setup left in the
		// action bar.
		actionBar.setTitle(R.string.about);
	}
}
