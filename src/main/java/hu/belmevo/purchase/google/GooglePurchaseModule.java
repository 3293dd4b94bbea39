/*
 * Binds the purchase types for one injector. The composite controller backs both
 * PurchaseController and PurchaseListener, and the bonus controller is bound under its own name.
 * The real-purchase controller is chosen once, by whether the Play Store package is installed.
 */
package hu.belmevo.purchase.google;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.pocketguideapp.sdk.purchase.PurchaseController;

import hu.belmevo.purchase.CompositePurchaseController;
import hu.belmevo.purchase.PurchaseListener;
import hu.belmevo.purchase.RestoreController;
import hu.belmevo.purchase.bonus.BonusPurchaseController;
import hu.belmevo.purchase.webshop.WebshopPurchaseController;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * The purchase bindings of an activity's graph: the composite controller decides between a bonus
 * purchase and a real one, which is Google Play where its store app is installed, else the webshop.
 */
public class GooglePurchaseModule extends AbstractModule {

	/**
	 * The package name of the Google Play Store app.
	 */
	static final String PLAY_STORE = "com.android.vending";

	@Override
	protected void configure() {
		// Because the class is a singleton, the PurchaseController and PurchaseListener bindings
		// below resolve to the same instance.
		bind(CompositePurchaseController.class).in(Singleton.class);
		bind(PurchaseController.class).to(CompositePurchaseController.class);
		bind(PurchaseListener.class).to(CompositePurchaseController.class);
		bind(BonusPurchaseController.class).in(Singleton.class);
		bind(PurchaseController.class).annotatedWith(Names.named("BONUS_PURCHASE")).to(BonusPurchaseController.class);
		bind(GooglePurchaseController.class).in(Singleton.class);
		bind(WebshopPurchaseController.class).in(Singleton.class);
		bind(RestoreController.class).in(Singleton.class);
	}

	/**
	 * Providers are used so that only the chosen controller is built; the singleton scope means
	 * the package check runs once per injector.
	 */
	@Provides
	@Singleton
	@Named("REAL_PURCHASE")
	PurchaseController provideRealPurchase(Activity activity, Provider<GooglePurchaseController> google,
					Provider<WebshopPurchaseController> webshop) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which sends
			// the user to the webshop.
			activity.getPackageManager().getPackageInfo(PLAY_STORE, 0);
			return google.get();
		} catch (PackageManager.NameNotFoundException e) {
			return webshop.get();
		}
	}
}
