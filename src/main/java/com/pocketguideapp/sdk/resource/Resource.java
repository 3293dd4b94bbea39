package com.pocketguideapp.sdk.resource;

import java.io.File;

/**
 * A media file of the guide: where it is downloaded from and where it is kept.
 */
public class Resource {

    /**
     * The kinds of media; each lies under its own directory, on the server and on the device.
     */
    public enum Type {
        FACTORY("images"), FACTORY_THUMBNAIL("thumbnails"), FEED("feed"), FEED_THUMBNAIL("feed/thumbnails");

        private final String directory;

        Type(String directory) {
            this.directory = directory;
        }

        /**
         * The reference of a media name of this kind, as ResourceFactory.getResource takes it.
         */
        public String resolve(String name) {
            return directory + "/" + name;
        }
    }

    private final String url;

    private final File file;

    public Resource(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    /** Whether it is a video, to be shown rather than heard. */
    public boolean isVideo() {
        return url.matches("(?i).*\\.(mp4|3gp|webm)");
    }
}
