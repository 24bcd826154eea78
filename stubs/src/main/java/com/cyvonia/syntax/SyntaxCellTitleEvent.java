/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** Asks the listener for the readable title of dataCell. */
public class SyntaxCellTitleEvent extends SyntaxEvent {
	public String cellTitle;

	public SyntaxCellTitleEvent(DataCell dataCell) {
		super("", dataCell, null);
	}
}
