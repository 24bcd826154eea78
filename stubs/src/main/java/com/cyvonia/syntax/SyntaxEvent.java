/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** A data reference (dataCell) and its value, passed to a SyntaxListener. */
public class SyntaxEvent {
	public String name;
	public DataCell dataCell;
	public CommonData value;

	public SyntaxEvent(String name, DataCell dataCell, CommonData value) {
		this.name = name;
		this.dataCell = dataCell;
		this.value = value;
	}
}
