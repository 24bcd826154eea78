/* Replacement for the maker's script library (com.cyvonia.script), written from this project's calls; runs on Mozilla Rhino. */
package com.cyvonia.script;

/** A script failed to compile or run. */
public class ScriptException extends Exception {
	private static final long serialVersionUID = 1L;

	public ScriptException(String message) {
		super(message);
	}

	public ScriptException(String message, Throwable cause) {
		super(message, cause);
	}
}
