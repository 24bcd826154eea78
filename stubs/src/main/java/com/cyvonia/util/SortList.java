// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.util.ArrayList;
import java.util.Comparator;

/** (key, identity) pairs, sorted stably by key. */
public class SortList {
    private static final class Item {
        final Object key;
        final int id;

        Item(Object key, int id) {
            this.key = key;
            this.id = id;
        }
    }

    private final ArrayList<Item> items = new ArrayList<>();

    public void addItem(Object key, int id) { items.add(new Item(key, id)); }

    public void addItem(Object key, Integer id) { addItem(key, id == null ? -1 : id.intValue()); }

    public int size() { return items.size(); }

    public void reset() { items.clear(); }

    /** Identity at i, -1 outside [0,size). */
    public int getIdenty(int i) { return i < 0 || i >= items.size() ? -1 : items.get(i).id; }

    public int indexOfIdenty(int id) {
        for (int i = 0; i < items.size(); i++) if (items.get(i).id == id) return i;
        return -1;
    }

    private static int compareKeys(Object a, Object b) {
        if (a instanceof LinkComparable && b instanceof LinkComparable) return ((LinkComparable) a).compareTo(b);
        return RecIndex.compare(a, b);
    }

    /** Stable sort by key, descending if desc; equal keys keep insertion order. */
    public void sort(boolean desc) {
        Comparator<Item> c = (x, y) -> compareKeys(x.key, y.key);
        items.sort(desc ? c.reversed() : c);
    }
}
