/*
 * Hosts a map fragment in a single frame layout and drives the map screen's options menu. Menu
 * items map to runnables registered by menu id in pendingActions, which are run through
 * runPendingAction. Item visibility depends on state updated by event-bus handlers: sameCity from
 * city changes, tracklogPending from the first tracklog-sourced location, and group status. Each
 * of these handlers invalidates the menu so that onPrepareOptionsMenu recomputes it. When the
 * current non-tour media has permissions and the queue is in LOCATION mode, only the close item is
 * shown. Subclasses supply the concrete fragment through createMapFragment, which is called only
 * when no fragment is already in the frame.
 */
package hu.belmevo.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.city.event.CityChangedEvent;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.location.LocationSource;
import com.pocketguideapp.sdk.location.NullLocation;
import com.pocketguideapp.sdk.location.event.LocationEvent;
import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.media.MediaEventHandlerStrategy;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.toast.ToastHelper;
import com.pocketguideapp.sdk.tour.model.TourItem;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.NearbyDevicesActivity;
import hu.belmevo.SearchPoiActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.event.GalleryOpenedEvent;
import hu.belmevo.feed.TracklogRecorder;
import hu.belmevo.feed.activity.ExperienceActivity;
import hu.belmevo.group.GroupStatusEvent;
import hu.belmevo.group.GroupTravelController;
import hu.belmevo.group.TravelerGroup;
import hu.belmevo.group.dialog.ConfirmQuitGroupDialog;
import hu.belmevo.map.fragment.MapFragment;
import hu.belmevo.map.gallery.GalleryActivity;
import hu.belmevo.poi.PoiContext;

import javax.inject.Inject;
import javax.inject.Named;

public abstract class MapFragmentActivity extends BaseBelmeVoActivity {

	/**
	 * Set only by the CityChangedEvent handler and false until the first such event, so the
	 * add-experience items stay hidden until then.
	 */
	protected boolean sameCity;
	
	@Inject @Named("DEVELOPER_TOOLS_ENABLED") protected boolean developerToolsEnabled;
	@Inject protected TracklogRecorder tracklogRecorder;
	@Inject protected PoiContext poiContext;
	protected Bundle2 bundle;
	@Inject protected MediaQueue mediaQueue;
	@Inject ToastHelper toastHelper;
	@Inject TravelerGroup travelerGroup;
	@Inject GroupTravelController groupTravelController;
	
	/**
	 * Stays true until the first location event from the tracklog source, so that transition
	 * invalidates the menu once and later tracklog fixes do not.
	 */
	private boolean tracklogPending = true;
	/**
	 * Ensures GalleryOpenedEvent is posted as sticky at most once per activity instance, however
	 * often the gallery is opened.
	 */
	private boolean stickyEventSent = false;

    protected MapFragment mapFragment;
    
	protected final GuideConnection lifecycleHelper = new GuideConnection(this);
	
	private final Runnable openSearchAction = new Runnable() {
		
		@Override
		public void run() {
			startActivity(createSearchIntent());
		}
	};
	
	/**
	 * Creates the intent started by the search action.
	 * 
	 * @return intent to start
	 */
	@NonNull
	protected Intent createSearchIntent() {
		return new Intent(this, SearchPoiActivity.class);
	}
	
	/**
	 * All four checks must hold: not rented, tracklog recording, a location fix held, and the
	 * event city equal to the current city. It is evaluated again each time updateOptionsMenu
	 * runs.
	 */
	protected final Condition addExperienceCondition = new Condition() {
		
		@Override
		public boolean isSatisfied() {
			return !rented 
					&& isTracklogRecording()
					&& hasLocationFix()
					&& sameCity;
		};		
	};
	
	private final Runnable toggleMockLocation = new Runnable() {
		
		@Override
		public void run() {
			// Flips the stored setting and reports the new state in a long toast, so each run
			// alternates between on and off.
			boolean newValue = !settings.isMockLocationEnabled();
			settings.setMockLocationEnabled(newValue);
			toastHelper.show((newValue) ? "Mock location is on." : "Mock location is off.", Toast.LENGTH_LONG);
		}
	};
	
	private final Runnable openGallery = new Runnable() {
		
		@Override
		public void run() {
			if (!stickyEventSent){
				eventBus.postSticky(GalleryOpenedEvent.INSTANCE);
				stickyEventSent = true;
			}
			startActivity(new Intent(getApplicationContext(), GalleryActivity.class));

			// disable transition animation
			overridePendingTransition(0, 0);				
		}
	};	
	
	private final Runnable openNearbyDevices = new Runnable() {
		
		@Override
		public void run() {
			startActivity(new Intent(getApplicationContext(), NearbyDevicesActivity.class).putExtra("EXTRA_STARTED_FROM_MAP", true));
		}
	};
	
	public MapFragmentActivity() {
		super(EventType.STICKY, false, ToolbarMode.NAVIGATION_DRAWER);
	}
	
	@Override
	public boolean shouldLoadGuide() {
		return true;
	}

	protected abstract MapFragment createMapFragment();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		// Must follow setContentView, because initFragment looks up and replaces the R.id.frame
		// container inflated from that layout.
		initFragment();
		
		gpsDialogController.setEnabled(true);
		if (drawerToggle != null) {
			drawerToggle.setDrawerIndicatorEnabled(false);
		}		
		
		// Bound here and unbound in onDestroy, so the guide service binding lasts for the whole
		// activity lifetime.
		lifecycleHelper.bindGuideService();
		// Dismisses any dialog already shown under DIALOG_NAME_GROUP when the screen is created.
		fragmentHelper.dismissDialog(DIALOG_NAME_GROUP);
	}
	

	@Override
	protected void onDestroy() {
		lifecycleHelper.setForegroundEnabled(true);
		lifecycleHelper.unbindGuideService();		
		
		super.onDestroy();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		startLocationService();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu_map, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	 /**
     * Hook method to override menu preparer behavior.
     * @param menu the menu
     */
    protected void updateOptionsMenu(final Menu menu){
        // Called only from onPrepareOptionsMenu when the mandatory mode is off, after every item
        // has been made visible there. Each call here can therefore hide items again.
        menu.findItem(R.id.mock_location_menuitem).setVisible(developerToolsEnabled);
        
        boolean enabled = addExperienceCondition.isSatisfied();
        menu.findItem(R.id.add_photo_menuitem).setVisible(enabled);
        menu.findItem(R.id.add_comment_menuitem).setVisible(enabled);
        
        MenuItem groupItem = menu.findItem(R.id.group);
        boolean groupEnabled = travelerGroup.isEnabled();
        groupItem.setVisible(groupEnabled);
        if (groupEnabled){
        	// The group item uses a custom action view, whose clicks do not reach
        	// onOptionsItemSelected. The listener routes them to the same pending action instead.
        	View view = groupItem.getActionView();
        	view.setOnClickListener(groupClickListener);
        	
        	// The button's id must match the id in the group action view layout.
        	View button = view.findViewById(R.id.button);
        	// No current group gives a transparent button. Membership in a group gives the rounded
        	// green background.
        	if (travelerGroup.getCurrentGroup() == null){
        		button.setBackgroundColor(Color.TRANSPARENT);
        	}
        	else {
                button.setBackgroundResource(R.drawable.rounded_green_background);
        	}
        }
    }
    
    private final View.OnClickListener groupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs openNearbyDevices, which registerSearchAction stores under R.id.group.
			runPendingAction(R.id.group);
		}
	};
    
	/**
	 * If groups' status is changed, redraw the group actionbarputton item
	 * 
	 * @param groupEvent group event
	 */
	public void onEventMainThread(GroupStatusEvent groupEvent){
		supportInvalidateOptionsMenu();
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem closeMenuItem = menu.findItem(R.id.close);
		// True means the current media is not a TourItem, has non-null permissions, and the queue
		// is in LOCATION mode. In that case only the close item is visible.
		boolean showMandatoryFields = checkMandatoryPermissions();
		closeMenuItem.setVisible(showMandatoryFields);
		
		final int size = menu.size();
		// Hides every other item in mandatory mode, and otherwise shows every item so
		// updateOptionsMenu can hide some again.
		for (int i = 0; i < size; i++){
			MenuItem item = menu.getItem(i);
			if (closeMenuItem != item){
				item.setVisible(!showMandatoryFields);
			}
		}
		
		if (!showMandatoryFields){
			// Skipped in mandatory mode so nothing makes visible the items the loop just hid.
			super.onPrepareOptionsMenu(menu);
			updateOptionsMenu(menu);
		}
		
		return true;
	}

	protected boolean checkMandatoryPermissions(){
		Media media = mediaQueue.getCurrentMedia();
		// Example: a POI media with permissions while the mode is LOCATION gives true. A TourItem
		// gives false whatever its permissions, as do a null current media and any other mode.
		return (((media != null && !(media instanceof TourItem)) ? media.getPermissions() : null) != null)
				&& (mediaQueue.getMode() == MediaQueue.Mode.LOCATION);
	}

	private void initFragment() {
		Fragment savedFragment = findFragment(R.id.frame);
		
		// An empty frame means first creation, so a new fragment is added. After recreation the
		// fragment manager has already restored it, and reusing it avoids adding a second one.
		if (savedFragment == null){
			mapFragment = createMapFragment();
			replaceFragment(R.id.frame, mapFragment);
		}
		else {
			mapFragment = (MapFragment)savedFragment;
		}
	}
	
	@Override
	@SuppressLint("InlinedApi")
	protected void registerSearchAction() {
		super.registerSearchAction();
		
		// The photo item starts ExperienceActivity with the image-capture action. The comment item
		// starts it without an action.
		putIntentAction(R.id.add_photo_menuitem, new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null, this, ExperienceActivity.class));
		putActivityAction(R.id.add_comment_menuitem, ExperienceActivity.class);
		
		// These runnables are looked up by menu id from onOptionsItemSelected and from the group
		// action view's click listener.
		pendingActions.append(R.id.gallery_menuitem, openGallery);
		pendingActions.append(R.id.mock_location_menuitem, toggleMockLocation);
		
		pendingActions.append(R.id.search, openSearchAction);
		pendingActions.append(R.id.group, openNearbyDevices);
	}
	
	@Override
	protected boolean handleUpNavigation() {
		// Leaving through up navigation empties the media queue first.
		mediaQueue.clear();
		return super.handleUpNavigation();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Registered actions take precedence, and ids without an action fall through to the
		// default handling.
		return (runPendingAction(item.getItemId())) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Whether a location fix is currently held.
	 */
	protected boolean hasLocationFix() {
		// isNull tells the placeholder location apart from a real fix.
		return !NullLocation.isNull(locationHolder.getLocation());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first clears a non-empty media queue and consumes the key. Only an empty
				// queue lets the key reach the default handling.
				if (mediaQueue.size() > 0) {
					mediaQueue.clear();	
					return true;
				}
				break;
			default:
				break;
		}	
		return super.onKeyDown(keyCode, event);
		
	}	
	
	public void onEventMainThread(final CityChangedEvent guideEvent){
		// Compares the event's city with the current city. The menu is invalidated so the
		// experience items follow the new value.
		sameCity = getCurrentCity().equals(guideEvent.getCity());
		
		invalidateOptionsMenu();
	}
	
	/**
	 * If tracklog has been started, refresh the options menu
	 * 
	 * @param locationEvent location event
	 */
	public void onEventMainThread(LocationEvent locationEvent) {
		// Only the first event carrying the TRACKLOG source passes, because the flag is cleared
		// here.
		if (tracklogPending && locationEvent.hasSource(LocationSource.TRACKLOG)) {
			tracklogPending = false;
			invalidateOptionsMenu();
		}
	}
	
	private boolean isTracklogRecording(){
		return tracklogRecorder.isRecording();
	}
	
	@Override
	public void finish() {
		// mapFragment is assigned in onCreate through initFragment, so finish relies on onCreate
		// having run first.
		mapFragment.onFinish();
		
		super.finish();
	}
	
	@Override
	protected MediaEventHandlerStrategy getMediaSource() {
		// Media events on this screen are handled by the group travel controller.
		return groupTravelController;
	}
	
	protected void showConfirmQuitGroupDialog(){
		ConfirmQuitGroupDialog dialog = new ConfirmQuitGroupDialog();
		showNamedDialog(DIALOG_NAME_GROUP, dialog);		
	}
	
	/**
	 * The same name is used both to show the group dialog and to dismiss it in onCreate.
	 */
	protected final static String DIALOG_NAME_GROUP = "GroupDialog";
}
