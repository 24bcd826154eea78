// Replacement for the maker's com.cyvonia.util.inifile library, written from this project's calls.
package com.cyvonia.util.inifile;

import com.cyvonia.util.Stream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered sections of keyed values (text, bytes or nested inis), saved in a binary form:
 * magic "EZINI" + version byte, then the body: section count, per section its name and entries,
 * per entry name, type byte (0 text, 1 bytes, 2 nested body) and payload. Strings are int length + UTF-8.
 */
public abstract class BufferIni {
    private static final byte[] MAGIC = { 'E', 'Z', 'I', 'N', 'I' };
    private static final int VERSION = 1;
    private static final int T_TEXT = 0, T_BYTES = 1, T_INI = 2;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();

    public Section findSection(String name) { return sections.get(name); }

    public Section findCreateSection(String name) { return sections.computeIfAbsent(name, Section::new); }

    public String readString(String sec, String key, String def) {
        Section s = findSection(sec);
        return s == null ? def : s.readString(key, def);
    }

    public int readInteger(String sec, String key, int def) {
        Section s = findSection(sec);
        return s == null ? def : s.readInteger(key, def);
    }

    public long readLong(String sec, String key, long def) {
        Section s = findSection(sec);
        return s == null ? def : s.readLong(key, def);
    }

    public boolean readBoolean(String sec, String key, boolean def) {
        Section s = findSection(sec);
        return s == null ? def : s.readBoolean(key, def);
    }

    public BufferIni readIni(String sec, String key) {
        Section s = findSection(sec);
        return s == null ? null : s.readIni(key);
    }

    public void readStream(String sec, String key, Stream target) {
        Section s = findSection(sec);
        if (s != null) s.readStream(key, target);
    }

    public void writeString(String sec, String key, String v) { findCreateSection(sec).writeString(key, v); }
    public void writeInteger(String sec, String key, int v) { findCreateSection(sec).writeInteger(key, v); }
    public void writeLong(String sec, String key, long v) { findCreateSection(sec).writeLong(key, v); }
    public void writeBoolean(String sec, String key, boolean v) { findCreateSection(sec).writeBoolean(key, v); }
    public void writeDouble(String sec, String key, double v) { findCreateSection(sec).writeDouble(key, v); }
    public void writeDateTime(String sec, String key, long v) { findCreateSection(sec).writeDateTime(key, v); }
    public BufferIni writeIni(String sec, String key) { return findCreateSection(sec).writeIni(key); }
    public void writeStream(String sec, String key, Stream src) { findCreateSection(sec).writeStream(key, src); }

    /** Writes the whole content to out and leaves it open; I/O failures raise UncheckedIOException. */
    public void saveToStream(OutputStream out) {
        try {
            out.write(toBytes());
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Replaces the content by the ini read from the whole of in; I/O failures or bad data raise unchecked exceptions. */
    public void loadFromStream(InputStream in) {
        byte[] data;
        try {
            data = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            load(data);
        } catch (IOException e) {
            throw new IllegalArgumentException("malformed ini data: " + e.getMessage(), e);
        }
    }

    private byte[] toBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.write(MAGIC);
            out.writeByte(VERSION);
            writeBody(out);
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Replaces the content by the ini encoded in data. */
    protected void load(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            byte[] m = new byte[MAGIC.length];
            in.readFully(m);
            for (int i = 0; i < m.length; i++) if (m[i] != MAGIC[i]) throw new IOException("not an ini stream");
            int v = in.readUnsignedByte();
            if (v != VERSION) throw new IOException("unsupported ini version " + v);
            sections.clear();
            readBody(in, data.length);
            if (in.read() >= 0) throw new IOException("trailing bytes");
        } catch (EOFException e) {
            throw new IOException("truncated ini stream", e);
        }
    }

    private void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(sections.size());
        for (Section s : sections.values()) {
            writeText(out, s.getName());
            out.writeInt(s.values.size());
            for (Map.Entry<String, Object> e : s.values.entrySet()) {
                writeText(out, e.getKey());
                Object v = e.getValue();
                if (v instanceof String) {
                    out.writeByte(T_TEXT);
                    writeText(out, (String) v);
                } else if (v instanceof byte[]) {
                    out.writeByte(T_BYTES);
                    out.writeInt(((byte[]) v).length);
                    out.write((byte[]) v);
                } else {
                    out.writeByte(T_INI);
                    ((BufferIni) v).writeBody(out);
                }
            }
        }
    }

    private void readBody(DataInputStream in, int limit) throws IOException {
        int ns = count(in, limit);
        for (int i = 0; i < ns; i++) {
            Section s = findCreateSection(readText(in, limit));
            int nk = count(in, limit);
            for (int k = 0; k < nk; k++) {
                String key = readText(in, limit);
                int type = in.readUnsignedByte();
                if (type == T_TEXT) {
                    s.values.put(key, readText(in, limit));
                } else if (type == T_BYTES) {
                    byte[] b = new byte[count(in, limit)];
                    in.readFully(b);
                    s.values.put(key, b);
                } else if (type == T_INI) {
                    BufferIni child = new MemStreamIni();
                    child.readBody(in, limit);
                    s.values.put(key, child);
                } else {
                    throw new IOException("bad value type " + type);
                }
            }
        }
    }

    private static int count(DataInputStream in, int limit) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > limit) throw new IOException("bad length " + n);
        return n;
    }

    private static void writeText(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readText(DataInputStream in, int limit) throws IOException {
        byte[] b = new byte[count(in, limit)];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
