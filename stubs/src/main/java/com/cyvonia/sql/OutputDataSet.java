// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

/**
 * Writable data set: the structure is described by getFields(), rows are written with append(),
 * setObject (1-based field index) and post().
 */
public abstract class OutputDataSet
{
	private final FieldInfoList fields = new FieldInfoList();
	private boolean closed;

	public FieldInfoList getFields()
	{
		return fields;
	}

	/** Starts a new row (a pending row is posted first). */
	public abstract void append() throws DBException;

	/** Sets a field of the current row; null writes an empty value. */
	public abstract void setObject(int index, Object value) throws DBException;

	/** Stores the current row. */
	public abstract void post() throws DBException;

	public void close() throws DBException
	{
		if (closed)
			return;
		closed = true;
		internalClose();
	}

	protected void internalClose() throws DBException
	{
	}
}
