/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** Asks the listener for the columns (lanAreas) and rows (hangAreas) that the stars of a formula stand for. */
public class WildcardAreasEvent {
	public WildcardInfo[] wildcardInfos;
	public int[] lanAreas, hangAreas;

	public WildcardAreasEvent(WildcardInfo[] wildcardInfos) {
		this.wildcardInfos = wildcardInfos;
	}
}
