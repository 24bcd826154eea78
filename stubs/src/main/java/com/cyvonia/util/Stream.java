// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.nio.charset.StandardCharsets;

/** Random access byte stream with size and position; numbers big-endian, strings UTF-8 without length prefix. */
public abstract class Stream {
    public abstract long getPosition();
    public abstract long getSize();
    /** Moves the position (may lie beyond the end; a later write zero-fills the gap). */
    public abstract void setPosition(long pos);
    /** Reads up to len bytes at the position; returns the count read, -1 at the end. */
    public abstract int read(byte[] b, int off, int len) throws StreamException;
    /** Stores len bytes at the position (overwriting, growing), position += len. */
    public abstract void write(byte[] b, int off, int len) throws StreamException;

    public void writeBuffer(byte[] b, int off, int len) throws StreamException { write(b, off, len); }

    /** origin 0 = start, 1 = current, 2 = end. */
    public void seek(long off, int origin) throws StreamException {
        long base = origin == 0 ? 0 : origin == 1 ? getPosition() : origin == 2 ? getSize() : -1;
        if (base < 0) throw new StreamException("bad seek origin " + origin);
        long p = base + off;
        if (p < 0 || p > getSize()) throw new StreamException("seek out of range: " + p);
        setPosition(p);
    }

    /** Copy of bytes [0,size) whatever the position; the position is kept. */
    public byte[] getBytes() throws StreamException {
        long pos = getPosition();
        long size = getSize();
        if (size > Integer.MAX_VALUE) throw new StreamException("stream too large");
        byte[] b = new byte[(int) size];
        setPosition(0);
        try {
            readFully(b, 0, b.length);
        } finally {
            setPosition(pos);
        }
        return b;
    }

    public void readFully(byte[] b, int off, int len) throws StreamException {
        while (len > 0) {
            int n = read(b, off, len);
            if (n <= 0) throw new StreamException("read past end of stream");
            off += n;
            len -= n;
        }
    }

    public int readInt() throws StreamException {
        byte[] b = new byte[4];
        readFully(b, 0, 4);
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public void writeInt(int v) throws StreamException {
        write(new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v }, 0, 4);
    }

    public boolean readBool() throws StreamException {
        byte[] b = new byte[1];
        readFully(b, 0, 1);
        return b[0] != 0;
    }


    /** Reads exactly nBytes and decodes them as UTF-8. */
    public String readString(int nBytes) throws StreamException {
        if (nBytes < 0) throw new StreamException("negative string length");
        byte[] b = new byte[nBytes];
        readFully(b, 0, nBytes);
        return new String(b, StandardCharsets.UTF_8);
    }}
