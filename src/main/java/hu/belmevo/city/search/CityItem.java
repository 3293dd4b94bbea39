package hu.belmevo.city.search;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.location.NullLocation;

import java.util.Locale;

/**
 * A city row of the CITIES provider uri, with its distance from the last location given.
 */
public class CityItem extends CitySearchResult
{
	public static final String[] PROJECTION = { "_id", "name", "latitude", "longitude" };

	private final long id;
	private final String name;
	private final double latitude;
	private final double longitude;
	private float distance = Float.MAX_VALUE;

	public CityItem(final Cursor cursor)
	{
		id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
		longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
	}

	/**
	 * No fix (null or the empty fix) leaves the distance unknown.
	 */
	public void updateDistance(final Location location)
	{
		if (NullLocation.isNull(location))
		{
			distance = Float.MAX_VALUE;
			return;
		}
		final float[] results = new float[1];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
		distance = results[0];
	}

	public Uri getUri()
	{
		return ProviderUris.cityUri(id);
	}

	@Override
	public CharSequence getName()
	{
		return name;
	}

	@Override
	public float getDistance()
	{
		return distance;
	}

	/**
	 * The name, followed by the distance once it is known: "Washington (1.2 km)" or "(800 m)".
	 */
	@Override
	public CharSequence getCaption()
	{
		if (distance == Float.MAX_VALUE)
		{
			return name;
		}
		return distance < 1000 ? String.format(Locale.US, "%s (%d m)", name, Math.round(distance))
				: String.format(Locale.US, "%s (%.1f km)", name, distance / 1000);
	}

	/**
	 * The text the list filter matches the query against.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
