/*
 * Shows an unpacked offline page or a plain URL in a WebView it builds itself. Page id, base URL,
 * language and the force flag are kept in the arguments bundle, so they outlast the fragment being
 * recreated. onActivityCreated then opens either a pending URL or the page id. openPage shows
 * index.html when it is already unpacked; otherwise a DownloadTask fetches the zip, unpacks it and
 * shows it back on the main thread. The setters have to run before onActivityCreated; later,
 * loadPage is the way in.
 */
package com.pocketguideapp.sdk.web;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.download.Downloader;
import com.pocketguideapp.sdk.download.WebPageBundleEvent;
import com.pocketguideapp.sdk.file.FileSystem;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Shows an offline web page: the zip BASE_URL + PAGE_ID + "_" + LANG + ".zip" unpacked under
 * web/PAGE_ID_LANG of the downloads, with index.html as its start. Without a base URL the zip
 * comes from the download server's web pages. The zip is downloaded when the page is not there
 * yet or a download is forced; a failed download posts a WebPageBundleEvent on the activity's
 * bus. A plain URL can be loaded too.
 */
public class WebPageFragment extends Fragment {

    /**
     * The start file, whose presence marks the page as available.
     */
    private static final String INDEX = "index.html";

    /**
     * The injected fields are set in onCreate and stay null before it; isPageAvailable checks for
     * that.
     */
    @Inject
    Downloader downloader;

    @Inject
    FileSystem fileSystem;

    @Inject
    @Named("DOWNLOAD_URL")
    String downloadUrl;

    @Inject
    @Named("ACTIVITY_EVENT_BUS")
    EventBus activityEventBus;

    private WebView webView;

    /**
     * A URL requested before the view existed; onActivityCreated loads it.
     */
    private String pendingUrl;

    /**
     * Creates the arguments on first use, so the setters work on a fresh fragment.
     */
    private Bundle getArgs() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    public void setBaseUrl(String baseUrl) {
        getArgs().putString("baseUrl", baseUrl);
    }

    public void setPageId(String pageId) {
        getArgs().putString("pageId", pageId);
    }

    public void setPreferredLanguage(String language) {
        getArgs().putString("language", language);
    }

    public void setForceToDownload(boolean forceToDownload) {
        getArgs().putBoolean("forceToDownload", forceToDownload);
    }

    private String getLanguage() {
        String language = getArgs().getString("language");
        // Without a preferred language, the device's language code is used, for example "de".
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    /**
     * The folder the page is unpacked to.
     */
    File getPageDirectory() {
        File root = new File(fileSystem.getDirectory(FileSystem.DOWNLOADS), "web");
        // Page id "rome" with language "en" gives the folder web/rome_en under the downloads.
        return new File(root, getArgs().getString("pageId") + "_" + getLanguage());
    }

    public boolean isPageAvailable() {
        // Returns false rather than failing when injection has not happened yet.
        return fileSystem != null && new File(getPageDirectory(), INDEX).isFile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get(getActivity()).inject(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A pending URL wins over a page id.
        if (pendingUrl != null) {
            loadPage(pendingUrl);
        } else if (getArgs().getString("pageId") != null) {
            openPage();
        }
    }

    private void openPage() {
        boolean force = getArgs().getBoolean("forceToDownload");
        if (isPageAvailable() && !force) {
            showPage();
        } else {
            String baseUrl = getArgs().getString("baseUrl");
            // The flag is cleared before downloading, so a later openPage uses the unpacked files
            // once they are present.
            getArgs().putBoolean("forceToDownload", false);
            // With no base URL, page id "rome" and language "en", this fetches downloadUrl +
            // "web/rome_en.zip".
            new DownloadTask().execute((baseUrl != null ? baseUrl : downloadUrl + "web/")
                    + getArgs().getString("pageId") + "_" + getLanguage() + ".zip");
        }
    }

    @Override
    public void onDestroyView() {
        // A null view makes loadPage wait for the next onActivityCreated and makes a finished
        // download skip showing the page.
        webView = null;
        super.onDestroyView();
    }

    private void showPage() {
        loadPage("file://" + new File(getPageDirectory(), INDEX).getAbsolutePath());
    }

    /**
     * Loads the URL, at once when the view is there, else when it is made. A page id in place of
     * the URL opens that zipped page.
     */
    public void loadPage(String url) {
        // A value without "://" is taken as a page id and stored in the arguments.
        if (url != null && !url.contains("://")) {
            // a page id, as a bundle's page URL is: the zipped page is shown
            setPageId(url);
            // Without a view, the id waits in the arguments until onActivityCreated opens it.
            if (webView != null) {
                openPage();
            }
            return;
        }
        // The URL stays pending unless the view exists and loads it now.
        pendingUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
            pendingUrl = null;
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * Fetches the zip and unpacks it over the page folder.
     */
    private class DownloadTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The folder is fixed when the task is made, so later changes to the arguments don't move
         * this download.
         */
        private final File directory = getPageDirectory();

        @Override
        protected Boolean doInBackground(String... urls) {
            // The zip is written next to the folder, for example web/rome_en.zip.
            File zip = new File(directory.getParentFile(), directory.getName() + ".zip");
            try {
                downloader.download(urls[0], zip);
                unzip(zip, directory);
                return true;
            } catch (IOException e) {
                // Only an IOException counts as a failed download; other exceptions are not caught
                // here.
                return false;
            } finally {
                // The zip is deleted after both success and failure.
                zip.delete();
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Runs on the main thread: a failure posts the event, and a success shows the page
            // only if the view still exists and index.html is there.
            if (!done) {
                activityEventBus.post(new WebPageBundleEvent());
            } else if (webView != null && isPageAvailable()) {
                showPage();
            }
        }
    }

    /**
     * Writes each entry below the folder, creating parent folders as needed; FileOutputStream
     * overwrites files that are already there.
     */
    static void unzip(File zip, File directory) throws IOException {
        ZipFile file = new ZipFile(zip);
        try {
            directory.mkdirs();
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                File target = new File(directory, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = file.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read reports no more bytes.
                    for (int read; (read = in.read(buffer)) > 0;) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // Both streams close even when copying fails; the ZipFile closes in the outer
                    // finally.
                    out.close();
                    in.close();
                }
            }
        } finally {
            file.close();
        }
    }
}
