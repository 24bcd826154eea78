// Replacement for the maker's com.cyvonia.util.comparator library, written from this project's calls.
package com.cyvonia.util.comparator;

import com.cyvonia.util.RecIndex;
import java.util.Comparator;

/** RecIndex.compare order (null first, numbers by value, strings, dates, arrays). */
@SuppressWarnings("rawtypes")
public class ObjectComparator implements Comparator {
    public int compare(Object a, Object b) { return RecIndex.compare(a, b); }
}
