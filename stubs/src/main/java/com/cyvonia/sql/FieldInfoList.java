// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

import java.util.ArrayList;
import java.util.List;

/** Ordered list of FieldInfo, indexed from 0. */
public class FieldInfoList
{
	private final List<FieldInfo> items = new ArrayList<FieldInfo>();

	public void clear()
	{
		items.clear();
	}

	/** Appends a blank entry and returns it. */
	public FieldInfo add()
	{
		FieldInfo f = new FieldInfo();
		items.add(f);
		return f;
	}

	public FieldInfo get(int index)
	{
		return items.get(index);
	}

	public int size()
	{
		return items.size();
	}

	/** 0-based position of the named field (case ignored), or -1. */
	public int indexOf(String name)
	{
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).name != null && items.get(i).name.equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/** Replaces the contents with copies of the entries of src. */
	public void copyFrom(FieldInfoList src)
	{
		items.clear();
		for (FieldInfo f : src.items)
			items.add(f.copy());
	}
}
