package com.pocketguideapp.viatorsdk.uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Viator destination address, such as ".../Washington-DC/d657-ttd", whose id is 657.
 */
public class ViatorUri {

    private static final Pattern DESTINATION = Pattern.compile("/d(\\d+)(-\\w+)?/?$");

    private final int id;

    private ViatorUri(int id) {
        this.id = id;
    }

    /**
     * @throws IllegalArgumentException when the address names no destination
     */
    public static ViatorUri parse(String uri) {
        Matcher m = DESTINATION.matcher(uri == null ? "" : uri);
        if (!m.find()) {
            throw new IllegalArgumentException("Not a Viator destination: " + uri);
        }
        return new ViatorUri(Integer.parseInt(m.group(1)));
    }

    public int getId() {
        return id;
    }
}
