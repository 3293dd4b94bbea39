/*
 * Stands in for the BelmeVo download server: the content of a bundle in one language, its media
 * files, the partners' deal pages, the offline city maps (.skm) and the zipped web pages.
 */
package hu.belmevo.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET bundles/UUID?lang=L gives the bundle's tours (with their stops) and POIs with the texts in L
 * (English when L is missing) and the list of media files; GET media/NAME (also as images/NAME and
 * thumbnails/NAME, the pictures the app shows), GET deals/NAME (a partner's deal page), GET
 * maps/NAME.skm (an If-Modified-Since not older than the file gives 304) and GET web/PAGE_L.zip
 * (the page's files for L, zipped on request) give files.
 */
public class DownloadServer extends StubServer {

	@Override
	protected void answer(HttpExchange exchange, String[] path, Map<String, String> query) throws Exception {
		if (path.length != 2) {
			notFound(exchange);
		} else if ("bundles".equals(path[0])) {
			sendBundle(exchange, path[1], query.get("lang"));
		} else if (path[0].matches("media|maps|deals")) {
			sendFile(exchange, new File(new File(DATA, path[0]), path[1]));
		} else if ("images".equals(path[0]) || "thumbnails".equals(path[0])) {
			sendFile(exchange, new File(new File(DATA, "media"), path[1]));
		} else if ("web".equals(path[0]) && path[1].matches("\\w+_\\w+\\.zip")) {
			String name = path[1].substring(0, path[1].length() - 4);
			int split = name.lastIndexOf('_');
			sendZip(exchange, new File(new File(new File(DATA, "web"), name.substring(0, split)),
					name.substring(split + 1)));
		} else {
			notFound(exchange);
		}
	}

	private void sendBundle(HttpExchange exchange, String uuid, String language) throws Exception {
		File file = new File(new File(DATA, "bundles"), uuid + ".json");
		if (!file.isFile()) {
			notFound(exchange);
			return;
		}
		String lang = language == null ? "en" : language;
		ObjectNode result = mapper.createObjectNode();
		result.put("uuid", uuid);
		result.put("language", lang);
		Set<String> media = new LinkedHashSet<String>();
		ArrayNode tours = result.putArray("tours");
		for (JsonNode tour : mapper.readTree(new File(DATA, "catalog.json")).get("tours")) {
			if (uuid.equals(tour.get("bundle").asText())) {
				tours.addObject().put("id", tour.get("id").asLong()).set("stops", tour.get("stops"));
				addAll(media, tour.get("media"));
			}
		}
		ArrayNode pois = result.putArray("pois");
		for (JsonNode poi : mapper.readTree(file).get("pois")) {
			ObjectNode localized = pois.addObject();
			for (Iterator<Map.Entry<String, JsonNode>> it = poi.fields(); it.hasNext();) {
				Map.Entry<String, JsonNode> field = it.next();
				JsonNode value = field.getValue();
				localized.set(field.getKey(), value.isObject() ? text(value, lang) : value);
			}
			addAll(media, poi.get("media"));
		}
		ArrayNode mediaList = result.putArray("media");
		for (String name : media) {
			mediaList.add(name);
		}
		sendJson(exchange, result);
	}

	/** The text in the language, else in English. */
	static JsonNode text(JsonNode texts, String language) {
		return texts.has(language) ? texts.get(language) : texts.get("en");
	}

	private static void addAll(Set<String> names, JsonNode array) {
		for (JsonNode name : array) {
			names.add(name.asText());
		}
	}

	private void sendFile(HttpExchange exchange, File file) throws Exception {
		if (!file.isFile()) {
			notFound(exchange);
			return;
		}
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		long lastModified = file.lastModified() / 1000 * 1000;
		exchange.getResponseHeaders().set("Last-Modified",
				java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.ofInstant(
						java.time.Instant.ofEpochMilli(lastModified), java.time.ZoneOffset.UTC)));
		if (since != null && java.time.ZonedDateTime.parse(since,
				java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= lastModified) {
			send(exchange, 304, new byte[0]);
		} else {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		}
	}

	private void sendZip(HttpExchange exchange, File dir) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			notFound(exchange);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (File file : files) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		send(exchange, 200, bytes.toByteArray());
	}
}
