/*
 * Lets the user compose or edit one tracklog entry attached to the active feed item: a text
 * comment, photos taken with the camera or picked from the gallery, and one short voice recording
 * that can be played back. Photos are decoded down-sampled, turned upright by their EXIF
 * orientation and re-saved as JPEG into the working folder, where the image adapter tracks them by
 * file name. Recording and playback run through a small state machine in playbackState, which
 * onClick advances and updateControls turns into enabled buttons, while a Handler ticks the seek
 * bar as audio runs. On back or home, saveAndExit stops audio, copies the screen into the tracklog
 * builder and writes it in one database transaction; onSaveInstanceState serializes the same
 * builder so edits survive recreation.
 */
package hu.belmevo.feed.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.imaging.exif.ExifReader;
import com.pocketguideapp.sdk.tracklog.model.TracklogItem;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.DbUtils;
import com.pocketguideapp.sdk.db.schema.FeedItemColumns;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;
import com.pocketguideapp.sdk.location.LocationMode;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.util.FormatUtils;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.FeedController;
import hu.belmevo.feed.TracklogRecorder;
import hu.belmevo.feed.adapter.FeedImageAdapter;
import hu.belmevo.feed.event.TracklogEvent;
import hu.belmevo.feed.dao.TracklogDao;
import hu.belmevo.feed.model.FeedItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

@SuppressLint("DefaultLocale")
public class ExperienceActivity extends BaseBelmeVoActivity
        implements MediaPlayer.OnCompletionListener, Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * 3x3 matrices in row-major order as Matrix.setValues expects, one per EXIF orientation value
     * that needs a transform; rotateBitmap picks one. For example matrixRotate90 maps a point (x,
     * y) to (-y, x), and createBitmap shifts the result back into positive coordinates.
     */
    private static final float[] matrixFlipVertical = {1.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    private static final float[] matrixFlipHorizontal = {-1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    private static final float[] matrixRotate90 = {0.0F, -1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    private static final float[] matrixRotate180 = {-1.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    private static final float[] matrixRotate270 = {0.0F, 1.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    private static final float[] matrixTransverse = {0.0F, -1.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    private static final float[] matrixTranspose = {0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    private static final String TAG = ExperienceActivity.class.getCanonicalName();

    private boolean canDeleteVoice;
    private View cameraButton;
    private View galleryButton;
    private View removeButton;
    private SeekBar progressBar;
    private Gallery imageGallery;
    /**
     * Holds one of the Constants states; the default 0 is IDLE, which is also what a recreated
     * activity starts in because this value is not saved.
     */
    private int playbackState;
    private File recordingFile;
    /**
     * Length of recordingFile in milliseconds, or -1 when unknown; updateTracklog probes the file
     * only while it is negative.
     */
    private int mediaDuration = -1;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private Handler progressHandler;
    /**
     * While the user drags the seek bar, handleMessage stops overwriting its progress so the thumb
     * does not jump back under the finger.
     */
    private boolean isSeeking;
    private int seekPosition;
    /**
     * Placeholder the camera writes into; both values go into the instance state because the
     * activity may be recreated while the camera app runs.
     */
    private Uri capturedImageUri;
    private File capturedImageFile;
    private File pictureFolder;
    private FeedImageAdapter imageAdapter;
    /**
     * Null until an entry is loaded from the intent, restored from the bundle, or created by
     * updateTracklog on first save.
     */
    private TracklogItem.TracklogItemBuilder tracklogItem;
    /**
     * True when an existing entry is being edited; decides update versus add in saveFeedItem and
     * whether the delete menu item shows.
     */
    private boolean isEditMode;
    private int lastPlayIconRes = -1;
    private int enabledColor;
    private int disabledColor;
    @Inject
    TracklogDao daoTracklog;
    @Inject
    DatabaseProxy databaseProxy;
    @Inject
    FeedController feedController;
    @Inject
    FileSystem fileSystem;
    @Inject
    ResourceFactory resourceFactory;
    private EditText commentField;
    private ImageButton playButton;
    @Inject
    TelephonyManager telephonyManager;
    @Inject
    TracklogRecorder tracklogRecorder;
    private ImageButton recordButton;
    private View stopButton;
    private View deleteVoiceButton;
    @Inject
    @Named("FEED_MEDIA_PATH")
    File workingFolder;
    /**
     * Computed by updateControls from playbackState; onClick ignores a transport button whose flag
     * is false.
     */
    private boolean canPlay;
    private boolean canRecord;
    private boolean canStop;

    public ExperienceActivity() {
        super(EventType.NONE, false, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
    }

    /**
     * Ringing or an active call pauses playback or ends the recording; a recording ended here is
     * kept just as if stop had been pressed.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                if (Constants.PLAYING == playbackState)
                    pausePlayback();
                else if (Constants.RECORDING == playbackState)
                    stopRecording();
                updateControls();
            }
        }
    };

    /**
     * Creates and prepares the player only on first start; resuming from PAUSED reuses the
     * existing one and keeps its position. The seek bar maximum becomes the clip length in
     * milliseconds, matching the positions handleMessage writes, and the first progress tick is
     * posted after DELAY.
     */
    private void startPlayback() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setDataSource(recordingFile.getAbsolutePath());
                mediaPlayer.prepare();
                mediaDuration = mediaPlayer.getDuration();
                progressBar.setMax(mediaDuration);
            }
            mediaPlayer.start();
            playbackState = Constants.PLAYING;
            progressHandler.sendEmptyMessageDelayed(0, Constants.DELAY);
            progressBar.setEnabled(true);
        } catch (IOException e) {
            Log.e(TAG, "Could not prepare media player", e);
            // A failed prepare releases the player, and playbackState is left unchanged.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Keeps the player and its position so startPlayback can resume; removing pending ticks stops
     * the seek bar from moving.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            progressHandler.removeMessages(0);
            mediaPlayer.pause();
            playbackState = Constants.PAUSED;
        }
    }

    /**
     * Releases the player fully, so the next play starts from the beginning. The seek bar is
     * disabled even when no player existed.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            progressHandler.removeMessages(0);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            progressBar.setProgress(0);
            playbackState = Constants.IDLE;
        }
        progressBar.setEnabled(false);
    }

    /**
     * Each recording gets a fresh random file name in the working folder and any earlier file is
     * deleted first. The recorder stops by itself at MAXDURATION milliseconds, which also becomes
     * the seek bar maximum so handleMessage's ticks fill it over two minutes. mediaDuration is
     * reset to -1 so the length is measured later. Any Throwable leaves playbackState unchanged
     * and the recorder released.
     */
    private void startRecording() {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setMaxDuration(Constants.MAXDURATION);
            if (recordingFile != null)
                fileSystem.delete(recordingFile);
            mediaDuration = -1;
            recordingFile = new File(workingFolder, UUID.randomUUID().toString() + ".3gp");
            mediaRecorder.setOutputFile(recordingFile.getAbsolutePath());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mediaRecorder.prepare();
            progressBar.setMax(Constants.MAXDURATION);
            mediaRecorder.start();
            playbackState = Constants.RECORDING;
            progressHandler.sendEmptyMessageDelayed(0, Constants.DELAY);
        } catch (Throwable e) {
            Log.e(TAG, "Could not prepare media recorder", e);
            if (mediaRecorder != null)
                mediaRecorder.release();
            mediaRecorder = null;
        }
    }


    /**
     * Request code 3 is matched in onRequestPermissionsResult.
     */
    private void requestAudioPermission() {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        ActivityCompat.requestPermissions(this, permissions, 3);
    }

    /** Whether the audio recording permission is granted. */
    private boolean hasAudioPermission() {
        return FormatUtils.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On grant the record button is clicked again, so onClick re-runs with the permission now
        // present and starts recording; a denial or a cancelled request with empty results shows
        // the snackbar instead.
        if (requestCode == 3) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                recordButton.performClick();
            else
                showPermissionSnackbar();
        }
    }

    /**
     * The snackbar action opens this app's details page in system settings, where the microphone
     * permission can be granted after a denial.
     */
    private void showPermissionSnackbar() {
        // Display a SnackBar with an option to navigate to App Settings
        Snackbar.make(findViewById(android.R.id.content), R.string.req_voice_perm, Snackbar.LENGTH_LONG)
                .setAction(R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri pUri = Uri.parse("package:" + getPackageName());
                        intent.setData(pUri);
                        startActivity(intent);
                    }
                }).setActionTextColor(getResources().getColor(R.color.blue_500))
                .show();
    }

    /**
     * Ends the recorder, keeps the file unless stop threw, and returns to IDLE with the seek bar
     * reset. Does nothing when no recorder exists, which lets saveAndExit and the delete menu call
     * it unconditionally.
     */
    private void stopRecording() {
        if (mediaRecorder != null) {
            progressHandler.removeMessages(0);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Nothing was recorded yet, so the file holds no valid audio.
                discardRecording();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            progressBar.setProgress(0);
            playbackState = Constants.IDLE;
        }
    }

    /**
     * Forgets the voice file and its length; with recordingFile null, isRecordingMissing turns
     * true and updateControls disables play and delete.
     */
    private void discardRecording() {
        mediaDuration = -1;
        if (recordingFile != null) {
            fileSystem.delete(recordingFile);
            recordingFile = null;
        }
    }

    /**
     * Starts with every transport action allowed and narrows by state: IDLE disables stop, plus
     * play and delete when no recording file exists; PLAYING and PAUSED disable record; RECORDING
     * disables play and record. For example, PAUSED leaves play, stop and delete on with the play
     * icon, while PLAYING shows the pause icon instead. Must run after every playbackState change
     * because onClick trusts these flags.
     */
    private void updateControls() {
        setButtonEnabled((ImageButton) removeButton, imageAdapter.hasSelection());
        canPlay = true;
        canRecord = true;
        canStop = true;
        canDeleteVoice = true;
        int iconRes = R.drawable.ic_play_arrow_white_24dp;
        switch (playbackState) {
            case Constants.IDLE:
                if (isRecordingMissing()) {
                    canPlay = false;
                    canDeleteVoice = false;
                }
                canStop = false;
                break;
            case Constants.PLAYING:
                iconRes = R.drawable.ic_pause_white_24dp;
                // fall through
            case Constants.PAUSED:
                canRecord = false;
                break;
            case Constants.RECORDING:
                canPlay = false;
                canRecord = false;
                break;
            default:
                break;
        }
        setPlayIcon(iconRes);
        setButtonEnabled(recordButton, canRecord);
        setButtonEnabled((ImageButton) stopButton, canStop);
        setButtonEnabled((ImageButton) deleteVoiceButton, canDeleteVoice);
    }

    /**
     * Also true when a File object is set but nothing exists on disk, such as after a recording
     * that never wrote its file.
     */
    private boolean isRecordingMissing() {
        return recordingFile == null || !fileSystem.exists(recordingFile);
    }

    /**
     * Photo, gallery, remove and comment views act directly; any other view is treated as a
     * transport button and dispatched by the current state.
     */
    public void onClick(View v) {
        if (v == cameraButton) {
            capturePhoto();
        } else if (v == removeButton) {
            imageAdapter.removeSelected();
            setButtonEnabled((ImageButton) removeButton, false);
        } else if (v == galleryButton) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request code 1; the picked URI comes back to onActivityResult and is resolved to a
            // file path there.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_from_gallery)), 1);
        } else if (v == commentField) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.restartInput(commentField);
        } else {
            boolean stop = canStop && v == stopButton;
            boolean play = canPlay && v == playButton;
            boolean rec = canRecord && v == recordButton;
            boolean del = canDeleteVoice && v == deleteVoiceButton;
            // Transport buttons act only when allowed by the flags computed in updateControls.
            // Those flags must be refreshed after every state change, which updateControls below does.
            switch (playbackState) {
                // While recording, delete first finalizes the recorder so the file is closed
                // before discardRecording removes it.
                case Constants.RECORDING:
                    if (stop)
                        stopRecording();
                    else if (del) {
                        stopRecording();
                        discardRecording();
                    } else
                        break;
                    break;
                // From IDLE, record always discards the old voice file before starting a new one;
                // without the microphone permission the request is sent instead and the grant
                // callback repeats the click.
                case Constants.IDLE:
                    if (play) {
                        startPlayback();
                        break;
                    } else if (rec) {
                        if (hasAudioPermission())
                            restartRecording();
                        else
                            requestAudioPermission();
                    } else if (del)
                        discardRecording();
                    break;
                case Constants.PLAYING:
                case Constants.PAUSED:
                    // Play toggles: from PAUSED it resumes the same player, from PLAYING it
                    // pauses.
                    if (play) {
                        if (Constants.PAUSED == playbackState)
                            startPlayback();
                        else
                            pausePlayback();
                    } else if (stop)
                        stopPlayback();
                    else if (del) {
                        stopPlayback();
                        discardRecording();
                    }
                    if (stop)
                        stopRecording();
                    else if (del) {
                        stopRecording();
                        discardRecording();
                    }
                    break;
            }
            updateControls();
        }
    }

    /**
     * Discarding first clears mediaDuration and the old file, then startRecording creates a new
     * one.
     */
    private void restartRecording() {
        discardRecording();
        startRecording();
    }

    /**
     * Proceeds only when exactly one row was removed. The entry's voice and image files go first,
     * then the feed item's image list is rebuilt from its database row, the screen closes, and
     * listeners learn the tracklog shrank before a sync is requested.
     */
    void deleteTracklogItem() {
        if (daoTracklog.delete(tracklogItem.getId()) == 1) {
            deleteFiles();
            feedController.updateImageList(findFeedItem(databaseProxy.getWritableDatabase()));
            finish();
            eventBus.post(new TracklogEvent(TracklogEvent.Type.TRACKLOG_SHORTENED, tracklogItem.getFeedItemId()));
            belmeVo.getSyncScheduler().requestSync();
        }
    }

    /**
     * Home saves like back. Delete stops audio first so neither player nor recorder holds the
     * files deleteTracklogItem removes, then waits for the dialog's confirmation.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            saveAndExit();
        else if (item.getItemId() == R.id.exp_delete) {
            stopPlayback();
            stopRecording();
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs inside one transaction so the tracklog write and the image list refresh commit
     * together; an exception skips setTransactionSuccessful and rolls both back. An edited entry
     * is updated and its feed item re-read when the given one is null or has another id; a new
     * entry is added only when a feed item is active.
     */
    private void saveFeedItem(FeedItem feedItem) {
        SQLiteDatabase db = databaseProxy.getWritableDatabase();
        db.beginTransaction();
        try {
            if (isEditMode) {
                tracklogRecorder.update(tracklogItem);
                if (feedItem == null || feedItem.getId() != tracklogItem.getFeedItemId())
                    feedItem = findFeedItem(db);
            } else if (feedItem != null)
                tracklogRecorder.add(tracklogItem);
            if (feedItem != null)
                feedController.updateImageList(feedItem);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks up the row whose id is the tracklog's feed item id and returns null when none exists;
     * the cursor is closed on every path.
     */
    private FeedItem findFeedItem(SQLiteDatabase db) {
        Cursor cursor = DbUtils.queryById(db, "feed_item", tracklogItem.getFeedItemId(), FeedItemColumns.PROJECTION);
        try {
            if (!cursor.moveToFirst())
                return null;
            return new FeedItem(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * A new entry is placed at the location the holder reports in TRIGGER mode and linked to the
     * given feed item.
     */
    private void createTracklog(FeedItem feedItem) {
        long feedId = feedItem.getId();
        Location location = locationHolder.getLocation(LocationMode.TRIGGER);
        tracklogItem = new TracklogItem.TracklogItemBuilder(resourceFactory);
        tracklogItem.setFeedItemId(feedId);
        tracklogItem.setLatitude(location.getLatitude());
        tracklogItem.setLongitude(location.getLongitude());
    }

    /**
     * Copies the screen into the builder and sets option bits: 2 for a comment, 8 for images, 4
     * for a voice file. For example, a comment plus a recording gives 2 | 4 = 6. With no builder
     * and no active feed item nothing happens, so the callers then have nothing to store.
     */
    private void updateTracklog(FeedItem feedItem) {
        if (tracklogItem == null) {
            if (feedItem == null)
                return;
            createTracklog(feedItem);
        }
        int tracklogOptions = 0;
        String comment = commentField.getText().toString();
        tracklogItem.setComment(comment);
        if (!TextUtils.isEmpty(comment))
            tracklogOptions |= 2;
        String imageNames = null;
        if (imageAdapter.getCount() > 0) {
            tracklogOptions |= 8;
            // The image names are joined into one string by FormatUtils.join.
            imageNames = FormatUtils.join(imageAdapter.getImageNames());
        }
        tracklogItem.setImages(imageNames);
        String voiceFileName = null;
        int duration = -1;
        try {
            if (recordingFile != null) {
                // The length is measured with a temporary player only when unknown, such as right
                // after a recording; the finally releases it even if prepare fails.
                if (mediaDuration < 0) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(recordingFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        mediaDuration = mediaPlayer.getDuration();
                    } finally {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                duration = mediaDuration;
                voiceFileName = recordingFile.getName();
                tracklogOptions |= 4;
            }
        } catch (Exception e) {
            // On failure the tracklog keeps no voice file, a duration of -1 and no option bit 4.
            Log.e(TAG, "Could not determine the duration of " + recordingFile);
        }
        tracklogItem.setVoiceFile(voiceFileName);
        tracklogItem.setDuration(duration);
        tracklogItem.setOptions(tracklogOptions);
    }

    /**
     * An empty file is created first so the camera app has a content URI to write into; the app's
     * file provider lends it the file.
     */
    private void capturePhoto() {
        capturedImageFile = newPictureFile(pictureFolder);
        try {
            fileSystem.createFile(capturedImageFile);
        } catch (IOException ignored) {
        }
        capturedImageUri = FileProvider.getUriForFile(this, getPackageName() + ".files", capturedImageFile);
        // Request code 2. The write grant lets the camera app write the placeholder through the
        // content URI.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 2);
    }

    /**
     * Random UUID names keep photos from overwriting each other in the same folder.
     */
    File newPictureFile(File folder) {
        return new File(folder, UUID.randomUUID().toString() + ".jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery picks (1) are resolved to a file path; camera shots (2) are saved and the camera
        // is opened again at once, so several photos can be taken in a row until one is cancelled.
        // A cancelled shot deletes the empty placeholder through both the content resolver and the
        // file system.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    savePicture(getImagePath(data.getData()));
                    break;
                case 2:
                    savePicture(capturedImageFile.getAbsolutePath());
                    capturePhoto();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else if (requestCode == 2) {
            ContentResolver resolver = getContentResolver();
            if (capturedImageUri != null) {
                resolver.delete(capturedImageUri, null, null);
                fileSystem.delete(capturedImageFile);
                capturedImageUri = null;
                capturedImageFile = null;
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The copy that joins the entry is a fresh down-sampled, upright JPEG at quality 50 in the
     * working folder; the source file is left in place. An undecodable path gives a null bitmap
     * and nothing is added, and the image reaches the adapter only when compression reported
     * success.
     */
    void savePicture(String path) {
        Bitmap bitmap = decodeSampled(path);
        if (bitmap != null) {
            ExifReader exifReader = new ExifReader(path);
            // A missing Orientation tag yields 0, which rotateBitmap leaves unchanged.
            bitmap = rotateBitmap(exifReader.getAttributeInt("Orientation", 0), bitmap);
            File file = newPictureFile(workingFolder);
            try {
                OutputStream os = fileSystem.openOutputStream(file);
                boolean compressed = false;
                try {
                    compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                } finally {
                    os.close();
                }
                if (compressed)
                    imageAdapter.addImage(file.getName(), bitmap);
            } catch (IOException e) {
                Log.e(TAG, "Could not save file to " + file.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Maps EXIF orientation values 2 to 8 to their flip or rotate matrix; 1, 0 and anything else
     * return the bitmap unchanged. The original is recycled only after the transformed copy
     * exists, so on a failure such as running out of memory the untransformed bitmap is still
     * valid and returned.
     */
    private Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 2:
                matrix.setValues(matrixFlipHorizontal);
                break;
            case 3:
                matrix.setValues(matrixRotate180);
                break;
            case 4:
                matrix.setValues(matrixFlipVertical);
                break;
            case 5:
                matrix.setValues(matrixTranspose);
                break;
            case 6:
                matrix.setValues(matrixRotate90);
                break;
            case 7:
                matrix.setValues(matrixTransverse);
                break;
            case 8:
                matrix.setValues(matrixRotate270);
                break;
            default:
                return bitmap;
        }
        Bitmap original = bitmap;
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            original.recycle();
        } catch (Throwable e) {
            Log.e(TAG, "Could not rotate bitmap ", e);
        }
        return bitmap;
    }

    /**
     * Reads the size first without decoding pixels, then decodes with a power-of-two sample size
     * so the image roughly fits 600 by 800, or 800 by 600 when landscape. For example 3000 by 4000
     * gives ratio min(5, 5) = 5, goal 5, and the loop doubles 1, 2, 4, 8, so the result is 375 by
     * 500. A 1200 by 900 landscape photo gives ratio 1.5, goal 2, sample size 2.
     */
    private Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        float maxWidth = 600.0F;
        float maxHeight = 800.0F;
        boolean landscape = width > height;
        if (landscape) {
            maxWidth = 800.0F;
            maxHeight = 600.0F;
        }
        float ratio = Math.min(width / maxWidth, height / maxHeight);
        options.inJustDecodeBounds = false;
        int inSampleSize = 1;
        int goalSize = (int) Math.ceil(ratio);
        while (inSampleSize < goalSize)
            inSampleSize <<= 1;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Fallback path lookup: reads the DATA column of the URI's own row and, when there is no row,
     * returns the URI's path component.
     */
    private String queryDataPath(Uri uri) {
        String[] data = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, data, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            return uri.getPath();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Two-step lookup: the image id is taken from the picked URI's row, then the file path from
     * the external image table.
     */
    private String resolveImagePath(Uri uri) {
        return queryImagePath(extractImageId(uri));
    }

    private String queryImagePath(String imageId) {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media._ID + " = ? ", new String[]{imageId}, null
        );
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the first column of the first row and keeps the text after its last colon; without a
     * colon lastIndexOf gives -1 and the whole string is returned.
     */
    private String extractImageId(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            String file = cursor.getString(0);
            return file.substring(file.lastIndexOf(":") + 1);
        } finally {
            cursor.close();
        }
    }

    /**
     * Any failure of the two-step lookup, including a null cursor or a missing row, falls back to
     * queryDataPath.
     */
    private String getImagePath(Uri uri) {
        try {
            return resolveImagePath(uri);
        } catch (Throwable t) {
            return queryDataPath(uri);
        }
    }

    /**
     * Order matters: views must be bound before restoreState fills the comment and image adapter,
     * the handler must exist before any audio starts, and updateControls runs after restore so the
     * buttons reflect a loaded recording. The camera opens on launch only for a fresh start, so a
     * rotation does not open it again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enabledColor = getResources().getColor(R.color.pg_orange);
        disabledColor = getResources().getColor(android.support.design.R.color.secondary_text_disabled_material_light);
        belmeVo.getFeedNotifier().cancel();
        setContentView(R.layout.xp_details);
        bindViews();
        progressHandler = new Handler(this);
        initFolders();
        restoreState(savedInstanceState);
        updateControls();
        if (savedInstanceState == null)
            captureOnLaunch();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        configureToolbar(true, true);
        actionBar.setTitle(R.string.experience);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        progressBar.setProgress(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (capturedImageUri != null)
            outState.putString("capturedImageUri", capturedImageUri.toString());
        if (capturedImageFile != null)
            outState.putString("capturedImageFile", capturedImageFile.getPath());
        updateTracklog(activeFeedItemHolder.get());
        if (tracklogItem != null)
            outState.putSerializable("tracklogItem", tracklogItem.build());
        outState.putBoolean("edit", isEditMode);
    }

    /**
     * A saved bundle wins over the intent: it carries the edit flag and the serialized entry. On a
     * fresh start the entry is loaded from the intent's tracklog URI, and edit mode means such an
     * entry was found.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isEditMode = savedInstanceState.getBoolean("edit");
            String imageUri = savedInstanceState.getString("capturedImageUri");
            if (imageUri != null) {
                capturedImageUri = Uri.parse(imageUri);
                capturedImageFile = new File(savedInstanceState.getString("capturedImageFile"));
            }
            Serializable serializable = savedInstanceState.getSerializable("tracklogItem");
            if (serializable instanceof TracklogItem) {
                TracklogItem savedItem = (TracklogItem) serializable;
                tracklogItem = new TracklogItem.TracklogItemBuilder(resourceFactory, savedItem);
                loadState(savedItem);
            }
        } else {
            if (tracklogItem == null)
                tracklogItem = loadTracklogFromIntent();
            isEditMode = tracklogItem != null;
            if (isEditMode)
                loadState(tracklogItem.build());
        }
    }

    private void captureOnLaunch() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action))
            capturePhoto();
    }

    private void initFolders() {
        pictureFolder = fileSystem.getDirectory("Pictures");
        fileSystem.mkdirs(pictureFolder);
        fileSystem.mkdirs(workingFolder);
    }

    /**
     * Images, comment and duration come from the tracklogItem field while the voice file comes
     * from the parameter, so the field must already hold a builder for the same entry, as both
     * callers in restoreState ensure. Images whose bitmap fails to load are skipped.
     */
    private void loadState(TracklogItem tracklogItem) {
        String prefix = workingFolder.getAbsolutePath() + File.separator;
        for (String imageName : this.tracklogItem.getImages()) {
            Bitmap bitmap = fileSystem.loadBitmap(prefix + imageName);
            if (bitmap != null)
                imageAdapter.addImage(imageName, bitmap);
        }
        commentField.setText(this.tracklogItem.getComment());
        if (tracklogItem.hasVoice()) {
            recordingFile = tracklogItem.getVoiceResource().getFile();
            deleteVoiceButton.setEnabled(false);
        }
        mediaDuration = this.tracklogItem.getDuration();
    }

    private void bindViews() {
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(this);
        recordButton = findViewById(R.id.rec);
        recordButton.setOnClickListener(this);
        stopButton = findViewById(R.id.stop);
        stopButton.setOnClickListener(this);
        deleteVoiceButton = findViewById(R.id.delete_voice);
        deleteVoiceButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.camera);
        cameraButton.setOnClickListener(this);
        galleryButton = findViewById(R.id.gallery);
        galleryButton.setOnClickListener(this);
        removeButton = findViewById(R.id.remove);
        removeButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setEnabled(false);
        imageGallery = findViewById(R.id.images);
        imageAdapter = new FeedImageAdapter(this);
        imageGallery.setAdapter(imageAdapter);
        imageGallery.setOnItemClickListener(this);
        commentField = findViewById(R.id.xp_comment);
        commentField.setOnClickListener(this);
    }

    /**
     * Returns a builder from the first row of the intent's data URI only when that URI matches a
     * tracklog item; otherwise, or with no row, returns null and the screen starts a new entry.
     */
    private TracklogItem.TracklogItemBuilder loadTracklogFromIntent() {
        Uri uri = getIntent().getData();
        if (isTracklogUri(uri)) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor.moveToFirst())
                    return new TracklogItem.TracklogItemBuilder(resourceFactory, cursor);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    private boolean isTracklogUri(Uri uri) {
        return uri != null && ProviderUris.TRACKLOG_ITEM == ProviderUris.match(uri);
    }

    @Override
    protected void onDestroy() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        progressHandler.removeMessages(0);
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void confirmDelete() {
        ConfirmationDialogFragment dialog = new ExperienceDialog();
        showDialogFragment(dialog);
    }

    /**
     * Public static with a no-argument constructor so the framework can re-create it after a
     * configuration change; confirming calls back into the hosting activity.
     */
    public static class ExperienceDialog extends ConfirmationDialogFragment {

        public ExperienceDialog() {
            setMessage(R.string.confirm_tracklog_item_delete);
        }

        @Override
        protected void onPositiveButton() {
            ((ExperienceActivity) getActivity()).deleteTracklogItem();
        }
    }

    /**
     * Self-rescheduling tick every DELAY milliseconds, continuing only while recording or playing;
     * pause and stop remove the pending message. While recording, progress grows by 250 per tick,
     * so the 120000 maximum fills after 480 ticks, two minutes. While playing it mirrors the
     * player position unless the user is dragging.
     */
    public boolean handleMessage(Message msg) {
        switch (playbackState) {
            case Constants.RECORDING:
                progressBar.incrementProgressBy(Constants.DELAY);
                progressHandler.sendEmptyMessageDelayed(0, Constants.DELAY);
                break;
            case Constants.PLAYING:
                if (!isSeeking)
                    progressBar.setProgress(mediaPlayer.getCurrentPosition());
                progressHandler.sendEmptyMessageDelayed(0, Constants.DELAY);
                break;
        }
        return false;
    }

    /**
     * Only user drags are remembered; the tick's own setProgress calls pass fromUser false.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser)
            seekPosition = progress;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    /**
     * The dragged position is applied only while playing; in any other state the thumb just stays
     * where it was dropped.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (playbackState == Constants.PLAYING)
            mediaPlayer.seekTo(seekPosition);
        isSeeking = false;
    }

    /**
     * Reaching the end releases the player, so the next play starts from the beginning.
     */
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
        updateControls();
    }

    /**
     * The adapter tracks the selection and the remove button follows it.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        imageAdapter.onItemClick(parent, view, position, id);
        setButtonEnabled((ImageButton) removeButton, imageAdapter.hasSelection());
    }

    /**
     * Images are located through the resource factory as feed resources, the voice file directly
     * through its File.
     */
    private void deleteFiles() {
        if (recordingFile != null)
            fileSystem.delete(recordingFile);
        for (String imageName : imageAdapter.getImageNames()) {
            Resource resource = resourceFactory.create(imageName, Resource.Type.FEED);
            fileSystem.delete(resource.getFile());
        }
    }

    /**
     * Tints with the colours read in onCreate, so it must not run before onCreate sets them.
     */
    private void setButtonEnabled(ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
        button.setColorFilter(enabled ? enabledColor : disabledColor);
    }

    /**
     * Reads canPlay, so it must run after updateControls has set the flags.
     */
    private void setPlayIcon(int resId) {
        playButton.setImageResource(resId);
        playButton.setColorFilter(canPlay ? enabledColor : disabledColor);
        playButton.setEnabled(canPlay);
        lastPlayIconRes = resId;
    }

    /**
     * Delete is offered only in edit mode, since only a stored entry has an id to delete.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exp_editor_menu, menu);
        menu.findItem(R.id.exp_delete).setVisible(isEditMode);
        return true;
    }

    /**
     * Audio is stopped first so the recording is closed before updateTracklog measures it. An
     * entry without content is not written; the screen closes either way.
     */
    private void saveAndExit() {
        stopPlayback();
        stopRecording();
        FeedItem feedItem = activeFeedItemHolder.get();
        updateTracklog(feedItem);
        if (tracklogItem != null && tracklogItem.hasContent()) {
            saveFeedItem(feedItem);
            belmeVo.getSyncScheduler().requestSync();
        }
        finish();
    }

    /**
     * Back is consumed and saves like the home button.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * playbackState values are IDLE 0, PLAYING 1, RECORDING 2 and PAUSED 3; MAXDURATION is two
     * minutes in milliseconds and DELAY is the 250 ms tick period.
     */
    private static class Constants {

        private static final int RECORDING = 2;
        private static final int PAUSED = 3;
        private static final int MAXDURATION = 120000;
        private static final int PLAYING = 1;
        private static final int DELAY = 250;
        private static final int IDLE = 0;

        private Constants() {

        }
    }

}
