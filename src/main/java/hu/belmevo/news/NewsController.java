package hu.belmevo.news;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.download.Downloader;
import com.pocketguideapp.sdk.file.FileSystem;

/**
 * Knows the news page and whether the user has seen it. There is news while the forced bundle is
 * available and its page has not been marked as seen.
 */
public class NewsController {

    static final String KEY_SEEN_NEWS = "SEEN_NEWS_URL";

    private final Downloader downloader;

    private final KeyValueStore keyValueStore;

    private final Condition newsAvailable;

    private final FileSystem fileSystem;

    private final NewsLocatorStrategy locator;

    public NewsController(Downloader downloader, KeyValueStore keyValueStore, Condition newsAvailable,
            FileSystem fileSystem, NewsLocatorStrategy locator) {
        this.downloader = downloader;
        this.keyValueStore = keyValueStore;
        this.newsAvailable = newsAvailable;
        this.fileSystem = fileSystem;
        this.locator = locator;
    }

    public String getNewsUrl() {
        return locator.getNewsUrl();
    }

    public boolean hasNews() {
        return newsAvailable.isSatisfied() && !getNewsUrl().equals(keyValueStore.getString(KEY_SEEN_NEWS));
    }

    public void markAsSeen() {
        keyValueStore.put(KEY_SEEN_NEWS, getNewsUrl());
    }
}
