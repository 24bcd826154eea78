// Replacement for the maker's com.cyvonia.mde library, written from this project's calls.
package com.cyvonia.mde;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Values of the key dimensions of one record. Encoded key: each value as text, URL-encoded in
 * GB2312, joined with '&amp;'; null is an empty part. Numbers compare by value (12 equals 12.0).
 */
public class MDEDimValueSet
{
	private static final String ENCODING = "GB2312";

	private final MDEDimensionSet dims;
	private Object[] values;

	public MDEDimValueSet(MDEDimensionSet dims)
	{
		this.dims = dims;
		this.values = new Object[dims.size()];
	}

	public Object getValue(int index)
	{
		return index < values.length ? values[index] : null;
	}

	public void setValue(int index, Object value)
	{
		if (index >= values.length)
			values = Arrays.copyOf(values, Math.max(index + 1, dims.size()));
		values[index] = value;
	}

	/** True when no dimension has a value (null or blank text). */
	public boolean isEmpty()
	{
		for (Object v : values)
			if (v != null && v.toString().trim().length() > 0)
				return false;
		return true;
	}

	public void assign(MDEDimValueSet src)
	{
		values = new Object[Math.max(dims.size(), src.values.length)];
		System.arraycopy(src.values, 0, values, 0, src.values.length);
	}

	public MDEDimValueSet copy()
	{
		MDEDimValueSet c = new MDEDimValueSet(dims);
		c.assign(this);
		return c;
	}

	/** Reads an encoded key; "" gives all nulls. Non-string dimensions get numbers. */
	public void decodeData(String key) throws MDEException
	{
		String[] parts = key == null ? new String[0] : key.split("&", -1);
		Object[] v = new Object[dims.size()];
		try
		{
			for (int i = 0; i < parts.length; i++)
			{
				String s = URLDecoder.decode(parts[i], ENCODING);
				if (s.length() == 0)
					continue;
				if (i >= v.length)
					throw new MDEException("Key has more parts than the table has dimensions: " + key);
				v[i] = dims.get(i).isString ? s : number(s.trim());
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new MDEException(e);
		}
		catch (IllegalArgumentException e)
		{
			throw new MDEException("Invalid key: " + key);
		}
		values = v;
	}

	/** The encoded key of the values. */
	public String encodeData()
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			for (int i = 0; i < dims.size(); i++)
			{
				if (i > 0)
					sb.append('&');
				Object v = getValue(i);
				if (v instanceof Double && ((Double) v).doubleValue() == Math.rint(((Double) v).doubleValue()))
					v = Long.valueOf(((Double) v).longValue());
				if (v != null)
					sb.append(URLEncoder.encode(v.toString(), ENCODING));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Same values, numbers compared by value. */
	public boolean sameAs(MDEDimValueSet o)
	{
		for (int i = 0; i < dims.size(); i++)
			if (MDETable.compareValues(blankToNull(getValue(i)), blankToNull(o.getValue(i))) != 0)
				return false;
		return true;
	}

	private static Object blankToNull(Object v)
	{
		return v instanceof String && ((String) v).trim().length() == 0 ? null : v;
	}

	private static Object number(String s)
	{
		BigDecimal d = new BigDecimal(s);
		try
		{
			return Integer.valueOf(d.intValueExact());
		}
		catch (ArithmeticException e)
		{
			return Double.valueOf(d.doubleValue());
		}
	}
}
