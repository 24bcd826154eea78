// Replacement for the maker's com.cyvonia.mde library, written from this project's calls.
package com.cyvonia.mde;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Records of a table sorted by one field's value (live records with a non-null value), rebuilt
 * when the table has changed. Search positions are 0-based, negative when the key is absent.
 */
public class MDEAdditionalIndex
{
	private static final Comparator<Object> DEFAULT_ORDER = new Comparator<Object>()
	{
		public int compare(Object a, Object b)
		{
			return MDETable.compareValues(a, b);
		}
	};

	private final MDETable table;
	private final MDEField field;
	private Comparator comparator = DEFAULT_ORDER;
	private List<MDERecord> sorted;
	private int builtVersion;

	public MDEAdditionalIndex(MDETable table, MDEField field)
	{
		this.table = table;
		this.field = field;
	}

	public void setKeyComparator(Comparator c)
	{
		comparator = c == null ? DEFAULT_ORDER : c;
		sorted = null;
	}

	/** Position of the first record whose value equals key, or -1. */
	public int searchfirst(Object key)
	{
		if (key == null)
			return -1;
		List<MDERecord> list = records();
		int lo = 0, hi = list.size();
		while (lo < hi)
		{
			int mid = (lo + hi) >>> 1;
			if (compare(value(list.get(mid)), key) < 0)
				lo = mid + 1;
			else
				hi = mid;
		}
		return lo < list.size() && compare(value(list.get(lo)), key) == 0 ? lo : -1;
	}

	/** Position of the last record whose value equals key, or -1. */
	public int searchlast(Object key)
	{
		if (key == null)
			return -1;
		List<MDERecord> list = records();
		int lo = 0, hi = list.size();
		while (lo < hi)
		{
			int mid = (lo + hi) >>> 1;
			if (compare(value(list.get(mid)), key) <= 0)
				lo = mid + 1;
			else
				hi = mid;
		}
		return lo > 0 && compare(value(list.get(lo - 1)), key) == 0 ? lo - 1 : -1;
	}

	public MDERecord getValue(int pos)
	{
		return records().get(pos);
	}

	@SuppressWarnings("unchecked")
	private int compare(Object a, Object b)
	{
		return comparator.compare(a, b);
	}

	private Object value(MDERecord r)
	{
		return r.getFieldValue(field);
	}

	private List<MDERecord> records()
	{
		if (sorted == null || builtVersion != table.version())
		{
			List<MDERecord> list = new ArrayList<MDERecord>();
			for (int i = 0; i < table.size(); i++)
			{
				MDERecord r = table.get(i);
				if (!r.isDeleting() && !r.isDeleted() && value(r) != null)
					list.add(r);
			}
			Collections.sort(list, new Comparator<MDERecord>()
			{
				public int compare(MDERecord a, MDERecord b)
				{
					return MDEAdditionalIndex.this.compare(value(a), value(b));
				}
			});
			sorted = list;
			builtVersion = table.version();
		}
		return sorted;
	}
}
