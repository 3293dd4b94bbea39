package hu.belmevo;

import android.app.Application;
import android.content.Context;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.controller.MediaPlayerController;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.di.SdkApplicationModule;
import com.pocketguideapp.sdk.text.PriceFormatter;

import dagger.Provides;

import hu.belmevo.apploader.LanguagePreference;
import hu.belmevo.apploader.PreferredLanguageImpl;
import hu.belmevo.apprate.AppRatingModel;
import hu.belmevo.apprate.AppRatingModelImpl;
import hu.belmevo.controller.GroupAwareMediaPlayerController;
import hu.belmevo.news.NewsController;
import hu.belmevo.purchase.MultiCurrencyPriceFormat;
import hu.belmevo.purchase.dao.DaoPurchaseImpl;
import hu.belmevo.purchase.dao.PurchaseDao;
import hu.belmevo.remote.RemoteApi;
import hu.belmevo.remote.RemoteServiceImpl;
import hu.belmevo.remote.SharedRemoteService;
import hu.belmevo.news.NewsLocatorStrategyImpl;
import hu.belmevo.settings.AppSettings;
import hu.belmevo.settings.SettingsImpl;

import javax.inject.Singleton;

/**
 * Builds the app graph of the shell screens: the SDK's, with the bindings of ApplicationModule
 * they use.
 */
public final class ShellTestSupport {

    /** Whether the forced bundle, which the news go with, is there. */
    static boolean newsAvailable;

    private ShellTestSupport() {
    }

    static class ShellModule extends SdkApplicationModule {

        ShellModule(Context context) {
            super(context);
        }

        @Provides
        AppSettings settings(SettingsImpl settings) {
            return settings;
        }

        @Provides
        @Singleton
        LanguagePreference language(PreferredLanguageImpl language) {
            return language;
        }

        @Provides
        MediaPlayerController mediaPlayer(GroupAwareMediaPlayerController controller) {
            return controller;
        }

        @Provides
        PurchaseDao purchases(DaoPurchaseImpl purchases) {
            return purchases;
        }

        @Provides
        @Singleton
        RemoteApi remote(RemoteServiceImpl remote) {
            return remote;
        }

        @Provides
        SharedRemoteService sharedRemote(RemoteApi remote) {
            return remote;
        }

        @Provides
        PriceFormatter prices(MultiCurrencyPriceFormat format) {
            return format;
        }

        @Provides
        AppRatingModel rating(AppRatingModelImpl model) {
            return model;
        }

        @Provides
        @Singleton
        NewsController news(KeyValueStore store, NewsLocatorStrategyImpl locator) {
            return new NewsController(null, store, new Condition() {
                @Override
                public boolean isSatisfied() {
                    return newsAvailable;
                }
            }, null, locator);
        }
    }

    public static void createGraph(Application app) {
        Injector.create(new ShellModule(app));
    }

    public static <T> T get(Application app, Class<T> type) {
        return Injector.get(app).getInstance(type);
    }
}
