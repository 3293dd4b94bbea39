package hu.belmevo.uri;

import android.net.Uri;

/**
 * A partner's link to a bundle, belmevo://bundle/UUID, with the partner's purchase transaction in
 * its query: partner, token, jwt, campaign and validation (the URL template that validates it).
 */
public class BundleUri {
	private final Uri uri;

	BundleUri(Uri uri) {
		this.uri = uri;
	}

	public String getUuid() {
		return uri.getLastPathSegment();
	}

	public String getPartnerId() {
		return uri.getQueryParameter("partner");
	}

	public String getTransactionToken() {
		return uri.getQueryParameter("token");
	}

	public String getTransactionJwt() {
		return uri.getQueryParameter("jwt");
	}

	public String getCampaignToken() {
		return uri.getQueryParameter("campaign");
	}

	public String getValidationTemplateUrl() {
		return uri.getQueryParameter("validation");
	}
}
