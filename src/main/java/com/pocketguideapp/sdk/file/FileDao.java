package com.pocketguideapp.sdk.file;

import android.net.Uri;

import java.io.File;

import javax.inject.Inject;

/**
 * Where a file downloaded from a URL is kept.
 */
public class FileDao {

    private final FileSystem fileSystem;

    @Inject
    public FileDao(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    /** The path of the URL's file in the downloads, or null when it was not downloaded. */
    public CharSequence getLocalPath(String url) {
        final File file = new File(fileSystem.getDirectory(FileSystem.DOWNLOADS), Uri.parse(url).getLastPathSegment());
        return file.exists() ? file.getPath() : null;
    }
}
