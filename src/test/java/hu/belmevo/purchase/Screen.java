package hu.belmevo.purchase;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.ProviderUris;

import hu.belmevo.stub.server.BackendServer;
import hu.belmevo.stub.server.DownloadServer;
import hu.belmevo.stub.server.StubServer;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the stand-ins on loopback, a bundle in the store, waiting for the
 * background work, the screen's dialogs, fragments and views, and the file provider's roots.
 */
public final class Screen {

	private Screen() {
	}

	/** Starts the back end and points the app's API_URL at it. */
	public static StubServer startBackend() throws Exception {
		StubServer server = new BackendServer().start();
		System.setProperty("belmevo.API_URL", server.getUrl());
		return server;
	}

	/** Starts the download stand-in and points the app's DOWNLOAD_URL at it. */
	public static StubServer startDownloads() throws Exception {
		StubServer server = new DownloadServer().start();
		System.setProperty("belmevo.DOWNLOAD_URL", server.getUrl());
		return server;
	}

	/** Stops the stand-ins and forgets the server settings that the tests gave the app. */
	public static void stopServers(StubServer... servers) {
		for (StubServer server : servers) {
			server.stop();
		}
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("belmevo.") && name.endsWith("_URL")) {
				System.clearProperty(name);
			}
		}
	}

	/** Puts the back end's Washington bundle into the store, priced as given and not owned. */
	public static void storeBundle(int priceInCents) {
		ContentValues values = new ContentValues();
		values.put("uuid", "washington");
		values.put("city", 1);
		values.put("name", "Washington, D.C.");
		values.put("price_in_cents", priceInCents);
		values.put("tour_count", 2);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ProviderUris.BUNDLES, values);
	}

	/** Inserts a row given as column, value, column, value... into the table. */
	public static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		db.insertOrThrow(table, null, values);
	}

	/**
	 * Runs the main looper until the condition holds, giving the background work time; the main
	 * looper's clock goes on with the time waited, so delayed messages come due.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
		}
		fail("timed out; the dialog says: " + dialogText(android.R.id.message));
	}

	/** The file provider keeps the roots of its first use, and each test has other directories. */
	public static void forgetFileProviderRoots() {
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
	}

	/** @return the text of the latest dialog's view with the id, or null */
	public static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView view = (TextView) dialog.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	/** @return the activity's first fragment of the type, or null */
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	/** @return the view or its first descendant of the type, or null */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
