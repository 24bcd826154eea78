// Replacement for the maker's com.cyvonia.util.comparator library, written from this project's calls.
package com.cyvonia.util.comparator;

import java.util.Comparator;

/** String.compareTo order over the values' text, null first. */
@SuppressWarnings("rawtypes")
public class StringComparator implements Comparator {
    public int compare(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        return a.toString().compareTo(b.toString());
    }
}
