// Replacement for the maker's com.cyvonia.mde library, written from this project's calls.
package com.cyvonia.mde;

import java.util.ArrayList;
import java.util.List;

/** Ordered fields of an MDE table. Names and column names are matched ignoring case. */
public class MDEFieldSet
{
	private final List<MDEField> items = new ArrayList<MDEField>();

	public int size()
	{
		return items.size();
	}

	public MDEField get(int index)
	{
		return items.get(index);
	}

	public void clear()
	{
		items.clear();
	}

	public void add(MDEField f)
	{
		items.add(f);
	}

	public void add(int index, MDEField f)
	{
		items.add(index, f);
	}

	public void remove(int index)
	{
		items.remove(index);
	}

	public void remove(MDEField f)
	{
		items.remove(f);
	}

	public int indexOf(MDEField f)
	{
		for (int i = 0; i < items.size(); i++)
			if (items.get(i) == f)
				return i;
		return -1;
	}

	/** Field by name, or null. */
	public MDEField find(String name)
	{
		for (MDEField f : items)
			if (f.name != null && f.name.equalsIgnoreCase(name))
				return f;
		return null;
	}

	public int indexOfFieldName(String fieldName)
	{
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).fieldName != null && items.get(i).fieldName.equalsIgnoreCase(fieldName))
				return i;
		return -1;
	}

	/** Field by column name, or null. */
	public MDEField findByFieldName(String fieldName)
	{
		int i = indexOfFieldName(fieldName);
		return i < 0 ? null : items.get(i);
	}

	/** Called once the fields are set up; lookups work on the list directly, so nothing to build. */
	public void complete()
	{
	}
}
