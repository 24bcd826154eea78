// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

/** Out-parameter holder. */
public class IntValue {
    public int value;

    public IntValue() { }
}
