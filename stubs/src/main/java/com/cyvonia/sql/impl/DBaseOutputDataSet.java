// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql.impl;

import com.cyvonia.sql.DBException;
import com.cyvonia.sql.FieldInfo;
import com.cyvonia.sql.FieldInfoList;
import com.cyvonia.sql.OutputDataSet;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Writes a table in the dBASE layout read by DBaseInputDataSet. getFields() describes the table,
 * createTable() fixes it, rows are added with append()/setObject()/post(), getBytes() serializes.
 * Field kinds: 1 -> L, 2 -> D (14 wide: yyyyMMddHHmmss, 8 wide when its size is 8), 1111 -> D 8,
 * 3 -> N with decimals (F without), 5/7 -> N 11, 8 -> N 20, others -> C. Widths come from
 * FieldInfo.size, else from prec (numbers: prec + 2), else the defaults 20 (numbers) / 254 (text).
 */
public class DBaseOutputDataSet extends OutputDataSet
{
	private char[] kinds;
	private int[] widths;
	private int[] decimals;
	private int[] offsets;
	private int recordLen;
	private ByteArrayOutputStream rows;
	private int count;
	private byte[] row;

	public DBaseOutputDataSet()
	{
	}

	/** Fixes the structure from getFields() and starts an empty table. */
	public void createTable() throws DBException
	{
		FieldInfoList fields = getFields();
		int n = fields.size();
		if (n == 0)
			throw new DBException("Table has no fields");
		kinds = new char[n];
		widths = new int[n];
		decimals = new int[n];
		offsets = new int[n];
		int offset = 1;
		for (int i = 0; i < n; i++)
		{
			FieldInfo fi = fields.get(i);
			int dec = 0;
			int width;
			switch (fi.type) {
			case 1:
				kinds[i] = 'L';
				width = 1;
				break;
			case 2:
				kinds[i] = 'D';
				width = fi.size == 8 ? 8 : 14;
				break;
			case 1111:
				kinds[i] = 'D';
				width = 8;
				break;
			case 3:
				dec = Math.max(0, Math.min(fi.decimal, 15));
				kinds[i] = dec > 0 ? 'N' : 'F';
				width = fi.size > 0 ? fi.size : fi.prec > 0 ? fi.prec + 2 : 20;
				width = Math.min(Math.max(width, dec + 2), 255);
				break;
			case 5:
			case 7:
				kinds[i] = 'N';
				width = fi.size > 0 ? Math.min(fi.size, 11) : 11;
				break;
			case 8:
				kinds[i] = 'N';
				width = 20;
				break;
			default:
				kinds[i] = 'C';
				width = fi.size > 0 ? Math.min(fi.size, 65535) : fi.prec > 0 ? Math.min(fi.prec, 254) : 254;
			}
			widths[i] = width;
			decimals[i] = dec;
			offsets[i] = offset;
			offset += width;
		}
		recordLen = offset;
		if (recordLen > 65535)
			throw new DBException("Record too long");
		rows = new ByteArrayOutputStream();
		count = 0;
		row = null;
	}

	public void append() throws DBException
	{
		checkTable();
		post();
		row = new byte[recordLen];
		Arrays.fill(row, (byte) ' ');
	}

	public void setObject(int index, Object value) throws DBException
	{
		checkTable();
		if (row == null)
			throw new DBException("No current row, call append() first");
		if (index < 1 || index > kinds.length)
			throw new DBException("Field index out of range: " + index);
		int i = index - 1;
		byte[] b = format(i, value);
		Arrays.fill(row, offsets[i], offsets[i] + widths[i], (byte) ' ');
		if (kinds[i] == 'C')
			System.arraycopy(b, 0, row, offsets[i], b.length);
		else
			System.arraycopy(b, 0, row, offsets[i] + widths[i] - b.length, b.length);
	}

	public void post() throws DBException
	{
		if (row == null)
			return;
		rows.write(row, 0, row.length);
		count++;
		row = null;
	}

	protected void internalClose() throws DBException
	{
		if (rows != null)
			post();
	}

	/** Structure and rows (a pending row included); works before and after close(). */
	public byte[] getBytes()
	{
		try
		{
			if (rows == null)
				createTable();
			post();
		}
		catch (DBException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
		int n = kinds.length;
		int headerLen = 32 + 32 * n + 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream(headerLen + rows.size() + 1);
		byte[] head = new byte[32];
		Calendar c = Calendar.getInstance();
		head[0] = 3;
		head[1] = (byte) (c.get(Calendar.YEAR) - 1900);
		head[2] = (byte) (c.get(Calendar.MONTH) + 1);
		head[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
		le(head, 4, count, 4);
		le(head, 8, headerLen, 2);
		le(head, 10, recordLen, 2);
		out.write(head, 0, 32);
		for (int i = 0; i < n; i++)
		{
			byte[] d = new byte[32];
			byte[] name = fit(String.valueOf(getFields().get(i).name), 10);
			System.arraycopy(name, 0, d, 0, name.length);
			d[11] = (byte) kinds[i];
			d[16] = (byte) widths[i];
			d[17] = (byte) (kinds[i] == 'C' ? widths[i] >> 8 : decimals[i]);
			out.write(d, 0, 32);
		}
		out.write(0x0D);
		byte[] r = rows.toByteArray();
		out.write(r, 0, r.length);
		out.write(0x1A);
		return out.toByteArray();
	}

	private void checkTable() throws DBException
	{
		if (rows == null)
			throw new DBException("Table not created, call createTable() first");
	}

	private byte[] format(int i, Object v) throws DBException
	{
		String name = getFields().get(i).name;
		if (v == null)
			return new byte[0];
		String s;
		switch (kinds[i]) {
		case 'L':
			boolean b;
			if (v instanceof Boolean)
				b = ((Boolean) v).booleanValue();
			else if (v instanceof Number)
				b = ((Number) v).doubleValue() != 0;
			else
			{
				String t = v.toString().trim();
				b = t.length() > 0 && "TtYy1".indexOf(t.charAt(0)) >= 0;
			}
			s = b ? "T" : "F";
			break;
		case 'D':
			Date d = v instanceof Date ? (Date) v : parseDate(name, v.toString().trim());
			s = new SimpleDateFormat(widths[i] == 8 ? "yyyyMMdd" : "yyyyMMddHHmmss").format(d);
			break;
		case 'N':
		case 'F':
			BigDecimal num = toNumber(name, v);
			if (kinds[i] == 'F')
				s = num.stripTrailingZeros().toPlainString();
			else
				s = num.setScale(decimals[i], RoundingMode.HALF_UP).toPlainString();
			if (s.length() > widths[i])
				throw new DBException("Value " + s + " too wide for field " + name);
			break;
		default:
			s = v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) : v.toString();
			return fit(s, widths[i]);
		}
		return s.getBytes(DBaseInputDataSet.CHARSET);
	}

	private static BigDecimal toNumber(String name, Object v) throws DBException
	{
		if (v instanceof BigDecimal)
			return (BigDecimal) v;
		if (v instanceof Double || v instanceof Float)
			return BigDecimal.valueOf(((Number) v).doubleValue());
		if (v instanceof Number)
			return BigDecimal.valueOf(((Number) v).longValue());
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		try
		{
			return new BigDecimal(v.toString().trim());
		}
		catch (NumberFormatException e)
		{
			throw new DBException("Field " + name + ": '" + v + "' is not a number");
		}
	}

	private static Date parseDate(String name, String s) throws DBException
	{
		for (String p : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd" })
		{
			SimpleDateFormat f = new SimpleDateFormat(p);
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(s, pos);
			if (d != null && pos.getIndex() == s.length())
				return d;
		}
		throw new DBException("Field " + name + ": '" + s + "' is not a date");
	}

	/** Text bytes cut at a character boundary to at most max bytes. */
	private static byte[] fit(String s, int max)
	{
		if (s.length() > max)
			s = s.substring(0, max);
		byte[] b = s.getBytes(DBaseInputDataSet.CHARSET);
		while (b.length > max)
		{
			s = s.substring(0, s.length() - 1);
			b = s.getBytes(DBaseInputDataSet.CHARSET);
		}
		return b;
	}

	private static void le(byte[] b, int p, int v, int len)
	{
		for (int k = 0; k < len; k++)
			b[p + k] = (byte) (v >> (8 * k));
	}
}
