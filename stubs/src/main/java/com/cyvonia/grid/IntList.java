// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

import java.util.Arrays;

/** Growable int array. */
public class IntList implements java.io.Serializable {
  private static final long serialVersionUID = 1L;
  private int[] data = new int[16];
  private int size;

  public void clear() {
    size = 0;
  }

  public int count() {
    return size;
  }

  public int get(int index) {
    if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", count " + size);
    return data[index];
  }

  public void set(int index, int value) {
    if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", count " + size);
    data[index] = value;
  }

  /** Inserts count copies of value at index (index == count() appends). */
  public void insert(int index, int count, int value) {
    if (index < 0 || index > size) throw new IndexOutOfBoundsException("index " + index + ", count " + size);
    if (count <= 0) return;
    if (size + count > data.length) data = Arrays.copyOf(data, Math.max(size + count, data.length * 2));
    System.arraycopy(data, index, data, index + count, size - index);
    Arrays.fill(data, index, index + count, value);
    size += count;
  }

  /** Removes count items from index, stopping at the end. */
  public void delete(int index, int count) {
    if (index < 0 || index >= size || count <= 0) return;
    count = Math.min(count, size - index);
    System.arraycopy(data, index + count, data, index, size - index - count);
    size -= count;
  }

  public int[] toArray() {
    return Arrays.copyOf(data, size);
  }
}
