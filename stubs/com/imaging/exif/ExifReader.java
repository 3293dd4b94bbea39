/*
 * Stands in for the unidentified EXIF reader com.imaging.exif.ExifReader: it reads the tags of a
 * JPEG file through android.media.ExifInterface.
 */
package com.imaging.exif;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class ExifReader {

    private ExifInterface exif;

    /** A file that cannot be read has no tags. */
    public ExifReader(String path) {
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            Log.w("ExifReader", "Could not read EXIF of " + path, e);
        }
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif == null ? defaultValue : exif.getAttributeInt(tag, defaultValue);
    }
}
