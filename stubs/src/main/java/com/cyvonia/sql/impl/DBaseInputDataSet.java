// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql.impl;

import com.cyvonia.sql.DBException;
import com.cyvonia.sql.FieldInfo;
import com.cyvonia.sql.FieldInfoList;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.sql.InputRecordBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Read-only data set over a table in dBASE layout (the "built-in" data set, written by
 * DBaseOutputDataSet): 32-byte header (record count at 4, header length at 8, record length at
 * 10, little-endian), 32-byte field descriptors (name, type char, length, decimals), 0x0D, then
 * fixed-width text records each led by a delete flag ('*' = deleted), 0x1A at the end. Text is
 * GBK. Types: C = string (6), N = integer (5) without decimals up to 11 wide, else number (3),
 * F = number (3), L = boolean (1), D = date time (2; yyyyMMdd or yyyyMMddHHmmss).
 */
public class DBaseInputDataSet extends InputDataSet
{
	static final Charset CHARSET = Charset.forName("GBK");

	private final byte[] data;
	private ByteArrayInputStream stream;

	public DBaseInputDataSet(byte[] data)
	{
		this.data = data;
	}

	protected InputRecordBuffer internalOpen() throws DBException
	{
		if (data == null || data.length < 33)
			throw new DBException("Built-in data set has no valid data");
		int count = le32(data, 4);
		int headerLen = le16(data, 8);
		int recordLen = le16(data, 10);
		if (headerLen < 33 || headerLen > data.length || recordLen < 1 || count < 0)
			throw new DBException("Built-in data set header is malformed");
		FieldInfoList fields = getFields();
		fields.clear();
		int offset = 1;
		for (int pos = 32; pos + 32 <= headerLen && data[pos] != 0x0D; pos += 32)
		{
			int nameLen = 0;
			while (nameLen < 11 && data[pos + nameLen] != 0)
				nameLen++;
			FieldInfo fi = fields.add();
			fi.name = new String(data, pos, nameLen, CHARSET).trim();
			char kind = (char) data[pos + 11];
			int len = data[pos + 16] & 0xFF;
			int dec = data[pos + 17] & 0xFF;
			if (kind == 'C')
			{
				len += dec << 8;
				dec = 0;
			}
			fi.type = typeOf(kind, len, dec);
			fi.offset = offset;
			fi.size = len;
			fi.prec = len;
			fi.decimal = dec;
			offset += len;
		}
		if (fields.size() == 0 || offset > recordLen)
			throw new DBException("Built-in data set field descriptors are malformed");
		stream = new ByteArrayInputStream(data, headerLen, data.length - headerLen);
		return new Buffer(recordLen, count);
	}

	protected void internalClose() throws DBException
	{
		stream = null;
	}

	protected boolean getNextRecord(InputRecordBuffer buf) throws DBException
	{
		return buf.readRecord(stream);
	}

	static int typeOf(char kind, int len, int dec)
	{
		switch (kind) {
		case 'N':
			return dec == 0 && len <= 11 ? 5 : 3;
		case 'F':
			return 3;
		case 'L':
			return 1;
		case 'D':
			return 2;
		default:
			return 6;
		}
	}

	private static int le16(byte[] b, int p)
	{
		return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
	}

	private static int le32(byte[] b, int p)
	{
		return le16(b, p) | le16(b, p + 2) << 16;
	}

	/** One record of fixed width, read from the data stream. */
	private static class Buffer implements InputRecordBuffer
	{
		private final byte[] record;
		private final int count;
		private int read;
		private boolean loaded;
		private boolean lastNull;

		Buffer(int recordLen, int count)
		{
			this.record = new byte[recordLen];
			this.count = count;
		}

		public boolean readRecord(InputStream in) throws DBException
		{
			loaded = false;
			if (in == null || read >= count)
				return false;
			try
			{
				int n = 0;
				while (n < record.length)
				{
					int r = in.read(record, n, record.length - n);
					if (r < 0)
						break;
					n += r;
				}
				if (n < record.length || record[0] == 0x1A)
					return false;
			}
			catch (IOException e)
			{
				throw new DBException(e);
			}
			read++;
			loaded = true;
			return true;
		}

		public boolean isDeleted()
		{
			return loaded && record[0] == '*';
		}

		/** Text of the field with trailing blanks removed; null when blank. */
		private String text(FieldInfo fi, boolean trimLeft) throws DBException
		{
			if (!loaded)
				throw new DBException("No current record");
			String s = new String(record, fi.offset, fi.size, CHARSET);
			int end = s.length();
			while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == 0))
				end--;
			s = s.substring(0, end);
			if (trimLeft)
				s = s.trim();
			lastNull = s.length() == 0;
			return lastNull ? null : s;
		}

		private double number(FieldInfo fi) throws DBException
		{
			String s = text(fi, true);
			if (s == null)
				return 0;
			try
			{
				return Double.parseDouble(s);
			}
			catch (NumberFormatException e)
			{
				throw new DBException("Field " + fi.name + ": '" + s + "' is not a number");
			}
		}

		public boolean readBoolean(FieldInfo fi) throws DBException
		{
			String s = text(fi, true);
			if (s == null || "TtYyFfNn".indexOf(s.charAt(0)) < 0)
			{
				lastNull = true;
				return false;
			}
			return "TtYy".indexOf(s.charAt(0)) >= 0;
		}

		public double readDouble(FieldInfo fi) throws DBException
		{
			return number(fi);
		}

		public int readInt(FieldInfo fi) throws DBException
		{
			return (int) Math.round(number(fi));
		}

		public long readLong(FieldInfo fi) throws DBException
		{
			String s = text(fi, true);
			if (s == null)
				return 0;
			try
			{
				return Long.parseLong(s);
			}
			catch (NumberFormatException e)
			{
				return Math.round(number(fi));
			}
		}

		public String readString(FieldInfo fi) throws DBException
		{
			return text(fi, false);
		}

		public Date readDate(FieldInfo fi) throws DBException
		{
			String s = text(fi, true);
			if (s == null)
				return null;
			SimpleDateFormat f = new SimpleDateFormat(s.length() > 8 ? "yyyyMMddHHmmss" : "yyyyMMdd");
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(s, pos);
			if (d == null || pos.getIndex() != s.length())
				throw new DBException("Field " + fi.name + ": '" + s + "' is not a date");
			return d;
		}

		public boolean wasNull()
		{
			return lastNull;
		}
	}
}
