package com.pocketguideapp.sdk.download.exception;

/**
 * A download that does not fit on the storage.
 */
public class NotEnoughSpaceException extends Exception {
	private final long requiredSpace;

	public NotEnoughSpaceException(long requiredSpace) {
		super("Not enough space: " + requiredSpace + " bytes needed");
		this.requiredSpace = requiredSpace;
	}

	/** The bytes the download needs. */
	public long getRequiredSpace() {
		return requiredSpace;
	}
}
