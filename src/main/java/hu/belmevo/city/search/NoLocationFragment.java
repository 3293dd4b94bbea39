/*
 * Shows a status screen while searching by distance has no location yet. It tells the user whether
 * location permission is missing or location is switched off, and offers a button to the matching
 * settings page. An inner ContentObserver is created with the view in onCreateView and
 * unregistered in onDestroyView. It owns the views and re-evaluates the state whenever secure
 * settings change or the fragment resumes. When permission is granted and location is on, it shows
 * a progress bar and starts LocationService.
 */
package hu.belmevo.city.search;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.fragment.BaseFragment;
import com.pocketguideapp.sdk.location.LocationService;
import com.pocketguideapp.sdk.security.PermissionController;

import hu.belmevo.bundle.Washington_lite.R;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class NoLocationFragment extends BaseFragment
{
	/**
	 * Null outside the span from onCreateView to onDestroyView, which is why onResume checks it.
	 */
	private LocationSettingsObserver observer;
	@Inject
	@Named("LOCATION_ENABLED")
	Condition locationEnabled;

	public NoLocationFragment()
	{
		super(EventType.NONE);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.status_form, container, false);
		observer = new LocationSettingsObserver(view);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		// Unregistering before dropping the reference stops settings changes from updating views
		// that are being torn down.
		observer.unregister();
		observer = null;
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (observer != null)
		{
			// Re-checks when the user returns, for example from the settings screen that the
			// button opens.
			observer.updateState();
		}
	}

	private class LocationSettingsObserver extends ContentObserver
	{
		private final TextView actionButton;
		private final TextView messageView;
		private final View progressBar;
		private final ContentResolver resolver;
		/**
		 * Starts true for each observer, so the system permission request is made at most once per
		 * created view; later updates only offer the settings button.
		 */
		private boolean permissionRequestDue = true;
		private final PermissionController permissions;

		public LocationSettingsObserver(View view)
		{
			// The main-looper handler makes onChange run on the UI thread, where the views it
			// updates may be touched.
			super(new Handler(Looper.getMainLooper()));
			final FragmentActivity activity = getActivity();
			permissions = new PermissionController(activity);
			permissions.setRequiredPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
					android.Manifest.permission.ACCESS_FINE_LOCATION);
			resolver = activity.getContentResolver();
			final TextView title = view.findViewById(R.id.title);
			title.setText(R.string.by_distance);
			actionButton = view.findViewById(R.id.location_set_button);
			actionButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// Decides at click time rather than from the last state shown: once every
					// permission is granted, only location itself can be off.
					if (permissions.getMissingPermissions().isEmpty())
					{
						// Permission has been already granted, just the location is off
						activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
					else
					{
						// Permission is still missing
						permissions.openSettings();
					}
				}
			});
			messageView = view.findViewById(R.id.message);
			progressBar = view.findViewById(R.id.progressBar);
			// Runs once before registering, so the view shows the right state at once rather than
			// after the first settings change.
			updateState();
			// With descendants set to true, any change under the secure settings tree calls
			// onChange.
			resolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, this);
		}

		public void unregister()
		{
			resolver.unregisterContentObserver(this);
		}

		private void updateState()
		{
			// Permission is checked before locationEnabled, so a missing permission shows the
			// grant message even when location is on.
			final List<String> permissionsMissing = permissions.getMissingPermissions();
			if (!permissionsMissing.isEmpty())
			{
				// No permission to use location services
				if (permissionRequestDue)
				{
					// Ask only once, with request code 47
					permissions.requestPermissions(47, permissionsMissing);
					permissionRequestDue = false;
				}
				actionButton.setText(R.string.settings);
				actionButton.setVisibility(View.VISIBLE);
				messageView.setText(R.string.grant_location_permission);
				progressBar.setVisibility(View.GONE);
			}
			else if (locationEnabled.isSatisfied())
			{
				// Location is on
				actionButton.setVisibility(View.GONE);
				messageView.setText(R.string.waiting_for_location);
				progressBar.setVisibility(View.VISIBLE);
				// Runs on every updateState while location is on, so each settings change or
				// resume issues another startService call.
				final FragmentActivity activity = getActivity();
				final Intent i = new Intent(activity.getApplicationContext(), LocationService.class);
				activity.startService(i);
			}
			else
			{
				// Location is not on
				actionButton.setText(R.string.location_settings);
				actionButton.setVisibility(View.VISIBLE);
				messageView.setText(R.string.start_typing_or_enable_location);
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onChange(final boolean selfChange)
		{
			updateState();
		}
	}
}
