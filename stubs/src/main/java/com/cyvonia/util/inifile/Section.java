// Replacement for the maker's com.cyvonia.util.inifile library, written from this project's calls.
package com.cyvonia.util.inifile;

import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;
import java.util.LinkedHashMap;

/**
 * Ordered key -> value store of one ini section. A value is text (String), bytes (byte[]) or a nested BufferIni;
 * numbers, booleans and date-times are kept as text. Reads of absent or unparsable keys return the default.
 */
public class Section {
    private final String name;
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public Section(String name) { this.name = name; }

    public String getName() { return name; }

    public void deleteKey(String key) { values.remove(key); }

    private String text(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    public String readString(String key, String def) {
        String s = text(key);
        return s != null ? s : def;
    }

    /** Stores s; null removes the key. */
    public void writeString(String key, String s) {
        if (s == null) values.remove(key);
        else values.put(key, s);
    }

    public int readInteger(String key, int def) {
        try {
            String s = text(key);
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void writeInteger(String key, int v) { values.put(key, Integer.toString(v)); }

    public long readLong(String key, long def) {
        try {
            String s = text(key);
            return s == null ? def : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void writeLong(String key, long v) { values.put(key, Long.toString(v)); }

    public boolean readBoolean(String key, boolean def) {
        String s = text(key);
        if ("1".equals(s) || "true".equalsIgnoreCase(s)) return true;
        if ("0".equals(s) || "false".equalsIgnoreCase(s)) return false;
        return def;
    }

    public void writeBoolean(String key, boolean v) { values.put(key, v ? "1" : "0"); }

    public double readDouble(String key, double def) {
        try {
            String s = text(key);
            return s == null ? def : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void writeDouble(String key, double v) { values.put(key, Double.toString(v)); }

    /** Date-time as milliseconds since the epoch. */
    public long readDateTime(String key, long def) { return readLong(key, def); }

    public void writeDateTime(String key, long millis) { writeLong(key, millis); }

    /** Stores the bytes of src from its position to its end. */
    public void writeStream(String key, Stream src) {
        try {
            long n = src.getSize() - src.getPosition();
            byte[] b = new byte[(int) Math.max(n, 0)];
            src.readFully(b, 0, b.length);
            values.put(key, b);
        } catch (StreamException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the stored bytes into target at its position (position ends after them); absent -> untouched. */
    public void readStream(String key, Stream target) {
        Object v = values.get(key);
        if (!(v instanceof byte[])) return;
        byte[] b = (byte[]) v;
        try {
            target.write(b, 0, b.length);
        } catch (StreamException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Nested ini stored under key, or null. */
    public BufferIni readIni(String key) {
        Object v = values.get(key);
        return v instanceof BufferIni ? (BufferIni) v : null;
    }

    /** Attaches and returns a new empty nested ini under key (replacing any value); fill it afterwards. */
    public BufferIni writeIni(String key) {
        BufferIni ini = new MemStreamIni();
        values.put(key, ini);
        return ini;
    }
}
