/*
 * Builds report grids cell by cell and checks the HTML that WebTableGenerator writes for them. The
 * first test covers escaped texts, a link cell, a merged block, fixed and percentage widths, and
 * the stylesheet class names. The second test covers the bold marker in print rows. It also
 * requires HTMLTableGenerator.getCellStyles and WebTableGenerator.getStyleStr to render system
 * colours and edge widths the same way.
 */
package com.cyvonia.ezReport.output;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import org.junit.Test;

/** The web table of a report's grid: cell texts, links, merges, sizes and styles. */
public class WebTableGeneratorTest {
  @Test
  public void tableHoldsTheGridTexts() {
    Report r = new Report();
    // reset(4, 4) gives rows and columns 0 to 3; the "<tr" count of 4 covers all four rows.
    r.reset(4, 4);
    GridData g = r.getGrid();
    g.setCellData(1, 1, "a & <b>");
    g.setCellData(2, 1, "Total");
    GridCell link = g.getCell(1, 2);
    // Data type 9 with the text from makeLinkInformation makes the cell an anchor whose href is
    // "javascript:" plus the action and whose target is the given frame.
    link.setDataType(9);
    link.setString(GridCell.makeLinkInformation("Go", "go(1)", "_top"));
    g.setCell(1, 2, link);
    // The merge spans columns 2–3 and rows 2–3, so both spans are 2; the attribute order isn't
    // fixed, so two patterns are tried.
    g.mergeCells(2, 2, 3, 3);
    g.setCellData(2, 2, "Merged");
    g.setColWidths(1, 100);
    g.setRowHeights(2, 30);

    WebTableGenerator w = new WebTableGenerator(g, r);
    String html = w.generateWebStr();
    assertEquals(4, html.split("<tr").length - 1);
    // Spaces become &nbsp; and &, < and > are escaped.
    assertTrue(html, html.contains(">a&nbsp;&amp;&nbsp;&lt;b&gt;</td>"));
    assertTrue(html, html.contains(">Total</td>"));
    assertTrue(html, html.contains("<a href=\"javascript:go(1)\" target=\"_top\">Go</a>"));
    assertTrue(html, html.matches("(?s).*rowSpan='2'[^>]*colSpan='2'[^>]*>Merged</td>.*")
        || html.matches("(?s).*colSpan='2'[^>]*rowSpan='2'[^>]*>Merged</td>.*"));
    assertTrue(html, html.contains("width='100'"));
    // The table width sums columns 1 to 3 only; column 0 is left out, and the same holds for the
    // height over rows 1 to 3.
    int cols = 100 + g.getColWidths(2) + g.getColWidths(3);
    assertEquals(Integer.toString(cols), w.getTableWidth(g));
    assertEquals(Integer.toString(g.getRowHeights(1) + 30 + g.getRowHeights(3)), w.getTableHeight(g));
    w.setWidthPercent(80);
    assertEquals("80%", w.getTableWidth(g));
    // In percent mode a column's width is 100 × its width divided by the sum of all columns
    // including column 0, formatted with at most two decimals; with a sum of 400, column 1's 100
    // gives "25%".
    assertTrue(w.generateWebStr().contains("width='" + new java.text.DecimalFormat("0.##").format(10000.0 / (cols + g.getColWidths(0))) + "%'"));
    String css = WebTableGenerator.getStyleStr(g);
    assertTrue(css, css.startsWith(".jqGStyle0 {\n") && css.contains("font-size:"));
  }

  @Test
  public void cellStylesFollowTheFontColoursAndEdges() {
    Report r = new Report();
    r.reset(3, 3);
    GridData g = r.getGrid();
    g.setCellData(1, 1, "Bold");
    GridCell c = g.getCell(1, 1);
    c.setFontBold(true);
    c.setBackStyle(1);
    c.setBackColor(0xff00000a); // system colour: active border
    c.setFontColor(0xff000013); // system colour: inactive caption text
    c.setREdgeStyle(0); // solid, width 1
    c.setBEdgeStyle(7); // double, width 2
    g.setCell(1, 1, c);
    g.setCellData(2, 1, "Plain");
    String trs = WebTableGenerator.getWebTrsForPrint(g).toString();
    // The attribute is matched under its spelling blodStyle, "true" for the bold cell and "false"
    // for the plain one.
    assertTrue(trs, trs.matches("(?s).*blodStyle='true'[^>]*>Bold</td>.*"));
    assertTrue(trs, trs.matches("(?s).*blodStyle='false'[^>]*>Plain</td>.*"));
    for (String css : new String[] {new HTMLTableGenerator(g).getCellStyles(), WebTableGenerator.getStyleStr(g)}) {
      assertTrue(css, css.contains("background-color:activeborder;"));
      assertTrue(css, css.contains("color:inactivecaptiontext;"));
      // Right and bottom widths come out as consecutive declarations: 1 for solid, 2 for double.
      assertTrue(css, css.contains("border-right-width:1;\nborder-bottom-width:2;"));
    }
  }
}
