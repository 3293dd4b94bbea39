/*
 * Gives the app's storage paths and the file operations other classes use on them. Every path is
 * built from getDirectory, which is looked up again on each call, so it follows external storage
 * as it becomes available or not. The writing helpers make parent directories first, and delete
 * walks a tree depth first so that each directory is empty by the time it is removed.
 */
package com.pocketguideapp.sdk.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's files: a root directory on external storage (internal when there is none) and the
 * cache directory.
 */
@Singleton
public class FileSystem {

    /** Downloaded city content lies under this directory of the root. */
    public static final String DOWNLOADS = "cities";

    private final Context context;

    @Inject
    public FileSystem(Context context) {
        this.context = context;
    }

    public File getDirectory() {
        final File external = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available; the internal
        // files directory is used instead.
        return external != null ? external : context.getFilesDir();
    }

    public File getDirectory(String name) {
        return new File(getDirectory(), name);
    }

    public boolean exists(File file) {
        return file != null && file.exists();
    }

    public void mkdirs(File directory) {
        directory.mkdirs();
    }

    public void createFile(File file) throws IOException {
        // Parent directories are made first, because createNewFile and FileOutputStream fail when
        // they are missing.
        mkdirs(file.getParentFile());
        file.createNewFile();
    }

    public OutputStream openOutputStream(File file) throws IOException {
        mkdirs(file.getParentFile());
        return new FileOutputStream(file);
    }

    public Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public void delete(File file) {
        // listFiles gives null for a plain file, so only directories recurse, and their children
        // go first because a non-empty directory cannot be deleted.
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public void deleteFiles(File directory, List<String> names) {
        for (String name : names) {
            delete(new File(directory, name));
        }
    }

    public void clearDownloads() {
        delete(getDirectory(DOWNLOADS));
    }

    public void clearCache() {
        // Only the cache directory's contents are removed; the directory itself stays.
        final File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }
}
