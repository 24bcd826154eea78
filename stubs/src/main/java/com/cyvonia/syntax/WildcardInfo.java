/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** One star reference: isLan = the star stands for the column; number = the fixed row or column (0: both starred). */
public class WildcardInfo {
	public String taskName = "", tableName = "";
	public int number;
	public boolean isLan;
}
