// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Map <-> "{k=v;k2=v2}" text. Special and markup characters are written as %XX, so the text is safe in an
 * HTML/XML attribute and in a JS string.
 */
public class Html {
    private static final String SPECIAL = "%;={}\\'\"<>&";

    @SuppressWarnings("rawtypes")
    public static String encodeHashMap(HashMap map) {
        StringBuilder sb = new StringBuilder("{");
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (sb.length() > 1) sb.append(';');
                escape(sb, String.valueOf(e.getKey()));
                sb.append('=');
                escape(sb, String.valueOf(e.getValue()));
            }
        }
        return sb.append('}').toString();
    }

    /** Inverse of encodeHashMap (String keys and values); null or "" gives an empty map. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static HashMap decodeHashMap(String s) {
        HashMap map = new HashMap();
        if (s == null) return map;
        s = s.trim();
        if (s.startsWith("{")) s = s.substring(1);
        if (s.endsWith("}")) s = s.substring(0, s.length() - 1);
        if (s.isEmpty()) return map;
        for (String item : s.split(";", -1)) {
            int p = item.indexOf('=');
            if (p < 0) map.put(unescape(item), "");
            else map.put(unescape(item.substring(0, p)), unescape(item.substring(p + 1)));
        }
        return map;
    }

    private static void escape(StringBuilder sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || SPECIAL.indexOf(c) >= 0) sb.append('%').append(String.format("%02X", (int) c));
            else sb.append(c);
        }
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
