package hu.belmevo.apploader;

import android.text.TextUtils;

import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.condition.Condition;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Satisfied when the edition has a primary bundle and the bundle is in the catalog.
 */
public class ForcedBundleProvider implements Condition {

    private final BundleDao bundleDao;

    private final String primaryBundle;

    @Inject
    public ForcedBundleProvider(BundleDao bundleDao, @Named("PRIMARY_BUNDLE") String primaryBundle) {
        this.bundleDao = bundleDao;
        this.primaryBundle = primaryBundle;
    }

    @Override
    public boolean isSatisfied() {
        return !TextUtils.isEmpty(primaryBundle) && bundleDao.findByUuid(primaryBundle) != null;
    }
}
