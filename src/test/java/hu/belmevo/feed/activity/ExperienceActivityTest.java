/*
 * Checks ExperienceActivity in its recording and edit modes. Before each test, an open roaming
 * track is started and set as the active item, and a current location with 5 m accuracy is set, so
 * that a recorded experience becomes a point of that track. points reads those points back by
 * track id. Recording tests hand picture results back by hand and press back to save. Edit-mode
 * tests open an existing point by its tracklog URI.
 */
package hu.belmevo.feed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.location.LocationHolder;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.ActiveFeedItemHolder;
import hu.belmevo.feed.Track;
import hu.belmevo.feed.dao.DaoActiveFeedItem;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.FeedItemType;
import hu.belmevo.purchase.Screen;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Recording an experience on the active track, and playing and deleting one in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperienceActivityTest {
    private FeedItem track;

    @Before
    public void recordATrack() {
        Screen.forgetFileProviderRoots();
        Injector injector = Injector.get(RuntimeEnvironment.getApplication());
        track = injector.getInstance(DaoActiveFeedItem.class).start(FeedItemType.roaming, -1, 1);
        injector.getInstance(ActiveFeedItemHolder.class).set(track);
        Location here = new Location("gps");
        here.setLatitude(38.8895);
        here.setLongitude(-77.0353);
        // This location, with 5 m accuracy and the same coordinates the tests give their points,
        // is the position a recorded experience can take.
        here.setAccuracy(5);
        injector.getInstance(LocationHolder.class).setLocation(here);
    }

    private Cursor points() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(ProviderUris.TRACKLOG_ITEMS,
                null, "feed_item=?", new String[] { String.valueOf(track.getId()) }, null);
    }

    /**
     * "Add photo" opens the camera on a content URI of a file of the app; the photo the camera puts
     * there is saved to the track.
     */
    @Test
    public void aPhotoTakenWithTheCameraIsSavedToTheTrackOnBack() throws Exception {
        ExperienceActivity activity = Robolectric.buildActivity(ExperienceActivity.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).setup().get();
        // With ACTION_IMAGE_CAPTURE as the activity's own intent, setup alone starts the camera.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test does the camera's part. It writes a JPEG into the Pictures directory under the
        // last path segment of the output URI, where the file behind that URI is expected.
        File shot = new File(new FileSystem(activity).getDirectory("Pictures"), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // Querying the content URI must report the written file's size, which shows the URI
        // resolves to that file.
        Cursor taken = activity.getContentResolver().query(output, null, null, null, null);
        assertTrue(taken.moveToFirst());
        assertEquals(shot.length(), taken.getLong(taken.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        taken.close();
        shadowOf(activity).receiveResult(camera, ExperienceActivity.RESULT_OK, null);
        // After the camera's result the activity starts another activity. Cancelling that one
        // still leaves the taken photo to be saved.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                ExperienceActivity.RESULT_CANCELED, null);
        // Back saves, and the point is read only after it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Cursor c = points();
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(c.getColumnIndexOrThrow("image_refs")).endsWith(".jpg"));
        // Only bit 8 is checked, so any other flags on the point do not matter here.
        assertEquals(8, c.getInt(c.getColumnIndexOrThrow("flags")) & 8);
        c.close();
    }

    @Test
    public void aCommentAndAPhotoFromTheGalleryAreSavedToTheTrackOnBack() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blossoms.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExperienceActivity activity = Robolectric.setupActivity(ExperienceActivity.class);
        ((EditText) activity.findViewById(R.id.xp_comment)).setText("Cherry blossoms");
        activity.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, ExperienceActivity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // isFinishing shows that back both saved and closed the screen.
        assertTrue(activity.isFinishing());
        Cursor c = points();
        assertTrue(c.moveToFirst());
        assertEquals("Cherry blossoms", c.getString(c.getColumnIndexOrThrow("comment")));
        assertTrue(c.getString(c.getColumnIndexOrThrow("image_refs")).endsWith(".jpg"));
        // Here the whole flags value must be 2 | 8, which is 10.
        assertEquals(2 | 8, c.getInt(c.getColumnIndexOrThrow("flags")));
        c.close();
    }

    /** A deleted experience leaves the track and its image list. */
    @Test
    public void inEditModeTheExperienceCanBeDeleted() {
        // The point is stored with flag 8 and gets image_refs below. The feed item's image_list
        // names the same file with feed/ before it, the form updateImageList builds.
        long id = Track.point(track.getId(), 0, 38.8895, -77.0353, 8);
        Intent edit = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ProviderUris.TRACKLOG_ITEMS, id));
        ContentValues photo = new ContentValues();
        photo.put("image_refs", "gone.jpg");
        RuntimeEnvironment.getApplication().getContentResolver().update(edit.getData(), photo, null, null);
        // The same ContentValues is reused, so it is cleared to keep image_refs out of the feed
        // item's update.
        photo.clear();
        photo.put("image_list", "feed/gone.jpg");
        RuntimeEnvironment.getApplication().getContentResolver().update(ProviderUris.feedItemUri(track.getId()), photo,
                null, null);
        ExperienceActivity activity = Robolectric.buildActivity(ExperienceActivity.class, edit).setup().get();
        shadowOf(activity).clickMenuItem(R.id.exp_delete);
        // The confirm dialog appears only after the main looper runs, and the second idle lets the
        // delete finish.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        Cursor c = points();
        assertFalse(c.moveToFirst());
        c.close();
        c = activity.getContentResolver().query(ProviderUris.feedItemUri(track.getId()), null, null, null, null);
        assertTrue(c.moveToFirst());
        // Deleting the point also takes its image out of the item's list, which is left empty.
        assertEquals("", c.getString(c.getColumnIndexOrThrow("image_list")));
        c.close();
    }

    /** The screen may close while its voice plays; the playback's progress ends with it. */
    @Test
    public void inEditModeTheScreenClosesWhileTheVoicePlays() throws Exception {
        File voice = new File(new FileSystem(RuntimeEnvironment.getApplication()).getDirectory("feed"), "hello.3gp");
        // An empty file is enough, because the shadow media player takes the 5 s duration from the
        // info registered for this path.
        voice.getParentFile().mkdirs();
        voice.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        long id = Track.point(track.getId(), 0, 38.8895, -77.0353, 4);
        Intent edit = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ProviderUris.TRACKLOG_ITEMS, id));
        ContentValues cv = new ContentValues();
        cv.put("voice_ref", voice.getName());
        RuntimeEnvironment.getApplication().getContentResolver().update(edit.getData(), cv, null, null);
        ActivityController<ExperienceActivity> screen = Robolectric.buildActivity(ExperienceActivity.class, edit).setup();
        screen.get().findViewById(R.id.play).performClick();
        // Pause, stop and destroy run while the voice is still playing.
        screen.pause().stop().destroy();
        // A second of looper time lets playback progress work posted earlier run after destroy.
        // The test passes only if none of that work fails on the closed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.get().isDestroyed());
    }
}
