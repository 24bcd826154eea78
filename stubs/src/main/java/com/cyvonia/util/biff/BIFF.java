// Replacement for the maker's com.cyvonia.util.biff library, written from this project's calls.
package com.cyvonia.util.biff;

import com.cyvonia.util.MemStream;
import com.cyvonia.util.Stream;

/** One record: tag byte and payload. */
public class BIFF {
    private final int sign;
    private final byte[] payload;

    public BIFF(int sign, byte[] payload) {
        this.sign = sign;
        this.payload = payload;
    }

    public int getSign() { return sign; }

    /** Payload size in bytes. */
    public int getSize() { return payload.length; }

    /** New stream over a copy of the payload, at position 0. */
    public Stream getData() { return new MemStream(payload); }
}
