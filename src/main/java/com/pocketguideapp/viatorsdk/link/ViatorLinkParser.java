package com.pocketguideapp.viatorsdk.link;

import com.pocketguideapp.viatorsdk.ViatorClient.Link;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads Viator site addresses: a product page ends in "d{destination}-{product code}", a
 * destination page in "d{destination}-ttd".
 */
public final class ViatorLinkParser {

    private static final Pattern PAGE = Pattern.compile("/d\\d+-(\\w+)/?$");

    private ViatorLinkParser() {
    }

    public static Link parse(String url) {
        Matcher m = PAGE.matcher(url == null ? "" : url);
        if (m.find() && !"ttd".equals(m.group(1))) {
            return new Link(Link.Type.Product, m.group(1));
        }
        return new Link(Link.Type.Unknown, null);
    }
}
