/*
 * Cuts and cleans strings for callers that read text out of fetched pages or feeds. Each cutting
 * method finds its markers with literal indexOf and returns a substring; the four from-to variants
 * share cut and differ only in whether each marker is kept. The clean-up methods chain
 * String.replace calls, and breakLine and fromHtml reshape text for display.
 */
package com.evsafen.ui.util;

import android.text.Html;

/**
 * Literal (never regex) string cutting. "After" leaves the from marker out, "From" keeps it, "To"
 * leaves the to marker out and "IncludeTo" keeps it. The to marker is searched after the from
 * marker. A missing marker or null text gives "".
 */
public class JieStringTools {

    /**
     * With text "a[b]c", from "[" and to "]" this returns "b"; the other three from-to variants
     * return "[b", "[b]" and "b]".
     */
    public static String substringAfterFromTo(String text, String from, String to) {
        return cut(text, from, to, false, false);
    }

    public static String substringFromTo(String text, String from, String to) {
        return cut(text, from, to, true, false);
    }

    public static String substringFromIncludeTo(String text, String from, String to) {
        return cut(text, from, to, true, true);
    }

    public static String substringAfterFromIncludeTo(String text, String from, String to) {
        return cut(text, from, to, false, true);
    }

    public static String substringAfterFrom(String text, String from) {
        if (text == null) return "";
        int start = text.indexOf(from);
        return start < 0 ? "" : text.substring(start + from.length());
    }

    public static String substringFrom(String text, String from) {
        if (text == null) return "";
        int start = text.indexOf(from);
        return start < 0 ? "" : text.substring(start);
    }

    public static String substringTo(String text, String to) {
        if (text == null) return "";
        int end = text.indexOf(to);
        return end < 0 ? "" : text.substring(0, end);
    }

    /**
     * The to search starts after the whole from marker, so one marker can serve as both: text
     * "x|y|z" with "|" and "|" gives "y", not an empty cut.
     */
    private static String cut(String text, String from, String to, boolean includeFrom, boolean includeTo) {
        if (text == null) return "";
        int start = text.indexOf(from);
        if (start < 0) return "";
        int end = text.indexOf(to, start + from.length());
        if (end < 0) return "";
        // The two flags only move the cut's ends: includeFrom keeps start instead of skipping
        // from.length(), and includeTo extends end by to.length().
        return text.substring(includeFrom ? start : start + from.length(), includeTo ? end + to.length() : end);
    }

    /**
     * Removes both carriage returns and line feeds, so Windows and Unix line ends both vanish.
     */
    public static String removeAllNextLine(String text) {
        return text == null ? "" : text.replace("\r", "").replace("\n", "");
    }

    public static String removeAllSpaces(String text) {
        return text == null ? "" : text.replace(" ", "").replace("\t", "");
    }

    public static String removeAllNextLineAndSpaces(String text) {
        return removeAllSpaces(removeAllNextLine(text));
    }

    /**
     * Removes every occurrence of each part, in the order of the array.
     */
    public static String removeStrings(String text, String[] parts) {
        String result = text == null ? "" : text;
        // Each replace is a single pass that does not re-scan its own result: "aabb" with part
        // "ab" becomes "ab", not "".
        for (String part : parts) result = result.replace(part, "");
        return result;
    }

    public static String fromHtml(String html) {
        // Legacy mode parses the HTML into styled text, the toString drops tags and entities, and
        // trim removes edge whitespace left by block tags.
        return html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Inserts a line break after every count characters.
     */
    public static String breakLine(String text, int count) {
        // With "abcdefg" and count 3 the loop takes i = 0, 3, 6 and builds "abc\ndef\ng"; Math.min
        // keeps the last chunk short instead of overrunning.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i += count) {
            if (i > 0) builder.append("\n");
            builder.append(text, i, Math.min(text.length(), i + count));
        }
        return builder.toString();
    }
}
