/*
 * Dagger module that wires the app's object graph on top of the SDK module it extends. Most
 * provider methods bind an interface to its implementation, and a few build third-party clients:
 * Foursquare, Google Analytics, the Skobbler managers and Crashlytics. The remote API and Viator
 * client are handed out only through proxies gated by the NETWORK_RESTRICTION condition. Callers
 * that ask for the plain RemoteApi, RatableService or SharedRemoteService therefore all reach the
 * same restricted proxy, while the raw implementation stays under the UNRESTRICTED name. The
 * nested EagerSingletons class pulls long-lived services into existence and starts several of them
 * once its fields are injected.
 */
package hu.belmevo.di;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pocketguideapp.sdk.city.AutomaticPoiDownloadController;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.condition.ConditionFactory;
import com.pocketguideapp.sdk.controller.MediaPlayerController;
import com.pocketguideapp.sdk.di.SdkApplicationModule;
import com.pocketguideapp.sdk.download.Downloader;
import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.user.CurrentUser;
import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.location.LocationUpdateRegistration;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.media.player.VideoPresenter;
import com.pocketguideapp.sdk.model.DisplayableMediaFactory;
import com.pocketguideapp.sdk.rating.RatingController;
import com.pocketguideapp.sdk.rating.service.RatableService;
import com.pocketguideapp.sdk.text.PriceFormatter;
import com.pocketguideapp.sdk.toast.Toaster;
import com.pocketguideapp.sdk.util.ProxyFactory;
import com.pocketguideapp.sdk.util.Clock;
import com.pocketguideapp.sdk.vibrate.VibrationController;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.ViatorImpl;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.reversegeocode.SKReverseGeocoderManager;
import com.skobbler.ngx.routing.SKRouteManager;

import dagger.Provides;

import de.greenrobot.event.EventBus;

import fi.foyt.foursquare.api.FoursquareApi;
import fi.foyt.foursquare.api.io.DefaultIOHandler;

import hu.belmevo.analytics.AnalyticsScheduler;
import hu.belmevo.analytics.archiver.AnalyticsArchiver;
import hu.belmevo.analytics.archiver.ArchiverHelper;
import hu.belmevo.analytics.upload.BatchUploaderImpl;
import hu.belmevo.apploader.ForcedBundleProvider;
import hu.belmevo.apploader.LanguagePreference;
import hu.belmevo.apploader.PreferredLanguageImpl;
import hu.belmevo.apploader.states.RestorePurchaseJob;
import hu.belmevo.apprate.AppRatingModel;
import hu.belmevo.apprate.AppRatingModelImpl;
import hu.belmevo.bonus.BonusBalance;
import hu.belmevo.bonus.BonusBalancePresenter;
import hu.belmevo.bonus.BonusBalancePresenterImpl;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.city.InternalCityPreview;
import hu.belmevo.controller.GroupAwareMediaPlayerController;
import hu.belmevo.controller.RestorePurchaseController;
import hu.belmevo.copyprotection.ServerKeyProvider;
import hu.belmevo.feed.ActiveFeedItemHolder;
import hu.belmevo.feed.ActiveFeedItemHolderImpl;
import hu.belmevo.feed.FeedController;
import hu.belmevo.feed.FeedControllerImpl;
import hu.belmevo.feed.TracklogRecorder;
import hu.belmevo.feed.TracklogRecorderImpl;
import hu.belmevo.feed.dao.DaoActiveFeedItem;
import hu.belmevo.feed.dao.DaoActiveFeedItemAsync;
import hu.belmevo.feed.dao.DaoActiveFeedItemAsyncProvider;
import hu.belmevo.feed.dao.DaoActiveFeedItemImpl;
import hu.belmevo.feed.dao.DaoFeedImpl;
import hu.belmevo.feed.dao.DaoTracklogImpl;
import hu.belmevo.feed.dao.FeedItemDao;
import hu.belmevo.feed.dao.TracklogDao;
import hu.belmevo.foreground.ForegroundController;
import hu.belmevo.foursquare.Foursquare;
import hu.belmevo.foursquare.FoursquareImpl;
import hu.belmevo.foursquare.LocalizedIOHandler;
import hu.belmevo.group.GroupAwarePlaylistMediaEventHandlerStrategy;
import hu.belmevo.group.TravelerGroup;
import hu.belmevo.group.TravelerGroupImpl;
import hu.belmevo.location.InternalLocationUpdateRegistrationImpl;
import hu.belmevo.location.MockLocationsEnabled;
import hu.belmevo.location.web.IpBasedLocationProvider;
import hu.belmevo.log.LogService;
import hu.belmevo.log.flurry.FlurryAdapter;
import hu.belmevo.log.flurry.FlurryLogger;
import hu.belmevo.log.flurry.FlurryPort;
import hu.belmevo.log.flurry.FlurrySessionProxy;
import hu.belmevo.log.flurry.ForegroundActivityLogger;
import hu.belmevo.log.flurry.viator.ViatorFlurryLogger;
import hu.belmevo.log.pocket.PocketLogger;
import hu.belmevo.map.skobbler.Scout;
import hu.belmevo.media.VideoPresenterImpl;
import hu.belmevo.model.InternalDisplayableMediaFactoryImpl;
import hu.belmevo.network.NetworkRestriction;
import hu.belmevo.news.NewsController;
import hu.belmevo.news.NewsLocatorStrategy;
import hu.belmevo.news.NewsLocatorStrategyImpl;
import hu.belmevo.operator.Operator;
import hu.belmevo.operator.OperatorProvider;
import hu.belmevo.poi.ContextAwarePoiFilter;
import hu.belmevo.poi.DaoFoursquarePoiImpl;
import hu.belmevo.poi.FilteredPoiContextImpl;
import hu.belmevo.poi.FoursquarePoiDao;
import hu.belmevo.poi.PoiContext;
import hu.belmevo.poi.PoiContextSource;
import hu.belmevo.poi.cache.POICache;
import hu.belmevo.poi.filter.SortModel;
import hu.belmevo.purchase.MultiCurrencyPriceFormat;
import hu.belmevo.purchase.PreferredCurrencyProvider;
import hu.belmevo.purchase.dao.DaoPurchaseImpl;
import hu.belmevo.purchase.dao.PurchaseDao;
import hu.belmevo.remote.RemoteApi;
import hu.belmevo.remote.RemoteServiceImpl;
import hu.belmevo.remote.SharedRemoteService;
import hu.belmevo.settings.AppSettings;
import hu.belmevo.settings.SettingsImpl;
import hu.belmevo.startup.PendingStartupCommands;
import hu.belmevo.startup.PendingStartupCommandsImpl;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.ViatorContextImpl;
import hu.belmevo.uri.BundleUriFactory;
import hu.belmevo.uri.UriEncodedCommandFactoryImpl;
import hu.belmevo.util.AbTesting;
import hu.belmevo.view.PriceButtonPresenter;
import hu.belmevo.view.PriceButtonPresenterImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

@dagger.Module
public class ApplicationModule extends SdkApplicationModule {

    /**
     * The application context is passed straight to the SDK module, which owns the Context-based
     * bindings this module relies on.
     */
    public ApplicationModule(Context appContext) {
        super(appContext);
    }

    @Provides
    @Singleton
    Foursquare provideFoursquare(EventBus eventBus, @Named("FS_CLIENT_ID") String clientId,
                                 @Named("FS_CLIENT_SECRET") String clientSecret,
                                 @Named("FS_REDIRECT_URL") String redirectUrl, @Named("FS_API_VERSION") String apiVersion, @Named("FS_API_URL") String apiUrl) {

        // This provider reads the default locale's language on every get() call, not once when the
        // Foursquare client is built. A later change of the device locale is therefore seen by
        // whatever calls it.
        Provider<String> languageProvider = new Provider<String>() {

            @Override
            public String get() {
                return Locale.getDefault().getLanguage();
            }
        };

        // The plain IO handler is wrapped in LocalizedIOHandler together with the language
        // provider and the configured API URL. Every request the FoursquareApi makes goes through
        // that wrapper.
        FoursquareApi api = new FoursquareApi(clientId, clientSecret, redirectUrl, new
            LocalizedIOHandler
                (new DefaultIOHandler(), languageProvider, apiUrl));
        // The API version comes from the FS_API_VERSION binding and is set on the client before it
        // is wrapped in FoursquareImpl with the event bus.
        api.setVersion(apiVersion);
        return new FoursquareImpl(eventBus, api);
    }

    @Provides
    @Named("IS_TABLET")
    @Singleton
    Boolean provide_IS_TABLET(Resources resources) {
        // The flag is the negation of the narrow-action-bar resource. If a resource qualifier sets
        // pg_split_action_bar_is_narrow to false, IS_TABLET is true, and the default true gives
        // false. It is a singleton, so the value is read once per graph.
        return !resources.getBoolean(R.bool.pg_split_action_bar_is_narrow);
    }

    @Provides
    @Singleton
    org.bouncycastle.openpgp.PGPPublicKey providePGPKey(ServerKeyProvider serverKeyProvider) {
        // The server's PGP public key is fetched from ServerKeyProvider on first use and then
        // cached by the singleton scope.
        return serverKeyProvider.getServerKey();
    }

    @Provides
    @Singleton
    Operator provideOperator(OperatorProvider operatorProvider) {
        // The operator is resolved once through OperatorProvider, and every later injection shares
        // that same value.
        return operatorProvider.getOperator();
    }

    @Provides
    @Singleton
    DaoActiveFeedItemAsync provideDaoActiveFeedItemAsync(DaoActiveFeedItemAsyncProvider
                                                                 daoActiveFeedItemAsyncProvider) {
        // Exposes the async DAO built inside its provider class, so the provider's own
        // dependencies decide how it is constructed.
        return daoActiveFeedItemAsyncProvider.getDaoActiveFeedItemAsync();
    }

    /**
     * Wraps the unrestricted remote service so that its calls honour the network restriction.
     */
    @Provides
    @Singleton
    RemoteApi getRemoteService(@Named("NETWORK_RESTRICTION") Condition condition, @Named
        ("UNRESTRICTED") RemoteApi remoteService) {
        // The argument is the raw RemoteServiceImpl bound under UNRESTRICTED further down. The
        // unqualified RemoteApi returned here is what RatableService and SharedRemoteService
        // receive.
        return ProxyFactory.create(remoteService, condition, RemoteApi.class);
    }

    @Provides
    @Singleton
    ViatorClient getViator(@Named("NETWORK_RESTRICTION") Condition condition, ViatorImpl
        viator) {
        // The Viator client is gated by the same NETWORK_RESTRICTION condition as the remote API,
        // so both external services obey one network setting.
        return ProxyFactory.create(viator, condition, ViatorClient.class);
    }

    @Provides
    @Singleton
    LogService getLoggerService(FlurrySessionProxy flurrySessionProxy) {
        // Every LogService method call on the returned object is routed to FlurrySessionProxy's
        // invoke method, because that class is passed in as the InvocationHandler.
        return newProxy(flurrySessionProxy, LogService.class);
    }

    /**
     * Builds a JDK dynamic proxy with this module's class loader. The cast to T is unchecked, so
     * the caller must request a type that is among the given interfaces, or a ClassCastException
     * follows at the call site.
     */
    private <T> T newProxy(InvocationHandler handler, Class<?>... interfaces) {

        final ClassLoader classLoader = getClass().getClassLoader();

        @SuppressWarnings("unchecked")
        final T proxy = (T) Proxy.newProxyInstance(classLoader, interfaces, handler);

        return proxy;
    }

    @Provides
    @Singleton
    NewsController provideNewsController(Downloader downloader, KeyValueStore keyValueStore,
                                         @Named("FORCED_BUNDLE_AVAILABLE") Condition
                                             forcedBundleAvailable,
                                         FileSystem fileSystem,
                                         NewsLocatorStrategy newsLocatorStrategy) {
        // NewsController is built by hand because its constructor needs the named
        // FORCED_BUNDLE_AVAILABLE condition alongside the downloader, store, file system and
        // locator strategy.
        return new NewsController(downloader, keyValueStore, forcedBundleAvailable, fileSystem,
            newsLocatorStrategy);
    }

    @Provides
    @Singleton
    RestorePurchaseController provideRestorePurchaseController(EventBus eventBus, Executor
        executorPool, RestorePurchaseJob restorePurchaseJob) {
        // The restore job runs through the injected Executor, and the event bus is passed along
        // for the controller to use.
        return new RestorePurchaseController(eventBus, executorPool, restorePurchaseJob);
    }

    @Provides
    @Singleton
    GoogleAnalytics provideGoogleAnalytics(Application application) {
        // GoogleAnalytics.getInstance returns the library's process-wide instance. Automatic
        // activity reports are switched on here before any tracker is created.
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);
        googleAnalytics.enableAutoActivityReports(application);
        return googleAnalytics;
    }

    @Provides
    @Singleton
    Tracker provideTracker(GoogleAnalytics googleAnalytics, @Named
        ("GOOGLE_ANALYTICS_PROPERTY_ID") String propertyId) {
        // The tracker starts from the global XML config, and the setters below are applied on top
        // of it. The "&tid" tracking id comes from the GOOGLE_ANALYTICS_PROPERTY_ID binding, and
        // "&cu" fixes the currency parameter to EUR for every hit this tracker sends.
        Tracker tracker = googleAnalytics.newTracker(R.xml.analytics_global_config);
        tracker.set("&tid", propertyId);
        tracker.enableAdvertisingIdCollection(true);
        tracker.set("&cu", "EUR");
        tracker.enableAutoActivityTracking(true);
        return tracker;
    }

    @Provides
    @Singleton
    SKNavigationManager provideSKNavigationManager() {
        // The Skobbler managers are library singletons. These three providers only make them
        // injectable and keep a single reference per graph.
        return SKNavigationManager.getInstance();
    }

    @Provides
    @Singleton
    SKRouteManager provideSKRouteManager() {
        return SKRouteManager.getInstance();
    }

    @Provides
    @Singleton
    SKReverseGeocoderManager provideSKReverseGeocoderManager() {
        return SKReverseGeocoderManager.getInstance();
    }

    @Provides
    @Singleton
    CurrentUser provideUser() {
        // The current user is the SDK's static INSTANCE, so this binding and direct static access
        // see the same object.
        return CurrentUser.INSTANCE;
    }

    @Provides
    @Singleton
    PoiContext provideFilteredPoiContext(Clock clock, EventBus bus, POICache poiCache) {
        // Only this method constructs the POI context. The PoiContextSource binding below returns
        // the same singleton, so both types share one filtered context.
        return new FilteredPoiContextImpl(clock, bus, poiCache);
    }

    @Provides
    @Named("PREFERRED_CURRENCY_CODE")
    String providePreferredCurrencyCode(PreferredCurrencyProvider preferredCurrencyProvider) {
        // Not scoped, so the preferred currency code is asked for again at each injection and can
        // change between injections.
        return preferredCurrencyProvider.getPreferredCurrencyCode();
    }

    @Provides
    @Named("VIATOR_API_KEY")
    String provide_VIATOR_API_KEY(Context context) {
        // The Viator API key is read from string resources on each injection, as the method has no
        // scope.
        return context.getString(R.string.viator_api_key);
    }

    @Provides
    @Named("NATIVE_VIATOR_ENABLED")
    @Singleton
    Condition provide_NATIVE_VIATOR_ENABLED(AbTesting abTesting) {
        // isNativeViatorEnabled() is evaluated once, when the singleton is first built. The
        // resulting Condition is fixed for the life of the graph even if the A/B state changes
        // afterwards.
        return ConditionFactory.of(abTesting.isNativeViatorEnabled());
    }

    @Provides
    @Singleton
    GroupAwarePlaylistMediaEventHandlerStrategy provideGroupAwarePlaylistMediaEventHandlerStrategy
        (KeyValueStore keyValueStore, VibrationController vibrationController, MediaQueue
            mediaQueue, Toaster toaster, Handler handler) {
        // The strategy receives the main-thread Handler with the store, vibration, media queue and
        // toaster. The singleton scope means one strategy serves the whole app.
        return new GroupAwarePlaylistMediaEventHandlerStrategy(keyValueStore,
            vibrationController, mediaQueue, toaster, handler);
    }

    @Provides
    @Singleton
    CrashlyticsCore provideCrashlyticsCore() {
        // Exposes the core kit of the shared Crashlytics instance rather than creating a new one.
        return Crashlytics.getInstance().core;
    }

    @Provides
    @Singleton
    @Named("INTERNALLY_SUPPORTED_NAVIGATION_MODES")
    Set<RouteEvent.RouteMode> provide_INTERNALLY_SUPPORTED_NAVIGATION_MODES() {
        // Only Car and Pedestrian are listed as internally supported modes. The set is a mutable
        // Guava HashSet shared as a singleton, so changing it affects every holder.
        return com.google.common.collect.Sets.newHashSet(new RouteEvent.RouteMode[]{RouteEvent.RouteMode.Car,
            RouteEvent.RouteMode.Pedestrian});
    }

    @Provides
    @Singleton
    ActiveFeedItemHolder provideActiveFeedItemHolder(ActiveFeedItemHolderImpl activeFeedItemHolder) {
        // From here on, most methods simply return the injected implementation, so the
        // implementation's @Inject constructor decides what it needs.
        return activeFeedItemHolder;
    }

    @Provides
    @Singleton
    AppRatingModel provideAppRatingModel(AppRatingModelImpl appRatingModel) {
        return appRatingModel;
    }

    @Provides
    @Singleton
    ArchiverHelper provideArchiverHelper(AnalyticsArchiver analyticsArchiver) {
        return analyticsArchiver;
    }

    @Provides
    @Singleton
    AutomaticPoiDownloadController provideAutomaticPoiDownloadController(InternalCityPreview
                                                                             cityPreview) {
        // The automatic POI download controller is the internal city preview object itself, not a
        // separate component.
        return cityPreview;
    }

    @Provides
    @Singleton
    BonusBalancePresenter provideBonusBalancePresenter(BonusBalancePresenterImpl bonusBalancePresenter) {
        return bonusBalancePresenter;
    }

    /** One per price button: it keeps the button's bundle. */
    @Provides
    PriceButtonPresenter providePriceButtonPresenter(PriceButtonPresenterImpl priceButtonPresenter) {
        return priceButtonPresenter;
    }

    @Provides
    DaoActiveFeedItem provideDaoActiveFeedItem(DaoActiveFeedItemImpl daoActiveFeedItem) {
        // Unscoped: each injection asks Dagger for a DaoActiveFeedItemImpl again.
        return daoActiveFeedItem;
    }

    @Provides
    @Singleton
    FeedItemDao provideDaoFeed(DaoFeedImpl daoFeed) {
        return daoFeed;
    }

    @Provides
    @Singleton
    FoursquarePoiDao provideDaoFoursquarePoi(DaoFoursquarePoiImpl daoFoursquarePoi) {
        return daoFoursquarePoi;
    }

    @Provides
    @Singleton
    PurchaseDao provideDaoPurchase(DaoPurchaseImpl daoPurchase) {
        return daoPurchase;
    }

    @Provides
    @Singleton
    TracklogDao provideDaoTracklog(DaoTracklogImpl daoTracklog) {
        return daoTracklog;
    }

    @Provides
    @Singleton
    DisplayableMediaFactory provideDisplayableMediaFactory(InternalDisplayableMediaFactoryImpl
                                                               displayableMediaFactory) {
        return displayableMediaFactory;
    }

    @Provides
    FeedController provideFeedController(FeedControllerImpl feedController) {
        return feedController;
    }

    @Provides
    @Singleton
    FlurryPort provideFlurry(FlurryAdapter flurryAdapter) {
        return flurryAdapter;
    }

    @Provides
    @Singleton
    LocationUpdateRegistration provideLocationUpdateRegistration(
        InternalLocationUpdateRegistrationImpl locationUpdateRegistration) {
        return locationUpdateRegistration;
    }

    @Provides
    @Singleton
    MediaPlayerController provideMediaPlayerController(GroupAwareMediaPlayerController
                                                           mediaPlayerController) {
        // The group-aware controller stands in for the SDK's MediaPlayerController interface
        // everywhere it is injected.
        return mediaPlayerController;
    }

    @Provides
    NewsLocatorStrategy provideNewsLocatorStrategy(NewsLocatorStrategyImpl newsLocatorStrategy) {
        return newsLocatorStrategy;
    }

    @Provides
    PendingStartupCommands providePendingStartupCommands(PendingStartupCommandsImpl
                                                             pendingStartupCommands) {
        return pendingStartupCommands;
    }

    @Provides
    @Singleton
    PoiContextSource providePoiContext(PoiContext poiContext) {
        // This reuses the singleton built by provideFilteredPoiContext rather than creating a
        // second context.
        return poiContext;
    }

    @Provides
    @Singleton
    LanguagePreference providePreferredLanguage(PreferredLanguageImpl preferredLanguage) {
        return preferredLanguage;
    }

    @Provides
    @Singleton
    PriceFormatter providePriceFormat(MultiCurrencyPriceFormat priceFormat) {
        return priceFormat;
    }

    @Provides
    @Singleton
    RatableService provideRatableService(RemoteApi remoteService) {
        // The argument is the unqualified, network-restricted RemoteApi, so rating calls obey the
        // same restriction.
        return remoteService;
    }

    @Provides
    @Named("UNRESTRICTED")
    RemoteApi provideRemoteService(RemoteServiceImpl remoteService) {
        return remoteService;
    }

    @Provides
    @Singleton
    AppSettings provideSettings(SettingsImpl settings) {
        return settings;
    }

    @Provides
    @Singleton
    SharedRemoteService provideSharedRemoteService(RemoteApi remoteService) {
        // SharedRemoteService is also served by the restricted proxy, so it is the same object as
        // RemoteApi and RatableService.
        return remoteService;
    }

    @Provides
    @Singleton
    TracklogRecorder provideTracklogRecorder(TracklogRecorderImpl tracklogRecorder) {
        return tracklogRecorder;
    }

    @Provides
    @Singleton
    TravelerGroup provideTravelerGroup(TravelerGroupImpl travelerGroup) {
        return travelerGroup;
    }

    @Provides
    @Singleton
    BundleUriFactory provideUriEncodedCommandFactory(UriEncodedCommandFactoryImpl
                                                         uriEncodedCommandFactory) {
        // Bundle URIs are built by the URI-encoded command factory, bound here under the
        // BundleUriFactory type.
        return uriEncodedCommandFactory;
    }

    @Provides
    @Singleton
    ViatorContext provideViatorContext(ViatorContextImpl viatorContext) {
        return viatorContext;
    }

    @Provides
    VideoPresenter provideVideoPresenter(VideoPresenterImpl videoPresenter) {
        return videoPresenter;
    }

    @Provides
    @Named("FORCED_BUNDLE_AVAILABLE")
    @Singleton
    Condition provide_FORCED_BUNDLE_AVAILABLE(ForcedBundleProvider forcedBundleProvider) {
        // ForcedBundleProvider is itself a Condition. NewsController receives it under this name.
        return forcedBundleProvider;
    }

    @Provides
    @Named("MOCK_LOCATIONS")
    @Singleton
    Condition provide_MOCK_LOCATIONS(MockLocationsEnabled mockLocationsEnabled) {
        // The mock-locations flag is exposed as a named Condition backed by MockLocationsEnabled.
        return mockLocationsEnabled;
    }

    @Provides
    @Named("NETWORK_RESTRICTION")
    @Singleton
    Condition provide_NETWORK_RESTRICTION(NetworkRestriction networkRestriction) {
        // The NETWORK_RESTRICTION condition gates both the RemoteApi and ViatorClient proxies
        // above. EagerSingletons also injects the concrete NetworkRestriction.
        return networkRestriction;
    }

    /**
     * Singletons that are created as soon as the object graph is built.
     */
    @Singleton
    static final class EagerSingletons extends SdkApplicationModule.EagerSingletons {
        /**
         * Injecting a field forces Dagger to construct that object when EagerSingletons is built.
         * Most fields here are never read in this class, but listing them still creates them.
         */
        @Inject
        BonusBalance bonusBalance;

        @Inject
        AnalyticsArchiver analyticsArchiver;

        @Inject
        AnalyticsScheduler analyticsScheduler;

        @Inject
        BatchUploaderImpl batchUploaderImpl;

        @Inject
        FlurryLogger flurryLogger;

        @Inject
        TracklogRecorder tracklogRecorder;

        @Inject
        Scout scout;

        @Inject
        ForegroundController foregroundController;

        @Inject
        ForegroundActivityLogger foregroundActivityLogger;

        @Inject
        RatingController ratingController;

        @Inject
        AppSettings settings;

        @Inject
        PocketLogger pocketLogger;

        @Inject
        SortModel sortModel;

        @Inject
        ContextAwarePoiFilter contextAwarePoiFilter;

        @Inject
        NetworkRestriction networkRestriction;

        @Inject
        PoiContextSource poiContext;

        /**
         * The concrete holder is injected, not the ActiveFeedItemHolder interface, because load()
         * is called on it below.
         */
        @Inject
        ActiveFeedItemHolderImpl activeFeedItemHolderImpl;

        @Inject
        IpBasedLocationProvider ipBasedLocationProvider;

        @Inject
        AbTesting abTesting;

        @Inject
        ViatorFlurryLogger viatorFlurryLogger;

        @Inject
        EagerSingletons() {
        }

        /**
         * All fields are set before this runs. The SDK's eager setup goes first, then the bonus
         * balance is initialised and the analytics archiver and batch uploader are started. The
         * active feed item is loaded last.
         */
        @Inject
        @Override
        public void afterPropertiesSet() {
            super.afterPropertiesSet();
            bonusBalance.initialize();
            analyticsArchiver.start();
            batchUploaderImpl.start();
            activeFeedItemHolderImpl.load();
        }
    }

}
