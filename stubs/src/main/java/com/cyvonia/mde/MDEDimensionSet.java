// Replacement for the maker's com.cyvonia.mde library, written from this project's calls.
package com.cyvonia.mde;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Ordered key dimensions of an MDE table. */
public class MDEDimensionSet
{
	private final List<MDEDimension> items = new ArrayList<MDEDimension>();

	public void add(MDEDimension d)
	{
		items.add(d);
	}

	public int size()
	{
		return items.size();
	}

	public MDEDimension get(int index)
	{
		return items.get(index);
	}

	/** Position of the named dimension (case ignored), or -1. */
	public int indexOf(String name)
	{
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).name != null && items.get(i).name.equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/** Puts the dimensions in the order of their order text (stable; no order text sorts last). */
	public void complete()
	{
		Collections.sort(items, new Comparator<MDEDimension>()
		{
			public int compare(MDEDimension a, MDEDimension b)
			{
				if (a.order == null || b.order == null)
					return a.order == null ? (b.order == null ? 0 : 1) : -1;
				return a.order.compareTo(b.order);
			}
		});
	}
}
