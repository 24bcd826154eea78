// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** Stream held in memory. */
public class MemStream extends Stream {
    private byte[] buf;
    private int size;
    private int pos;

    public MemStream() { buf = new byte[64]; }

    /** Stream over a copy of data, positioned at 0. */
    public MemStream(byte[] data) {
        buf = data.clone();
        size = data.length;
    }

    public long getPosition() { return pos; }
    public long getSize() { return size; }

    public void setPosition(long p) {
        if (p < 0 || p > Integer.MAX_VALUE) throw new IllegalArgumentException("bad position " + p);
        pos = (int) p;
    }

    private void ensure(long cap) {
        if (cap > Integer.MAX_VALUE - 8) throw new IllegalStateException("stream too large");
        if (cap > buf.length) buf = Arrays.copyOf(buf, (int) Math.max(cap, Math.min(Integer.MAX_VALUE - 8, buf.length * 2L)));
    }

    public int read(byte[] b, int off, int len) throws StreamException {
        if (len == 0) return 0;
        if (pos >= size) return -1;
        int n = Math.min(len, size - pos);
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    public void write(byte[] b, int off, int len) throws StreamException {
        if (off < 0 || len < 0 || off + len > b.length) throw new StreamException("bad buffer range");
        long end = (long) pos + len;
        ensure(end);
        if (pos > size) Arrays.fill(buf, size, pos, (byte) 0);
        System.arraycopy(b, off, buf, pos, len);
        pos = (int) end;
        if (pos > size) size = pos;
    }

    public byte[] getBytes() throws StreamException { return Arrays.copyOf(buf, size); }

    /** Truncates or zero-extends to n bytes; the position is limited to the new size. */
    public void setSize(long n) {
        if (n < 0) throw new IllegalArgumentException("negative size");
        if (n == 0) {
            buf = new byte[64];
        } else {
            ensure(n);
            if (n > size) Arrays.fill(buf, size, (int) n, (byte) 0);
        }
        size = (int) n;
        if (pos > size) pos = size;
    }

    /** Content := all bytes of in up to its end, position 0. */
    public void loadFromStream(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        buf = data.length == 0 ? new byte[64] : data;
        size = data.length;
        pos = 0;
    }

    public void saveToFile(String fileName) throws IOException {
        try (OutputStream out = new FileOutputStream(fileName)) {
            out.write(buf, 0, size);
        }
    }
}
