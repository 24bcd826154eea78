// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.util.ArrayList;
import java.util.Objects;

/** List of strings, each with an optional object. */
public class StringList implements Cloneable {
    private ArrayList<String> items = new ArrayList<>();
    private ArrayList<Object> objects = new ArrayList<>();
    private char delimiter = ',';

    public int size() { return items.size(); }
    public String get(int i) { return items.get(i); }
    public Object getObject(int i) { return objects.get(i); }
    public void set(int i, String s) { items.set(i, s); }

    public void add(String s) { add(s, null); }

    public void add(String s, Object obj) {
        items.add(s);
        objects.add(obj);
    }

    public void add(int i, String s) {
        items.add(i, s);
        objects.add(i, null);
    }

    /** Inserts s in ascending order (null first) unless already present. */
    public void addsort(String s) {
        int lo = 0, hi = items.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = JqLib.compareString(items.get(mid), s);
            if (c == 0) return;
            if (c < 0) lo = mid + 1;
            else hi = mid - 1;
        }
        add(lo, s);
    }

    public void remove(int i) {
        items.remove(i);
        objects.remove(i);
    }

    public void remove(String s) {
        int i = indexOf(s);
        if (i >= 0) remove(i);
    }

    public int indexOf(String s) {
        for (int i = 0; i < items.size(); i++) if (Objects.equals(items.get(i), s)) return i;
        return -1;
    }

    public void clear() {
        items.clear();
        objects.clear();
    }

    /** Sets the object of the item equal to key, appending the item if absent. */
    public void setObject(String key, Object obj) {
        int i = indexOf(key);
        if (i < 0) add(key, obj);
        else objects.set(i, obj);
    }

    /** Value of the first "name=value" item, "" if none. */
    public String getValue(String name) {
        for (String s : items) {
            if (s == null) continue;
            int p = s.indexOf('=');
            if (p >= 0 && s.substring(0, p).equals(name)) return s.substring(p + 1);
        }
        return "";
    }

    /** One item per line, each ended by CRLF. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (String s : items) sb.append(s == null ? "" : s).append("\r\n");
        return sb.toString();
    }

    /** Replaces the items by the lines of text (CRLF, LF or CR). */
    public void setText(String text) {
        clear();
        if (text == null || text.isEmpty()) return;
        int start = 0, n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            if (c == '\r' || c == '\n') {
                add(text.substring(start, i));
                if (c == '\r' && i + 1 < n && text.charAt(i + 1) == '\n') i++;
                start = i + 1;
            }
        }
        if (start < n) add(text.substring(start));
    }

    public void setDelimiter(char c) { delimiter = c; }

    /** Replaces the items by the parts of text split at the delimiter. */
    public void setDelimitedText(String text) {
        clear();
        if (text == null || text.isEmpty()) return;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == delimiter) {
                add(text.substring(start, i));
                start = i + 1;
            }
        }
    }

    public String[] toStringArray() { return items.toArray(new String[0]); }

    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            StringList c = (StringList) super.clone();
            c.items = (ArrayList<String>) items.clone();
            c.objects = (ArrayList<Object>) objects.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toString() { return items.toString(); }
}
