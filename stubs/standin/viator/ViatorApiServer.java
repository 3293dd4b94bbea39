/*
 * Stand-in for the Viator partner API (products, availability, hotels, price and booking), which
 * cannot be reached here. It listens on loopback and answers from viator-data.json beside this file
 * and from each request: dates from today, grades and prices from the chosen date and travellers.
 * A booking is a card payment, so charge() declines it; only a test may accept, by overriding it.
 */
package standin.viator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import hu.belmevo.stub.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;

public class ViatorApiServer extends StubServer {

    private final JsonNode data;

    public ViatorApiServer() throws IOException {
        data = mapper.readTree(new File(System.getProperty("user.dir"), "stubs/standin/viator/viator-data.json"));
    }

    /** Starts on a loopback port (0: any free one). */
    @Override
    public ViatorApiServer start(int port) throws IOException {
        super.start(port);
        return this;
    }

    /** The API root, with no slash at its end. */
    @Override
    public String getUrl() {
        return super.getUrl().substring(0, super.getUrl().length() - 1);
    }

    /** Pays for a booking. This stand-in takes no payment, so every booking is declined. */
    protected boolean charge(JsonNode payDetail, double amount) {
        return false;
    }

    @Override
    protected void answer(HttpExchange exchange, String[] segments, Map<String, String> query) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        JsonNode body = "POST".equals(exchange.getRequestMethod())
                ? mapper.readTree(exchange.getRequestBody()) : mapper.createObjectNode();
        if (path.equals("terms") || path.startsWith("tours/")) {
            JsonNode product = product(path.substring(path.indexOf('/') + 1));
            send(exchange, 200, "text/html", "<html><body><h1>"
                    + (path.equals("terms") ? "Terms and conditions" : product == null ? "Not found" : product.path("title").asText())
                    + "</h1></body></html>");
            return;
        }
        ObjectNode envelope = mapper.createObjectNode();
        try {
            if (query.getOrDefault("apiKey", "").isEmpty()) {
                throw new Refusal("EXCEPTION", "Missing API key");
            }
            envelope.set("data", answer(path, query, body));
            envelope.put("success", true);
        } catch (Refusal refusal) {
            envelope.put("success", false).put("errorType", refusal.type).put("errorMessage", refusal.getMessage());
        }
        send(exchange, 200, "application/json", mapper.writeValueAsString(envelope));
    }

    private JsonNode answer(String path, Map<String, String> query, JsonNode body) throws Refusal {
        ArrayNode list = mapper.createArrayNode();
        switch (path) {
            case "products":
                for (JsonNode candidate : data.get("products")) {
                    if (candidate.path("destId").asText().equals(query.get("destId"))) {
                        list.add(summary(candidate));
                    }
                }
                return list;
            case "categories":
                for (JsonNode category : data.get("categories")) {
                    if (category.path("destId").asText().equals(query.get("destId"))) {
                        list.add(category);
                    }
                }
                return list;
            case "attractions":
                String text = query.getOrDefault("text", "").toLowerCase(Locale.US);
                for (JsonNode attraction : data.get("attractions")) {
                    if (mentions(text, attraction.path("title").asText()) || mentions(text, destination(attraction.path("destId").asInt()))) {
                        list.add(attraction);
                    }
                }
                return list;
            case "attraction/products":
                for (JsonNode candidate : data.get("products")) {
                    for (JsonNode seoId : candidate.path("seoIds")) {
                        if (seoId.asText().equals(query.get("seoId"))) {
                            list.add(summary(candidate));
                        }
                    }
                }
                return list;
            case "product":
                return details(known(query.get("code")));
            case "availability/dates":
                JsonNode product = known(query.get("productCode"));
                LocalDate day = LocalDate.now().plusDays(1);
                for (int i = 0; i < product.path("daysAhead").asInt(); i++, day = day.plusDays(1)) {
                    if (runsOn(product, day)) {
                        list.add(day.toString());
                    }
                }
                return list;
            case "availability/tourgrades":
                return grades(known(body.path("productCode").asText()), body);
            case "hotels":
                return known(query.get("productCode")).path("hotels");
            case "booking/calculateprice":
                return offer(body);
            case "booking/book":
                return book(body);
            default:
                throw new Refusal("EXCEPTION", "Unknown service " + path);
        }
    }

    private ArrayNode grades(JsonNode product, JsonNode request) {
        LocalDate date = LocalDate.parse(request.path("travelDate").asText());
        int travellers = 0;
        int adults = 0;
        double price = 0;
        for (JsonNode wanted : request.path("ageBands")) {
            JsonNode band = band(product, wanted.path("bandId").asInt());
            int count = wanted.path("count").asInt();
            if (band != null) {
                travellers += count;
                adults += band.path("treatAsAdult").asBoolean() ? count : 0;
                price += count * band.path("price").asDouble();
            }
        }
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode grade : product.path("tourGrades")) {
            boolean available = adults > 0 && travellers <= grade.path("maxTravellers").asInt()
                    && runsOn(product, date) && contains(grade.path("weekdays"), date.getDayOfWeek().getValue())
                    && !date.isAfter(LocalDate.now().plusDays(product.path("daysAhead").asInt()));
            ObjectNode priced = grade.deepCopy();
            priced.remove("factor");
            priced.remove("weekdays");
            priced.remove("maxTravellers");
            priced.put("available", available);
            priced.put("currencyCode", product.path("currencyCode").asText());
            priced.put("retailPrice", price * grade.path("factor").asDouble());
            priced.put("retailPriceFormatted", format(price * grade.path("factor").asDouble()));
            list.add(priced);
        }
        return list;
    }

    /** Prices the request; a grade that is not available on the date for the travellers refuses it. */
    private ObjectNode offer(JsonNode request) throws Refusal {
        JsonNode product = known(request.path("productCode").asText());
        JsonNode grade = null;
        for (JsonNode candidate : grades(product, request)) {
            if (candidate.path("gradeCode").asText().equals(request.path("tourGradeCode").asText())) {
                grade = candidate;
            }
        }
        if (grade == null || !grade.path("available").asBoolean()) {
            throw new Refusal("VALIDATION", "The option is not available on this date for these travellers.");
        }
        ObjectNode summary = mapper.createObjectNode()
                .put("productTitle", product.path("title").asText())
                .put("hoursConfirmed", product.path("hoursConfirmed").asInt())
                .put("price", grade.path("retailPrice").asDouble());
        ObjectNode itinerary = mapper.createObjectNode();
        itinerary.putArray("itemSummaries").add(summary);
        ObjectNode offer = mapper.createObjectNode();
        offer.set("itinerary", itinerary);
        return offer;
    }

    private JsonNode book(JsonNode request) throws Refusal {
        JsonNode itinerary = offer(request).get("itinerary");
        if (request.path("booker").path("email").asText().isEmpty()) {
            throw new Refusal("VALIDATION", "The booker's e-mail address is missing.");
        }
        for (JsonNode traveller : request.path("travellers")) {
            if (traveller.path("firstname").asText().isEmpty() || traveller.path("surname").asText().isEmpty()) {
                throw new Refusal("VALIDATION", "Every traveller needs a name.");
            }
        }
        if (!charge(request.path("payDetail"), itinerary.get("itemSummaries").get(0).path("price").asDouble())) {
            throw new Refusal("EXCEPTION", "The card payment was declined.");
        }
        return itinerary;
    }

    private ObjectNode summary(JsonNode product) {
        ObjectNode summary = mapper.createObjectNode();
        for (String field : new String[] {"code", "title", "shortDescription", "currencyCode", "rating", "catIds"}) {
            summary.set(field, product.get(field));
        }
        summary.put("reviewCount", product.path("reviews").size());
        double from = Double.MAX_VALUE;
        for (JsonNode band : product.path("ageBands")) {
            if (band.path("treatAsAdult").asBoolean()) {
                from = Math.min(from, band.path("price").asDouble());
            }
        }
        return summary.put("priceFormatted", format(from));
    }

    private ObjectNode details(JsonNode product) {
        ObjectNode details = product.deepCopy();
        details.setAll(summary(product));
        details.set("tourGrades", grades(product, mapper.createObjectNode().put("travelDate", LocalDate.now().toString())));
        for (String internal : new String[] {"destId", "seoIds", "hotels", "daysAhead", "weekdays", "hoursConfirmed"}) {
            details.remove(internal);
        }
        return details;
    }

    private JsonNode known(String code) throws Refusal {
        JsonNode product = product(code);
        if (product == null) {
            throw new Refusal("VALIDATION", "Unknown product " + code);
        }
        return product;
    }

    private JsonNode product(String code) {
        for (JsonNode product : data.get("products")) {
            if (product.path("code").asText().equals(code)) {
                return product;
            }
        }
        return null;
    }

    private static JsonNode band(JsonNode product, int bandId) {
        for (JsonNode band : product.path("ageBands")) {
            if (band.path("bandId").asInt() == bandId) {
                return band;
            }
        }
        return null;
    }

    private static boolean runsOn(JsonNode product, LocalDate date) {
        return date.isAfter(LocalDate.now()) && contains(product.path("weekdays"), date.getDayOfWeek().getValue());
    }

    private static boolean contains(JsonNode array, int value) {
        for (JsonNode node : array) {
            if (node.asInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static String format(double amount) {
        return String.format(Locale.US, "$%.2f", amount);
    }

    /** Whether the text names a word (4 letters or more) of the name, such as "Washington" of "Washington DC". */
    private static boolean mentions(String text, String name) {
        for (String word : name.toLowerCase(Locale.US).split("\\W+")) {
            if (word.length() >= 4 && text.matches(".*\\b" + word + "\\b.*")) {
                return true;
            }
        }
        return false;
    }

    private String destination(int destId) {
        for (JsonNode destination : data.get("destinations")) {
            if (destination.path("destId").asInt() == destId) {
                return destination.path("name").asText();
            }
        }
        return "";
    }

    private void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** An error answer of the API. */
    private static class Refusal extends Exception {
        final String type;

        Refusal(String type, String message) {
            super(message);
            this.type = type;
        }
    }
}
