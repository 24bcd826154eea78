// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

/** Per-cell conversion callback of GridData.convertData; true = the cell changed and is stored back. */
public interface CellConvertor {
  boolean convert(GridData grid, GridCell cell);
}
