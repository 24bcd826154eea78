// Replacement for the maker's com.cyvonia.util.tree library, written from this project's calls.
package com.cyvonia.util.tree;

/** Tree building failure. */
public class TreeException extends Exception {
    public TreeException(String message) { super(message); }
    public TreeException(String message, Throwable cause) { super(message, cause); }
}
