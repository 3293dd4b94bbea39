/*
 * Reads a whole asset as one UTF-8 string, with the asset's file name looked up from a string
 * resource id.
 */
package com.pocketguideapp.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.inject.Inject;

/**
 * Reads text assets whose file names are given as string resources.
 */
public class AssetHelper {

    private final Context context;

    @Inject
    public AssetHelper(Context context) {
        this.context = context;
    }

    public String readAsset(int fileNameId) {
        try (InputStream in = context.getAssets().open(context.getString(fileNameId))) {
            // The \A delimiter matches only the start of input, so the whole stream becomes one
            // token. An empty asset has no token and gives "".
            final Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            // A missing or unreadable asset surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
