// Replacement for the maker's com.cyvonia.util.biff library, written from this project's calls.
package com.cyvonia.util.biff;

import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;

/** Walks the records written by BIFFWriter: first(), then getBIFF()/next() until getEOF(). */
public class BIFFReader {
    private final Stream stream;
    private BIFF current;

    public BIFFReader(Stream stream) { this.stream = stream; }

    /** Restarts at position 0 and loads the first record. */
    public void first() throws StreamException {
        stream.setPosition(0);
        load();
    }

    /** Moves to the next record (unknown tags are simply passed over). */
    public void next() throws StreamException {
        if (current != null) load();
    }

    public boolean getEOF() { return current == null; }

    public BIFF getBIFF() { return current; }

    private void load() throws StreamException {
        current = null;
        if (stream.getSize() - stream.getPosition() < 5) return;
        byte[] tag = new byte[1];
        stream.readFully(tag, 0, 1);
        int len = stream.readInt();
        if (len < 0 || len > stream.getSize() - stream.getPosition()) throw new StreamException("truncated record");
        byte[] payload = new byte[len];
        stream.readFully(payload, 0, len);
        current = new BIFF(tag[0] & 0xff, payload);
    }
}
