// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

/** Integer rectangle. */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() { }
}
