package com.pocketguideapp.sdk.download;

import android.graphics.drawable.ColorDrawable;

/**
 * A drawable that stands for the image at a url.
 */
public class UrlDrawable extends ColorDrawable {
	private final String url;

	public UrlDrawable(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
