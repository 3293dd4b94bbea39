/*
 * Stand-in for the Foursquare API v2 (venues/search and venues/VENUE_ID, as the fi.foyt client
 * calls them), which cannot be reached here. It listens on loopback and answers from venues.json
 * beside this file: a few coffee shops, bars and restaurants near the Washington POIs, with their
 * tips, hours and photos. Texts come in the request's locale when the data has it, else in English.
 */
package standin.foursquare;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import hu.belmevo.stub.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FoursquareApiServer extends StubServer {

    private final JsonNode data;

    public FoursquareApiServer() throws IOException {
        data = mapper.readTree(new File(System.getProperty("user.dir"), "stubs/standin/foursquare/venues.json"));
    }

    /** Starts on a loopback port (0: any free one). */
    @Override
    public FoursquareApiServer start(int port) throws IOException {
        super.start(port);
        return this;
    }

    /** The API root, in place of https://api.foursquare.com/v2/. */
    @Override
    public String getUrl() {
        return super.getUrl() + "v2/";
    }

    @Override
    protected void answer(HttpExchange exchange, String[] segments, Map<String, String> query) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/photos/")) {
            File file = new File(System.getProperty("user.dir"), "stubs/standin/belmevo/media/"
                    + path.substring(path.lastIndexOf('/') + 1));
            if (file.isFile()) {
                send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String base = super.getUrl().substring(0, super.getUrl().length() - 1);
        String locale = query.getOrDefault("locale", "en");
        ObjectNode answer = mapper.createObjectNode();
        ObjectNode response = mapper.createObjectNode();
        int code = 200;
        if (query.getOrDefault("client_id", "").isEmpty() || query.getOrDefault("client_secret", "").isEmpty()) {
            code = 401;
            answer.set("meta", meta(code, "invalid_auth", "Missing access credentials."));
        } else if (path.equals("/v2/venues/search")) {
            response.set("venues", search(query, base, locale));
        } else if (path.startsWith("/v2/venues/")) {
            JsonNode venue = find(path.substring("/v2/venues/".length()));
            if (venue == null) {
                code = 400;
                answer.set("meta", meta(code, "param_error", "Value is invalid for venue id"));
            } else {
                response.set("venue", complete(venue, base, locale));
            }
        } else {
            code = 404;
            answer.set("meta", meta(code, "endpoint_error", "Endpoint not found"));
        }
        if (code == 200) {
            answer.set("meta", meta(200, null, null));
            answer.set("response", response);
        }
        String json = mapper.writeValueAsString(answer);
        // A callback parameter asks for JSONP, as the client sends by default.
        String callback = query.get("callback");
        send(exchange, code, callback == null ? "application/json; charset=utf-8" : "application/javascript",
                (callback == null ? json : callback + "(" + json + ");").getBytes(StandardCharsets.UTF_8));
    }

    /** The venues within radius (meters) of ll in one of the categories, nearest first. */
    private ArrayNode search(Map<String, String> query, String base, String locale) {
        String[] ll = query.getOrDefault("ll", "0,0").split(",");
        double lat = Double.parseDouble(ll[0]);
        double lng = Double.parseDouble(ll[1]);
        double radius = Double.parseDouble(query.getOrDefault("radius", "1000"));
        String ids = query.get("categoryId");
        List<String> categories = ids == null ? null : Arrays.asList(ids.split(","));
        ArrayNode venues = mapper.createArrayNode();
        for (JsonNode venue : data.get("venues")) {
            double distance = distance(lat, lng, venue.get("lat").asDouble(), venue.get("lng").asDouble());
            if (distance <= radius && (categories == null || categories.contains(venue.get("category").asText()))) {
                ObjectNode compact = compact(venue, base, locale);
                ((ObjectNode) compact.get("location")).put("distance", Math.round(distance));
                venues.add(compact);
            }
        }
        List<JsonNode> sorted = new java.util.ArrayList<>();
        venues.forEach(sorted::add);
        sorted.sort((a, b) -> Long.compare(a.get("location").get("distance").asLong(),
                b.get("location").get("distance").asLong()));
        ArrayNode result = mapper.createArrayNode();
        sorted.forEach(result::add);
        return result;
    }

    private JsonNode find(String id) {
        for (JsonNode venue : data.get("venues")) {
            if (venue.get("id").asText().equals(id)) {
                return venue;
            }
        }
        return null;
    }

    private ObjectNode compact(JsonNode venue, String base, String locale) {
        ObjectNode node = mapper.createObjectNode();
        node.put("id", venue.get("id").asText());
        node.put("name", venue.get("name").asText());
        ObjectNode location = node.putObject("location");
        location.put("address", venue.path("address").asText());
        location.put("city", "Washington");
        location.put("cc", "US");
        location.put("lat", venue.get("lat").asDouble());
        location.put("lng", venue.get("lng").asDouble());
        ObjectNode category = node.putArray("categories").addObject();
        category.put("id", venue.get("category").asText());
        category.put("name", data.get("categories").get(venue.get("category").asText()).asText());
        category.put("primary", true);
        ObjectNode contact = node.putObject("contact");
        if (venue.has("phone")) {
            contact.put("phone", venue.get("phone").asText());
            contact.put("formattedPhone", venue.get("phone").asText());
        }
        if (venue.has("url")) {
            node.put("url", venue.get("url").asText());
        }
        if (venue.has("rating")) {
            node.put("rating", venue.get("rating").asDouble());
        }
        node.putObject("stats").put("usersCount", venue.path("usersCount").asInt());
        return node;
    }

    private ObjectNode complete(JsonNode venue, String base, String locale) {
        ObjectNode node = compact(venue, base, locale);
        node.put("description", text(venue.get("description"), locale));
        node.set("tags", venue.has("tags") ? venue.get("tags") : mapper.createArrayNode());
        node.put("canonicalUrl", base + "/v/" + venue.get("id").asText());
        ObjectNode hours = node.putObject("hours");
        ArrayNode timeframes = hours.putArray("timeframes");
        for (JsonNode frame : venue.path("hours")) {
            timeframes.addObject().put("days", frame.get("days").asText()).set("open", frame.get("open"));
        }
        if (venue.has("photo")) {
            node.putObject("bestPhoto").put("id", venue.get("photo").asText())
                    .put("prefix", base + "/photos/").put("suffix", "/" + venue.get("photo").asText());
        }
        ObjectNode tips = node.putObject("tips");
        tips.put("count", venue.path("tips").size());
        ObjectNode group = tips.putArray("groups").addObject();
        group.put("type", "others");
        group.put("count", venue.path("tips").size());
        ArrayNode items = group.putArray("items");
        int index = 0;
        for (JsonNode tip : venue.path("tips")) {
            ObjectNode item = items.addObject();
            item.put("id", venue.get("id").asText() + "-" + index++);
            item.put("text", text(tip.get("text"), locale));
            ObjectNode user = item.putObject("user");
            user.put("id", tip.get("user").asText().toLowerCase());
            user.put("firstName", tip.get("user").asText());
            if (tip.has("photo")) {
                user.put("photo", base + "/photos/100x100/" + tip.get("photo").asText());
            }
        }
        return node;
    }

    private static String text(JsonNode texts, String locale) {
        if (texts == null) {
            return "";
        }
        return texts.has(locale) ? texts.get(locale).asText() : texts.path("en").asText();
    }

    private ObjectNode meta(int code, String type, String detail) {
        ObjectNode meta = mapper.createObjectNode();
        meta.put("code", code);
        if (type != null) {
            meta.put("errorType", type);
            meta.put("errorDetail", detail);
        }
        return meta;
    }

    /** Great-circle distance in meters. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
