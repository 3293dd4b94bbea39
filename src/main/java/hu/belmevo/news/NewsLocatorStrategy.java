package hu.belmevo.news;

/**
 * Tells where the news page is.
 */
public interface NewsLocatorStrategy {

    String getNewsUrl();
}
