package com.pocketguideapp.sdk.resource;

import android.text.TextUtils;

import com.pocketguideapp.sdk.file.FileSystem;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Makes resources from references: a full URL, or a path under the download server's root.
 */
public class ResourceFactory {

    private final Provider<String> downloadUrl;

    private final FileSystem fileSystem;

    @Inject
    public ResourceFactory(@Named("DOWNLOAD_URL") Provider<String> downloadUrl, FileSystem fileSystem) {
        this.downloadUrl = downloadUrl;
        this.fileSystem = fileSystem;
    }

    /** @return the resource, or null for no reference */
    public Resource getResource(String reference) {
        if (reference == null) {
            return null;
        }
        if (reference.startsWith("http:") || reference.startsWith("https:")) {
            return new Resource(reference, new File(fileSystem.getDirectory("web"), Integer.toHexString(reference.hashCode())));
        }
        return new Resource(downloadUrl.get() + reference, fileSystem.getDirectory(reference));
    }

    /**
     * The first audio or video file of a POI's media list (a JSON array of file names), as the
     * download server serves it under media/ and the bundle's import keeps it; null when the list
     * has none.
     */
    public Resource getPlayable(String media) {
        String name = firstFile(media, "(?i).*\\.(mp3|m4a|ogg|mp4|3gp|webm)");
        if (name == null) {
            return null;
        }
        // kept where the bundle's import downloads its media
        String path = "media/" + name;
        return new Resource(downloadUrl.get() + path, new File(fileSystem.getDirectory(FileSystem.DOWNLOADS), path));
    }

    /** The first file of the media list (a JSON array of file names) that matches, or null; bad media has none. */
    public static String firstFile(String media, String pattern) {
        try {
            JSONArray files = new JSONArray(TextUtils.isEmpty(media) ? "[]" : media);
            for (int i = 0; i < files.length(); i++) {
                if (files.getString(i).matches(pattern)) {
                    return files.getString(i);
                }
            }
        } catch (JSONException e) {
            // a row with bad media has no file
        }
        return null;
    }

    public Resource create(String name, Resource.Type type) {
        return getResource(type.resolve(name));
    }

    public List<Resource> create(Resource.Type type, List<String> names) {
        final List<Resource> resources = new ArrayList<Resource>();
        for (String name : names) {
            resources.add(create(name, type));
        }
        return resources;
    }
}
