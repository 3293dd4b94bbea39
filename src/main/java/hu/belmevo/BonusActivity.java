/*
 * Shows the bonus-points screen. Lite builds get a static HTML page, read from assets into a
 * WebView. Other builds get a fragment for entering coupons. onCreate picks the branch from the
 * injected IS_LITE flag and then sets the toolbar title. A failure in either branch closes the
 * activity. When the navigation drawer opens, the coupon fragment, if one exists, is told to hide
 * the keyboard.
 */
package hu.belmevo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.util.AssetHelper;

import hu.belmevo.bonus.EnterCouponFragment;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.web.BelmeVoWebViewClient;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

public class BonusActivity extends BaseBelmeVoActivity {
	@Inject
	@Named("IS_LITE")
	boolean lite;
	@Inject
	AssetHelper assetHelper;

	private EnterCouponFragment couponFragment;

	public BonusActivity() {
		super(EventType.STICKY, true, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any Throwable, including an IOException from readAsset, finishes the activity instead of
		// leaving a half-built screen.
		try {
			if (lite) {
				showNoCouponsPage();
			} else
				showCouponFragment();
	
			configureToolbar(true, false);
		} catch(Throwable t) {
			finish();
		}
	}	
	
	@Override
	protected void invalidateMenuOnOpen(View drawerView) {
		super.invalidateMenuOnOpen(drawerView);
		// couponFragment is only created in the non-lite branch, so it stays null in lite builds.
		if (couponFragment != null) {
			couponFragment.hideKeyboard();
		}
	}

	/**
	 * Replaces the whole content with the frame layout first, because replaceFragment needs
	 * R.id.frame to be in the view tree.
	 */
	private void showCouponFragment() {
		setContentView(R.layout.frame);
		couponFragment = new EnterCouponFragment();
		
		replaceFragment(R.id.frame, couponFragment);
	}	
	
	@Override
	public void configureToolbar(boolean displayShowTitleEnabled, boolean displayHomeAsUpEnabled) {
		super.configureToolbar(displayShowTitleEnabled, displayHomeAsUpEnabled);
		actionBar.setTitle(R.string.bonus_points);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showNoCouponsPage() throws IOException {
		// The WebView is built in code and becomes the entire content view, so no layout resource
		// is used in the lite branch.
		WebView view = new WebView(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.loadData(
				assetHelper.readAsset(R.string.asset_no_coupons_in_lite), 
				"text/html; charset=UTF-8", null);
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollBarEnabled(false);
		// Links tapped in the page go through BelmeVoWebViewClient, which is given this activity.
		view.setWebViewClient(new BelmeVoWebViewClient(this));
		
		WebSettings webSettings = view.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setBuiltInZoomControls(false);
		webSettings.setLightTouchEnabled(false);
		webSettings.setSupportZoom(true);
		
		setContentView(view);
	}

	@Override
	protected int getDefaultItemId() {
		return R.id.menu_bonus;
	}
	
	/**
	 * Returning true without inflating anything leaves this screen with an empty options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}	
}
