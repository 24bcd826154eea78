// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

/** Structure of an open InputDataSet; field indexes are 1-based. */
public interface InputDataSetMetaData
{
	int getFieldCount();

	String getFieldName(int index);

	int getFieldType(int index);

	int getFieldDecimal(int index);
}
