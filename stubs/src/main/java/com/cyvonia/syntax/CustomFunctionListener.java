/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** Function listener with its own function table; subclasses register functions and call them. */
public abstract class CustomFunctionListener implements FunctionListener {
	protected Functions functions = new Functions();

	protected CustomFunctionListener() {
	}

	@Override
	public boolean funcExists(String name) {
		return functions.exists(name);
	}

	@Override
	public Function funcByName(String name) {
		return functions.getFunc(name);
	}

	@Override
	public String getCodeMessage(int code) {
		return "";
	}
}
