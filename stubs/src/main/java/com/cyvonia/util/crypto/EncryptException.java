// Replacement for the maker's com.cyvonia.util.crypto library, written from this project's calls.
package com.cyvonia.util.crypto;

/** Failure of a cryptographic operation. */
public class EncryptException extends Exception {
    public EncryptException(String message) { super(message); }
    public EncryptException(Throwable cause) { super(cause); }
    public EncryptException(String message, Throwable cause) { super(message, cause); }
}
