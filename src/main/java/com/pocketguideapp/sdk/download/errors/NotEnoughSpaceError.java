package com.pocketguideapp.sdk.download.errors;

/**
 * The app loader's error when a download does not fit on the storage.
 */
public class NotEnoughSpaceError extends RuntimeException {

	public NotEnoughSpaceError(Throwable cause) {
		super(cause);
	}
}
