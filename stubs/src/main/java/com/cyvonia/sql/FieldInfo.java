// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

/** Column description of a data set: name, type code (see DataTypes), slot and width. */
public class FieldInfo
{
	public String name;
	public int type;
	/** JDBC sets: 1-based column index; DBase sets: byte offset in the record. */
	public int offset;
	public int size;
	public int prec;
	public int decimal;

	public FieldInfo copy()
	{
		FieldInfo f = new FieldInfo();
		f.name = name;
		f.type = type;
		f.offset = offset;
		f.size = size;
		f.prec = prec;
		f.decimal = decimal;
		return f;
	}
}
