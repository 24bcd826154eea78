// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;

/** Print settings (-1 = unset): mode (0 normal, 1 overlay), zoom, rows per page, orientation (1 portrait, 2 landscape). */
public class PrintOptions implements java.io.Serializable {
  private static final long serialVersionUID = 1L;
  private int mode = -1, zoom = -1, pageRows = -1, orientation = -1;

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setZoom(int zoom) {
    this.zoom = zoom;
  }

  public void setPageRows(int pageRows) {
    this.pageRows = pageRows;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  /** Writes mode, zoom, page rows and orientation as four ints at the stream's position. */
  public void saveToStream(Stream stream) throws StreamException {
    stream.writeInt(mode);
    stream.writeInt(zoom);
    stream.writeInt(pageRows);
    stream.writeInt(orientation);
  }
}
