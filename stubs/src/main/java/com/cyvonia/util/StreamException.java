// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

public class StreamException extends Exception {
    public StreamException(String message) { super(message); }
    public StreamException(Throwable cause) { super(cause); }
    public StreamException(String message, Throwable cause) { super(message, cause); }
}
