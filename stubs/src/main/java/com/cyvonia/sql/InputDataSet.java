// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

import com.cyvonia.sql.impl.DBaseInputDataSetMetaData;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Read-only, forward data set. Protocol: open() (initFields, then internalOpen gives the record
 * buffer), first() rewinds before the first record, next() reads the next one, close() releases
 * it and tells the listener (event 2). Field indexes are 1-based; getters convert between types.
 */
public abstract class InputDataSet
{
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd" };

	private final FieldInfoList fields = new FieldInfoList();
	private InputRecordBuffer buffer;
	private boolean active;
	private boolean onRecord;
	private DataSetListener listener;

	protected abstract InputRecordBuffer internalOpen() throws DBException;

	protected abstract void internalClose() throws DBException;

	/** Reads the next record into buf; false at the end. */
	protected abstract boolean getNextRecord(InputRecordBuffer buf) throws DBException;

	/** Called with the (cleared) field list before internalOpen(). */
	protected void initFields(FieldInfoList fields) throws DBException
	{
	}

	/** The buffer of the open set, or null. */
	protected InputRecordBuffer recordBuffer()
	{
		return buffer;
	}

	/** Opens the set; an open set stays as it is. */
	public void open() throws DBException
	{
		if (isActive())
			return;
		fields.clear();
		initFields(fields);
		buffer = internalOpen();
		active = true;
		onRecord = false;
		fire(DataSetEvent.OPENED);
	}

	public void close() throws DBException
	{
		if (!isActive())
			return;
		try
		{
			internalClose();
		}
		finally
		{
			buffer = null;
			active = false;
			onRecord = false;
		}
		fire(DataSetEvent.CLOSED);
	}

	public boolean isActive()
	{
		return active;
	}

	/** Rewinds before the first record, here by opening the source again. */
	public void first() throws DBException
	{
		checkOpen();
		onRecord = false;
		internalClose();
		fields.clear();
		initFields(fields);
		buffer = internalOpen();
	}

	/** Moves to the next record not marked deleted; false at the end. */
	public boolean next() throws DBException
	{
		checkOpen();
		InputRecordBuffer buf = buffer;
		while (getNextRecord(buf))
		{
			if (!buf.isDeleted())
			{
				onRecord = true;
				return true;
			}
		}
		onRecord = false;
		return false;
	}

	/** Replaces the single listener; null removes it. */
	public void resetListener(DataSetListener l)
	{
		listener = l;
	}

	public FieldInfoList getFields()
	{
		return fields;
	}

	public InputDataSetMetaData getMetaData() throws DBException
	{
		checkOpen();
		return new DBaseInputDataSetMetaData(getFields());
	}

	/** 1-based index of the named field (case ignored), or -1. */
	public int fieldIndexOf(String name)
	{
		int i = getFields().indexOf(name);
		return i < 0 ? -1 : i + 1;
	}

	public boolean wasNull() throws DBException
	{
		checkOpen();
		return buffer.wasNull();
	}

	public boolean getBoolean(int index) throws DBException
	{
		FieldInfo fi = field(index);
		switch (fi.type) {
		case 1:
			return buffer.readBoolean(fi);
		case 3:
			return buffer.readDouble(fi) != 0;
		case 5:
		case 7:
			return buffer.readInt(fi) != 0;
		case 8:
			return buffer.readLong(fi) != 0;
		case 6:
		case 3333:
			String s = buffer.readString(fi);
			if (s == null)
				return false;
			s = s.trim();
			return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("y")
					|| s.equalsIgnoreCase("yes") || s.equals("1");
		default:
			throw cannotConvert(fi, "boolean");
		}
	}

	public int getInt(int index) throws DBException
	{
		FieldInfo fi = field(index);
		switch (fi.type) {
		case 5:
		case 7:
			return buffer.readInt(fi);
		default:
			return (int) readNumber(fi, "int");
		}
	}

	public double getDouble(int index) throws DBException
	{
		return readNumber(field(index), "double");
	}

	public String getString(int index) throws DBException
	{
		FieldInfo fi = field(index);
		String s;
		switch (fi.type) {
		case 1:
			s = String.valueOf(buffer.readBoolean(fi));
			break;
		case 3:
			s = formatNumber(buffer.readDouble(fi));
			break;
		case 5:
		case 7:
			s = String.valueOf(buffer.readInt(fi));
			break;
		case 8:
			s = String.valueOf(buffer.readLong(fi));
			break;
		case 2:
		case 1111:
			Date d = buffer.readDate(fi);
			return d == null ? null : formatDate(d);
		case 9:
			throw cannotConvert(fi, "string");
		default:
			return buffer.readString(fi);
		}
		return buffer.wasNull() ? null : s;
	}

	public Date getDate(int index) throws DBException
	{
		FieldInfo fi = field(index);
		switch (fi.type) {
		case 2:
		case 1111:
			return buffer.readDate(fi);
		case 6:
		case 3333:
			String s = buffer.readString(fi);
			return s == null || s.trim().length() == 0 ? null : parseDate(fi, s.trim());
		default:
			throw cannotConvert(fi, "date");
		}
	}

	/** Same as getDate. */
	public Date readDate(int index) throws DBException
	{
		return getDate(index);
	}

	/** Value of the named field boxed by its type; null for NULL and binary fields. */
	public Object getObject(String fieldName) throws DBException
	{
		int index = fieldIndexOf(fieldName);
		if (index < 0)
			throw new DBException("Field not found: " + fieldName);
		FieldInfo fi = field(index);
		Object v;
		switch (fi.type) {
		case 1:
			v = Boolean.valueOf(buffer.readBoolean(fi));
			break;
		case 3:
			v = Double.valueOf(buffer.readDouble(fi));
			break;
		case 5:
		case 7:
			v = Integer.valueOf(buffer.readInt(fi));
			break;
		case 8:
			v = Long.valueOf(buffer.readLong(fi));
			break;
		case 2:
		case 1111:
			v = buffer.readDate(fi);
			break;
		case 9:
			return null;
		default:
			v = buffer.readString(fi);
		}
		return buffer.wasNull() ? null : v;
	}

	private void fire(int event)
	{
		if (listener != null)
			listener.afterEvent(new DataSetEvent(this, event));
	}

	private void checkOpen() throws DBException
	{
		if (!isActive() || buffer == null)
			throw new DBException("Data set is not open");
	}

	private FieldInfo field(int index) throws DBException
	{
		checkOpen();
		if (!onRecord)
			throw new DBException("No current record");
		if (index < 1 || index > getFields().size())
			throw new DBException("Field index out of range: " + index);
		return getFields().get(index - 1);
	}

	private double readNumber(FieldInfo fi, String to) throws DBException
	{
		switch (fi.type) {
		case 3:
			return buffer.readDouble(fi);
		case 5:
		case 7:
			return buffer.readInt(fi);
		case 8:
			return buffer.readLong(fi);
		case 1:
			return buffer.readBoolean(fi) ? 1 : 0;
		case 6:
		case 3333:
			String s = buffer.readString(fi);
			if (s == null || s.trim().length() == 0)
				return 0;
			try
			{
				return Double.parseDouble(s.trim());
			}
			catch (NumberFormatException e)
			{
				throw new DBException("Field " + fi.name + ": '" + s + "' is not a number");
			}
		default:
			throw cannotConvert(fi, to);
		}
	}

	private static DBException cannotConvert(FieldInfo fi, String to)
	{
		return new DBException("Field " + fi.name + " of type " + fi.type + " cannot be read as " + to);
	}

	private static String formatNumber(double d)
	{
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return String.valueOf((long) d);
		return BigDecimal.valueOf(d).toPlainString();
	}

	private static String formatDate(Date d)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
		return new SimpleDateFormat(midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static Date parseDate(FieldInfo fi, String s) throws DBException
	{
		for (String p : DATE_PATTERNS)
		{
			SimpleDateFormat f = new SimpleDateFormat(p);
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(s, pos);
			if (d != null && pos.getIndex() == s.length())
				return d;
		}
		throw new DBException("Field " + fi.name + ": '" + s + "' is not a date");
	}
}
