package com.pocketguideapp.sdk.file;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Map tiles are cached in a directory per map URL; a new URL takes over the tiles of the old one.
 */
@Singleton
public class TileCacheManager {

    private final FileSystem fileSystem;

    @Inject
    public TileCacheManager(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public File getCacheDirectory(String url) {
        return new File(fileSystem.getDirectory("tiles"), Integer.toHexString(url.hashCode()));
    }

    public void migrate(String oldUrl, String newUrl) {
        final File oldDir = getCacheDirectory(oldUrl);
        if (fileSystem.exists(oldDir)) {
            oldDir.renameTo(getCacheDirectory(newUrl));
        }
    }
}
