// Replacement for the maker's com.cyvonia.xml library, written from this project's calls.
package com.cyvonia.xml;

/** XML writing failure. */
public class XMLException extends Exception {
    public XMLException(String message) { super(message); }
    public XMLException(Throwable cause) { super(cause); }
}
