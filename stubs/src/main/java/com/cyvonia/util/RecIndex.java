// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.util.ArrayList;
import java.util.Date;

/**
 * Sorted multimap key -> value ordered by {@link #compare}; keys are single values or Object[] (stored as copies).
 * Entries sharing a key prefix are contiguous.
 */
public class RecIndex {
    private final ArrayList<Object> keys = new ArrayList<>();
    private final ArrayList<Object> values = new ArrayList<>();

    public int size() { return keys.size(); }
    public Object getKey(int i) { return keys.get(i); }
    public Object getValue(int i) { return values.get(i); }

    public void clear() {
        keys.clear();
        values.clear();
    }

    public int indexOfValue(Object v) {
        for (int i = 0; i < values.size(); i++) {
            Object o = values.get(i);
            if (o == null ? v == null : o.equals(v)) return i;
        }
        return -1;
    }

    /** First position whose key is not less than key (prefix comparison when prefix is true). */
    private int lowerBound(Object key, boolean prefix) {
        int lo = 0, hi = keys.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            int c = prefix ? comparePrefix(keys.get(mid), key) : compare(keys.get(mid), key);
            if (c < 0) lo = mid + 1;
            else hi = mid;
        }
        return lo;
    }

    /** First position whose key is greater than key. */
    private int upperBound(Object key) {
        int lo = 0, hi = keys.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (compare(keys.get(mid), key) <= 0) lo = mid + 1;
            else hi = mid;
        }
        return lo;
    }

    private static Object copyKey(Object key) {
        return key instanceof Object[] ? ((Object[]) key).clone() : key;
    }

    private int insert(int pos, Object key, Object value) {
        keys.add(pos, copyKey(key));
        values.add(pos, value);
        return pos;
    }

    /** Index of an equal key, else inserts key with value = record number (size before insertion). */
    public int addNew(Object key) {
        int i = lowerBound(key, false);
        if (i < keys.size() && compare(keys.get(i), key) == 0) return i;
        return insert(i, key, Integer.valueOf(keys.size()));
    }

    /** Inserts key after the equal keys with value = record number (size before insertion). */
    public int addlast(Object key) { return addlast(key, Integer.valueOf(keys.size())); }

    public int addlast(Object key, Object value) { return insert(upperBound(key), key, value); }

    /** First position of an equal key, negative if none. */
    public int findfirstkey(Object key) {
        int i = lowerBound(key, false);
        return i < keys.size() && compare(keys.get(i), key) == 0 ? i : -(i + 1);
    }

    /** Last position of an equal key, negative if none. */
    public int findlastkey(Object key) {
        int i = upperBound(key);
        return i > 0 && compare(keys.get(i - 1), key) == 0 ? i - 1 : -(i + 1);
    }

    /**
     * Entries whose leading elements equal aKeys (over the shorter length): returns the first position and sets
     * count.value to their number; none gives a negative result and 0.
     */
    public int partlySearch(Object[] aKeys, IntValue count) {
        int i = lowerBound(aKeys, true);
        int j = i;
        while (j < keys.size() && comparePrefix(keys.get(j), aKeys) == 0) j++;
        count.value = j - i;
        return j > i ? i : -(i + 1);
    }

    private static int comparePrefix(Object key, Object prefix) {
        if (!(key instanceof Object[]) || !(prefix instanceof Object[])) return compare(key, prefix);
        Object[] a = (Object[]) key, b = (Object[]) prefix;
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int c = compare(a[i], b[i]);
            if (c != 0) return c;
        }
        return 0;
    }

    private static boolean integral(Object o) {
        return o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
    }

    /**
     * Null first; numbers by value; strings by String.compareTo; dates by time; Object[] element-wise, then length;
     * other mixes by class name, then toString.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compare(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        if (a instanceof Number && b instanceof Number) {
            if (integral(a) && integral(b)) return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof Date && b instanceof Date) return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a, y = (Object[]) b;
            int n = Math.min(x.length, y.length);
            for (int i = 0; i < n; i++) {
                int c = compare(x[i], y[i]);
                if (c != 0) return c;
            }
            return Integer.compare(x.length, y.length);
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) return ((Comparable) a).compareTo(b);
        int c = a.getClass().getName().compareTo(b.getClass().getName());
        return c != 0 ? c : a.toString().compareTo(b.toString());
    }
}
