/*
 * A drawable that stays empty until onImageLoaded gives it a bitmap; after that it draws the
 * bitmap stretched to its own bounds and reports the bitmap's size.
 */
package com.pocketguideapp.sdk.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.pocketguideapp.sdk.resource.Resource;

/**
 * Draws the image at a url once it has been loaded, nothing before; a failed load is reported to
 * onImageFailed.
 */
public class DownloadingDrawable extends UrlDrawable implements ImageLoadListener {
	private final Context context;
	private BitmapDrawable image;

	public DownloadingDrawable(Context context, String url) {
		super(url);
		this.context = context;
	}

	@Override
	public void draw(Canvas canvas) {
		if (image != null) {
			image.setBounds(getBounds());
			image.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 reports no intrinsic size until the image has arrived.
		return image != null ? image.getIntrinsicWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return image != null ? image.getIntrinsicHeight() : -1;
	}

	@Override
	public void onImageLoaded(Resource resource, Bitmap bitmap) {
		image = new BitmapDrawable(context.getResources(), bitmap);
		// Asks the drawable's callback to redraw, now that there is something to draw and a new
		// intrinsic size.
		invalidateSelf();
	}

	/**
	 * A failed load leaves the drawable empty.
	 */
	@Override
	public void onImageFailed(Resource resource) {
	}
}
