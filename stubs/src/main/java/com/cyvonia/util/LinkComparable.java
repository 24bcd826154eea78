// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

/** Sort key chained to the parent level's key: parents compare first, then the own value (negated if descending). */
@SuppressWarnings("rawtypes")
public class LinkComparable implements Comparable {
    private final LinkComparable parent;
    private Object value;
    private boolean descending;

    public LinkComparable(LinkComparable parent, Object value) {
        this.parent = parent;
        this.value = value;
    }

    public void setIsDescending(boolean d) { descending = d; }

    public int compareTo(Object o) {
        if (!(o instanceof LinkComparable)) {
            int c = RecIndex.compare(value, o);
            return descending ? -c : c;
        }
        LinkComparable other = (LinkComparable) o;
        if (parent != null || other.parent != null) {
            if (parent == null) return -1;
            if (other.parent == null) return 1;
            int c = parent.compareTo(other.parent);
            if (c != 0) return c;
        }
        int c = RecIndex.compare(value, other.value);
        return descending ? -c : c;
    }

    /** The own value of a LinkComparable, else o itself. */
    public static Object getSelfValue(Object o) { return o instanceof LinkComparable ? ((LinkComparable) o).value : o; }

    /** For a LinkComparable sets its own value in place and returns it; otherwise returns v. */
    public static Object replaceSelfValue(Object o, Object v) {
        if (!(o instanceof LinkComparable)) return v;
        ((LinkComparable) o).value = v;
        return o;
    }

    public String toString() { return parent == null ? String.valueOf(value) : parent + "/" + value; }
}
