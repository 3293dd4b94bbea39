/*
 * Wraps a CitySearchResultAdapter in a list adapter that puts one inflated city_search_header view
 * above the results and has no footers. Both constructors end in the same superclass call, and the
 * ListView constructor builds the header from that list.
 */
package hu.belmevo.city.search;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import hu.belmevo.bundle.Washington_lite.R;

import java.util.ArrayList;

public class CitySearchAdapter extends HeaderViewListAdapter
{
	/**
	 * This override does not recurse, because getResultAdapter calls the superclass method.
	 */
	@Override
	public ListAdapter getWrappedAdapter()
	{
		return getResultAdapter();
	}

	public CitySearchAdapter(final ListView listView)
	{
		this(createHeaders(listView), new CitySearchResultAdapter(listView.getContext()));
	}

	/**
	 * The headers become rows before the results, so with one header the first result sits at
	 * position 1.
	 */
	public CitySearchAdapter(final ArrayList<ListView.FixedViewInfo> headers,
			final CitySearchResultAdapter resultAdapter)
	{
		// HeaderViewListAdapter treats the null footer list as an empty one.
		super(headers, null, resultAdapter);
	}

	private static ArrayList<ListView.FixedViewInfo> createHeaders(final ListView listView)
	{
		final ArrayList<ListView.FixedViewInfo> infos = new ArrayList<ListView.FixedViewInfo>(1);
		infos.add(createHeaderInfo(listView));
		return infos;
	}

	private static ListView.FixedViewInfo createHeaderInfo(final ListView listView)
	{
		final ListView.FixedViewInfo infoHeader = listView.new FixedViewInfo();
		infoHeader.view = View.inflate(listView.getContext(), R.layout.city_search_header, null);
		return infoHeader;
	}

	public CitySearchResultAdapter getResultAdapter()
	{
		return (CitySearchResultAdapter) super.getWrappedAdapter();
	}

	/**
	 * The sort is passed to the wrapped result adapter, so the header row stays on top.
	 */
	public void sortResults()
	{
		final CitySearchResultAdapter adapter = getResultAdapter();
		adapter.sort(CitySearchResult.SEARCH_ORDER);
	}
}
