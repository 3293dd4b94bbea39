/*
 * Lets the map screen narrow its points of interest with a PoiFilter passed in the intent extra.
 * setIntent reads that extra, passes it to the map fragment, and installs it on poiContext joined
 * with the context-aware filter. onResume installs the combined filter again. It is swapped back
 * to the plain context-aware filter before another activity starts and on destroy. The close
 * action and the back key drop the extra, and onResume shows a guide notification only while
 * attractions are included.
 */
package hu.belmevo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.toast.ToastHelper;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.group.TravelerGroup;
import hu.belmevo.map.MapFragmentActivity;
import hu.belmevo.poi.ContextAwarePoiFilter;
import hu.belmevo.poi.PoiFilter;

import java.io.Serializable;

import javax.inject.Inject;

public abstract class RoamingMapActivityBase extends MapFragmentActivity {

	@Inject
	protected ContextAwarePoiFilter contextAwarePoiFilter;

	@Inject
	TravelerGroup travelerGroup;

	@Inject
	ToastHelper toastHelper;
	
	/**
	 * Kept as one instance so onResume can hand the same object to applyPoiFilter, whose identity
	 * check then skips a redundant setFilter.
	 */
	private Predicate<Poi> activeFilter;

	/**
	 * Null when the intent has no usable filter; close, back, permission checks and the
	 * notification all branch on it.
	 */
	private PoiFilter poiFilter;

	/**
	 * Registered for R.id.close in registerSearchAction.
	 */
	private final Runnable closeListener = new Runnable() {
		@Override
		public void run() {
			if (poiFilter != null) {
				clearPoiFilterExtra();
			} else {
				mediaQueue.removeCurrent();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onNewIntent(getIntent());
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		Serializable serializableExtra = getIntent().getSerializableExtra("EXTRA_POI_FILTER");
		// An absent extra, or a value of any other type, counts as no explicit filter.
		poiFilter = (serializableExtra instanceof PoiFilter) ? (PoiFilter) serializableExtra : null;
		// An explicit filter from the intent narrows the context-aware filter
		activeFilter = poiFilter == null ? contextAwarePoiFilter : Predicates.and(poiFilter,
				contextAwarePoiFilter);
		// The map fragment gets only the explicit filter, possibly null, while poiContext gets the
		// combined predicate.
		mapFragment.setPoiFilter(poiFilter);
		applyPoiFilter(activeFilter);
	}

	private void applyPoiFilter(Predicate<Poi> filter) {
		// This compares references, not contents, so an equal but separate predicate is still
		// installed.
		if (poiContext.getFilter() != filter)
			poiContext.setFilter(filter);
	}

	protected void clearPoiFilterExtra() {
		Intent intent = getIntent();
		intent.removeExtra("EXTRA_POI_FILTER");
		// Running setIntent again rebuilds both filters from the intent without the extra, which
		// also sets poiFilter to null.
		setIntent(intent);
	}

	@Override
	protected void registerSearchAction() {
		super.registerSearchAction();
		pendingActions.append(R.id.close, closeListener);
	}
	
	@Override
	protected boolean checkMandatoryPermissions() {
		// With an explicit filter this returns true without asking the superclass.
		return (poiFilter != null) ? true : super.checkMandatoryPermissions();
	}

	@Override
	protected void beforeStartActivity() {
		guide.stop();
		// The next activity sees only the context-aware filter; onResume puts activeFilter back on
		// return.
		applyPoiFilter(contextAwarePoiFilter);
		super.beforeStartActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		makeContentCurrent();
		applyPoiFilter(activeFilter);

		// When attractions are excluded the notification is null and is still handed to
		// lifecycleHelper.
		Notification notification = includesAttractions() ? new NotificationCompat.Builder(this).setCategory(NotificationCompat.CATEGORY_SERVICE).setShowWhen(false).setSmallIcon(R.drawable.ic_headset_white_24dp).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon)).setContentTitle(getString(R
				.string.guide_is_on)).setContentText(getString(R.string.roaming_notification)).setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, TransientActivity.class), 0)).build() : null;

		lifecycleHelper.setNotification(notification);
	}

	/**
	 * Runs on every resume, before the filter is applied: the subclass makes its content current
	 * again.
	 */
	protected abstract void makeContentCurrent();

	@Override
	protected void onDestroy() {
		guide.stop();
		// This sets the filter directly, without the identity check.
		poiContext.setFilter(contextAwarePoiFilter);
		super.onDestroy();
	}

	public boolean includesAttractions() {
		// For example, a filter whose types hold only non-attraction types gives false; no filter
		// gives true.
		return poiFilter == null || poiFilter.getTypes().contains(Poi.PoiType.Attraction);
	}

	@NonNull
	@Override
	protected Intent createSearchIntent() {

		Intent intent = super.createSearchIntent();

		if (poiFilter != null) {

			// Search opens with the same explicit filter.
			intent.putExtra("EXTRA_POI_FILTER", poiFilter);
		}

		return intent;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first drops queued media, then fragments, then the intent's poi filter
			if (mediaQueue.size() > 0)
				mediaQueue.removeCurrent();
			else if (!getSupportFragmentManager().popBackStackImmediate()) {
				if (poiFilter == null) {
					// false is returned only when there is no group to quit and the superclass
					// does not handle the key.
					if ((!confirmQuitGroup()) && (!super.onKeyDown(keyCode, event)))
						return false;
				} else {
					clearPoiFilterExtra();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean handleUpNavigation() {
		return (confirmQuitGroup() || super.handleUpNavigation());
	}

	private boolean confirmQuitGroup() {
		// True means a group is active and the quit dialog was shown, so handleUpNavigation skips
		// the superclass.
		boolean result = (travelerGroup.getCurrentGroup() != null);
		if (result)
			showConfirmQuitGroupDialog();
		return result;
	}
}
