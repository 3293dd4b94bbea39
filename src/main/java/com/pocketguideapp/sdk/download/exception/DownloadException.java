package com.pocketguideapp.sdk.download.exception;

/**
 * A download that the server refused or that came in incomplete.
 */
public class DownloadException extends Exception {

	public DownloadException(String message) {
		super(message);
	}
}
