/*
 * Binds the SDK's services for Guice. configure installs a scanner that treats dagger's @Provides
 * methods as provider methods, so each method below becomes a binding keyed by its return type and
 * @Named qualifier. It also binds an EagerSingletons class eagerly: the runtime subclass's nested
 * one if it declares one, and this class's own otherwise. activityModule builds the extra bindings
 * of one activity's child graph. Values come from resources, the package manager, system services,
 * fixed constants or the KeyValueStore. The @Singleton ones are shared for the life of the graph,
 * and the rest are computed again on each injection.
 */
package com.pocketguideapp.sdk.di;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Names;
import com.google.inject.spi.InjectionPoint;
import com.google.inject.spi.ModuleAnnotatedMethodScanner;
import com.google.inject.util.Providers;
import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.city.CityDao;
import com.pocketguideapp.sdk.city.CityRepository;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.condition.NavigationIsSupported;
import com.pocketguideapp.sdk.download.DownloadResumeEvent;
import com.pocketguideapp.sdk.download.DownloadStopEvent;
import com.pocketguideapp.sdk.event.ConnectivityEvent;
import com.pocketguideapp.sdk.event.NetworkStateEvent;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.network.InternetAvailable;
import com.pocketguideapp.sdk.security.PermissionController;
import com.pocketguideapp.sdk.toast.ToastHelper;
import com.pocketguideapp.sdk.toast.Toaster;

import dagger.Provides;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import hu.belmevo.AppConstants;
import hu.belmevo.bundle.Washington_lite.R;

/**
 * The SDK's bindings and the build's settings. Guice reads the @Provides methods of this module
 * and of its subclass; the subclass's EagerSingletons are created with the injector.
 * <p>
 * Server URLs are settings: the KeyValueStore value under the binding's name, else the system
 * property "belmevo." + name, else a loopback address.
 */
public class SdkApplicationModule extends AbstractModule {

    /**
     * Used by url() when neither the store nor a system property gives a value.
     */
    private static final String LOOPBACK = "http://127.0.0.1:8080/";

    protected final Context appContext;

    public SdkApplicationModule(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    protected void configure() {
        // Guice by itself recognizes only its own Provides annotation, so without this scanner
        // these methods would bind nothing.
        binder().scanModulesForAnnotatedMethods(new DaggerProvidesScanner());
        Class<?> eager = EagerSingletons.class;
        // getDeclaredClasses lists only classes declared directly in the runtime class, so a
        // subclass's nested EagerSingletons subclass takes the place of this one. If several
        // match, the last one listed is used.
        for (Class<?> nested : getClass().getDeclaredClasses()) {
            if (EagerSingletons.class.isAssignableFrom(nested)) {
                eager = nested;
            }
        }
        // asEagerSingleton creates the instance while Guice.createInjector runs, so its receiver
        // is registered as soon as the graph exists.
        bind(eager).asEagerSingleton();
    }

    /**
     * The bindings of one activity's graph: the activity, its bus, its permission controllers and
     * the purchase module of the build. The activity is bound through a provider, so the graph does
     * not inject it too: it injects itself.
     */
    public Module activityModule(final Activity activity) {
        return new AbstractModule() {

            @Override
            protected void configure() {
                // The class comes from AppConstants at run time, and each activity graph gets a
                // fresh instance of it.
                install(purchaseModule());
                bind(Activity.class).toProvider(Providers.of(activity));
                bind(LayoutInflater.class).toInstance(LayoutInflater.from(activity));
                // A new EventBus on each call, so each activity's subscribers are kept apart from
                // the application's bus and from other activities.
                bind(EventBus.class).annotatedWith(Names.named("ACTIVITY_EVENT_BUS")).toInstance(new EventBus());
                // Only a FragmentActivity's graph gets these bindings; a request for them in
                // another activity's graph finds no binding.
                if (activity instanceof FragmentActivity) {
                    final FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    bind(FragmentActivity.class).toProvider(Providers.of(fragmentActivity));
                    // Two controllers told apart by name, each with its own permission list:
                    // storage writing and phone state for this one, and fine location, audio
                    // recording and camera for the next.
                    bind(PermissionController.class).annotatedWith(Names.named("MAN_PERM_CONTROLLER")).toInstance(
                            new PermissionController(fragmentActivity).setRequiredPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE));
                    bind(PermissionController.class).annotatedWith(Names.named("OPT_PERM_CONTROLLER")).toInstance(
                            new PermissionController(fragmentActivity).setRequiredPermissions(
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA));
                }
            }
        };
    }

    /** The purchase bindings of the build, for an activity's graph. */
    private static Module purchaseModule() {
        try {
            // getDeclaredConstructor needs a no-argument constructor; a missing, inaccessible or
            // throwing constructor surfaces as IllegalStateException while the activity graph is
            // built.
            return (Module) AppConstants.purchaseModuleClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Provides
    Context provideContext() {
        return appContext;
    }

    @Provides
    Application provideApplication() {
        // The cast succeeds only when the module was given the application context; any other
        // context fails here with ClassCastException.
        return (Application) appContext;
    }

    @Provides
    Resources provideResources() {
        return appContext.getResources();
    }

    @Provides
    CityRepository provideCityRepository(CityDao cityDao) {
        // A request for CityRepository gets whatever CityDao Guice supplies, so the DAO's own
        // scope decides whether the instance is shared.
        return cityDao;
    }

    @Provides
    SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    @Provides
    NotificationManager provideNotificationManager() {
        return (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Provides
    ConnectivityManager provideConnectivityManager() {
        return (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides
    InputMethodManager provideInputMethodManager() {
        return (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Provides
    @Singleton
    Handler provideHandler() {
        // Tied to the main looper, so posted runnables run on the UI thread whichever thread
        // injects the handler.
        return new Handler(Looper.getMainLooper());
    }

    /** The application's bus; one per graph, so a new graph starts with no subscribers. */
    @Provides
    @Singleton
    EventBus provideEventBus() {
        return new EventBus();
    }

    @Provides
    @Singleton
    ExecutorService provideExecutorService() {
        // A cached pool creates threads on demand and reuses idle ones, with no upper limit on the
        // thread count.
        return Executors.newCachedThreadPool();
    }

    @Provides
    Executor provideExecutor(ExecutorService executorService) {
        // A request for Executor gets the same singleton pool rather than a new one.
        return executorService;
    }

    @Provides
    Toaster provideToaster(ToastHelper toastHelper) {
        return toastHelper;
    }

    @Provides
    @Named("IS_LITE")
    Boolean provideLite() {
        // Read from the build's resources on each injection, like the primary bundle, language and
        // city id below.
        return appContext.getResources().getBoolean(R.bool.is_lite);
    }

    @Provides
    @Named("IS_RENTED")
    Boolean provideRented() {
        // Fixed values, not read from resources or settings, like the onboarding, online and
        // auto-start flags below.
        return false;
    }

    @Provides
    @Named("PRIMARY_BUNDLE")
    String providePrimaryBundle() {
        return appContext.getString(R.string.primary_bundle);
    }

    @Provides
    @Named("LITE_CITY_ID")
    Long provideLiteCityId() {
        // The resource integer is widened to long to match the Long binding.
        return (long) appContext.getResources().getInteger(R.integer.lite_city_id);
    }

    @Provides
    @Named("DEVELOPER_TOOLS_ENABLED")
    Boolean provideDeveloperTools() {
        return AppConstants.debugEnabled;
    }

    /** Whether the edition updates itself from the update server (a build outside the store). */
    @Provides
    @Named("APP_UPDATE_ENABLED")
    Boolean provideAppUpdateEnabled() {
        return appContext.getResources().getBoolean(R.bool.app_update_enabled);
    }

    @Provides
    @Named("SHOULD_SHOW_ONBOARDING")
    Boolean provideShouldShowOnboarding() {
        return true;
    }

    @Provides
    @Named("ONLINE_FOR_FREE")
    Boolean provideOnlineForFree() {
        return false;
    }

    @Provides
    @Named("SHOULD_START_TOUR_AUTOMATICALLY")
    Boolean provideStartTourAutomatically() {
        return false;
    }

    @Provides
    @Named("APP_VERSION_NAME")
    String provideVersionName() {
        try {
            // Reads the running package's own versionName; the checked NameNotFoundException is
            // rethrown unchecked.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Provides
    @Named("")
    String providePrimaryLanguage() {
        return appContext.getString(R.string.primary_language);
    }

    @Provides
    @Named("ACTIONBAR_SIZE_IN_PX")
    Integer provideActionBarSize() {
        // Uses appcompat's default action bar height, converted to whole pixels for the current
        // density.
        return appContext.getResources().getDimensionPixelSize(
                android.support.v7.appcompat.R.dimen.abc_action_bar_default_height_material);
    }

    @Provides
    @Singleton
    @Named("CONDENSED_BOLD")
    Typeface provideCondensedBold() {
        // As singletons, every injection in one graph shares the same Typeface object.
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }

    @Provides
    @Singleton
    @Named("LIGHT_FONT")
    Typeface provideLightFont() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    @Provides
    @Singleton
    @Named("LOCK_PROVISIONING")
    Lock provideProvisioningLock() {
        // A singleton, so every class that injects this named lock contends for the same lock.
        return new ReentrantLock();
    }

    @Provides
    @Named("CITY_PATH")
    File provideCityPath(FileSystem fileSystem) {
        // Not a singleton: FileSystem is asked for the directory on each injection.
        return fileSystem.getDirectory(FileSystem.DOWNLOADS);
    }

    @Provides
    @Named("FEED_MEDIA_PATH")
    File provideFeedMediaPath(FileSystem fileSystem) {
        return fileSystem.getDirectory("feed");
    }

    @Provides
    @Named("INTERNET_AVAILABLE")
    Condition provideInternetAvailable(InternetAvailable internetAvailable) {
        return internetAvailable;
    }

    @Provides
    @Named("EXTERNAL_NAVIGATION_IS_SUPPORTED")
    Condition provideNavigationIsSupported(NavigationIsSupported navigationIsSupported) {
        return navigationIsSupported;
    }

    @Provides
    @Named("LOCATION_ENABLED")
    Condition provideLocationEnabled() {
        // The LocationManager is fetched once per provision, but the returned condition checks GPS
        // and network providers each time it is asked, so it follows later changes to location
        // settings.
        final LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        return new Condition() {

            @Override
            public boolean isSatisfied() {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        };
    }

    @Provides
    @Named("FS_CLIENT_ID")
    String provideFoursquareClientId() {
        return appContext.getString(R.string.fs_client_id);
    }

    @Provides
    @Named("FS_CLIENT_SECRET")
    String provideFoursquareClientSecret() {
        return appContext.getString(R.string.fs_client_secret);
    }

    @Provides
    @Named("FS_REDIRECT_URL")
    String provideFoursquareRedirectUrl() {
        return appContext.getString(R.string.fs_redirect_url);
    }

    @Provides
    @Named("FS_API_VERSION")
    String provideFoursquareApiVersion() {
        return "20160101";
    }

    @Provides
    @Named("GOOGLE_ANALYTICS_PROPERTY_ID")
    String provideAnalyticsPropertyId() {
        return appContext.getString(R.string.ga_property_id);
    }

    @Provides
    @Named("API_URL")
    String provideApiUrl(KeyValueStore settings) {
        // Each server URL is looked up on every injection, so a changed setting applies to objects
        // created afterwards.
        return url(settings, "API_URL");
    }

    @Provides
    @Named("DOWNLOAD_URL")
    String provideDownloadUrl(KeyValueStore settings) {
        return url(settings, "DOWNLOAD_URL");
    }

    @Provides
    @Named("FEED_API_URL")
    String provideFeedApiUrl(KeyValueStore settings) {
        return url(settings, "FEED_API_URL");
    }

    @Provides
    @Named("MAP_ROOT_URL")
    String provideMapRootUrl(KeyValueStore settings) {
        return url(settings, "MAP_ROOT_URL");
    }

    @Provides
    @Named("MAP_CUSTOM_ROOT_URL")
    String provideMapCustomRootUrl(KeyValueStore settings) {
        return url(settings, "MAP_CUSTOM_ROOT_URL");
    }

    @Provides
    @Named("VIATOR_URL")
    String provideViatorUrl(KeyValueStore settings) {
        return url(settings, "VIATOR_URL");
    }

    @Provides
    @Named("FS_API_URL")
    String provideFoursquareApiUrl(KeyValueStore settings) {
        return url(settings, "FS_API_URL");
    }

    @Provides
    @Named("UPDATE_URL")
    String provideUpdateUrl(KeyValueStore settings) {
        return url(settings, "UPDATE_URL");
    }

    @Provides
    TelephonyManager provideTelephonyManager() {
        return (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides
    @Named("GROUP_API_URL")
    String provideGroupApiUrl(KeyValueStore settings) {
        return url(settings, "GROUP_API_URL");
    }

    private static String url(KeyValueStore settings, String name) {
        final String url = settings.getString(name);
        // Only a null stored value falls through; for API_URL with nothing stored, a system
        // property named belmevo.API_URL takes precedence over LOOPBACK.
        return url != null ? url : System.getProperty("belmevo." + name, LOOPBACK);
    }

    /**
     * Reads the dagger @Provides methods as Guice provider methods.
     */
    private static final class DaggerProvidesScanner extends ModuleAnnotatedMethodScanner {

        @Override
        public Set<? extends Class<? extends Annotation>> annotationClasses() {
            // Only methods annotated with dagger's Provides are reported to Guice.
            return Collections.singleton(Provides.class);
        }

        @Override
        public <T> Key<T> prepareMethod(Binder binder, Annotation annotation, Key<T> key, InjectionPoint injectionPoint) {
            // Returning the key unchanged binds each method under its own return type and
            // qualifier.
            return key;
        }
    }

    /**
     * Singletons that are created as soon as the graph is built. The SDK's own: the network
     * changes of the device go on the bus as ConnectivityEvent and NetworkStateEvent, and the
     * downloads go on when the connection returns and stop when it is lost.
     */
    @Singleton
    public static class EagerSingletons {

        @Inject
        Context context;

        @Inject
        EventBus eventBus;

        @Inject
        InternetAvailable internetAvailable;

        @Inject
        public void afterPropertiesSet() {
            // Registered on the injected application context, so the receiver is tied to the
            // process rather than to any activity.
            context.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // Availability is read once so the events agree: a lost connection posts
                    // ConnectivityEvent(false), a NetworkStateEvent with connected false, and then
                    // DownloadStopEvent.
                    final boolean connected = internetAvailable.isAvailable();
                    eventBus.post(new ConnectivityEvent(connected));
                    eventBus.post(new NetworkStateEvent(internetAvailable.getNetworkInfo() != null, connected));
                    // Every connectivity broadcast posts exactly one of resume or stop, even when
                    // the state has not changed since the previous broadcast.
                    eventBus.post(connected ? new DownloadResumeEvent() : new DownloadStopEvent());
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
