// Replacement for the maker's com.cyvonia.mde library, written from this project's calls.
package com.cyvonia.mde;

import java.util.Arrays;

/**
 * One record of an MDE table: field values, key dimension values and a state ("Default",
 * "Inserted", "Modified", "Deleting", "Deleted"). Loaded records (beforeLoadRecord ..
 * afterLoadRecord) are Default and keep their key as the original key for UPDATE/DELETE; editing a
 * Default record makes it Modified; delete() marks it Deleting (an Inserted record: Deleted).
 */
public class MDERecord
{
	static final int DEFAULT = 0;
	static final int INSERTED = 1;
	static final int MODIFIED = 2;
	static final int DELETING = 3;
	static final int DELETED = 4;
	private static final String[] STATES = { "Default", "Inserted", "Modified", "Deleting", "Deleted" };

	protected MDEDataInfo dataInfo;
	private Object[] values;
	private final MDEDimValueSet dimValues;
	private MDEDimValueSet originalKey;
	int state = INSERTED;
	private boolean loading;
	MDETable table;

	public MDERecord(MDEDataInfo info)
	{
		this.dataInfo = info;
		this.values = new Object[info.fields().size()];
		this.dimValues = new MDEDimValueSet(info.dimensions());
	}

	public Object getFieldValue(MDEField f)
	{
		return getFieldValue(dataInfo.fields().indexOf(f));
	}

	public Object getFieldValue(int index)
	{
		return index >= 0 && index < values.length ? values[index] : null;
	}

	/** Sets a value; a Default record becomes Modified (not while loading). */
	public void setFieldValue(MDEField f, Object value)
	{
		int i = dataInfo.fields().indexOf(f);
		if (i < 0)
			throw new IllegalArgumentException("Field is not in table " + dataInfo.getName());
		store(i, value);
		if (state == DEFAULT && !loading)
			state = MODIFIED;
		changed();
	}

	void store(int index, Object value)
	{
		if (index >= values.length)
			values = Arrays.copyOf(values, Math.max(index + 1, dataInfo.fields().size()));
		values[index] = value;
	}

	public MDEDimValueSet getDimValues()
	{
		return dimValues;
	}

	/** Copies the dimension values from src, or with null recomputes them from the key fields. */
	public void refreshDimValues(MDEDimValueSet src)
	{
		if (src != null)
			dimValues.assign(src);
		else
			for (int i = 0; i < dataInfo.dimensions().size(); i++)
			{
				MDEField f = dataInfo.keyField(i);
				dimValues.setValue(i, f == null ? null : getFieldValue(f));
			}
		changed();
	}

	/** Key values as last read from or written to the database; null for a new record. */
	public MDEDimValueSet getOriginalKey()
	{
		return originalKey;
	}

	public boolean isInserted()
	{
		return state == INSERTED;
	}

	public boolean isModified()
	{
		return state == MODIFIED;
	}

	public boolean isDeleting()
	{
		return state == DELETING;
	}

	public boolean isDeleted()
	{
		return state == DELETED;
	}

	public String getRecordState()
	{
		return STATES[state];
	}

	public void delete()
	{
		if (state == DEFAULT || state == MODIFIED)
			state = DELETING;
		else if (state == INSERTED)
			state = DELETED;
		changed();
	}

	/** Hook called on a new record, after its key values are set. */
	protected void calculateDefaultValues() throws MDEException
	{
	}

	protected void beforeLoadRecord() throws MDEException
	{
		loading = true;
	}

	/** Ends loading: the record is Default and its key is the original key. */
	protected void afterLoadRecord() throws MDEException
	{
		loading = false;
		markSaved();
	}

	/** Hook called before the record is written by MDETable.saveData. */
	protected void beforeSaveRecord() throws MDEException
	{
	}

	/** State after the record matches the database row. */
	void markSaved()
	{
		state = DEFAULT;
		refreshDimValues(null);
		originalKey = dimValues.copy();
	}

	private void changed()
	{
		if (table != null)
			table.changed();
	}
}
