/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import java.util.ArrayList;

/** Argument list of a function call. */
public class CommonDatas extends ArrayList<CommonData> {
	private static final long serialVersionUID = 1L;

	public CommonData getItem(int i) {
		return get(i);
	}
}
