/*
 * Builds the news page URL by appending "news" to the injected API_URL, so a base ending "/api/"
 * gives "/api/news".
 */
package hu.belmevo.news;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The news page of the back end.
 */
public class NewsLocatorStrategyImpl implements NewsLocatorStrategy {

    private final String apiUrl;

    @Inject
    public NewsLocatorStrategyImpl(@Named("API_URL") String apiUrl) {
        this.apiUrl = apiUrl;
    }

    @Override
    public String getNewsUrl() {
        return apiUrl + "news";
    }
}
