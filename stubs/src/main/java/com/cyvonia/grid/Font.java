// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

/** A font description; colour in the GridCell convention (0x00RRGGBB). */
public class Font implements java.io.Serializable {
  private static final long serialVersionUID = 1L;
  private final String name;
  private final int size, color;
  private final boolean bold, italic;

  public Font(String name, int size, boolean bold, boolean italic, int color) {
    this.name = name == null ? "" : name;
    this.size = size;
    this.bold = bold;
    this.italic = italic;
    this.color = color;
  }

  public String getName() {
    return name;
  }

  public int getSize() {
    return size;
  }

  public boolean getBold() {
    return bold;
  }

  public boolean getItalic() {
    return italic;
  }

  public int getColor() {
    return color;
  }
}
