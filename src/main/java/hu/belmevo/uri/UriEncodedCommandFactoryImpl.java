package hu.belmevo.uri;

import android.net.Uri;

import hu.belmevo.remote.vo.ClientStartupCommand;
import hu.belmevo.remote.vo.ShowBundleCommand;
import hu.belmevo.remote.vo.ShowTourCommand;
import hu.belmevo.remote.vo.ValidateCouponCommand;

import javax.inject.Inject;

/**
 * Reads belmevo://bundle/UUID, belmevo://tour/ID and belmevo://coupon/CODE links.
 */
public class UriEncodedCommandFactoryImpl implements BundleUriFactory {

	@Inject
	public UriEncodedCommandFactoryImpl() {
	}

	@Override
	public ClientStartupCommand create(Uri uri) {
		if (uri == null || !"belmevo".equals(uri.getScheme()) || uri.getLastPathSegment() == null) {
			return null;
		}
		String value = uri.getLastPathSegment();
		if ("bundle".equals(uri.getHost())) {
			return new ShowBundleCommand(value);
		}
		if ("tour".equals(uri.getHost()) && value.matches("\\d+")) {
			return new ShowTourCommand(Long.parseLong(value));
		}
		if ("coupon".equals(uri.getHost())) {
			return new ValidateCouponCommand(value);
		}
		return null;
	}

	@Override
	public Object parse(Uri uri) {
		ClientStartupCommand command = create(uri);
		// A null command fails instanceof, so the uri is only read here when it is a belmevo
		// bundle link, never when it is null.
		if (command instanceof ShowBundleCommand && uri.getQueryParameter("partner") != null) {
			return new BundleUri(uri);
		}
		return command;
	}
}
