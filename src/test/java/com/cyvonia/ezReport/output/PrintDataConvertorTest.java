/*
 * Checks PrintDataConvertor.MakePrintData on a 3x3 grid holding plain text, a link cell and an
 * image cell pointing at a 5000-byte temporary file. The print grid is compared with the original
 * through GridData.gridToBytes, which must stay unchanged, and rendered with
 * WebTableGenerator.getWebTrsForPrint.
 */
package com.cyvonia.ezReport.output;

import static org.junit.Assert.*;

import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import java.io.File;
import java.nio.file.Files;
import javax.servlet.http.HttpServletRequest;
import org.junit.Test;

/** The print copy of a grid: links become text, images are embedded, the rows print as table rows. */
public class PrintDataConvertorTest {
  @Test
  public void makePrintDataGivesThePrintGrid() throws Exception {
    File img = File.createTempFile("ezprint", ".png");
    img.deleteOnExit();
    // 5000 zero bytes make the embedded image clearly visible in the byte-length comparison below.
    Files.write(img.toPath(), new byte[5000]);
    GridData g = new GridData();
    g.setColCount(3);
    g.setRowCount(3);
    g.setCellData(1, 1, "Plain");
    GridCell link = g.getCell(1, 2);
    link.setDataType(9);
    // The link string packs text, action and target; the print copy keeps only the text "Details"
    // as a plain cell.
    link.setString(GridCell.makeLinkInformation("Details", "show(1)", "_top"));
    g.setCell(1, 2, link);
    GridCell pic = g.getCell(2, 2);
    pic.setDataType(6);
    pic.setString(img.toURI().toString());
    g.setCell(2, 2, pic);

    // The cast picks the overload taking an HttpServletRequest; the request passed is null.
    GridData p = PrintDataConvertor.MakePrintData(g, (HttpServletRequest) null);
    assertEquals(1, p.getCell(1, 2).getDataType());
    assertEquals("Details", p.getCell(1, 2).getCellData());
    assertEquals("the shown grid is left alone", 9, g.getCell(1, 2).getDataType());
    assertTrue("the 5000 image bytes go into the print grid (the link text got shorter)",
        GridData.gridToBytes(p).length > GridData.gridToBytes(g).length + 4900);
    String trs = WebTableGenerator.getWebTrsForPrint(p).toString();
    assertEquals("rows 1 and 2, header row 0 left out", 2, trs.split("<tr ").length - 1);
    assertTrue(trs, trs.contains(">Plain</td>") && trs.contains(">Details</td>") && !trs.contains("<a "));
  }
}
