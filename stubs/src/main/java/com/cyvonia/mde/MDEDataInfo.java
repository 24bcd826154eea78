// Replacement for the maker's com.cyvonia.mde library, written from this project's calls.
package com.cyvonia.mde;

/** Structure of an MDE table: name, fields and key dimensions. */
public class MDEDataInfo
{
	private final String name;
	private final MDEFieldSet fields = new MDEFieldSet();
	private final MDEDimensionSet dimensions = new MDEDimensionSet();

	public MDEDataInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public MDEFieldSet fields()
	{
		return fields;
	}

	public MDEDimensionSet dimensions()
	{
		return dimensions;
	}

	/** Called after the fields and dimensions have been added. */
	public void complete()
	{
		fields.complete();
		dimensions.complete();
	}

	/** The key field of a dimension (same fieldName), or null. */
	MDEField keyField(int dimIndex)
	{
		return fields.findByFieldName(dimensions.get(dimIndex).fieldName);
	}
}
