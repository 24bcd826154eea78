// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.util.Arrays;

/** Growable list of int. */
public class IntList {
    private int[] data;
    private int size;

    public IntList() { this(16); }
    public IntList(int capacity) { data = new int[Math.max(capacity, 4)]; }

    private void ensure(int cap) {
        if (cap > data.length) data = Arrays.copyOf(data, Math.max(cap, data.length * 2));
    }

    private void check(int i) {
        if (i < 0 || i >= size) throw new IndexOutOfBoundsException("index " + i + ", size " + size);
    }

    public int size() { return size; }
    public boolean isEmpty() { return size == 0; }

    public int get(int i) {
        check(i);
        return data[i];
    }

    public void set(int i, int v) {
        check(i);
        data[i] = v;
    }

    public void add(int v) {
        ensure(size + 1);
        data[size++] = v;
    }

    private void insert(int i, int v) {
        if (i < 0 || i > size) throw new IndexOutOfBoundsException("index " + i + ", size " + size);
        ensure(size + 1);
        System.arraycopy(data, i, data, i + 1, size - i);
        data[i] = v;
        size++;
    }

    public void remove(int i) {
        check(i);
        System.arraycopy(data, i + 1, data, i, size - i - 1);
        size--;
    }

    /** Inserts v in ascending order unless already present. */
    public void sortAdd(int v) {
        int i = Arrays.binarySearch(data, 0, size, v);
        if (i < 0) insert(-i - 1, v);
    }

    /** The element at from ends at to; the others shift. */
    public void move(int from, int to) {
        check(from);
        check(to);
        int v = data[from];
        if (from < to) System.arraycopy(data, from + 1, data, from, to - from);
        else System.arraycopy(data, to, data, to + 1, from - to);
        data[to] = v;
    }

    /** New size; new elements are 0. */
    public void setSize(int n) {
        if (n < 0) throw new IllegalArgumentException("negative size");
        ensure(n);
        if (n > size) Arrays.fill(data, size, n, 0);
        size = n;
    }

    public void setAll(int v) { Arrays.fill(data, 0, size, v); }

    public void assign(IntList src) {
        data = Arrays.copyOf(src.data, Math.max(src.size, 4));
        size = src.size;
    }

    public void clear() { size = 0; }
    public void reset() { size = 0; }
    public void removeAll() { size = 0; }

    public int[] toArray() { return Arrays.copyOf(data, size); }

    public String toString() { return Arrays.toString(toArray()); }
}
