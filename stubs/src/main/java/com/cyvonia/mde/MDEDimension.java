// Replacement for the maker's com.cyvonia.mde library, written from this project's calls.
package com.cyvonia.mde;

/** A key dimension of an MDE table, bound to the key field with the same fieldName. */
public class MDEDimension
{
	public String name;
	public String title;
	public String fieldName;
	/** String key; otherwise the key values are numbers. */
	public boolean isString;
	public Object object;
	/** Sort text of the dimension (the dimensions are ordered by it). */
	public String order;
}
