/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** Event type of the SyntaxListener callback of the same name; this parser's syntax does not raise it. */
public class LinkPlusEvent extends SyntaxEvent {
	public LinkPlusEvent(DataCell dataCell, CommonData value) {
		super("", dataCell, value);
	}
}
