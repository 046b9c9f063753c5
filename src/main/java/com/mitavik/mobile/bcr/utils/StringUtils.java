package com.mitavik.mobile.bcr.utils;

import android.util.Patterns;

import java.text.Normalizer;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the parts that are neither null nor empty, in order, with separator between them.
     * Returns "" when no part is left, so callers can append to it or add a suffix.
     * Example: joinStrings(" ", "John", null, "", "Smith") gives "John Smith".
     */
    public static String joinStrings(String separator, String... parts) {
        if (parts == null) {
            return null;
        }
        StringBuilder builder = null;
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            if (builder == null) {
                builder = new StringBuilder(part);
            } else {
                builder.append(separator).append(part);
            }
        }
        return builder == null ? "" : builder.toString();
    }

    /**
     * Brings text to the form stored in the full-text index, so a search term and the indexed
     * card text compare equal: accents are dropped, letters are lower-cased, and every run of
     * characters that are neither letters nor digits becomes one space (which also removes the
     * FTS query operators such as '"', '-' and '*'). Leading and trailing spaces are dropped.
     * Example: "  José-Luis O'Neil " gives "jose luis o neil". A null text gives "".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        StringBuilder builder = new StringBuilder(decomposed.length());
        boolean pendingSpace = false;
        int i = 0;
        while (i < decomposed.length()) {
            int codePoint = decomposed.codePointAt(i);
            i += Character.charCount(codePoint);
            int type = Character.getType(codePoint);
            if (type == Character.NON_SPACING_MARK || type == Character.ENCLOSING_MARK) {
                // accents are dropped without splitting the word
                continue;
            }
            if (Character.isLetterOrDigit(codePoint)) {
                if (pendingSpace && builder.length() > 0) {
                    builder.append(' ');
                }
                pendingSpace = false;
                builder.appendCodePoint(Character.toLowerCase(codePoint));
            } else {
                pendingSpace = true;
            }
        }
        return Normalizer.normalize(builder, Normalizer.Form.NFC);
    }

    /**
     * True for a non-empty text that matches the platform e-mail address pattern as a whole.
     */
    public static boolean isValidEmail(CharSequence email) {
        return email != null && email.length() != 0
                && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
