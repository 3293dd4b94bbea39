package hu.belmevo;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.belmevo.stub.server.BackendServer;
import hu.belmevo.stub.server.DownloadServer;
import hu.belmevo.stub.server.UpdateServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app under Robolectric with the stand-in servers, from the launcher
 * activity of the manifest; grants the permissions it asks for, lets the loader go on, prints the
 * screen and writes target/start.png. The update server offers a newer APK, which the edition
 * installs before it loads; without it, the device's SIM is not of the edition's operator, so the
 * operator lock refuses to finish loading. Not part of the test run:
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServers() throws Exception {
        String backend = new BackendServer().start().getUrl();
        System.setProperty("belmevo.API_URL", backend);
        System.setProperty("belmevo.FEED_API_URL", backend);
        System.setProperty("belmevo.DOWNLOAD_URL", new DownloadServer().start().getUrl());
        System.setProperty("belmevo.UPDATE_URL", new UpdateServer().start().getUrl());
    }

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final FragmentActivity splash = Robolectric.buildActivity(Class.forName(
                launch.getComponent().getClassName()).asSubclass(FragmentActivity.class), launch).setup().get();
        run();
        System.out.println("Splash: " + splash.getClass().getName());
        print(splash);
        // the user grants what the app asks for
        if (shadowOf(splash).getLastRequestedPermission() != null) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
            splash.onRequestPermissionsResult(53, new String[0], new int[0]);
        }
        for (int i = 0; i < 20; i++) {
            run();
        }
        System.out.println("Then, activity: " + splash.getClass().getName()
                + (splash.isFinishing() ? " (finished), next: " + shadowOf(app).getNextStartedActivity() : ""));
        print(splash);
        final View root = splash.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Lets the main looper and the loader's background work go on for a while. */
    private static void run() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Prints the visible texts of the activity's window and of its dialogs. */
    private static void print(FragmentActivity activity) {
        print(activity.getWindow().getDecorView());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                System.out.println(" " + fragment.getClass().getSimpleName() + ":");
                print(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
