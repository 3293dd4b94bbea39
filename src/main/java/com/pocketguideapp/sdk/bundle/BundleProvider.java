package com.pocketguideapp.sdk.bundle;

/**
 * A screen that shows one bundle; its fragments ask it for the bundle.
 */
public interface BundleProvider {

	Bundle2 getBundle();
}
