package com.pocketguideapp.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.pocketguideapp.sdk.download.ImageLoadListener;
import com.pocketguideapp.sdk.resource.Resource;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shows images in image views: a stored file, else the image at its address, read in the
 * background and kept in a small memory cache. A view reused for another image meanwhile keeps
 * the later one.
 */
@Singleton
public class ImageLoader {

    private final Executor executor;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

    @Inject
    public ImageLoader(Executor executor) {
        this.executor = executor;
    }

    /**
     * Loads the image of the resource into the view; a null resource leaves the view as it is.
     */
    public void displayImage(Resource resource, ImageView view) {
        if (resource != null) {
            load(resource, view);
        }
    }

    public void load(Resource resource, ImageView view) {
        load(resource.getFile().exists() ? resource.getFile().toURI().toString() : resource.getUrl(), view);
    }

    /**
     * Loads the image of the resource (its file when downloaded, else its url) for the listener.
     */
    public void load(final Resource resource, final ImageLoadListener listener) {
        final String url = resource.getFile().exists() ? resource.getFile().toURI().toString() : resource.getUrl();
        Bitmap cached = cache.get(url);
        if (cached != null) {
            listener.onImageLoaded(resource, cached);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    cache.put(url, bitmap);
                    listener.onImageLoaded(resource, bitmap);
                } else {
                    listener.onImageFailed(resource);
                }
            }
        }.executeOnExecutor(executor);
    }

    public void load(final String url, final ImageView view) {
        view.setTag(url);
        if (url == null) {
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    cache.put(url, bitmap);
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }
        }.executeOnExecutor(executor);
    }
}
