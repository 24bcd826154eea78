// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.util.List;

/** Assorted helpers: hex, cell names, strings, sorted lists. */
public class JqLib {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits per byte. */
    public static String bytesToHexString(byte[] b) {
        if (b == null) return null;
        char[] c = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            c[2 * i] = HEX[(b[i] >> 4) & 0xf];
            c[2 * i + 1] = HEX[b[i] & 0xf];
        }
        return new String(c);
    }

    /** Inverse of bytesToHexString, either case; odd length or bad digits -> IllegalArgumentException. */
    public static byte[] hexStringToBytes(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("bad hex digit");
            b[i] = (byte) ((hi << 4) | lo);
        }
        return b;
    }

    /** (1,1) -> "A1", column 27 -> "AA". */
    public static String colRowToString(int col, int row) {
        StringBuilder sb = new StringBuilder();
        for (int c = col; c > 0; c = (c - 1) / 26) sb.insert(0, (char) ('A' + (c - 1) % 26));
        return sb.append(row).toString();
    }

    /** "B3" -> {2,3}; null unless letters followed by digits. */
    public static int[] stringToColRow(String s) {
        if (s == null) return null;
        int i = 0, n = s.length(), col = 0;
        while (i < n && Character.toUpperCase(s.charAt(i)) >= 'A' && Character.toUpperCase(s.charAt(i)) <= 'Z') {
            col = col * 26 + (Character.toUpperCase(s.charAt(i)) - 'A' + 1);
            if (col > 1000000) return null;
            i++;
        }
        if (i == 0 || i == n || n - i > 9) return null;
        for (int j = i; j < n; j++) if (s.charAt(j) < '0' || s.charAt(j) > '9') return null;
        return new int[] { col, Integer.parseInt(s.substring(i)) };
    }

    /** Null first, case-sensitive. */
    public static int compareString(String a, String b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }

    /** Line i of text (CRLF, LF or CR), "" for null or missing. */
    public static String getLine(String text, int i) {
        if (text == null) return "";
        String[] lines = text.split("\r\n|\n|\r", -1);
        return i >= 0 && i < lines.length ? lines[i] : "";
    }

    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    /** Non-empty and digits only. */
    public static boolean isNumberString(String s) {
        if (isEmpty(s)) return false;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) < '0' || s.charAt(i) > '9') return false;
        return true;
    }

    /** Binary search of a list sorted by compareTo: index, or -(insertion point)-1. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int listFind(List list, Object key) {
        int lo = 0, hi = list.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = ((Comparable) list.get(mid)).compareTo(key);
            if (c == 0) return mid;
            if (c < 0) lo = mid + 1;
            else hi = mid - 1;
        }
        return -(lo + 1);
    }

    /** The element at from ends at to; the others shift. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void listMove(List list, int from, int to) {
        list.add(to, list.remove(from));
    }

    /** SQL string literal: quoted, inner quotes doubled. */
    public static String quoteString(String s) {
        return "'" + (s == null ? "" : s.replace("'", "''")) + "'";
    }

    public static String strExclude(String s, char c) { return strExclude(s, new char[] { c }); }

    /** s without any of the given chars. */
    public static String strExclude(String s, char[] chars) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        outer:
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            for (char x : chars) if (x == c) continue outer;
            sb.append(c);
        }
        return sb.toString();
    }

    /** Zero-padded decimal of at least width digits: (12,8) -> "00000012". */
    public static String toFixedString(int v, int width) {
        String s = Integer.toString(Math.abs(v));
        StringBuilder sb = new StringBuilder();
        if (v < 0) sb.append('-');
        for (int i = s.length(); i < width; i++) sb.append('0');
        return sb.append(s).toString();
    }
}
