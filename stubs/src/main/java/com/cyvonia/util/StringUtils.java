// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.util.ArrayList;

/** Null-safe string helpers. */
public class StringUtils {
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    public static boolean equals(String a, String b) { return a == null ? b == null : a.equals(b); }

    public static boolean equalsIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }

    /** All occurrences of find replaced; null text -> null. */
    public static String replace(String text, String find, String with) {
        if (isEmpty(text) || isEmpty(find) || with == null) return text;
        return text.replace(find, with);
    }

    /** Non-overlapping occurrences, 0 for null/empty. */
    public static int countMatches(String text, String sub) {
        if (isEmpty(text) || isEmpty(sub)) return 0;
        int n = 0;
        for (int i = text.indexOf(sub); i >= 0; i = text.indexOf(sub, i + sub.length())) n++;
        return n;
    }

    /** Splits at any of the chars in separators (whitespace if null); no empty tokens. */
    public static String[] split(String text, String separators) {
        if (text == null) return null;
        ArrayList<String> parts = new ArrayList<>();
        int start = -1;
        for (int i = 0; i <= text.length(); i++) {
            boolean sep = i == text.length() || (separators == null ? Character.isWhitespace(text.charAt(i))
                    : separators.indexOf(text.charAt(i)) >= 0);
            if (sep) {
                if (start >= 0) parts.add(text.substring(start, i));
                start = -1;
            } else if (start < 0) start = i;
        }
        return parts.toArray(new String[0]);
    }

    public static String trim(String s) { return s == null ? null : s.trim(); }

    public static String upperCase(String s) { return s == null ? null : s.toUpperCase(); }
}
