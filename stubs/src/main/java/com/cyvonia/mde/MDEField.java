// Replacement for the maker's com.cyvonia.mde library, written from this project's calls.
package com.cyvonia.mde;

/** A field of an MDE table: display name, title, column (fieldName), type code and width. */
public class MDEField
{
	public String name;
	public String title;
	public String tableName;
	/** Database column written by MDETable.saveData. */
	public String fieldName;
	/** Type code (see com.cyvonia.sql.DataTypes). */
	public int dataType;
	public int dataSize;
	/** Free reference for the owner of the field. */
	public Object object;
}
