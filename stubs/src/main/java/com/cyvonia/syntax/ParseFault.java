/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** An error while parsing or running a formula: its code, position in the text (-1 unknown) and detail. */
final class ParseFault extends Exception {
	private static final long serialVersionUID = 1L;
	final int code, pos;
	final String detail;
	/** The function listener that returned the code, asked first for its text. */
	final FunctionListener source;

	ParseFault(int code, int pos, String detail, FunctionListener source) {
		super(detail, null, false, false);
		this.code = code;
		this.pos = pos;
		this.detail = detail;
		this.source = source;
	}

	ParseFault(int code, int pos, String detail) {
		this(code, pos, detail, null);
	}
}
