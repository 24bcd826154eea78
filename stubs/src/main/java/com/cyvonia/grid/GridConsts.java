// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

public final class GridConsts {
  /** 64 colours, BGR-encoded (red in the low byte): the 4x4x4 cube of levels 00, 55, AA, FF. */
  public static final int[] DEF_64COLOR_PALLETTE = new int[64];

  static {
    for (int i = 0; i < 64; i++) {
      int r = (i >> 4) * 0x55, g = ((i >> 2) & 3) * 0x55, b = (i & 3) * 0x55;
      DEF_64COLOR_PALLETTE[i] = r | (g << 8) | (b << 16);
    }
  }

  private GridConsts() {
  }
}
