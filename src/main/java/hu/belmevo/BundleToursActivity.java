/*
 * Lists the tours of one bundle and opens a tour's info screen when a row is tapped. onCreate
 * loads the bundle from the id in the intent's data URI and builds the list adapter for it. It
 * then sets the title from the adapter's count, so the adapter must exist before the title is
 * built. The bundle is made the app's current bundle on create and again on each resume. Rating
 * change events refresh the adapter's ratings.
 */
package hu.belmevo;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.BundleProvider;
import com.pocketguideapp.sdk.bundle.BundleToursAdapterFactory;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.city.details.TourItemPresenter;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.rating.RatingRefreshable;
import com.pocketguideapp.sdk.rating.events.RatingChangedEvent;
import com.pocketguideapp.sdk.text.PriceFormatter;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

public class BundleToursActivity extends BaseBelmeVoActivity implements AdapterView.OnItemClickListener, BundleProvider {
	@Inject
	BundleToursAdapterFactory adapterFactory;
	@Inject
	BundleDao bundleDao;
	@Inject
	PriceFormatter priceFormat;
	
	private ListView listView;
	private ArrayAdapter<TourItemPresenter> tourAdapter;
	private Bundle2 bundle;
	
	public BundleToursActivity() {
		super(EventType.NORMAL, true, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bundle = bundleDao.findById(ContentUris.parseId(getIntent().getData()));
		tourAdapter = adapterFactory.create(bundle);
		
		setContentView(R.layout.bundle_tours_list);

		listView = findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		belmeVo.setCurrentBundle(bundle);

		listView.setAdapter(tourAdapter);

		// A purchased bundle shows only the tour count. Otherwise the count and the formatted
		// bundle price both go into the tours_only_for string.
		actionBar.setTitle(bundle.isPurchased() ? buildToursCountTitle() : buildToursOnlyTitle());
		
		configureToolbar(true, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		belmeVo.setCurrentBundle(bundle);
	}
	
	private String buildToursCountTitle() {
		return getString(R.string.n_tours, tourAdapter.getCount());
	}

	private String buildToursOnlyTitle() {
		return getString(R.string.tours_only_for, tourAdapter.getCount(), priceFormat.format(bundle.getPrice()));
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The shared tour session is cleared before any tour is opened from this list.
		belmeVo.getTourSession().reset();
		
		// The row id is used as the tour id in the tour URI, so the adapter's item ids must be
		// tour ids.
		startActivity(new Intent(Intent.ACTION_VIEW, ProviderUris.tourUri(id))
				.setClass(getApplicationContext(), TourInfoActivity.class));

	}

	@Override
	public Bundle2 getBundle() {
		return bundle;
	}
	
	/**
	 * The cast requires the adapter returned by the factory to also implement RatingRefreshable.
	 */
	public void onEventMainThread(RatingChangedEvent e) {
		((RatingRefreshable)tourAdapter).refreshRatings();
	}
}
