/*
 * Tests the city home against stub backend and download servers, which are started once for the
 * class. Each test imports the English catalog through the injected importer before opening the
 * home for city 1, so the city, its bundle and its price come from the catalog rather than from
 * seeded rows. One test checks the texts and menu, one drives the price through the buy dialog and
 * provisioning with storage, permissions and Wi-Fi faked, and one cancels the buy dialog.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.remote.CatalogImporter;

import hu.belmevo.bundle.ProvisioningActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The city home as the end of loading opens it: the city, its package, the price and the menu;
 * its bundle installed from its price into the provider, and the open home showing each change.
 */
@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

    /**
     * Shared by every test of the class: started before the first test and stopped after the last.
     */
    private static StubServer backend;
    private static StubServer downloads;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Screen.startBackend();
        downloads = Screen.startDownloads();
    }

    @AfterClass
    public static void stopServers() {
        Screen.stopServers(backend, downloads);
    }

    private String text(CityActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The home as the end of loading opens it, after the loader's catalog step. */
    private CityActivity openHome() throws Exception {
        // The importer reads the catalog from the backend started in startServers, so it has to
        // run after the servers are up and before the home loads city 1.
        Injector.get(app).getInstance(CatalogImporter.class).importCatalog("en");
        return Robolectric.buildActivity(CityActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.cityUri(1)).setClass(app, CityActivity.class)).setup().get();
    }

    /**
     * The status item carries the price or install state; a tap on the price goes to its action
     * view, not to the item itself.
     */
    private static MenuItem status(CityActivity home) {
        return shadowOf(home).getOptionsMenu().findItem(R.id.status);
    }

    @Test
    public void theHomeShowsTheCityItsPackageAndItsMenu() throws Exception {
        CityActivity activity = openHome();
        // Runs the work queued on the main thread so the loaded city and the menu are in place
        // before they are read.
        ShadowLooper.idleMainLooper();

        assertEquals("Washington", activity.getSupportActionBar().getTitle());
        assertEquals("Washington", text(activity, android.R.id.title));
        assertEquals("Washington, D.C.", text(activity, android.R.id.text1));
        // The count is formatted by the n_tours string with 2, matching the two tours the
        // installed bundle holds in the install test below.
        assertEquals(app.getString(R.string.n_tours, 2), text(activity, android.R.id.text2));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.status).isVisible());
        assertEquals("Download for offline use", menu.findItem(R.id.status).getTitle().toString());
        assertFalse(menu.findItem(R.id.search_city).isVisible());
        assertTrue(menu.findItem(R.id.group).isVisible());

        // button1 opens the city's bundle by its provider URI, here bundle 1.
        activity.findViewById(android.R.id.button1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(ProviderUris.forBundle(1), open.getData());
        shadowOf(activity).clickMenuItem(R.id.group);
        assertEquals(NearbyDevicesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The cursor is closed in finally, so a failing getCount still releases it.
     */
    private int count(Uri uri, String selection) {
        Cursor cursor = app.getContentResolver().query(uri, null, selection, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** The positive button of the buy dialog when it shows. */
    private static TextView buyButton() {
        // Looks at the latest dialog of either kind, MaterialDialog or the support AlertDialog,
        // and returns its positive button only while the dialog shows and the button text starts
        // with "Buy"; otherwise it returns null, so waitFor can poll it until the buy dialog
        // appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = !(dialog != null && dialog.isShowing()) ? null : dialog instanceof MaterialDialog
                ? ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE)
                : dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) : null;
        return button != null && button.getText().toString().startsWith("Buy") ? button : null;
    }

    @Test
    public void theOpenHomeShowsTheBundleBoughtAndThenInstalledFromItsPrice() throws Exception {
        // Mounted storage, both permissions and a connected Wi-Fi network are set before the home
        // opens, so the buy and install steps find them in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        CityActivity home = openHome();

        status(home).getActionView().performClick();
        Screen.waitFor(() -> buyButton() != null);
        buyButton().performClick();
        // peek waits without taking the intent, so the following get still returns the
        // provisioning intent.
        Screen.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(ProvisioningActivity.class.getName(), install.getComponent().getClassName());
        ImageView icon = (ImageView) status(home).getActionView().findViewById(R.id.price_icon);
        // The price icon is identified by the resource it was made from; switching to purchased
        // marks the buy as done on the open home.
        Screen.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.purchased);
        // Building the provisioning screen from the captured intent runs the install; the screen
        // finishes when it is done, so isFinishing marks the end.
        ProvisioningActivity provisioning = Robolectric.buildActivity(ProvisioningActivity.class, install).setup().get();
        Screen.waitFor(provisioning::isFinishing);

        // After the install, the provider holds one downloaded bundle 'washington' with 2 tours
        // and 5 POIs.
        assertEquals(1, count(ProviderUris.BUNDLES, "uuid='washington' AND downloaded=1"));
        assertEquals(2, count(ProviderUris.TOURS, "bundle=1"));
        assertEquals(5, count(ProviderUris.POIS, "bundle=1"));
        // The open home, which was not rebuilt, has to pick up the install by itself.
        Screen.waitFor(() -> status(home).getTitle().toString().startsWith("Installed"));
    }

    @Test
    public void cancellingTheBuyDialogLetsThePriceBeTappedAgain() throws Exception {
        CityActivity home = openHome();
        status(home).getActionView().performClick();
        Screen.waitFor(() -> buyButton() != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Waits until the price can be tapped again; the dialog must be closed by then.
        Screen.waitFor(() -> status(home).getActionView().isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
