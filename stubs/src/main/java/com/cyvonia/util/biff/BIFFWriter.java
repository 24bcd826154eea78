// Replacement for the maker's com.cyvonia.util.biff library, written from this project's calls.
package com.cyvonia.util.biff;

import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;
import java.nio.charset.StandardCharsets;

/** Appends records (tag byte, int payload length, payload) at the stream's position. */
public class BIFFWriter {
    private final Stream stream;

    public BIFFWriter(Stream stream) { this.stream = stream; }

    public void write(byte sign, byte[] data) throws StreamException {
        if (data == null) return;
        stream.write(new byte[] { sign }, 0, 1);
        stream.writeInt(data.length);
        stream.write(data, 0, data.length);
    }

    public void write(byte sign, int v) throws StreamException {
        write(sign, new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
    }

    public void write(byte sign, boolean v) throws StreamException { write(sign, new byte[] { (byte) (v ? 1 : 0) }); }

    /** UTF-8 bytes of s; a null string writes no record. */
    public void write(byte sign, String s) throws StreamException {
        if (s != null) write(sign, s.getBytes(StandardCharsets.UTF_8));
    }
}
