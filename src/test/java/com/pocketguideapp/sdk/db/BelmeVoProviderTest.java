/*
 * Drives the app's content provider through the ContentResolver under Robolectric. Inserts return
 * item Uris, and item Uris narrow updates and deletes to their row. Joined and filtered Uris serve
 * cities with tours and the cities other than the current one. Feed and tracklog items are served,
 * and an unknown path is refused. The tests build their rows with insertCity and read them back
 * with cityName.
 */
package com.pocketguideapp.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pocketguideapp.sdk.ProviderUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's content provider, through its Uris.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BelmeVoProviderTest {
	/**
	 * The Robolectric application's resolver, which routes ProviderUris paths to the provider.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Returns the item Uri the provider gives for the new row; ContentUris.parseId later reads the
	 * row id back from it.
	 */
	private Uri insertCity(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("map_name", name.toLowerCase());
		return resolver.insert(ProviderUris.CITIES, values);
	}

	/**
	 * Gives the name of the first row the Uri selects, or null when it selects none; the finally
	 * closes the cursor even if reading throws.
	 */
	private String cityName(Uri uri) {
		Cursor cursor = resolver.query(uri, new String[] { "name" }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void queryInsertUpdateDeleteThroughTheUris() {
		Uri washington = insertCity("Washington");
		Uri boston = insertCity("Boston");
		assertEquals("Washington", cityName(washington));

		ContentValues tour = new ContentValues();
		// The tour refers to its city by the id parsed from the item Uri, which is what the
		// city-tour join matches on.
		tour.put("city", ContentUris.parseId(washington));
		tour.put("name", "The National Mall");
		tour.put("ownership", 1);
		resolver.insert(ProviderUris.TOURS, tour);
		// The selection uses table-qualified columns (tour.ownership, city.name) as the join
		// exposes them; only Washington has a tour with ownership above 0, so one row.
		Cursor withTours = resolver.query(ProviderUris.CITIES_WITH_TOURS, null, "tour.ownership > 0", null,
				"city.name");
		assertEquals(1, withTours.getCount());
		withTours.moveToFirst();
		assertEquals(ContentUris.parseId(washington), withTours.getLong(withTours.getColumnIndex("city._id")));
		withTours.close();

		ContentValues rename = new ContentValues();
		rename.put("name", "Washington, D.C.");
		// Updating through Washington's item Uri changes exactly one row and leaves Boston's name
		// as it was.
		assertEquals(1, resolver.update(washington, rename, null, null));
		assertEquals("Washington, D.C.", cityName(washington));
		assertEquals("Boston", cityName(boston));

		assertEquals(1, resolver.delete(boston, null, null));
		Cursor all = resolver.query(ProviderUris.CITIES, null, null, null, null);
		assertEquals(1, all.getCount());
		all.close();
	}

	@Test
	public void anItemUriNarrowsTheSelectionWithItsId() {
		// Two rows share the name Washington, so the item Uri's id is what tells them apart.
		Uri first = insertCity("Washington");
		insertCity("Washington");
		ContentValues rename = new ContentValues();
		rename.put("name", "Baltimore");
		// The item Uri's id is added to the given selection: name=Boston matches nothing in that
		// row, so 0 rows; name=Washington matches, so only the first row is renamed and one
		// Washington remains.
		assertEquals(0, resolver.update(first, rename, "name=?", new String[] { "Boston" }));
		assertEquals(1, resolver.update(first, rename, "name=?", new String[] { "Washington" }));
		Cursor left = resolver.query(ProviderUris.CITIES, null, "name=?", new String[] { "Washington" }, null);
		assertEquals(1, left.getCount());
		left.close();
	}

	@Test
	public void theOtherCitiesLeaveOutTheCurrentOne() {
		Uri washington = insertCity("Washington");
		insertCity("Boston");
		// The current city id goes into the default shared preferences under CURRENT_CITY_KEY;
		// commit writes it synchronously before the query runs.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong(ProviderUris.CURRENT_CITY_KEY, ContentUris.parseId(washington)).commit();
		Cursor others = resolver.query(ProviderUris.CITIES_WITHOUT_CURRENT_CITY, new String[] { "name" }, null, null,
				null);
		assertEquals(1, others.getCount());
		others.moveToFirst();
		assertEquals("Boston", others.getString(0));
		others.close();
	}

	@Test
	public void feedItemsAndTheTracklogAreServed() {
		ContentValues feed = new ContentValues();
		feed.put("title", "A walk on the Mall");
		Uri item = resolver.insert(ProviderUris.FEED_ITEMS_URI, feed);
		// The insert must return the same Uri that feedItemUri builds from the new row's id.
		assertEquals(ProviderUris.feedItemUri(ContentUris.parseId(item)), item);
		ContentValues point = new ContentValues();
		point.put("feed_item", ContentUris.parseId(item));
		Uri tracklog = resolver.insert(ProviderUris.TRACKLOG_ITEMS, point);
		// The returned tracklog Uri has to match code 27 in ProviderUris and report a single-item
		// MIME type.
		assertEquals(27, ProviderUris.match(tracklog));
		assertTrue(resolver.getType(tracklog).startsWith("vnd.android.cursor.item/"));
		assertEquals(1, resolver.delete(item, null, null));
		Cursor cursor = resolver.query(ProviderUris.FEED_ITEMS_URI, null, null, null, null);
		// After the delete the feed list is empty, so moveToFirst returns false.
		assertFalse(cursor.moveToFirst());
		cursor.close();
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUnknownUriIsRefused() {
		// A path under BASE that the provider does not know throws IllegalArgumentException, which
		// the expected attribute counts as a pass.
		resolver.query(Uri.withAppendedPath(ProviderUris.BASE, "nothing"), null, null, null, null);
	}
}
