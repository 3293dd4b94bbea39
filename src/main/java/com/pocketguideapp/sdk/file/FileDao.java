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

    public CharSequence getLocalPath(String url) {
        return new File(fileSystem.getDirectory("files"), Uri.parse(url).getLastPathSegment()).getPath();
    }
}
