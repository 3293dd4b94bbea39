/*
 * Holds city search results for a list, showing each one in the caption text view of
 * city_search_result and sorting them with a comparator kept in the adapter.
 */
package hu.belmevo.city.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.belmevo.bundle.Washington_lite.R;

import java.util.Comparator;

/**
 * adapter wrapper to be able to provide comparator for sorting
 */
public class CitySearchResultAdapter extends ArrayAdapter<CitySearchResult>
{
	/**
	 * Starts as DEFAULT_ORDER, and sortItems sorts by it.
	 */
	private Comparator<? super CitySearchResult> comparator = CitySearchResult.DEFAULT_ORDER;

	public CitySearchResultAdapter(final Context context)
	{
		super(context, R.layout.city_search_result, R.id.caption);

	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final CitySearchResult result = getItem(position);

		// super.getView inflates or reuses the row and fills the caption with the item's toString;
		// the lines below replace that text with getCaption.
		final View v = super.getView(position, convertView, parent);
		final TextView tv = v.findViewById(R.id.caption);
		tv.setText(result.getCaption());
		return v;
	}

	/**
	 * ArrayAdapter.sort reorders the items in place and notifies the list.
	 */
	public void sortItems()
	{
		super.sort(this.comparator);

	}

}
