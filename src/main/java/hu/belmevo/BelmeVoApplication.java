package hu.belmevo;

import android.app.Application;

import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.di.ApplicationModule;

/**
 * Builds the injector from ApplicationModule when the process starts; the module's eager
 * singletons are created with it.
 */
public class BelmeVoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Injector.create(new ApplicationModule(this));
    }
}
