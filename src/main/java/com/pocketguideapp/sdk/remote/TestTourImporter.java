package com.pocketguideapp.sdk.remote;

import android.net.Uri;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.condition.Condition;

import java.io.IOException;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Imports the tour a tester code names: the code is the uuid of a bundle of the catalog whose
 * access level is TESTER.
 */
public class TestTourImporter {
	private final CatalogImporter catalogImporter;
	private final BundleDao bundleDao;

	@Inject
	public TestTourImporter(CatalogImporter catalogImporter, BundleDao bundleDao) {
		this.catalogImporter = catalogImporter;
		this.bundleDao = bundleDao;
	}

	/**
	 * @return the Uri of the tester bundle, or null when cancelled first
	 * @throws IOException when the catalog cannot be read or has no tester bundle for the code
	 */
	public Uri importTour(String code, Condition cancelled) throws IOException {
		if (cancelled.isSatisfied()) {
			return null;
		}
		catalogImporter.importCatalog(Locale.getDefault().getLanguage());
		Bundle2 bundle = bundleDao.findByUuid(code);
		if (bundle == null || !"TESTER".equals(bundle.getAccessLevel())) {
			throw new IOException("No tester tour for " + code);
		}
		return bundle.getUri();
	}
}
