package hu.belmevo.apploader.states;

import com.pocketguideapp.sdk.bundle.event.BundleLoadingEvent;
import com.pocketguideapp.sdk.remote.CatalogImporter;
import com.pocketguideapp.sdk.store.StoreUpdateEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.AppLoader;
import hu.belmevo.apploader.LanguagePreference;

/**
 * Brings the catalog of cities, bundles and tours from the back end, in the chosen language, off
 * the main thread, and tells that the store is updated.
 */
public class CatalogState extends LoaderState {

    private final CatalogImporter importer;

    private final LanguagePreference languagePreference;

    public CatalogState(AppLoader loader, EventBus bus, CatalogImporter importer, LanguagePreference languagePreference) {
        super(loader, bus, 5);
        this.importer = importer;
        this.languagePreference = languagePreference;
    }

    @Override
    public void enter() {
        super.enter();
        eventBus.post(new BundleLoadingEvent());
        loader.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    importer.importCatalog(languagePreference.getLanguage());
                    eventBus.post(new StoreUpdateEvent());
                    proceed();
                } catch (Exception e) {
                    handleError(e);
                }
            }
        });
    }
}
