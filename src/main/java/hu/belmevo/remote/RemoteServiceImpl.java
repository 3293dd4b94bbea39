/*
 * Makes each back-end call as one HttpURLConnection request through call(). Every request carries
 * the device id and the non-null parameters in its query. A status outside 2xx becomes an
 * IOException. The response stream goes back to the caller, which either parses it with the
 * ObjectMapper or closes it when it has no body to read.
 */
package hu.belmevo.remote;

import android.net.Uri;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.model.DeviceIdProvider;

import hu.belmevo.coupon.Coupon;
import hu.belmevo.coupon.CouponValidation;
import hu.belmevo.coupon.CouponValidationResult;
import hu.belmevo.remote.vo.ClientStartupCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Calls the back end over HTTP at API_URL; every call names this device.
 */
@Singleton
public class RemoteServiceImpl implements RemoteApi {
	private final String apiUrl;
	private final DeviceIdProvider deviceIdProvider;
	private final ObjectMapper mapper;

	@Inject
	public RemoteServiceImpl(@Named("API_URL") String apiUrl, DeviceIdProvider deviceIdProvider, ObjectMapper mapper) {
		this.apiUrl = apiUrl;
		this.deviceIdProvider = deviceIdProvider;
		this.mapper = mapper;
	}

	@Override
	public JsonNode getCatalog(String language) throws IOException {
		return mapper.readTree(call("GET", "catalog", null, "lang", language));
	}

	@Override
	public BigDecimal getBalance() throws IOException {
		// The back end sends cents as an integer; valueOf with scale 2 moves the point, so 1250
		// becomes 12.50.
		return BigDecimal.valueOf(mapper.readTree(call("GET", "balance", null)).get("balanceInCents").asLong(), 2);
	}

	@Override
	public boolean registerBonus(String bundleId) throws IOException {
		return mapper.readTree(call("POST", "bonus", null, "bundle", bundleId)).get("registered").asBoolean();
	}

	@Override
	public void reportPurchase(String bundleId, String token) throws IOException {
		// The answer has no body to read, so the stream is closed at once to free the connection.
		call("POST", "purchases", null, "bundle", bundleId, "token", token).close();
	}

	@Override
	public Coupon createCoupon(String bundleId) throws IOException {
		// A null bundleId drops the bundle parameter, which gives the general coupon.
		return mapper.readValue(call("POST", "coupons", null, "bundle", bundleId), Coupon.class);
	}

	@Override
	public CouponValidationResult validateCoupon(String coupon) throws IOException {
		// The code is encoded into a single path segment, so a slash in it cannot change the path.
		return mapper.readValue(call("POST", "coupons/" + Uri.encode(coupon), null), CouponValidation.class);
	}

	@Override
	public void uploadFeed(String json, String uuid, boolean overwrite) throws IOException {
		call("POST", "feeds", json.getBytes(Charset.forName("UTF-8")), "uuid", uuid, "overwrite",
				String.valueOf(overwrite)).close();
	}

	@Override
	public void deleteFeed(String uuid) throws IOException {
		call("DELETE", "feeds/" + Uri.encode(uuid), null).close();
	}

	@Override
	public List<ClientStartupCommand> takeStartupCommands() throws IOException {
		return mapper.readValue(call("GET", "commands", null), new TypeReference<List<ClientStartupCommand>>() {
		});
	}

	/**
	 * Sends the request with the device and the given name/value pairs (null values left out) as
	 * query parameters.
	 * 
	 * @return the body of a 2xx answer
	 * @throws IOException
	 *             on any other answer or a network failure
	 */
	private InputStream call(String method, String path, byte[] body, String... params) throws IOException {
		// The path is joined by plain concatenation, so apiUrl must end with a slash; the device
		// parameter comes before the others.
		Uri.Builder uri = Uri.parse(apiUrl + path).buildUpon().appendQueryParameter("device",
				deviceIdProvider.getDeviceId());
		// params holds name/value pairs; an odd count would read past the end of the array.
		for (int i = 0; i < params.length; i += 2) {
			// A null value drops its pair, so an optional argument such as a null language or
			// bundle is just left out.
			if (params[i + 1] != null) {
				uri.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			// setDoOutput must come before getOutputStream, which also turns a GET request into
			// one with a body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		int status = connection.getResponseCode();
		// Integer division keeps only the hundreds, so 200 to 299 pass. For example, 404 gives 4
		// and throws "GET balance answered 404".
		if (status / 100 != 2) {
			connection.disconnect();
			throw new IOException(method + " " + path + " answered " + status);
		}
		// The caller owns this stream. Jackson's readers close it by default, and the void calls
		// close it themselves.
		return connection.getInputStream();
	}
}
