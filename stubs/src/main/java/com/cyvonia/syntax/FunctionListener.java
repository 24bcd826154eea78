/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** Supplies functions to a SyntaxParser. callFunction returns 0, 201 (not mine) or an error code. */
public interface FunctionListener {
	boolean funcExists(String name);

	int callFunction(String name, CommonDatas params, CommonData result, boolean isSyntaxChecking);

	String getCodeMessage(int code);

	/** Parameter and return type description of a function, or null if unknown. */
	default Function funcByName(String name) {
		return null;
	}
}
