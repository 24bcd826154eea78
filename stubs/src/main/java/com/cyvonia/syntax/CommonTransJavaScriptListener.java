/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** Gives the page script for reading and writing a referenced cell; see SyntaxParser.transNiporlanToJavaScript. */
public class CommonTransJavaScriptListener {
	public String getGetCellValueJS(DataCell dataCell) {
		return "getCellValue('" + name(dataCell) + "')";
	}

	public String getSetCellValueJS(DataCell dataCell, String valueJs) {
		return "setCellValue('" + name(dataCell) + "'," + valueJs + ")";
	}

	private static String name(DataCell dc) {
		return dc.isZB ? dc.zbName : "R" + dc.row + "C" + dc.col;
	}
}
