// Replacement for the maker's com.cyvonia.util.inifile library, written from this project's calls.
package com.cyvonia.util.inifile;

import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;
import java.io.IOException;

/** Ini parsed from the whole content of a Stream (from position 0). */
public class StreamIni extends BufferIni {
    public StreamIni(Stream stream) throws StreamException {
        try {
            load(stream.getBytes());
        } catch (IOException e) {
            throw new StreamException("malformed ini stream: " + e.getMessage(), e);
        }
    }
}
