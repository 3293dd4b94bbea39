package hu.belmevo.map.skobbler.navi;

import com.google.inject.ImplementedBy;

/**
 * Hears the answer to the offer of an external navigation app.
 */
@ImplementedBy(SKNavigationHelper.class)
public interface ExternalNavigationListener {

    void navigateExternally(double latitude, double longitude);

    void cancelNavigation();
}
