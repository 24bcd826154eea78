// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

import java.util.LinkedHashMap;
import java.util.Map;

/** The grid's own String -> Object holder for extra data (print options, row/column maps). */
public class GridExtData implements java.io.Serializable {
  private static final long serialVersionUID = 1L;
  final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

  /** Stores value under key (null removes it); returns the previous value. */
  public Object setData(String key, Object value) {
    return value == null ? map.remove(key) : map.put(key, value);
  }

  public Object getData(String key) {
    return map.get(key);
  }

  void copyFrom(GridExtData src) {
    map.clear();
    for (Map.Entry<String, Object> e : src.map.entrySet()) {
      Object v = e.getValue();
      if (v instanceof int[]) v = ((int[]) v).clone();
      else if (v instanceof byte[]) v = ((byte[]) v).clone();
      map.put(e.getKey(), v);
    }
  }
}
