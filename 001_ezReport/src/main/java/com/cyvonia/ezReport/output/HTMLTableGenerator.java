/*
 * Renders a GridData grid as HTML table rows and a matching CSS stylesheet. generate walks every
 * row and column, asks protected hooks for tr and td attributes, and builds each cell's content by
 * data type: currency box, hyperlink, image, or encoded text, with row numbers and column letters
 * in the header column and row. getCellStyles writes one .jqGStyleN rule per entry of the grid's
 * style list, and the td class attribute names the same index, so both outputs must come from the
 * same grid. Only tr and td elements are written; getTableWidth and getTableHeight supply the
 * sizes separately, either as percents or as cached pixel sums of visible columns and rows. The
 * request, when set, prefixes relative link and image addresses with the context path.
 */
package com.cyvonia.ezReport.output;

import com.cyvonia.grid.CurrencyCellProperty;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import com.cyvonia.util.StringUtils;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HTMLTableGenerator
{
	 /**
	  * Leaves both the grid and the request null, so generate writes nothing until setGridData is
	  * called.
	  */
	 public HTMLTableGenerator()
	  {
	    this(null, null);
	  }

	  public HTMLTableGenerator(GridData gridData)
	  {
	    this(gridData, null);
	  }

	  /**
	   * Percent sizes start at 0, which selects pixel sizing, and the size caches start at 0,
	   * meaning not yet computed; a null request leaves link addresses unchanged.
	   */
	  public HTMLTableGenerator(GridData gridData, HttpServletRequest request)
	  {
	    this.gridData = gridData;
	    this.request = request;
	    this.widthPercent = 0; this.heightPercent = 0;
	    this.gridHeight = 0; this.gridWidth = 0;
	  }

	  public GridData getGridData()
	  {
	    return this.gridData;
	  }

	  /**
	   * Clears both cached size sums, so the next getTableWidth or getTableHeight adds up the new
	   * grid's visible columns and rows instead of returning the old totals.
	   */
	  public void setGridData(GridData gridData)
	  {
	    this.gridData = gridData;
	    this.gridHeight = 0; this.gridWidth = 0;
	  }

	  public HttpServletRequest getRequest()
	  {
	    return this.request;
	  }

	  public void setRequest(HttpServletRequest request)
	  {
	    this.request = request;
	  }

	  public int getWidthPercent()
	  {
	    return this.widthPercent;
	  }

	  /**
	   * Any value above 0 makes getTableWidth return a percent and gives row-0 cells percent
	   * widths; 0 or less keeps pixel widths.
	   */
	  public void setWidthPercent(int widthPercent)
	  {
	    this.widthPercent = widthPercent;
	  }

	  public int getHeightPercent()
	  {
	    return this.heightPercent;
	  }

	  /**
	   * Any value above 0 makes getTableHeight return a percent and gives column-0 cells percent
	   * heights; 0 or less keeps pixel heights.
	   */
	  public void setHeightPercent(int heightPercent)
	  {
	    this.heightPercent = heightPercent;
	  }

	  public boolean getPrintCellScript() {
	    return this.printCellScript;
	  }

	  /**
	   * When false, getCellTDProperties leaves out each cell's script attribute; the default is
	   * true.
	   */
	  public void setPrintCellScript(boolean printCellScript) {
	    this.printCellScript = printCellScript;
	  }

	  public final String generate()
	  {
	    StringBuffer html = new StringBuffer();
	    generate(html);
	    return html.toString();
	  }

	  /**
	   * startGenerate can cancel all output by returning false. With a null grid nothing is
	   * appended and stopGenerate is not called. For each row the calls run in this order:
	   * startRow, the tr attributes, one genTD per column, then stopRow. Each row ends in a
	   * newline.
	   */
	  public final void generate(StringBuffer html)
	  {
	    if (!(startGenerate()))
	      return;
	    if (this.gridData == null)
	      return;
	    for (int iRow = 0; iRow < this.gridData.getRowCount(); ++iRow) {
	      startRow(iRow);
	      // A fresh table for each row, so attributes from one row never carry into the next.
	      Hashtable trProps = new Hashtable();
	      getRowTRProperties(iRow, trProps);
	      html.append("<tr");
	      printAttributes(html, trProps);
	      html.append(">");
	      for (int iCol = 0; iCol < this.gridData.getColCount(); ++iCol)
	        genTD(iCol, iRow, html);
	      html.append("</tr>\n");
	      stopRow(iRow);
	    }
	    stopGenerate();
	  }

	  /**
	   * Example: widthPercent 80 gives 80%; with 0, visible column widths 50, 100 and 70 give 220,
	   * in pixels and with no unit.
	   */
	  public final String getTableWidth()
	  {
	    if (this.widthPercent > 0) {
	      return new StringBuffer().append(Integer.toString(this.widthPercent)).append("%").toString();
	    }
	    return Integer.toString(calcGridWidth());
	  }

	  /**
	   * Mirrors getTableWidth: heightPercent 50 gives 50%, otherwise the summed visible row
	   * heights as a bare number.
	   */
	  public final String getTableHeight()
	  {
	    if (this.heightPercent > 0) {
	      return new StringBuffer().append(Integer.toString(this.heightPercent)).append("%").toString();
	    }
	    return Integer.toString(calcGridHeight());
	  }

	  public final String getCellStyles()
	  {
	    StringBuffer html = new StringBuffer();
	    getCellStyles(html);
	    return html.toString();
	  }

	  /**
	   * Writes nothing when there is no grid or when the grid names a data class, because cells
	   * then use that class instead of the generated jqGStyle names. beforeGetCellStyles runs
	   * first; an empty style list returns right after it, so afterGetCellStyles runs only when at
	   * least one rule was written.
	   */
	  public final void getCellStyles(StringBuffer html)
	  {
	    if ((this.gridData == null) || (!(StringUtils.isEmpty(this.gridData.getDataClass()))))
	      return;
	    beforeGetCellStyles(html);

	    GridCell[] styles = this.gridData.getCellSytles();
	    if (styles.length == 0) return;
	    // The rule index must match getCellStyleIndex in getCellTDProperties: style 2 becomes
	    // .jqGStyle2 { ... }, and a cell whose index is 2 gets class='jqGStyle2'.
	    for (int i = 0; i < styles.length; ++i) {
	      html.append(".");
	      html.append("jqGStyle");
	      html.append(i);
	      html.append(" {\n");
	      getSingleCellStyle(styles[i], html);
	      html.append("}\n");
	    }

	    afterGetCellStyles(html);
	  }

	  	  /**
	  	   * CSS property names that getSingleCellStyle writes as declaration keys.
	  	   */
	  	  private static  String FontBold = "font-weight";
	  private static  String Italic = "font-style";
	  private static  String UnderLine = "text-decoration";
	  private static  String FontName = "font-family";
	  private static  String WordWrap = "word-wrap";
	  private static  String WordBreak = "word-break";
	  private static  String BackColor = "background-color";
	  private static  String BorderColorTop = "border-top-color";
	  private static  String BorderColorLeft = "border-left-color";
	  private static  String BorderColorRight = "border-right-color";
	  private static  String BorderColorBottom = "border-bottom-color";
	  private static  String BorderStyleTop = "border-top-style";
	  private static  String BorderStyleLeft = "border-left-style";
	  private static  String BorderStyleRight = "border-right-style";
	  private static  String BorderStyleBottom = "border-bottom-style";
	  private static  String BorderWidthTop = "border-top-width";
	  private static  String BorderWidthLeft = "border-left-width";
	  private static  String BorderWidthRight = "border-right-width";
	  private static  String BorderWidthBottom = "border-bottom-width";
	  private static  String FontSize = "font-size";
	  private static  String VertText = "writing-mode";
	  private static  String VertTextDir = "direction";
	  private static  String HorzAlign = "text-align";
	  private static  String VertAlign = "vertical-align";
	  /**
	   * Set to script in the static block, the same name used as the td attribute key for cell
	   * scripts.
	   */
	  public static final String SCRIPT_ATTR_NAME;

	  /**
	   * Writes one CSS declaration per line for a single style cell. Colors, styles and widths for
	   * all four borders, and the font size, are always written. Text color is left out when it is
	   * black, empty or the window system color; text-align is left out when left; font-family is
	   * left out when the name is blank. The background is forced to #ffffff when backStyle is 0,
	   * and otherwise written only when the color maps to a value.
	   */
	  private static void getSingleCellStyle(GridCell cell, StringBuffer buffer)
	  {
	    int hBorderWidth;
	    int vBorderWidth;
	    String fontColor = getHTMLColor(cell.getFontColor());
	    String bEdgeColor = getHTMLColor(cell.getBEdgeColor());
	    String rEdgeColor = getHTMLColor(cell.getREdgeColor());
	    String lEdgeColor = getHTMLColor(cell.getLEdgeColor());
	    String tEdgeColor = getHTMLColor(cell.getTEdgeColor());
	    String rEdgeStyle = getEdgeStyleString(cell.getREdgeStyle());
	    String bEdgeStyle = getEdgeStyleString(cell.getBEdgeStyle());
	    String tEdgeStyle = getEdgeStyleString(cell.getTEdgeStyle());
	    String lEdgeStyle = getEdgeStyleString(cell.getLEdgeStyle());
	    String backColor = getHTMLColor(cell.getBackColor());
	    int fontSize = cell.getFontSize();
	    // The right border width follows the edge style through getBorderWidth: style 7 gives 2,
	    // style 3 gives 1. Top and left widths come from the silver-head branch below.
	    int fRBorderWidth = getBorderWidth(cell.getREdgeStyle());
	    getLBorderWidth(cell);
	    getTBorderWidth(cell);
	    int backStyle = cell.getBackStyle();

	    buffer.append("");
	    if ((!(fontColor.equals("#000000"))) && (!(fontColor.equals(""))) && (!("window".equalsIgnoreCase(fontColor))))
	      buffer.append(new StringBuffer().append("color").append(":").append(fontColor).append(";\n").toString());
	    // silver head cells get a raised button-like border
	    if (cell.getSilverHead()) {
	      // White top and left edges and black right and bottom edges, all 1 wide, plus the
	      // buttonface system color. A backStyle of 0 still forces the background to white further
	      // down.
	      tEdgeColor = "#FFFFFF";
	      hBorderWidth = 1;
	      rEdgeColor = "#000000"; bEdgeColor = "#000000"; lEdgeColor = "#FFFFFF"; fRBorderWidth = 1; vBorderWidth = 1; backColor = "buttonface"; }
	    else
	    {
	      // Without a silver head the top and left borders are 0 wide, so only the right and
	      // bottom edges show.
	      vBorderWidth = 0; hBorderWidth = 0;
	    }

	    buffer.append(new StringBuffer().append(BorderColorTop).append(":").append(tEdgeColor).append(";\n").toString());
	    buffer.append(new StringBuffer().append(BorderColorLeft).append(":").append(lEdgeColor).append(";\n").toString());
	    buffer.append(new StringBuffer().append(BorderColorRight).append(":").append(rEdgeColor).append(";\n").toString());
	    buffer.append(new StringBuffer().append(BorderColorBottom).append(":").append(bEdgeColor).append(";\n").toString());
	    buffer.append(new StringBuffer().append(BorderStyleTop).append(":").append(tEdgeStyle).append(";\n").toString());
	    buffer.append(new StringBuffer().append(BorderStyleLeft).append(":").append(lEdgeStyle).append(";\n").toString());
	    buffer.append(new StringBuffer().append(BorderStyleRight).append(":").append(rEdgeStyle).append(";\n").toString());
	    buffer.append(new StringBuffer().append(BorderStyleBottom).append(":").append(bEdgeStyle).append(";\n").toString());
	    buffer.append(new StringBuffer().append(BorderWidthTop).append(":").append(hBorderWidth).append(";\n").toString());
	    buffer.append(new StringBuffer().append(BorderWidthLeft).append(":").append(vBorderWidth).append(";\n").toString());
	    buffer.append(new StringBuffer().append(BorderWidthRight).append(":").append(fRBorderWidth).append(";\n").toString());
	    // The bottom width mirrors the right: 1 for silver heads, otherwise taken from the bottom
	    // edge style.
	    buffer.append(new StringBuffer().append(BorderWidthBottom).append(":").append(cell.getSilverHead() ? 1 : getBorderWidth(cell.getBEdgeStyle())).append(";\n").toString());
	    // The size is written in points, e.g. 9 becomes font-size:9pt.
	    buffer.append(new StringBuffer().append(FontSize).append(":").append(fontSize).append("pt;\n").toString());

	    if (cell.getFontBold()) {
	      buffer.append(new StringBuffer().append(FontBold).append(":bold;\n").toString());
	    }

	    // Vertical text uses the tb-rl writing mode with the inherited direction.
	    if (cell.getVertText()) {
	      buffer.append(new StringBuffer().append(VertTextDir).append(":inherit;\n").toString());
	      buffer.append(new StringBuffer().append(VertText).append(":tb-rl;\n").toString());
	    }
	    String horzAlign = getCellHorzAlign(cell);
	    String vertAlign = getCellVertAlign(cell);
	    if (!(horzAlign.equals("left")))
	      buffer.append(new StringBuffer().append(HorzAlign).append(":").append(horzAlign).append(";\n").toString());
	    buffer.append(new StringBuffer().append(VertAlign).append(":").append(vertAlign).append(";\n").toString());
	    if (cell.getFontItalic()) {
	      buffer.append(new StringBuffer().append(Italic).append(":italic;\n").toString());
	    }
	    if (cell.getFontUnderLine()) {
	      buffer.append(new StringBuffer().append(UnderLine).append(":underline;\n").toString());
	    }
	    String fontName = cell.getFontName();
	    // Double quotes are removed before the name is wrapped in quotes, so a quote inside the
	    // name cannot end the CSS string early.
	    if (!("".equals(fontName.trim()))) {
	      String fontName1 = StringUtils.replace(fontName, "\"", "");
	      buffer.append(new StringBuffer().append(FontName).append(":\"").append(fontName1).append("\";\n").toString());
	    }
	    if (backStyle == 0) {
	      buffer.append(new StringBuffer().append(BackColor).append(":#ffffff;\n").toString());
	    } else {
	      if (!(backColor.equals("")))
	        buffer.append(new StringBuffer().append(BackColor).append(":").append(backColor).append(";\n").toString());
	    }
	    // Wrapping cells may break inside words; getCellTDProperties adds nowrap to all other
	    // cells.
	    if (cell.getWrapLine()) {
	      buffer.append(new StringBuffer().append(WordWrap).append(":break-word;\n").toString());
	      buffer.append(new StringBuffer().append(WordBreak).append(":break-all;\n").toString());
	    }
	  }

	  // hex value of a system color -> CSS system color name
	  private static final String[][] SYSTEM_COLOR_MAP = { { "ff000000", "scrollbar" }, { "ff000001", "background" },
	      { "ff000002", "activecaption" }, { "ff000003", "inactivecaption" }, { "ff000004", "menu" },
	      { "ff000005", "window" }, { "ff000006", "windowframe" }, { "ff000007", "menutext" }, { "ff000008", "windowtext" },
	      { "ff000009", "captiontext" }, { "ff00000a", "activeborder" }, { "ff00000b", "inactiveborder" },
	      { "ff00000c", "appworkspace" }, { "ff00000d", "highlight" }, { "ff00000e", "highlighttext" },
	      { "ff00000f", "buttonface" }, { "ff000010", "buttonshadow" }, { "ff000011", "graytext" },
	      { "ff000012", "buttontext" }, { "ff000013", "inactivecaptiontext" }, { "ff000014", "buttonhighlight" },
	      { "ff000015", "threeddarkshadow" }, { "ff000016", "threedhighlight" }, { "ff000017", "infotext" },
	      { "ff000018", "infobackground" } };

	  /**
	   * Non-negative colors become # plus at least six hex digits, e.g. 255 gives #0000ff.
	   * Negative values produce eight hex digits and are looked up in SYSTEM_COLOR_MAP to get a
	   * CSS system color name. A negative value with no entry returns an empty string, which
	   * suppresses the text color and background declarations.
	   */
	  private static String getHTMLColor(int lColor)
	  {
	    String color = formatColorValue(lColor);
	    if (lColor < 0) {
	      for (int i = 0; i < SYSTEM_COLOR_MAP.length; ++i) {
	        if (SYSTEM_COLOR_MAP[i][0].equals(color))
	          return SYSTEM_COLOR_MAP[i][1];
	      }
	      return "";
	    }
	    return new StringBuffer().append("#").append(color).toString();
	  }

	  /**
	   * Pads with leading zeros to six digits, e.g. 4096 gives 1000 and then 001000. Larger values
	   * keep their longer length, and negative values always have eight digits.
	   */
	  private static String formatColorValue(int lColor)
	  {
	    String color = Integer.toHexString(lColor);
	    while (color.length() < 6)
	      color = new StringBuffer().append("0").append(color).toString();
	    return color;
	  }

	  /**
	   * Code 2 is right and 3 is center. Every other code, including 5, which getCellImageHTML
	   * checks to size images, falls back to left.
	   */
	  private static String getCellHorzAlign(GridCell cell)
	  {
	    switch (cell.getHorzAlign()) {
	    case 2: return "right";

	    case 3: return "center";
	    }
	    return "left";
	  }

	  /**
	   * Code 1 is top, 2 is bottom, and any other code is middle.
	   */
	  private static String getCellVertAlign(GridCell cell)
	  {
	    switch (cell.getVertAlign()) {
	    case 1: return "top";

	    case 2: return "bottom";
	    }
	    return "middle";
	  }

	  /**
	   * Codes 0 and 2 are solid, 1 is none, 3 dashed and 4 dotted. Code 7 and any code of 10 or
	   * more are double. Codes 5, 6, 8, 9 and negative codes give an empty value.
	   */
	  private static String getEdgeStyleString(int aStyle)
	  {
	    switch (aStyle) {
	    case 0:
	    case 2: return "solid";
	    case 1: return "none";
	    case 3: return "dashed";
	    case 4: return "dotted";
	    case 7: return "double";
	    }
	    return (aStyle >= 10) ? "double" : "";
	  }

	  /**
	   * Codes of 5 and above give 2 and all lower codes give 1, so every double style is 2 wide.
	   */
	  private static int getBorderWidth(int aStyle)
	  {
	    if (aStyle >= 10) return 2;
	    return ((aStyle > 4) ? 2 : 1); }

	  /**
	   * Returns 1 only for backStyle 28, the same value that gives a cell the isMode attribute in
	   * getCellTDProperties.
	   */
	  private static int getLBorderWidth(GridCell cell) {
	    return (((cell.getBackStyle() == 28) ? 1 : 0)); }

	  private static int getTBorderWidth(GridCell cell) {
	    return (((cell.getBackStyle() == 28) ? 1 : 0));
	  }

	  /**
	   * Escapes text for element content: &, <, > and double quotes become entities, a CR LF pair
	   * becomes one <br>, and each space becomes &nbsp; so runs of spaces survive. After each
	   * replacement the index skips past the inserted text, so the & of a new entity is not
	   * escaped again. Example: a, two spaces, b, CR LF, c becomes a&nbsp;&nbsp;b<br>c. A lone
	   * line feed is left as is, and null gives an empty string.
	   */
	  protected static String htmlEncoding(String str)
	  {
	    if (str == null) return "";
	    int i = 0;
	    char nextChar = '\0';
	    StringBuffer strB = new StringBuffer(str);
	    while (i < strB.length()) {
	      char current = strB.charAt(i);

	      if (i + 1 < strB.length()) {
	        nextChar = strB.charAt(i + 1);
	      }
	      if (current == '&') {
	        strB.replace(i, i + 1, "&amp;");
	        i += "&amp;".length();
	        continue;
	      }if (current == '<') {
	        strB.replace(i, i + 1, "&lt;");
	        i += "&lt;".length();
	        continue;
	      }if (current == '>') {
	        strB.replace(i, i + 1, "&gt;");
	        i += "&gt;".length();
	        continue;
	      }if (strB.charAt(i) == '"') {
	        strB.replace(i, i + 1, "&#34;");
	        i += "&#34;".length();
	        continue;
	      }if ((current == '\r') && (nextChar == '\n')) {
	        strB.replace(i, i + 2, "<br>");
	        i += "<br>".length();
	        continue;
	      }if (current == ' ') {
	        strB.replace(i, i + 1, "&nbsp;");
	        i += "&nbsp;".length();
	        continue;
	      }

	      ++i;
	    }
	    return strB.toString();
	  }

	  // marks an attribute that is written without a value
	  private static final Object NULL_PROP_VALUE;
	  /**
	   * Read by every generating method; when null, generate and getCellStyles write nothing.
	   */
	  private GridData gridData;
	  private HttpServletRequest request;
	  /**
	   * Percent of the container height; above 0 it switches the table height and column-0 cell
	   * heights to percentages.
	   */
	  private int heightPercent;
	  private int widthPercent;
	  /**
	   * Cached pixel totals from calcGridHeight and calcGridWidth. 0 means not yet computed, so a
	   * grid whose visible sizes sum to 0 is recomputed on every call.
	   */
	  private int gridHeight;
	  private int gridWidth;
	  private boolean printCellScript = true;

	  /**
	   * startCell runs for every grid position. A position covered by a merged cell, whose
	   * top-left corner lies elsewhere, writes no td and skips stopCell, because the corner cell's
	   * colSpan and rowSpan already cover it. Attributes and content are both built before any
	   * output is appended.
	   */
	  private void genTD(int iCol, int iRow, StringBuffer html)
	  {
	    GridCell cell = this.gridData.getCell(iCol, iRow);
	    startCell(cell);
	    if ((cell.getCellLeft() != cell.getColNum()) || (cell.getCellTop() != cell.getRowNum())) {
	      return;
	    }

	    Hashtable tdProps = new Hashtable();
	    getCellTDProperties(cell, tdProps);
	    String content = genTDContent(cell);
	    html.append("<td");
	    printAttributes(html, tdProps);
	    html.append(">");
	    html.append(content);
	    html.append("</td>");

	    stopCell(cell);
	  }

	  /**
	   * Writes each entry as a space and the key, then ='value' in single quotes for real values.
	   * Entries holding NULL_PROP_VALUE become bare attributes such as nowrap. Booleans print as 1
	   * or 0; other values go through String.valueOf and attributeEncoding, which escapes single
	   * quotes so a value cannot close its own quote. Hashtable order is unspecified, so the order
	   * of attributes may vary.
	   */
	  private void printAttributes(StringBuffer html, Hashtable props)
	  {
	    for (Iterator iter = props.entrySet().iterator(); iter.hasNext(); ) {
	      Map.Entry entry = (Map.Entry)iter.next();

	      html.append(" ");
	      html.append(entry.getKey());
	      if ((entry.getValue() == NULL_PROP_VALUE) || (entry.getValue() == null))
	        continue;
	      html.append("='");
	      if (entry.getValue() instanceof Boolean) {
	        html.append((((Boolean)entry.getValue()).booleanValue()) ? "1" : "0");
	      }
	      else {
	        html.append(attributeEncoding(String.valueOf(entry.getValue())));
	      }
	      html.append("'");
	    }
	  }

	  /**
	   * Picks the content by data type: 3 is currency, 9 a hyperlink, 6 an image, and anything
	   * else text. A null or empty result from any branch becomes &nbsp;, so no td is left empty.
	   */
	  private String genTDContent(GridCell cell)
	  {
	    String content = null;
	    switch (cell.getDataType()) {
	    case 3:
	      CurrencyCellProperty property = new CurrencyCellProperty(cell);
	      if (property.getShowCurrencyBox()) {
	        // Mode 0 is the default. The big-character flag, giving 1, takes precedence over the
	        // number flag, giving 2.
	        int mode = 0;
	        if (property.getBigChineseChar()) {
	          mode = 1;
	        }
	        else if (property.getChineseNumber()) {
	          mode = 2;
	        }

	        String data = cell.getCellData();
	        // Empty currency data is shown as 0.
	        if (StringUtils.isEmpty(data)) {
	          data = "0";
	        }
	        CurrencyBoxHTMLGenerator g = new CurrencyBoxHTMLGenerator(property.getDecimal(), property.getPrecision(), data, mode, property.getUnitString());

	        content = g.generate();
	      }
	      else
	      {
	        content = htmlEncoding(property.getShowText(cell.getCellData()));
	      }
	      break;
	    case 9:
	      content = getCellHotLinkHTML(cell);
	      break;
	    case 6:
	      content = getCellImageHTML(cell);
	      break;
	    default:
	      // Row 0 and column 0 act as headers. The corner is blank, column 0 shows the row number,
	      // and row 0 shows the letters for colNum - 1, so column 1 shows A and column 27 shows
	      // AA. This branch HTML-encodes its own text; the hyperlink and image branches encode
	      // their own parts.
	      if ((cell.getColNum() == 0) && (cell.getRowNum() == 0)) {
	        content = "";
	      }
	      else if (cell.getColNum() == 0) {
	        content = Integer.toString(cell.getRowNum());
	      }
	      else if (cell.getRowNum() == 0) {
	        content = getABCValue(cell.getColNum() - 1);
	      }
	      else {
	        content = getCellTDContent(cell);
	      }
	      if ((content != null) && (content.length() > 0)) {
	        content = htmlEncoding(content);
	      }
	    }

	    if ((content == null) || (content.length() == 0))
	      content = "&nbsp;";
	    return content;
	  }

	  /**
	   * Converts a zero-based index to spreadsheet letters. The last letter is colnum % 26, and
	   * the letters before it are those of colnum / 26 - 1, found recursively. Examples: 0 gives
	   * A, 25 gives Z, 26 gives AA (prefix 1 leads to getABCValue(0)), and 701 gives ZZ.
	   */
	  private static String getABCValue(int colnum)
	  {
	    if (colnum < 0) return "";
	    int letterIndex = colnum % 26;
	    String letters = String.valueOf(new char[] { (char)("A".charAt(0) + letterIndex) });
	    int prefix = colnum / 26;
	    if (prefix >= 1) {
	      letters = new StringBuffer().append(getABCValue(prefix - 1)).append(letters).toString();
	    }

	    return letters;
	  }

	  /**
	   * Returns null for a missing reference, which genTDContent turns into &nbsp;. An explicit
	   * width or height is added only when that alignment code is 5 and the column or row is not
	   * auto-sized. Backslashes are turned into slashes after the context path is applied.
	   */
	  private String getCellImageHTML(GridCell cell)
	  {
	    String image = cell.getImageReference();
	    if ((image == null) || (image.length() == 0)) {
	      return null;
	    }
	    StringBuffer html = new StringBuffer();
	    html.append("<img");
	    if ((cell.getHorzAlign() == 5) && (!(this.gridData.getColAutoSize(cell.getColNum())))) {
	      html.append(" width=\"");
	      html.append(cell.getWidth());
	      html.append("\"");
	    }
	    if ((cell.getVertAlign() == 5) && (!(this.gridData.getRowAutoSize(cell.getRowNum())))) {
	      html.append(" height=\"");
	      html.append(cell.getHeight());
	      html.append("\"");
	    }
	    html.append(" src=\"");
	    html.append(attributeEncoding(StringUtils.replace(getRealLinkAddr(image), "\\", "/")));
	    html.append("\"/>");
	    return html.toString();
	  }

	  /**
	   * Link information is read as three entries: index 0 is the text, 1 the address and 2 the
	   * target. Any count other than three gives an empty string. An empty address gives the
	   * encoded text alone, or null when there is no text either. Both of these end up as &nbsp;
	   * in genTDContent.
	   */
	  private String getCellHotLinkHTML(GridCell cell)
	  {
	    String[] sInfos = cell.getLinkInformation();
	    if ((sInfos == null) || (sInfos.length != 3))
	      return "";
	    if ((sInfos[1] == null) || (sInfos[1].length() == 0))
	    {
	      if ((sInfos[0] == null) || (sInfos[0].length() == 0))
	        return null;
	      return htmlEncoding(sInfos[0]);
	    }

	    StringBuffer html = new StringBuffer();
	    // Double quotes in the address become single quotes, which attributeEncoding then writes
	    // as &#39;, so the href value stays inside its double quotes.
	    String actionUrl = StringUtils.replace(sInfos[1], "\"", "'");
	    // An address such as doSearch('x') is written as href="javascript:doSearch(&#39;x&#39;)"
	    // without the context path. Any other address goes through getRealLinkAddr.
	    if (isJavaScriptLink(actionUrl)) {
	      html.append("<a href=\"javascript:");
	      html.append(attributeEncoding(actionUrl));
	    }
	    else {
	      html.append("<a href=\"");
	      html.append(attributeEncoding(getRealLinkAddr(actionUrl)));
	    }
	    html.append("\"");
	    if ((sInfos[2] != null) && (sInfos[2].length() != 0)) {
	      html.append(" target=\"");
	      html.append(attributeEncoding(sInfos[2]));
	      html.append("\"");
	    }
	    html.append(">");
	    // The link text is element content, so it uses htmlEncoding; empty text gives &nbsp;, so
	    // the anchor is never empty.
	    if ((sInfos[0] != null) && (sInfos[0].length() != 0)) {
	      html.append(htmlEncoding(sInfos[0]));
	    }
	    else {
	      html.append("&nbsp;");
	    }

	    html.append("</a>");
	    return html.toString();
	  }

	  /**
	   * Unlike htmlEncoding, this keeps spaces and line breaks as they are and also escapes the
	   * single quote, since attribute values here are wrapped in either quote type. Example: a'b&c
	   * becomes a&#39;b&amp;c.
	   */
	  private static String attributeEncoding(String str)
	  {
	    if (str == null) return "";
	    StringBuffer sb = new StringBuffer(str.length());
	    for (int i = 0; i < str.length(); ++i) {
	      char c = str.charAt(i);
	      switch (c) {
	      case '&': sb.append("&amp;"); break;
	      case '<': sb.append("&lt;"); break;
	      case '>': sb.append("&gt;"); break;
	      case '"': sb.append("&#34;"); break;
	      case '\'': sb.append("&#39;"); break;
	      default: sb.append(c);
	      }
	    }
	    return sb.toString();
	  }

	  /**
	   * Treats a value as a script call when the first opening parenthesis (character code 40) is
	   * neither the first nor the last character and the first closing parenthesis (code 41) is
	   * the last character. Examples: go(1) is true; (x) is false because it starts with the
	   * parenthesis; f(a)b is false.
	   */
	  private static boolean isJavaScriptLink(String tmp)
	  {
	    if ((tmp == null) || (tmp.length() == 0)) return false;
	    int p1 = tmp.indexOf(40);
	    if ((p1 <= 0) || (p1 >= tmp.length() - 1)) return false;
	    int p2 = tmp.indexOf(41);
	    if (p2 != tmp.length() - 1) return false;
	    return true;
	  }

	  /**
	   * The row comes first in the id even though the column is the first argument: makeCellID(2,
	   * 5) gives cell_5_2.
	   */
	  public static String makeCellID(int colNum, int rowNum)
	  {
	    return new StringBuffer().append("cell_").append(Integer.toString(rowNum)).append("_").append(Integer.toString(colNum)).toString();
	  }

	  /**
	   * Returns the address unchanged when there is no request, for http: or https: addresses in
	   * any letter case, and when the context path is empty. Otherwise it prefixes the context
	   * path and adds a slash only when the address lacks one. With context /app, both /img/a.png
	   * and img/a.png become /app/img/a.png.
	   */
	  private String getRealLinkAddr(String tmp)
	  {
	    if (this.request == null) return tmp;
	    String lower = tmp.toLowerCase();
	    if (lower.startsWith("http:") || lower.startsWith("https:")) return tmp;
	    if (this.request == null) return tmp;
	    String contextPath = this.request.getContextPath();
	    if ((contextPath == null) || (contextPath.length() == 0)) {
	      return tmp;
	    }
	    if (tmp.startsWith("/")) {
	      return new StringBuffer().append(contextPath).append(tmp).toString();
	    }
	    return new StringBuffer().append(contextPath).append("/").append(tmp).toString();
	  }

	  /**
	   * Sums the widths of visible columns only, header column 0 included: widths 40 and 80 plus a
	   * hidden 60 give 120. The total stays cached until setGridData, and a null grid returns the
	   * cached value, which is 0 after a reset.
	   */
	  private int calcGridWidth()
	  {
	    if ((this.gridWidth != 0) || (this.gridData == null)) {
	      return this.gridWidth;
	    }
	    for (int i = 0; i < this.gridData.getColCount(); ++i) {
	      if (this.gridData.getColVisible(i)) {
	        this.gridWidth += this.gridData.getColWidths(i);
	      }
	    }
	    return this.gridWidth;
	  }

	  /**
	   * Works like calcGridWidth over visible row heights; getCellTDProperties divides by this
	   * total to get percent heights.
	   */
	  private int calcGridHeight() {
	    if ((this.gridHeight != 0) || (this.gridData == null)) {
	      return this.gridHeight;
	    }
	    for (int i = 0; i < this.gridData.getRowCount(); ++i) {
	      if (this.gridData.getRowVisible(i)) {
	        this.gridHeight += this.gridData.getRowHeights(i);
	      }
	    }
	    return this.gridHeight;
	  }

	  /**
	   * Subclasses return false to suppress all output from generate; the default allows it.
	   */
	  protected boolean startGenerate()
	  {
	    return true;
	  }

	  /**
	   * Runs after the last row, and only when startGenerate returned true and the grid is not
	   * null.
	   */
	  protected void stopGenerate()
	  {
	  }

	  /**
	   * Runs before the row's tr attributes are collected, and stopRow runs after its closing tag.
	   */
	  protected void startRow(int rowIndex)
	  {
	  }

	  protected void stopRow(int rowIndex)
	  {
	  }

	  /**
	   * Called for every grid position, including covered merged positions; stopCell runs only for
	   * positions that wrote a td.
	   */
	  protected void startCell(GridCell cell)
	  {
	  }

	  protected void stopCell(GridCell cell)
	  {
	  }

	  /**
	   * Collects the attributes for the given row's tr, which printAttributes then writes. The
	   * default hides invisible rows with display:none.
	   */
	  protected void getRowTRProperties(int rowIndex, Hashtable props)
	  {
	    if (!(this.gridData.getRowVisible(rowIndex)))
	      props.put("style", "display:none");
	  }

	  /**
	   * Builds the td attributes. The class is the cell's own CSS class; when neither the cell nor
	   * the grid names a class, it is jqGStyle plus the cell's style index, matching the rules
	   * from getCellStyles. Column-0 cells carry the row height and row-0 cells carry the column
	   * width, unless that row or column is auto-sized.
	   */
	  protected void getCellTDProperties(GridCell cell, Hashtable props)
	  {
	    String styClass = cell.getCssClass();
	    if ((StringUtils.isEmpty(styClass)) && (StringUtils.isEmpty(this.gridData.getDataClass())))
	    {
	      styClass = new StringBuffer().append("jqGStyle").append(this.gridData.getCellStyleIndex(cell.getColNum(), cell.getRowNum())).toString();
	    }

	    if (!(StringUtils.isEmpty(styClass)))
	      props.put("class", styClass);
	    // hidden columns/rows inside a merged cell do not count towards the span
	    if (cell.getColSpan() > 1) {
	      // Example: a cell in column 2 with colSpan 3 covers columns 3 and 4; if column 4 is
	      // hidden, the written colSpan is 2.
	      int colSpan = cell.getColSpan();
	      int colPan = cell.getColSpan();
	      for (int i = cell.getColNum() + 1; i < cell.getColNum() + colSpan; ++i) {
	        if (!(this.gridData.getColVisible(i))) {
	          --colPan;
	        }
	      }
	      props.put("colSpan", new Integer(colPan));
	    }
	    // Same count for rows: rowSpan 4 with one hidden row among the three below gives rowSpan
	    // 3.
	    if (cell.getRowSpan() > 1) {
	      int rowSpan = cell.getRowSpan();
	      int rowPan = cell.getRowSpan();
	      for (int i = cell.getRowNum() + 1; i < cell.getRowNum() + rowSpan; ++i) {
	        if (!(this.gridData.getRowVisible(i))) {
	          --rowPan;
	        }
	      }
	      props.put("rowSpan", new Integer(rowPan));
	    }
	    if ((cell.getColNum() == 0) && (!(this.gridData.getRowAutoSize(cell.getRowNum())))) {
	      // Example: a 30-pixel row in a 120-pixel grid gives 25%. DecimalFormat 0.## keeps at
	      // most two decimals, so 40 of 120 gives 33.33%.
	      if (this.heightPercent > 0) {
	        double percent = 100.0D * cell.getCellHeight() / calcGridHeight();
	        DecimalFormat format = new DecimalFormat("0.##");
	        props.put("height", new StringBuffer().append(format.format(percent)).append("%").toString());
	      }
	      else {
	        props.put("height", new Integer(cell.getCellHeight()));
	      }
	    }
	    if ((cell.getRowNum() == 0) && (!(this.gridData.getColAutoSize(cell.getColNum()))))
	    {
	      if (this.widthPercent > 0) {
	        double percent = 100.0D * cell.getCellWidth() / calcGridWidth();
	        DecimalFormat format = new DecimalFormat("0.##");
	        props.put("width", new StringBuffer().append(format.format(percent)).append("%").toString());
	      }
	      else {
	        props.put("width", new Integer(cell.getCellWidth()));
	      }
	    }
	    // Cells of a hidden column are still written, but with display:none.
	    if (!(this.gridData.getColVisible(cell.getColNum()))) {
	      props.put("style", "display:none");
	    }
	    // backStyle 28 is written as isMode='1' through the Boolean branch of printAttributes.
	    if (cell.getBackStyle() == 28)
	      props.put("isMode", new Boolean(true));
	    // Stored with the marker value, so it is written as the bare attribute nowrap.
	    if (!(cell.getWrapLine())) {
	      props.put("nowrap", NULL_PROP_VALUE);
	    }
	    // lx holds the column number and id the row-first id from makeCellID: column 2 of row 5
	    // gives lx='2' and id='cell_5_2'.
	    props.put("lx", new Integer(cell.getColNum()));
	    props.put("id", makeCellID(cell.getColNum(), cell.getRowNum()));
	    // Scripts are written only when printCellScript is set and the cell's script is not empty.
	    if (this.printCellScript) {
	      String script = cell.getScript();
	      if (!(StringUtils.isEmpty(script)))
	        props.put("script", script);
	    }
	  }

	  /**
	   * Default text for ordinary body cells. genTDContent HTML-encodes whatever an override
	   * returns, so markup returned here is shown as text.
	   */
	  protected String getCellTDContent(GridCell cell) {
	    return cell.getShowText();
	  }

	  /**
	   * Runs before any rule is written, and only when getCellStyles did not return early because
	   * the grid is missing or names a data class.
	   */
	  protected void beforeGetCellStyles(StringBuffer html)
	  {
	  }

	  /**
	   * Runs after the last rule, and is skipped when the grid has no styles.
	   */
	  protected void afterGetCellStyles(StringBuffer html)
	  {
	  }

	  /**
	   * Creates the unique marker object that printAttributes compares by identity, and sets the
	   * script attribute name.
	   */
	  static
	  {
	    NULL_PROP_VALUE = new Object();

	    SCRIPT_ATTR_NAME = "script";
	  }
}
