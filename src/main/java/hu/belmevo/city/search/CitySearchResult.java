package hu.belmevo.city.search;

import java.util.Comparator;

/**
 * One row of the city lists: a caption to show, a name to sort by and a distance in meters
 * (Float.MAX_VALUE while unknown).
 */
public abstract class CitySearchResult
{
	/**
	 * Alphabetical by name, ignoring case.
	 */
	public static final Comparator<CitySearchResult> DEFAULT_ORDER = new Comparator<CitySearchResult>()
	{
		@Override
		public int compare(final CitySearchResult lhs, final CitySearchResult rhs)
		{
			return lhs.getName().toString().compareToIgnoreCase(rhs.getName().toString());
		}
	};

	/**
	 * Nearest first; equal distances (also two unknown ones) fall back to DEFAULT_ORDER.
	 */
	public static final Comparator<CitySearchResult> SEARCH_ORDER = new Comparator<CitySearchResult>()
	{
		@Override
		public int compare(final CitySearchResult lhs, final CitySearchResult rhs)
		{
			final int byDistance = Float.compare(lhs.getDistance(), rhs.getDistance());
			return byDistance != 0 ? byDistance : DEFAULT_ORDER.compare(lhs, rhs);
		}
	};

	public abstract CharSequence getName();

	public abstract float getDistance();

	public abstract CharSequence getCaption();
}
