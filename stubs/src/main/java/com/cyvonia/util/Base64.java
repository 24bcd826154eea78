// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

/** Standard Base64 (padding, one line); decoding skips whitespace, other bad input -> IllegalArgumentException. */
public class Base64 {
    public static String byteArrayToBase64(byte[] b) { return java.util.Base64.getEncoder().encodeToString(b); }

    public static byte[] base64ToByteArray(String s) {
        return java.util.Base64.getDecoder().decode(s.replaceAll("\\s+", ""));
    }
}
