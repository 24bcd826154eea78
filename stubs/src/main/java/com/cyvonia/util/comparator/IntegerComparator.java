// Replacement for the maker's com.cyvonia.util.comparator library, written from this project's calls.
package com.cyvonia.util.comparator;

import com.cyvonia.util.RecIndex;
import java.util.Comparator;

/** Numeric order, null first; non-numbers fall back to RecIndex.compare. */
@SuppressWarnings("rawtypes")
public class IntegerComparator implements Comparator {
    public int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return RecIndex.compare(a, b);
    }
}
