package com.pocketguideapp.sdk.download;

import android.graphics.Bitmap;

import com.pocketguideapp.sdk.resource.Resource;

/**
 * Hears how loading an image went.
 */
public interface ImageLoadListener {

	void onImageLoaded(Resource resource, Bitmap bitmap);

	void onImageFailed(Resource resource);
}
