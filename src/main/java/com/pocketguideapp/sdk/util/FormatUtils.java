package com.pocketguideapp.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text helpers shared by the screens.
 */
public final class FormatUtils {

    private static final String LIST_SEPARATOR = ",";

    private FormatUtils() {
    }

    /**
     * Strips markup and surrounding white space from a text of the server.
     */
    public static String cleanText(String text) {
        return text == null ? null : Html.fromHtml(text).toString().trim();
    }

    /**
     * Renders a text of the server that may carry markup.
     */
    public static CharSequence formatText(String text) {
        return text == null ? null : Html.fromHtml(text);
    }

    public static CharSequence formatPrice(String price) {
        return price == null ? null : price.trim();
    }

    /**
     * Lower case, without accents, for matching search input.
     */
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.US);
    }

    /**
     * Puts the characters of the text into the '#' places of the pattern; other pattern characters
     * are inserted as they are while text is left. White space already in the text is dropped first.
     */
    public static CharSequence format(String text, String pattern) {
        text = text.replaceAll("\\s", "");
        final StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length() && next < text.length(); i++) {
            final char c = pattern.charAt(i);
            out.append(c == '#' ? text.charAt(next++) : c);
        }
        return out.append(text.substring(next));
    }

    public static String join(Iterable<String> items) {
        return TextUtils.join(LIST_SEPARATOR, items);
    }

    public static String[] splitList(String list) {
        return TextUtils.isEmpty(list) ? new String[0] : list.split(LIST_SEPARATOR);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void sendEmail(Context context, String subject, String body) {
        sendEmail(context, subject, body, null);
    }

    public static void sendEmail(Context context, String subject, String body, String to) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
