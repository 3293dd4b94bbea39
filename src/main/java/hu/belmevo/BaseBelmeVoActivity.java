/*
 * Gives every screen subclass one shared lifecycle. onCreate injects the fields, may register on
 * the app bus, builds the frame and posts a created event. Registration is undone in onPause when
 * it was done in onResume, and in onDestroy when it was done in onCreate. Because the frame exists
 * before the subclass calls setContentView, that call can route content into the toolbar layout,
 * the drawer's content frame or the plain window. onPostCreate then wires the drawer menu and the
 * search action.
 */
package hu.belmevo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.city.event.CityChangedEvent;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.event.ActivityCreatedEvent;
import com.pocketguideapp.sdk.event.ActivityDestroyedEvent;
import com.pocketguideapp.sdk.event.ActivityPausedEvent;
import com.pocketguideapp.sdk.event.ActivityResumedEvent;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.event.SaveStateEvent;
import com.pocketguideapp.sdk.event.StartEvent;
import com.pocketguideapp.sdk.event.StopEvent;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.location.GpsDialogController;
import com.pocketguideapp.sdk.location.LocationService;
import com.pocketguideapp.sdk.media.MediaSource;
import com.pocketguideapp.sdk.purchase.PurchaseController;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.drawer.DrawerMenuAdapter;
import hu.belmevo.feed.activity.DiaryActivity;
import hu.belmevo.feed.ActiveFeedItemHolder;
import hu.belmevo.news.NewsController;
import hu.belmevo.settings.AppSettings;
import hu.belmevo.settings.SettingsActivity;
import hu.belmevo.view.BaseScreenLayout;
import hu.belmevo.view.ScreenLayout;
import hu.belmevo.view.TabbedScreenLayout;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Base of the app's screens. It injects the activity, registers it on the event bus as its
 * EventType says, relays the lifecycle on the activity's bus, and lays the screen out as its
 * ToolbarMode says: the toolbar with its search bar, the tabs, and the navigation drawer.
 * Menu items run the actions registered under their ids in pendingActions.
 */
public abstract class BaseBelmeVoActivity extends AppCompatActivity {

    /**
     * What the screen shows around its content.
     */
    public enum ToolbarMode {
        /**
         * hasToolbar and hasDrawer below decide the frame. NOTHING has neither, so content goes
         * straight into the window, and only the last mode uses the tabbed layout.
         */
        NOTHING, TOOLBAR, NAVIGATION_DRAWER, TOOLBAR_WITH_NAVIGATION_DRAWER, TOOLBAR_WITH_NAVIGATION_DRAWER_AND_TABS;

        /**
         * True for the three modes whose names start with TOOLBAR. NAVIGATION_DRAWER gets a drawer
         * but no frame toolbar, although setContentView may still find a toolbar in the content.
         */
        boolean hasToolbar() {
            return this == TOOLBAR || this == TOOLBAR_WITH_NAVIGATION_DRAWER
                    || this == TOOLBAR_WITH_NAVIGATION_DRAWER_AND_TABS;
        }

        boolean hasDrawer() {
            return this == NAVIGATION_DRAWER || this == TOOLBAR_WITH_NAVIGATION_DRAWER
                    || this == TOOLBAR_WITH_NAVIGATION_DRAWER_AND_TABS;
        }
    }

    /**
     * The tag that showDialogFragment and dismissDefaultDialog share, so both calls address the
     * same dialog.
     */
    static final String DEFAULT_DIALOG = "DEFAULT_DIALOG";

    /**
     * registerEvents uses this to choose registerSticky, register or neither. With NONE the
     * activity is neither registered nor unregistered.
     */
    private final EventType eventType;

    /**
     * Registered from onCreate to onDestroy when set, else from onResume to onPause.
     */
    private final boolean registerWhileAlive;

    private final ToolbarMode toolbarMode;

    @Inject
    protected EventBus eventBus;

    @Inject
    @Named("ACTIVITY_EVENT_BUS")
    protected EventBus activityScopeEventBus;

    @Inject
    protected BelmeVo belmeVo;

    @Inject
    protected FragmentHelper fragmentHelper;

    /**
     * An optional Guice injection, so this stays null when no PurchaseController is bound. Check
     * it before use.
     */
    @com.google.inject.Inject(optional = true)
    protected PurchaseController purchaseController;

    @Inject
    protected AppSettings settings;

    @Inject
    protected NewsController newsController;

    @Inject
    protected ImageLoader imageProvider;

    @Inject
    protected ActiveFeedItemHolder activeFeedItemHolder;

    @Inject
    protected LocationHolder locationHolder;

    @Inject
    @Named("IS_RENTED")
    protected boolean rented;

    @Inject
    @Named("IS_LITE")
    protected boolean lite;

    @Inject
    @Named("PRIMARY_BUNDLE")
    protected String primaryBundle;

    /**
     * Maps menu item ids to actions. When append is called again with an id that is already
     * present, the newer action replaces the older one.
     */
    protected final SparseArray<Runnable> pendingActions = new SparseArray<Runnable>();

    /**
     * Null until a toolbar is installed, either the frame's own toolbar or one found in the
     * content view. configureToolbar checks it before use.
     */
    protected ActionBar actionBar;

    /**
     * Set only when the mode has a toolbar. While it is set, setContentView hands all content to
     * it.
     */
    protected ScreenLayout toolbarDelegate;

    protected ToolBarSearchView searchBar;

    protected ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;

    private ViewGroup contentFrame;

    private final Handler handler = new Handler();

    /**
     * Subclasses fix the event type, the registration span and the frame in their constructors.
     * These fields are final and cannot change later.
     */
    public BaseBelmeVoActivity(EventType eventType, boolean registerWhileAlive, ToolbarMode toolbarMode) {
        this.eventType = eventType;
        this.registerWhileAlive = registerWhileAlive;
        this.toolbarMode = toolbarMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because registerEvents and the post below use the injected
        // buses, which are null before this call.
        Injector.get(this).inject(this);
        if (registerWhileAlive) {
            registerEvents();
        }
        // The frame is built here so that a later setContentView from the subclass finds
        // toolbarDelegate or contentFrame ready.
        setupLayout();
        activityScopeEventBus.post(new ActivityCreatedEvent(savedInstanceState));
    }

    /**
     * With NONE neither branch runs, so the activity receives no app events.
     */
    private void registerEvents() {
        if (eventType == EventType.STICKY) {
            eventBus.registerSticky(this);
        } else if (eventType == EventType.NORMAL) {
            eventBus.register(this);
        }
    }

    private void unregisterEvents() {
        if (eventType != EventType.NONE) {
            eventBus.unregister(this);
        }
    }

    /**
     * Lays out the frame of the screen: the toolbar layout, inside the drawer when there is one.
     */
    private void setupLayout() {
        View root = null;
        // Example: TOOLBAR_WITH_NAVIGATION_DRAWER builds a BaseScreenLayout around an empty
        // FrameLayout, nests that root inside the drawer's base_content, and makes the drawer the
        // window root.
        if (toolbarMode.hasToolbar()) {
            toolbarDelegate = toolbarMode == ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER_AND_TABS
                    ? new TabbedScreenLayout(this) : new BaseScreenLayout(this);
            // The empty FrameLayout is a placeholder. Later setContentView calls pass the real
            // content to the same delegate's setContent.
            root = toolbarDelegate.setContent(new FrameLayout(this));
        }
        if (toolbarMode.hasDrawer()) {
            drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.base_belmevo_activity, null);
            contentFrame = drawerLayout.findViewById(R.id.base_content);
            // For NAVIGATION_DRAWER alone, root is still null here, so the content frame stays
            // empty until setContentView fills it.
            if (root != null) {
                contentFrame.addView(root);
            }
            root = drawerLayout;
        }
        if (root != null) {
            // super is called because this class's own setContentView would route the frame into
            // itself.
            super.setContentView(root);
        }
        if (toolbarDelegate != null) {
            installToolbar(toolbarDelegate.getToolbar());
        }
    }

    private void installToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The search bar starts hidden, is laid over the toolbar at full width and height, and
        // sends its callbacks back to this activity through ToolbarCallbacks.
        searchBar = new ToolBarSearchView(this);
        searchBar.setVisibility(View.INVISIBLE);
        searchBar.setListener(new ToolbarCallbacks(this));
        toolbar.addView(searchBar, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // drawerToggle is created only here. It is null whenever there is no drawer or no toolbar
        // was installed, and later code checks for that.
        if (drawerLayout != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
                    R.string.drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateMenuOnOpen(drawerView);
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with a null parent, so the layout params of its root are dropped
        // before the View overload places it.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * Puts the view into the content place of the frame; a screen without a toolbar of the frame
     * gets the toolbar its own layout has.
     */
    @Override
    public void setContentView(View view) {
        // The delegate is checked before contentFrame. In the drawer modes that have a toolbar,
        // content therefore goes into the toolbar layout that already sits inside the drawer.
        if (toolbarDelegate != null) {
            toolbarDelegate.setContent(view);
        } else if (contentFrame != null) {
            // When there is a drawer but no toolbar, the old content is cleared first, so a second
            // call replaces the views instead of stacking them.
            contentFrame.removeAllViews();
            contentFrame.addView(view);
        } else {
            super.setContentView(view);
        }
        // This runs after the view is placed, so findViewById can see it. The actionBar check
        // stops a frame toolbar from being replaced and stops a second install once actionBar is
        // set.
        View toolbar = view.findViewById(R.id.toolbar);
        if (actionBar == null && toolbar instanceof Toolbar) {
            installToolbar((Toolbar) toolbar);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs in onPostCreate, after the instance state is restored, so the indicator
        // matches whether the drawer was left open.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
        // These run after the subclass's onCreate, so overrides of getDefaultItemId and
        // registerSearchAction can rely on state the subclass has set up.
        setupDrawerMenu();
        registerSearchAction();
    }

    /**
     * Fills the drawer with the menu of the current city; the row of this screen is selected.
     */
    private void setupDrawerMenu() {
        City city = getCurrentCity();
        // Without a drawer or a current city no menu is built. onEventMainThread below builds it
        // again when a CityChangedEvent reaches this registered activity.
        if (drawerLayout == null || city == null) {
            return;
        }
        final DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, city, lite, newsController);
        adapter.setSelectedId(getDefaultItemId());
        ListView list = drawerLayout.findViewById(R.id.left_drawer);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // The long row id is narrowed to int and compared with R.id menu ids.
                onDrawerItemSelected((int) id);
            }
        });
    }

    /**
     * The drawer's home row names the current city.
     */
    public void onEventMainThread(CityChangedEvent event) {
        // Rebuilds the whole adapter. The onEventMainThread name makes greenrobot EventBus deliver
        // this on the main thread, and only while the activity is registered.
        setupDrawerMenu();
    }

    /**
     * Opens the screen of the drawer row, unless it is this one.
     */
    protected void onDrawerItemSelected(int id) {
        // Picking the row of the current screen does nothing. With the default id 0, every row
        // opens its screen.
        if (id == getDefaultItemId()) {
            return;
        }
        if (id == R.id.menu_home) {
            // Home reuses an existing CityActivity for the current city. CLEAR_TOP removes the
            // screens above it, and SINGLE_TOP delivers the intent to it through onNewIntent
            // instead of creating a new instance.
            startActivity(new Intent(this, CityActivity.class).setData(ProviderUris.cityUri(getCurrentCity().getId()))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return;
        }
        if (id == R.id.menu_search_city) {
            startActivity(new Intent(this, SearchCityActivity.class));
        } else if (id == R.id.menu_my_tours) {
            startActivity(new Intent(this, MyToursActivity.class));
        } else if (id == R.id.menu_diary) {
            startActivity(new Intent(this, DiaryActivity.class));
        } else if (id == R.id.menu_bonus) {
            startActivity(new Intent(this, BonusActivity.class));
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.menu_news) {
            startActivity(new Intent(this, NewsActivity.class));
        }
    }

    /**
     * The id of the drawer row of this screen.
     */
    protected int getDefaultItemId() {
        // 0 matches no R.id value, so by default no row is marked selected and no row is blocked.
        return 0;
    }

    /**
     * Called when the drawer has opened.
     */
    protected void invalidateMenuOnOpen(View drawerView) {
        supportInvalidateOptionsMenu();
    }

    public boolean isNavigationDrawerOpen() {
        // False when the mode has no drawer, so toggleDrawer and the back key then do nothing
        // extra.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void toggleDrawer() {
        if (isNavigationDrawerOpen()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Sets the toolbar up: whether it shows the title, and whether home is an up arrow rather than
     * the drawer's indicator.
     */
    protected void configureToolbar(boolean displayShowTitleEnabled, boolean displayHomeAsUpEnabled) {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(displayShowTitleEnabled);
        // With a drawer toggle the home button is always shown. setDrawerIndicatorEnabled decides
        // whether it appears as the drawer icon or as the up arrow.
        actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled || drawerToggle != null);
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(!displayHomeAsUpEnabled);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home opens or closes the drawer while the drawer icon shows. Once configureToolbar
            // has turned it into an up arrow, home leaves the screen instead.
            if (drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled()) {
                toggleDrawer();
                return true;
            }
            return handleUpNavigation();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Up leaves the screen: it finishes, or goes home when shouldFinishOnUp says so.
     */
    protected boolean handleUpNavigation() {
        if (shouldFinishOnUp()) {
            finish();
        } else {
            HomeActivityController.start(this);
        }
        // The event is consumed either way, so super's up handling never runs.
        return true;
    }

    protected boolean shouldFinishOnUp() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer and is consumed. It reaches the default handling only
        // when the drawer is closed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isNavigationDrawerOpen()) {
            toggleDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers the actions of the menu items; the default one opens the search bar.
     */
    protected void registerSearchAction() {
        // An override that skips super loses the search action. Calling append again replaces any
        // action already under R.id.search.
        pendingActions.append(R.id.search, new Runnable() {
            @Override
            public void run() {
                showSearch();
            }
        });
    }

    /**
     * Runs the action registered under the menu item id.
     */
    protected boolean runPendingAction(int id) {
        Runnable action = pendingActions.get(id);
        if (action == null) {
            // False tells the caller that no action was registered under this id.
            return false;
        }
        action.run();
        return true;
    }

    protected void putActivityAction(int id, Class<?> activity) {
        putIntentAction(id, new Intent(this, activity));
    }

    protected void putIntentAction(int id, final Intent intent) {
        pendingActions.append(id, new Runnable() {
            @Override
            public void run() {
                // The hook runs first, so a subclass can prepare its state before the new screen
                // starts.
                beforeStartActivity();
                startActivity(intent);
            }
        });
    }

    protected void putViewAction(int id, final View view) {
        pendingActions.append(id, new Runnable() {
            @Override
            public void run() {
                // Runs the view's own click handling as if the view were tapped. The action holds
                // a reference to the view until it is replaced.
                view.performClick();
            }
        });
    }

    /**
     * Called before a menu action starts an activity.
     */
    protected void beforeStartActivity() {
    }

    /**
     * Runs the action on the main thread once the current work is done.
     */
    protected void postAction(Runnable action) {
        // Handler.post puts the action behind the messages already on the looper, so it runs after
        // the current callback returns.
        handler.post(action);
    }

    public void showSearch() {
        // Needs an installed toolbar, because searchBar is created only in installToolbar.
        searchBar.show();
    }

    public void hideSearch() {
        searchBar.hide();
    }

    /**
     * Called as the text of the search bar changes.
     */
    public void onSearchQueryChanged(CharSequence query) {
    }

    /**
     * Called with the text the clear button removed.
     */
    public void onSearchQueryCleared(CharSequence query) {
    }

    /**
     * Called when the search bar's home button closes the search.
     */
    public void onSearchClosed() {
        hideSearch();
    }

    protected City getCurrentCity() {
        return belmeVo.getCurrentCity();
    }

    protected Intent getHomeIntent() {
        return HomeActivityController.getHomeIntent(this);
    }

    protected void startLocationService() {
        startService(new Intent(this, LocationService.class));
    }

    protected Fragment findFragment(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    protected void replaceFragment(int id, Fragment fragment) {
        fragmentHelper.replace(id, fragment);
    }

    /**
     * Takes the fragment's view away, keeping the fragment.
     */
    protected void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().detach(fragment).commitAllowingStateLoss();
    }

    protected void attachFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().attach(fragment).commitAllowingStateLoss();
    }

    protected void showNamedDialog(String name, DialogFragment dialog) {
        fragmentHelper.showDialog(name, dialog);
    }

    protected void showDialogFragment(DialogFragment dialog) {
        showNamedDialog(DEFAULT_DIALOG, dialog);
    }

    protected void dismissDefaultDialog() {
        fragmentHelper.dismissDialog(DEFAULT_DIALOG);
    }

    /**
     * A new intent replaces the screen's intent, so getIntent and setIntent see it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that first started the
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityScopeEventBus.post(StartEvent.INSTANCE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This registration pairs with the unregister in onPause. Activities that stay registered
        // while alive were registered in onCreate instead.
        if (!registerWhileAlive) {
            registerEvents();
        }
        // getMediaSource is called again in onPause, so it must return the same object both times
        // for the unregister to match this register.
        if (getMediaSource() != null) {
            eventBus.register(getMediaSource());
        }
        // Screens that use the guide start LocationService again on every resume.
        if (shouldLoadGuide()) {
            startLocationService();
        }
        activityScopeEventBus.post(ActivityResumedEvent.INSTANCE);
    }

    @Override
    protected void onPause() {
        // onPause undoes onResume in reverse order: first the paused event, then the media source,
        // then the app bus, and super last.
        activityScopeEventBus.post(ActivityPausedEvent.INSTANCE);
        if (getMediaSource() != null) {
            eventBus.unregister(getMediaSource());
        }
        if (!registerWhileAlive) {
            unregisterEvents();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Posted after super, so listeners receive the same outState bundle that the framework has
        // already written to.
        activityScopeEventBus.post(new SaveStateEvent(outState));
    }

    @Override
    protected void onStop() {
        activityScopeEventBus.post(StopEvent.INSTANCE);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering and the destroyed event both use injected buses, so they run before
        // Injector.release.
        if (registerWhileAlive) {
            unregisterEvents();
        }
        activityScopeEventBus.post(ActivityDestroyedEvent.INSTANCE);
        Injector.release(this);
        super.onDestroy();
    }

    @Inject
    protected GuideManager guide;

    @Inject
    protected GpsDialogController gpsDialogController;

    /**
     * Whether the screen works with the guide, which then follows the user's location.
     */
    public boolean shouldLoadGuide() {
        // Returning true makes onResume start LocationService every time the screen comes to the
        // front.
        return false;
    }

    /**
     * What takes the media queue's events while the screen is in front, or null.
     */
    protected MediaSource getMediaSource() {
        return null;
    }

    /**
     * Lets the fragment take the application's events while the screen is shown.
     */
    protected void registerFragment(Fragment fragment) {
        // Pair each call with unregisterFragment. The fragment stays registered until then,
        // whatever this activity's own registration does.
        eventBus.register(fragment);
    }

    protected void unregisterFragment(Fragment fragment) {
        eventBus.unregister(fragment);
    }
}
