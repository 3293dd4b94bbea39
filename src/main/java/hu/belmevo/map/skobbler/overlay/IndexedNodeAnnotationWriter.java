/*
 * Renders numbered map-marker PNGs into the file store's directory so the map can load them by
 * path. For each index, writeAnnotations writes a plain and a visited marker with the number drawn
 * on, plus one shared highlight image without a label. Files that already exist are skipped, so
 * each image is produced once per directory. Source bitmaps are loaded lazily from resources and
 * reused, and each write draws on a mutable copy, so the cached originals stay unlabelled. The
 * marker size is 64 dp in pixels, passed through AnnotationSizes.toSupportedSize.
 */
package hu.belmevo.map.skobbler.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import com.pocketguideapp.sdk.file.FileSystem;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.skobbler.annotation.AnnotationSizes;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Inject;

public class IndexedNodeAnnotationWriter {

    private final FileSystem fileStore;
    private final File directory;
    private final int markerSize;

    private Resources resources;
    private Bitmap nodeBitmap;
    private Bitmap highlightBitmap;
    private Bitmap visitedBitmap;

    @Inject
    IndexedNodeAnnotationWriter(Resources resources, FileSystem fileStore) {
        this.resources = resources;
        this.fileStore = fileStore;
        // For example, at density 2.0, 64 dp becomes 128 px before toSupportedSize is applied.
        markerSize = AnnotationSizes.toSupportedSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, resources.getDisplayMetrics()));
        directory = fileStore.getDirectory();
    }

    public int getMarkerSize() {
        return markerSize;
    }

    public String getDirectoryPath() {
        return directory.getAbsolutePath();
    }

    /**
     * For i = 3 this yields nodeMarker_3.png, nodeMarker_3_visited.png and the shared
     * highlight.png.
     */
    public void writeAnnotations(int i) {
        writeNodeMarker(i);
        writeVisitedMarker(i);
        writeHighlight();
    }

    private void writeNodeMarker(int i) {
        File markerFile = new File(directory, "nodeMarker_" + i + ".png");
        // Only a missing file is written, so an existing image is never redrawn, even if the
        // drawable changes.
        if (!fileStore.exists(markerFile)) {
            writeBitmap(i, markerFile, getNodeBitmap());
        }
    }

    private void writeHighlight() {
        File markerFile = new File(directory, "highlight.png");
        if (!fileStore.exists(markerFile)) {
            // A null number means no label is drawn.
            writeBitmap(null, markerFile, getHighlightBitmap());
        }
    }


    private void writeVisitedMarker(int i) {
        File markerFile = new File(directory, "nodeMarker_" + i + "_visited.png");
        if (!fileStore.exists(markerFile)) {
            writeBitmap(i, markerFile, getVisitedBitmap());
        }
    }

    private void writeBitmap(Integer number, File markerFile, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A mutable copy is needed because drawing on the cached resource bitmap would stack
        // labels from every index on it.
        Bitmap tempBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas tempCanvas = new Canvas(tempBitmap);
        if (null != number) {
            float density = resources.getDisplayMetrics().density;
            // The text is centred on width / 2 (integer division) with its baseline 9.5 dp above
            // the bottom; at density 2.0 and height 100 the baseline sits at y = 81.
            tempCanvas.drawText(String.valueOf(number), width / 2, height - 9.5F * density,
                    createLabelPaint(density, Color.WHITE));
        }
        try {
            OutputStream stream = fileStore.openOutputStream(markerFile);
            try {
                // PNG is lossless, so the quality value of 50 has no effect on the output.
                tempBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
            } finally {
                // The stream is closed in finally, so it is released even when compression throws.
                stream.close();
            }
        } catch (IOException e) {
            // An I/O failure becomes an unchecked exception, so callers of writeAnnotations do not
            // declare IOException.
            throw new RuntimeException();
        }
    }

    private Paint createLabelPaint(float density, int color) {
        Paint labelPaint = new Paint();
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        // 11 dp bold white text, for example 22 px at density 2.0.
        labelPaint.setTextSize(11 * density);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setColor(color);
        return labelPaint;
    }

    private Bitmap getNodeBitmap() {
        if (null == nodeBitmap) {
            // Loaded once on first use; the cast requires the drawable to be a bitmap drawable.
            nodeBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.node)).getBitmap();
        }
        return nodeBitmap;
    }

    private Bitmap getHighlightBitmap() {
        if (null == highlightBitmap) {
            highlightBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.highlight)).getBitmap();
        }
        return highlightBitmap;
    }

    private Bitmap getVisitedBitmap() {
        if (null == visitedBitmap) {
            visitedBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.node_visited)).getBitmap();
        }
        return visitedBitmap;
    }
}
