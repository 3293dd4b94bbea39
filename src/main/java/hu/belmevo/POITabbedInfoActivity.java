/*
 * Builds a tabbed POI detail screen whose info page is a fragment delivered through an injected
 * web-page-with-native-fallback controller. onCreate points both the inherited controller and
 * poisController at the info tab and installs a callback, and onPostCreate enables them only after
 * the subclass's onCreate has finished. When the controller wants the native fragment, the
 * callback asks the subclass to create it, hands it to setInfoFragment, then inserts or replaces
 * page 0 of the pager adapter. While resumed, the activity listens for POI link events and opens
 * each link's URI with a view intent.
 */
package hu.belmevo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.fragment.Tab;
import com.pocketguideapp.sdk.poi.events.PoiLinkEvent;
import com.pocketguideapp.sdk.web.NativeFallbackController;
import com.pocketguideapp.sdk.web.WebPageFragment;
import com.pocketguideapp.sdk.web.WebPageWithNativeFallbackControllerImpl;

import hu.belmevo.adapter.ConfigurableFragmentPagerAdapter;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.events.TabEvents;

import javax.inject.Inject;

/**
 * Base activity for POI details whose info tab is a web page with a native fallback fragment.
 */
abstract public class POITabbedInfoActivity extends TabbedActivity
{
	@Inject
	WebPageWithNativeFallbackControllerImpl poisController;

	/**
	 * Built in a field initializer, so the fragment manager is fetched during construction;
	 * createPagerAdapter returns this same instance, which is the one the fallback callback later
	 * fills.
	 */
	protected final InfoTabAdapter infoTabAdapter = new InfoTabAdapter(getSupportFragmentManager());

	private final PoiLinkListener poiLinkListener = new PoiLinkListener();

	private boolean infoTabShown = false;

	public POITabbedInfoActivity(final EventType eventType, final boolean registerWhileAlive)
	{
		super(eventType, registerWhileAlive);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.controller.setTab(Tab.INFO);

		this.poisController.setTab(Tab.INFO);
		this.poisController.setCallback(new WebFallbackCallback());
		this.poisController.setForceNativeFallback(false);
	}

	/**
	 * The pages are shown once the subclass's onCreate has loaded what they show.
	 */
	@Override
	protected void onPostCreate(final Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		this.controller.setEnabled(true);
		this.poisController.setEnabled(true);
	}

	@Override
	@NonNull
	protected PagerAdapter createPagerAdapter()
	{
		return this.infoTabAdapter;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered on resume and removed on pause, so link events only start viewers while this
		// activity is resumed.
		this.eventBus.register(this.poiLinkListener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		this.eventBus.unregister(this.poiLinkListener);
	}

	@Override
	public void onPageSelected(final int position)
	{
		super.onPageSelected(position);

		// The info-shown event is posted at most once per activity instance, the first time the
		// info page (page 0) is selected; later selections of that page post nothing.
		if (position == 0 && !this.infoTabShown)
		{
			this.eventBus.post(TabEvents.INFO_TAB_SHOWN);
			this.infoTabShown = true;
		}
	}

	/**
	 * Called through WebFallbackCallback when the controller falls back to native content; the
	 * returned fragment then goes to setInfoFragment and the adapter.
	 */
	abstract Fragment createNativeFragment();

	abstract void setInfoFragment(Fragment fragment);

	public final class PoiLinkListener
	{
		public void onEventMainThread(final PoiLinkEvent linkEvent)
		{
			POITabbedInfoActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, linkEvent.getUri()));
		}
	}

	/**
	 * Bridges the fallback controller to this activity: fragment creation is delegated to the
	 * subclass, and showing stores the fragment and installs it as the info page.
	 */
	private class WebFallbackCallback implements NativeFallbackController.FragmentCallback
	{
		@Override
		public WebPageFragment getWebPageFragment()
		{
			return null;
		}

		@Override
		public Fragment createNativeFragment()
		{
			return POITabbedInfoActivity.this.createNativeFragment();
		}

		@Override
		public void showNativeFragment(final Fragment fragment)
		{
			POITabbedInfoActivity.this.setInfoFragment(fragment);
			POITabbedInfoActivity.this.infoTabAdapter.showInfoFragment(fragment);
		}
	}

	protected class InfoTabAdapter extends ConfigurableFragmentPagerAdapter
	{
		private Fragment infoFragment;

		public InfoTabAdapter(final FragmentManager fm)
		{
			super(fm);
		}

		public void showInfoFragment(final Fragment infoFragment)
		{
			final String title = getString(R.string.info_tab);

			// The first fragment is added at index 0; later ones replace that page, so repeated
			// callbacks swap the info page instead of adding another.
			if (this.infoFragment == null)
			{
				this.addPage(title, infoFragment, 0);
			}
			else
			{
				this.replacePage(title, infoFragment, 0);
			}

			this.infoFragment = infoFragment;
			// Tells the pager its pages changed, so the added or replaced info page is picked up.
			this.notifyDataSetChanged();
		}
	}
}
