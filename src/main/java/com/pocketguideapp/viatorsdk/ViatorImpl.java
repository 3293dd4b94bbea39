/*
 * Calls the Viator API by building each URL from the base address, the path and an apiKey
 * parameter. get opens a GET request; post also writes a JSON body. read parses the answer
 * envelope and either throws ViatorException or converts its data field to the requested type. One
 * shared Jackson mapper writes the request bodies, reads the answers and supplies the date format.
 */
package com.pocketguideapp.viatorsdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.viatorsdk.model.AgeBand;
import com.pocketguideapp.viatorsdk.model.Attraction;
import com.pocketguideapp.viatorsdk.model.BookingRequest;
import com.pocketguideapp.viatorsdk.model.Hotel;
import com.pocketguideapp.viatorsdk.model.Itinerary;
import com.pocketguideapp.viatorsdk.model.Offer;
import com.pocketguideapp.viatorsdk.model.Product;
import com.pocketguideapp.viatorsdk.model.TourGrade;
import com.pocketguideapp.viatorsdk.model.ViatorCategory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Talks JSON over HTTP to the Viator API at the configured address. Every answer is an envelope
 * {"success", "errorType", "errorMessage", "data"}; a failed one is thrown as ViatorException.
 */
public class ViatorImpl implements ViatorClient {

    private final String baseUrl;
    private final String apiKey;
    private final ObjectMapper mapper = new ObjectMapper();

    @Inject
    public ViatorImpl(@Named("VIATOR_URL") String baseUrl, @Named("VIATOR_API_KEY") String apiKey) {
        // Trailing slashes are removed so that "/" + path adds exactly one: a base ending in
        // "api//" ends in "api".
        this.baseUrl = baseUrl.replaceAll("/+$", "");
        this.apiKey = apiKey;
        // Jackson sees only fields, of any visibility, and ignores getters and setters, for both
        // requests and answers.
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // Answers may carry fields the model classes lack without failing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Dates are read and written as yyyy-MM-dd; getTourGrades also formats its travel date
        // with this.
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
    }

    @Override
    public List<Product> getProducts(int destId) throws Exception {
        return get("products?destId=" + destId, listOf(Product.class));
    }

    @Override
    public List<ViatorCategory> getCategories(int destId) throws Exception {
        return get("categories?destId=" + destId, listOf(ViatorCategory.class));
    }

    @Override
    public List<Attraction> getAttractions(String place) throws Exception {
        // encode turns a null place into an empty parameter.
        return get("attractions?text=" + encode(place), listOf(Attraction.class));
    }

    @Override
    public List<Product> getAttractionProducts(int seoId) throws Exception {
        return get("attraction/products?seoId=" + seoId, listOf(Product.class));
    }

    @Override
    public Product getProduct(String code) throws Exception {
        return get("product?code=" + encode(code), type(Product.class));
    }

    @Override
    public List<Date> getAvailableDates(String productCode) throws Exception {
        // Each entry is converted to a Date through the mapper's yyyy-MM-dd format.
        return get("availability/dates?productCode=" + encode(productCode), listOf(Date.class));
    }

    @Override
    public List<TourGrade> getTourGrades(String productCode, List<AgeBand> ageBands, Date date) throws Exception {
        // Grades are fetched by a POST of a request holding only the product code, the date and
        // the age bands.
        BookingRequest request = new BookingRequest();
        request.productCode = productCode;
        request.travelDate = mapper.getDateFormat().format(date);
        request.ageBands = ageBands;
        return post("availability/tourgrades", request, listOf(TourGrade.class));
    }

    @Override
    public List<Hotel> getHotels(String productCode) throws Exception {
        return get("hotels?productCode=" + encode(productCode), listOf(Hotel.class));
    }

    @Override
    public Offer requestOffer(BookingRequest request) throws Exception {
        return post("booking/calculateprice", request, type(Offer.class));
    }

    @Override
    public Itinerary book(BookingRequest request) throws Exception {
        return post("booking/book", request, type(Itinerary.class));
    }

    @Override
    public String getTermsUrl() {
        return baseUrl + "/terms";
    }

    @Override
    public String getProductUrl(Product product) {
        return baseUrl + "/tours/" + product.getCode();
    }

    private <T> T get(String path, JavaType type) throws Exception {
        return read(open(path, "GET"), type);
    }

    private <T> T post(String path, Object body, JavaType type) throws Exception {
        HttpURLConnection connection = open(path, "POST");
        // Output has to be enabled before getOutputStream can be used.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body stream closes before read asks for the answer.
        try (OutputStream out = connection.getOutputStream()) {
            mapper.writeValue(out, body);
        }
        return read(connection, type);
    }

    private HttpURLConnection open(String path, String method) throws IOException {
        // "product?code=X" gets "&apiKey=…" appended, while "availability/tourgrades" gets
        // "?apiKey=…".
        String sep = path.contains("?") ? "&" : "?";
        URL url = new URL(baseUrl + "/" + path + sep + "apiKey=" + encode(apiKey));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        // Exceeding 15 s to connect or 30 s to read throws a SocketTimeoutException, which is an
        // IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    private <T> T read(HttpURLConnection connection, JavaType type) throws Exception {
        // Asking for the code sends the request and waits for the answer.
        int code = connection.getResponseCode();
        // For a code of 400 or above, getInputStream would throw, so the error stream is read and
        // the API's error envelope still arrives; with no body at all an IOException gives the
        // code.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            JsonNode envelope = mapper.readTree(in);
            // path returns a missing node for an absent field, and that reads as false, so an
            // envelope without "success" counts as a failure.
            if (!envelope.path("success").asBoolean()) {
                // A missing errorType reads as "", which maps to EXCEPTION; a missing errorMessage
                // gives a null message.
                throw new ViatorException(status(envelope.path("errorType").asText()),
                        envelope.path("errorMessage").asText(null));
            }
            // An absent data field gives null, and converting null gives null.
            return mapper.convertValue(envelope.get("data"), type);
        } finally {
            // The connection is released whether the answer parses or throws.
            connection.disconnect();
        }
    }

    /**
     * Matches the exact enum name: "REQUEST_RATE_EXCEEDED" maps to itself, while "validation" or
     * "" maps to EXCEPTION.
     */
    private static ViatorException.ValidationStatus status(String errorType) {
        for (ViatorException.ValidationStatus status : ViatorException.ValidationStatus.values()) {
            if (status.name().equals(errorType)) {
                return status;
            }
        }
        return ViatorException.ValidationStatus.EXCEPTION;
    }

    private JavaType type(Class<?> c) {
        return mapper.getTypeFactory().constructType(c);
    }

    private JavaType listOf(Class<?> c) {
        // The element class goes into the list type, so entries become model objects rather than
        // maps.
        return mapper.getTypeFactory().constructCollectionType(List.class, c);
    }

    private static String encode(String s) throws IOException {
        // Form encoding in UTF-8: "a b&c" becomes "a+b%26c", and null becomes "".
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
