package hu.belmevo.apploader.states;

import com.pocketguideapp.sdk.remote.CatalogImporter;

import hu.belmevo.apploader.LanguagePreference;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Restores the purchases of the device: the back end's catalog tells which bundles it owns.
 */
public class RestorePurchaseJob {

    private final CatalogImporter catalogImporter;

    private final LanguagePreference languagePreference;

    @Inject
    public RestorePurchaseJob(CatalogImporter catalogImporter, LanguagePreference languagePreference) {
        this.catalogImporter = catalogImporter;
        this.languagePreference = languagePreference;
    }

    public void restore() throws IOException {
        catalogImporter.importCatalog(languagePreference.getLanguage());
    }
}
