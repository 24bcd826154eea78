/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import java.util.ArrayList;

/** A table of functions; names are matched ignoring case. */
public class Functions {
	private final ArrayList<Function> list = new ArrayList<Function>();

	public Function addFunc(String name, String caption, String description, int returnType) {
		Function f = new Function(name, caption, description, returnType);
		list.add(f);
		return f;
	}

	public boolean exists(String name) {
		return getFunc(name) != null;
	}

	public Function getFunc(String name) {
		for (Function f : list)
			if (f.name.equalsIgnoreCase(name))
				return f;
		return null;
	}
}
