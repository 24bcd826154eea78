// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

import java.util.Date;

/**
 * Writable data set: the structure is described by getFields(), rows are written with append(),
 * the setters (1-based field index) and post().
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

	public void setNull(int index) throws DBException
	{
		setObject(index, null);
	}

	public void setString(int index, String value) throws DBException
	{
		setObject(index, value);
	}

	public void setInt(int index, int value) throws DBException
	{
		setObject(index, Integer.valueOf(value));
	}

	public void setLong(int index, long value) throws DBException
	{
		setObject(index, Long.valueOf(value));
	}

	public void setDouble(int index, double value) throws DBException
	{
		setObject(index, Double.valueOf(value));
	}

	public void setBoolean(int index, boolean value) throws DBException
	{
		setObject(index, Boolean.valueOf(value));
	}

	public void setDate(int index, Date value) throws DBException
	{
		setObject(index, value);
	}

	/** 1-based index of the named field (case ignored), or -1. */
	public int fieldIndexOf(String name)
	{
		int i = fields.indexOf(name);
		return i < 0 ? -1 : i + 1;
	}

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
