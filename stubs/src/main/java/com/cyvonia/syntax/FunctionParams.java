/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import java.util.ArrayList;

/** The declared parameters of a Function, in order. */
public class FunctionParams {
	/** One parameter: a sign parameter takes a bare word as text; an omittable one is padded with null. */
	public static class Param {
		public final String name, caption;
		public final int type;
		public final boolean canOmit, isSign;

		Param(String name, String caption, int type, boolean canOmit, boolean isSign) {
			this.name = name;
			this.caption = caption;
			this.type = type;
			this.canOmit = canOmit;
			this.isSign = isSign;
		}
	}

	private final ArrayList<Param> list = new ArrayList<Param>();

	public Param addParam(String name, String caption, int type) {
		return addParam(name, caption, type, false, false);
	}

	public Param addParam(String name, String caption, int type, boolean canOmit) {
		return addParam(name, caption, type, canOmit, false);
	}

	public Param addParam(String name, String caption, int type, boolean canOmit, boolean isSign) {
		Param p = new Param(name, caption, type, canOmit, isSign);
		list.add(p);
		return p;
	}

	public int size() {
		return list.size();
	}

	public Param get(int i) {
		return list.get(i);
	}
}
