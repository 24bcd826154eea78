// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

/** Raised when a record with an existing key is appended. */
public class DuplicationException extends Exception {
    public DuplicationException() { }
    public DuplicationException(String message) { super(message); }
}
