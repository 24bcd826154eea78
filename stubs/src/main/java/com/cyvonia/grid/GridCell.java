// Replacement for the maker's grid library, written from this project's calls.
package com.cyvonia.grid;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * One cell's value, format and style. Instances are detached: GridData.getCell fills one with the
 * state and position of a grid cell, GridData.setCell copies one back. Colours are 0x00RRGGBB;
 * values with the high byte set are system colours.
 */
public class GridCell implements java.io.Serializable, Cloneable {
  private static final long serialVersionUID = 1L;
  static final int FLAG_THOUSANDS = 0x100, FLAG_PERCENT = 0x200, FLAG_PERMILLE = 0x400,
      FLAG_CURRENCY_BOX = 0x800, FLAG_BIG_CHINESE = 0x1000, FLAG_CHINESE_NUMBER = 0x2000;

  /** Appearance of a cell: everything except content and format. */
  static final class Style implements java.io.Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    int horzAlign, vertAlign, backColor = 0xFFFFFF, backStyle, indent;
    int[] edgeColor = {0xC0C0C0, 0xC0C0C0, 0xC0C0C0, 0xC0C0C0}, edgeStyle = new int[4]; // left, top, right, bottom
    String fontName = "宋体";
    int fontSize = 9, fontColor;
    boolean silverHead, bold, italic, underLine, strikeOut, vertText, wrapLine, fitFontSize;

    Style copy() {
      try {
        Style s = (Style) super.clone();
        s.edgeColor = edgeColor.clone();
        s.edgeStyle = edgeStyle.clone();
        return s;
      } catch (CloneNotSupportedException e) {
        throw new InternalError(e.toString());
      }
    }

    private Object[] key() {
      return new Object[] {horzAlign, vertAlign, backColor, backStyle, indent, Arrays.hashCode(edgeColor),
          Arrays.hashCode(edgeStyle), fontName, fontSize, fontColor, silverHead, bold, italic, underLine, strikeOut,
          vertText, wrapLine, fitFontSize};
    }

    public boolean equals(Object o) {
      if (!(o instanceof Style)) return false;
      Style s = (Style) o;
      return Arrays.equals(key(), s.key()) && Arrays.equals(edgeColor, s.edgeColor) && Arrays.equals(edgeStyle, s.edgeStyle);
    }

    public int hashCode() {
      return Arrays.hashCode(key());
    }
  }

  // content and format
  String text, script, cssClass, imageExt;
  byte[] imageData;
  int dataType, dataFlag = 0xFF, outputKind;
  Style style = new Style();
  // position, filled by GridData
  int colNum, rowNum, cellLeft, cellTop, colSpan = 1, rowSpan = 1, cellWidth, cellHeight;

  public GridCell() {
  }

  /** Loads the full current state of grid cell (col,row) into this instance and binds its position. */
  public void init(GridData grid, int col, int row) {
    GridCell c = grid == null ? null : grid.getCell(col, row);
    if (c == null) {
      c = new GridCell();
      c.colNum = c.cellLeft = col;
      c.rowNum = c.cellTop = row;
    }
    copyFrom(c, true);
  }

  void copyFrom(GridCell c, boolean withPosition) {
    text = c.text;
    script = c.script;
    cssClass = c.cssClass;
    imageExt = c.imageExt;
    imageData = c.imageData;
    dataType = c.dataType;
    dataFlag = c.dataFlag;
    outputKind = c.outputKind;
    style = c.style.copy();
    if (withPosition) {
      colNum = c.colNum;
      rowNum = c.rowNum;
      cellLeft = c.cellLeft;
      cellTop = c.cellTop;
      colSpan = c.colSpan;
      rowSpan = c.rowSpan;
      cellWidth = c.cellWidth;
      cellHeight = c.cellHeight;
    }
  }

  public Object clone() {
    GridCell c = new GridCell();
    c.copyFrom(this, true);
    return c;
  }

  // ---- colours and links

  /** Swaps the red and blue bytes; system colours (high byte set) pass unchanged. */
  public static int BGR2RGB(int color) {
    if ((color & 0xFF000000) != 0) return color;
    return ((color & 0xFF) << 16) | (color & 0xFF00) | ((color >> 16) & 0xFF);
  }

  public static int RGB2BGR(int color) {
    return BGR2RGB(color);
  }

  /** Encodes text, url and target into one cell value (fields separated by '|', '\' escapes). */
  public static String makeLinkInformation(String text, String url, String target) {
    return escape(text) + "|" + escape(url) + "|" + escape(target);
  }

  private static String escape(String s) {
    return s == null ? "" : s.replace("\\", "\\\\").replace("|", "\\|");
  }

  /** Inverse of makeLinkInformation: always {text, url, target}, elements never null. */
  public static String[] parserLinkInformation(String info) {
    String[] r = {"", "", ""};
    if (info == null) return r;
    StringBuilder b = new StringBuilder();
    int k = 0;
    for (int i = 0; i < info.length(); i++) {
      char ch = info.charAt(i);
      if (ch == '\\' && i + 1 < info.length()) {
        b.append(info.charAt(++i));
      } else if (ch == '|' && k < 2) {
        r[k++] = b.toString();
        b.setLength(0);
      } else {
        b.append(ch);
      }
    }
    r[k] = b.toString();
    return r;
  }

  public String[] getLinkInformation() {
    return parserLinkInformation(text);
  }

  // ---- content

  /** Data type: 0 general, 1 text, 2 number, 3 currency, 4 boolean, 5 date, 6 image, 9 hyperlink. */
  public int getDataType() {
    return dataType;
  }

  public void setDataType(int dataType) {
    this.dataType = dataType;
  }

  /** Format flags; the low byte is the number of decimals (0xFF = unspecified). */
  public int getDataFlag() {
    return dataFlag;
  }

  /** The stored text, "" when empty. */
  public String getCellData() {
    return text == null ? "" : text;
  }

  public void setString(String value) {
    text = value == null || value.length() == 0 ? null : value;
  }

  /** Display text, formatted by data type and number format; never null. */
  public String getShowText() {
    String s = getCellData();
    switch (dataType) {
    case 2:
      NumberCellProperty p = new NumberCellProperty(this);
      int scale = p.getIsPercent() ? 1 : (p.flag(FLAG_PERMILLE) ? 2 : 0);
      String f = formatNumber(s, p.getDecimal(), p.getThoundsMarks(), scale);
      return f == null ? s : f;
    case 3:
      return new CurrencyCellProperty(this).getShowText(s);
    case 9:
      return getLinkInformation()[0];
    default:
      return s;
    }
  }

  /** The raw value for editing (a plain number for number/currency cells). */
  public String getEditText() {
    String s = getCellData();
    if ((dataType == 2 || dataType == 3) && s.indexOf(',') >= 0) s = s.replace(",", "");
    return s;
  }

  /**
   * Formats a number text; scale 1 = percent (x100, decimals - 2, '%'), 2 = per mille (x1000,
   * decimals - 3, '‰'). decimals < 0 keeps the value's own digits. Null for empty or unparsable text.
   */
  static String formatNumber(String data, int decimals, boolean thousands, int scale) {
    if (data == null || data.trim().length() == 0) return null;
    BigDecimal v;
    try {
      v = new BigDecimal(data.trim().replace(",", ""));
    } catch (NumberFormatException e) {
      return null;
    }
    String suffix = "";
    if (scale > 0) {
      v = v.movePointRight(scale == 1 ? 2 : 3);
      if (decimals >= 0) decimals = Math.max(0, decimals - (scale == 1 ? 2 : 3));
      suffix = scale == 1 ? "%" : "‰";
    }
    if (decimals >= 0) v = v.setScale(decimals, RoundingMode.HALF_UP);
    else v = v.stripTrailingZeros();
    if (v.scale() < 0) v = v.setScale(0);
    DecimalFormat df = new DecimalFormat(thousands ? "#,##0" : "0", DecimalFormatSymbols.getInstance(Locale.US));
    df.setMinimumFractionDigits(v.scale());
    df.setMaximumFractionDigits(v.scale());
    return df.format(v) + suffix;
  }

  public String getScript() {
    return script;
  }

  public String getCssClass() {
    return cssClass;
  }

  /** Image cells (type 6): the image path or URL held as the cell text, null when none. */
  public String getImageReference() {
    return dataType == 6 && text != null ? text : null;
  }

  /** Embeds fetched image bytes (for printing). */
  public void setImageData(byte[] data, String extension) {
    imageData = data;
    imageExt = extension;
  }

  public int getOutputKind() {
    return outputKind;
  }

  public void setOutputKind(int outputKind) {
    this.outputKind = outputKind;
  }

  // ---- position (filled by GridData)

  public int getColNum() {
    return colNum;
  }

  public int getRowNum() {
    return rowNum;
  }

  /** Left column of the merged area holding this cell (own column when unmerged). */
  public int getCellLeft() {
    return cellLeft;
  }

  public int getCellTop() {
    return cellTop;
  }

  public int getColSpan() {
    return colSpan;
  }

  public int getRowSpan() {
    return rowSpan;
  }

  /** Pixel width of the merged area (for an unmerged cell its column width). */
  public int getCellWidth() {
    return cellWidth;
  }

  public int getCellHeight() {
    return cellHeight;
  }

  public int getWidth() {
    return cellWidth;
  }

  public int getHeight() {
    return cellHeight;
  }

  // ---- style

  public int getHorzAlign() {
    return style.horzAlign;
  }

  public void setHorzAlign(int v) {
    style.horzAlign = v;
  }

  public int getVertAlign() {
    return style.vertAlign;
  }

  public void setVertAlign(int v) {
    style.vertAlign = v;
  }

  public boolean getSilverHead() {
    return style.silverHead;
  }

  public void setSilverHead(boolean v) {
    style.silverHead = v;
  }

  public int getBackColor() {
    return style.backColor;
  }

  public void setBackColor(int v) {
    style.backColor = v;
  }

  public int getBackStyle() {
    return style.backStyle;
  }

  public void setBackStyle(int v) {
    style.backStyle = v;
  }

  public int getLEdgeColor() {
    return style.edgeColor[0];
  }

  public void setLEdgeColor(int v) {
    style.edgeColor[0] = v;
  }

  public int getTEdgeColor() {
    return style.edgeColor[1];
  }

  public void setTEdgeColor(int v) {
    style.edgeColor[1] = v;
  }

  public int getREdgeColor() {
    return style.edgeColor[2];
  }

  public void setREdgeColor(int v) {
    style.edgeColor[2] = v;
  }

  public int getBEdgeColor() {
    return style.edgeColor[3];
  }

  public void setBEdgeColor(int v) {
    style.edgeColor[3] = v;
  }

  public int getLEdgeStyle() {
    return style.edgeStyle[0];
  }

  public void setLEdgeStyle(int v) {
    style.edgeStyle[0] = v;
  }

  public int getTEdgeStyle() {
    return style.edgeStyle[1];
  }

  public void setTEdgeStyle(int v) {
    style.edgeStyle[1] = v;
  }

  public int getREdgeStyle() {
    return style.edgeStyle[2];
  }

  public void setREdgeStyle(int v) {
    style.edgeStyle[2] = v;
  }

  public int getBEdgeStyle() {
    return style.edgeStyle[3];
  }

  public void setBEdgeStyle(int v) {
    style.edgeStyle[3] = v;
  }

  /** Never null. */
  public String getFontName() {
    return style.fontName;
  }

  public void setFontName(String v) {
    style.fontName = v == null ? "" : v;
  }

  public int getFontSize() {
    return style.fontSize;
  }

  public void setFontSize(int v) {
    style.fontSize = v;
  }

  public int getFontColor() {
    return style.fontColor;
  }

  public void setFontColor(int v) {
    style.fontColor = v;
  }

  public boolean getFontBold() {
    return style.bold;
  }

  public void setFontBold(boolean v) {
    style.bold = v;
  }

  public boolean getFontItalic() {
    return style.italic;
  }

  public void setFontItalic(boolean v) {
    style.italic = v;
  }

  public boolean getFontUnderLine() {
    return style.underLine;
  }

  public void setFontUnderLine(boolean v) {
    style.underLine = v;
  }

  public boolean getFontStrikeOut() {
    return style.strikeOut;
  }

  public void setFontStrikeOut(boolean v) {
    style.strikeOut = v;
  }

  public int getIndent() {
    return style.indent;
  }

  public void setIndent(int v) {
    style.indent = v;
  }

  public boolean getVertText() {
    return style.vertText;
  }

  public void setVertText(boolean v) {
    style.vertText = v;
  }

  public boolean getWrapLine() {
    return style.wrapLine;
  }

  public void setWrapLine(boolean v) {
    style.wrapLine = v;
  }

  public boolean getFitFontSize() {
    return style.fitFontSize;
  }

  public void setFitFontSize(boolean v) {
    style.fitFontSize = v;
  }
}
