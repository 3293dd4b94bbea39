/*
 * Stands in for the BelmeVo back end (RemoteApi): the catalog of cities, bundles and tours, the
 * bonus balance, bonus purchases, gift coupons, coupon redemption, paid purchases, the feed
 * uploads, the news, the analytics batches and the startup commands pending for a device, decided
 * from the data set's catalog.json; and for the feed API (FEED_API_URL, its root): PUT file/NAME
 * keeps a file, GET file/NAME gives it or else the feed file NAME from feed/ of the data set.
 */
package hu.belmevo.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import hu.belmevo.stub.billing.BillingService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * GET catalog?lang=L&device=D gives the cities, bundles (with their type and access level) and
 * tours with their texts in L; a tour starts at its first stop and lists its published stops, which
 * SearchForTourUpgrade compares with the installed ones; a bundle counts its tours, and the bundles
 * D registered are owned.
 * GET balance?device=D gives D's bonus balance; POST bonus?device=D&bundle=B registers B for D when
 * the balance covers its price, and takes the price off. POST coupons?device=D&bundle=B gives D's
 * gift coupon for a bundle D owns, with the bundle's invitations as its uses (a general one without
 * B, worth the data's giftBonusInCents). POST coupons/CODE?device=D redeems a coupon of the data or
 * one made here. POST feeds?device=D&uuid=U keeps the posted feed under U (a new uuid without U; an
 * existing U only with overwrite=true) and gives its uuid; DELETE feeds/UUID removes it.
 * POST purchases?device=D&bundle=B&token=T makes D own B when the payment service knows T as paid for B.
 * GET news gives the news page of the data set (news.html).
 * POST analytics takes a batch of analytics records, one a line, and keeps them.
 * POST commands?device=D keeps the posted startup command (JSON with its "type") for D; GET
 * commands?device=D gives the commands kept for D, and forgets them.
 */
public class BackendServer extends StubServer {
	private final Map<String, Integer> balances = new HashMap<String, Integer>();
	private final Map<String, Set<String>> owned = new HashMap<String, Set<String>>();
	private final Map<String, byte[]> feeds = new HashMap<String, byte[]>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, ObjectNode> coupons = new HashMap<String, ObjectNode>();
	/** The code of each device's gift coupon, by device and bundle. */
	private final Map<String, String> gifts = new HashMap<String, String>();
	/** Each use of a coupon, as code/device. */
	private final Set<String> used = new HashSet<String>();
	private final List<String> analytics = new ArrayList<String>();
	private final Map<String, ArrayNode> commands = new HashMap<String, ArrayNode>();

	@Override
	protected synchronized void answer(HttpExchange exchange, String[] path, Map<String, String> query)
			throws Exception {
		String method = exchange.getRequestMethod();
		String device = query.get("device");
		JsonNode catalog = mapper.readTree(new File(DATA, "catalog.json"));
		if ("catalog".equals(path[0])) {
			sendJson(exchange, catalog(catalog, query.get("lang") == null ? "en" : query.get("lang"), device));
		} else if ("balance".equals(path[0]) && device != null) {
			sendJson(exchange, mapper.createObjectNode().put("balanceInCents", balance(catalog, device)));
		} else if ("bonus".equals(path[0]) && "POST".equals(method) && device != null) {
			JsonNode bundle = find(catalog.get("bundles"), "uuid", query.get("bundle"));
			int price = bundle == null ? 0 : bundle.get("priceInCents").asInt();
			boolean registered = bundle != null && balance(catalog, device) >= price;
			if (registered) {
				balances.put(device, balance(catalog, device) - price);
				owned(device).add(bundle.get("uuid").asText());
			}
			sendJson(exchange, mapper.createObjectNode().put("registered", registered));
		} else if ("purchases".equals(path[0]) && "POST".equals(method) && device != null) {
			boolean paid = BillingService.verify(query.get("token"), query.get("bundle"));
			if (paid) {
				owned(device).add(query.get("bundle"));
			}
			send(exchange, paid ? 200 : 402, new byte[0]);
		} else if ("coupons".equals(path[0]) && path.length == 1 && "POST".equals(method)
				&& (query.get("bundle") == null || owned(device).contains(query.get("bundle")))) {
			sendJson(exchange, gift(catalog, device, query.get("bundle")));
		} else if ("coupons".equals(path[0]) && path.length == 2 && "POST".equals(method) && device != null) {
			sendJson(exchange, redeem(catalog, path[1], device));
		} else if ("feeds".equals(path[0]) && path.length == 1 && "POST".equals(method)) {
			String uuid = query.get("uuid") != null ? query.get("uuid") : UUID.randomUUID().toString();
			if (feeds.containsKey(uuid) && !"true".equals(query.get("overwrite"))) {
				send(exchange, 409, new byte[0]);
				return;
			}
			feeds.put(uuid, exchange.getRequestBody().readAllBytes());
			sendJson(exchange, mapper.createObjectNode().put("uuid", uuid));
		} else if ("commands".equals(path[0]) && device != null) {
			ArrayNode kept = commands.remove(device);
			if ("POST".equals(method)) {
				commands.put(device, (kept == null ? mapper.createArrayNode() : kept).add(mapper.readTree(exchange
						.getRequestBody())));
				send(exchange, 200, new byte[0]);
			} else {
				sendJson(exchange, kept == null ? mapper.createArrayNode() : kept);
			}
		} else if ("feeds".equals(path[0]) && path.length == 2 && "DELETE".equals(method)) {
			send(exchange, feeds.remove(path[1]) != null ? 200 : 404, new byte[0]);
		} else if ("file".equals(path[0]) && path.length == 2 && "PUT".equals(method)) {
			files.put(path[1], exchange.getRequestBody().readAllBytes());
			send(exchange, 200, new byte[0]);
		} else if ("file".equals(path[0]) && path.length == 2 && files.containsKey(path[1])) {
			send(exchange, 200, files.get(path[1]));
		} else if ("file".equals(path[0]) && path.length == 2 && new File(DATA, "feed/" + path[1]).isFile()) {
			send(exchange, 200, Files.readAllBytes(new File(DATA, "feed/" + path[1]).toPath()));
		} else if ("news".equals(path[0])) {
			send(exchange, 200, "text/html; charset=UTF-8", Files.readAllBytes(new File(DATA, "news.html").toPath()));
		} else if ("analytics".equals(path[0]) && "POST".equals(method)) {
			String batch = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			analytics.addAll(Arrays.asList(batch.split("\n")));
			send(exchange, 200, new byte[0]);
		} else {
			notFound(exchange);
		}
	}

	/** The feed kept under the uuid, or null. */
	public synchronized byte[] getFeed(String uuid) {
		return feeds.get(uuid);
	}

	/** The analytics records received so far. */
	public synchronized List<String> getAnalytics() {
		return new ArrayList<String>(analytics);
	}

	/**
	 * D's gift coupon for the bundle B, made on the first request: it gives B, or without B the
	 * data's giftBonusInCents, and can be used as many times as B (or the data) has invitations.
	 */
	private ObjectNode gift(JsonNode catalog, String device, String uuid) {
		ObjectNode coupon = coupons.get(gifts.get(device + "/" + uuid));
		if (coupon == null) {
			JsonNode bundle = find(catalog.get("bundles"), "uuid", uuid);
			coupon = mapper.createObjectNode().put("coupon", UUID.randomUUID().toString().substring(0, 8))
					.put("bonusInCents", (bundle == null ? catalog.get("giftBonusInCents") : bundle.get("priceInCents")).asInt())
					.put("usagesLeft", (bundle == null ? catalog : bundle).get("invitations").asInt()).put("bundle", uuid);
			coupons.put(coupon.get("coupon").asText(), coupon);
			gifts.put(device + "/" + uuid, coupon.get("coupon").asText());
		}
		return coupon;
	}

	/**
	 * Redeems a coupon of the data or one made here for D, in the order a campaign decides: of
	 * another partner, not started yet, not for D, used up or used by D already, else Ok; a bundle
	 * coupon makes D own the bundle, a bonus coupon adds its value to D's balance, and each use
	 * takes one of its usages.
	 */
	private ObjectNode redeem(JsonNode catalog, String code, String device) {
		ObjectNode result = mapper.createObjectNode().put("coupon", code);
		ObjectNode coupon = coupons.get(code);
		JsonNode data = find(catalog.get("coupons"), "coupon", code);
		if (coupon == null && data != null) {
			coupons.put(code, coupon = data.deepCopy());
		}
		if (coupon == null) {
			return result.put("status", "Invalid");
		}
		String bundle = coupon.hasNonNull("bundle") ? coupon.get("bundle").asText() : null;
		result.put("campaign", coupon.path("campaign").asLong());
		if (coupon.has("partner") && !coupon.get("partner").equals(catalog.get("partner"))) {
			return result.put("status", "PartnerNotInCampaign").put("issuer", coupon.get("partner").asText());
		}
		if (coupon.has("starts") && LocalDate.parse(coupon.get("starts").asText()).isAfter(LocalDate.now())) {
			return result.put("status", "CampaignNotYetStarted");
		}
		if (coupon.has("devices") && !contains(coupon.get("devices"), device)) {
			return result.put("status", "UserNotAllowed");
		}
		if (coupon.get("usagesLeft").asInt() == 0 || !used.add(code + "/" + device)) {
			return result.put("status", "AlreadyUsed").put("bundle", bundle);
		}
		coupon.put("usagesLeft", coupon.get("usagesLeft").asInt() - 1);
		if (bundle != null) {
			owned(device).add(bundle);
			return result.put("status", "Ok").put("bundle", bundle);
		}
		balances.put(device, balance(catalog, device) + coupon.get("bonusInCents").asInt());
		return result.put("status", "Ok").put("balanceInCents", balance(catalog, device));
	}

	private int balance(JsonNode catalog, String device) {
		Integer balance = balances.get(device);
		return balance != null ? balance : catalog.get("initialBalanceInCents").asInt();
	}

	private Set<String> owned(String device) {
		Set<String> bundles = owned.get(device);
		if (bundles == null) {
			bundles = new HashSet<String>();
			owned.put(device, bundles);
		}
		return bundles;
	}

	private ObjectNode catalog(JsonNode catalog, String lang, String device) throws Exception {
		ObjectNode result = mapper.createObjectNode();
		for (JsonNode city : catalog.get("cities")) {
			result.withArray("cities").add(localize(city, lang));
		}
		for (JsonNode bundle : catalog.get("bundles")) {
			ObjectNode row = localize(bundle, lang);
			String uuid = bundle.get("uuid").asText();
			int tours = 0;
			for (JsonNode tour : catalog.get("tours")) {
				if (uuid.equals(tour.get("bundle").asText())) {
					tours++;
				}
			}
			row.put("tourCount", tours).put("ownership", owned(device).contains(uuid) ? 1 : 0);
			result.withArray("bundles").add(row);
		}
		for (JsonNode tour : catalog.get("tours")) {
			ObjectNode row = localize(tour, lang);
			JsonNode pois = mapper.readTree(new File(new File(DATA, "bundles"), tour.get("bundle").asText() + ".json"))
					.get("pois");
			JsonNode start = find(pois, "id", tour.get("stops").get(0).asText());
			row.put("startLat", start.get("latitude").asDouble()).put("startLon", start.get("longitude").asDouble());
			row.put("ownership", owned(device).contains(tour.get("bundle").asText()) ? 1 : 0);
			result.withArray("tours").add(row);
		}
		return result;
	}

	private ObjectNode localize(JsonNode node, String lang) {
		ObjectNode row = node.deepCopy();
		for (String field : new String[] { "name", "shortDesc" }) {
			if (node.has(field)) {
				row.set(field, DownloadServer.text(node.get(field), lang));
			}
		}
		return row;
	}

	private static boolean contains(JsonNode array, String value) {
		for (JsonNode node : array) {
			if (node.asText().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static JsonNode find(JsonNode array, String field, String value) {
		for (JsonNode node : array) {
			if (node.get(field).asText().equals(value)) {
				return node;
			}
		}
		return null;
	}
}
