/*
 * Holds application-wide constants: boolean feature switches, a build number, and the classes
 * chosen for the content provider, the purchase module and device id generation.
 */
package hu.belmevo;

import com.pocketguideapp.sdk.model.DeviceIdProvider;

import hu.belmevo.bundle.Washington_lite.db.ContentProvider;
import hu.belmevo.purchase.google.GooglePurchaseModule;

/**
 * Contains some of the application constants.
 */
public final class AppConstants {

    /**
     * Boxed Boolean rather than primitive, so these are not compile-time constant expressions and
     * reads are not folded into callers.
     */
    public static final Boolean //
        debugEnabled = false,
        purchasesEnabled = true,
        testPurchases = false,
        analyticsEnabled = false,
        crashReportingEnabled = false,
        strictModeEnabled = false,
        mockLocationEnabled = false,
        offlineMapsEnabled = true,
        pushNotificationsEnabled = true,
        betaFeaturesEnabled = false;
    public static final Long buildNumber = 66L;
    /**
     * Implementations are named as Class objects; this class creates no instances of them.
     */
    public static final Class<?> contentProviderClass = ContentProvider.class;
    public static final Class<?> purchaseModuleClass = GooglePurchaseModule.class;
    public static final Class<?> idGeneratorClass = DeviceIdProvider.class;

}
