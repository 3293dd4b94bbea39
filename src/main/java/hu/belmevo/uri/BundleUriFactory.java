package hu.belmevo.uri;

import android.net.Uri;

import hu.belmevo.remote.vo.ClientStartupCommand;

/**
 * Reads the links the app is opened with.
 */
public interface BundleUriFactory {

	/** @return the command of a belmevo:// link, or null for any other Uri */
	ClientStartupCommand create(Uri uri);

	/** @return a {@link BundleUri} for a partner's bundle link, else what {@link #create} gives */
	Object parse(Uri uri);
}
