// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql.impl;

import com.cyvonia.sql.FieldInfoList;
import com.cyvonia.sql.InputDataSetMetaData;

/** Live metadata view over a FieldInfoList; indexes are 1-based. */
public class DBaseInputDataSetMetaData implements InputDataSetMetaData
{
	private final FieldInfoList fields;

	public DBaseInputDataSetMetaData(FieldInfoList fields)
	{
		this.fields = fields;
	}

	public int getFieldCount()
	{
		return fields == null ? 0 : fields.size();
	}

	public String getFieldName(int index)
	{
		return fields.get(index - 1).name;
	}

	public int getFieldType(int index)
	{
		return fields.get(index - 1).type;
	}

	public int getFieldDecimal(int index)
	{
		return fields.get(index - 1).decimal;
	}
}
