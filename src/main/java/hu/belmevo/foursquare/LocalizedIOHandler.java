package hu.belmevo.foursquare;

import fi.foyt.foursquare.api.io.DefaultIOHandler;
import fi.foyt.foursquare.api.io.IOHandler;
import fi.foyt.foursquare.api.io.Method;
import fi.foyt.foursquare.api.io.MultipartParameter;
import fi.foyt.foursquare.api.io.Response;

import javax.inject.Provider;

/**
 * Sends the client's requests to the configured API root, in the language of the provider (read
 * on each request).
 */
public class LocalizedIOHandler extends IOHandler {

    /**
     * The root the client library builds its request urls on.
     */
    static final String LIBRARY_ROOT = "https://api.foursquare.com/v2/";

    private final DefaultIOHandler handler;
    private final Provider<String> language;
    private final String apiRoot;

    public LocalizedIOHandler(DefaultIOHandler handler, Provider<String> language, String apiRoot) {
        this.handler = handler;
        this.language = language;
        this.apiRoot = apiRoot.endsWith("/") ? apiRoot : apiRoot + "/";
    }

    @Override
    public Response fetchData(String url, Method method) {
        return handler.fetchData(localize(url), method);
    }

    @Override
    public Response fetchDataMultipartMime(String url, MultipartParameter... parameters) {
        return handler.fetchDataMultipartMime(localize(url), parameters);
    }

    /**
     * E.g. https://api.foursquare.com/v2/venues/42?v=1 becomes &lt;root&gt;venues/42?v=1&amp;locale=en.
     */
    String localize(String url) {
        String rooted = url.startsWith(LIBRARY_ROOT) ? apiRoot + url.substring(LIBRARY_ROOT.length()) : url;
        return rooted + (rooted.indexOf('?') < 0 ? '?' : '&') + "locale=" + language.get();
    }
}
