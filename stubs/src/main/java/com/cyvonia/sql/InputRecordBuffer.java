// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

import java.io.InputStream;
import java.util.Date;

/** Holds the current record of a data set and reads its fields by FieldInfo. */
public interface InputRecordBuffer
{
	/** Reads the next record; false at the end. */
	boolean readRecord(InputStream in) throws DBException;

	boolean isDeleted() throws DBException;

	boolean readBoolean(FieldInfo fi) throws DBException;

	double readDouble(FieldInfo fi) throws DBException;

	int readInt(FieldInfo fi) throws DBException;

	String readString(FieldInfo fi) throws DBException;

	long readLong(FieldInfo fi) throws DBException;

	Date readDate(FieldInfo fi) throws DBException;

	/** Whether the value read last was NULL. */
	boolean wasNull() throws DBException;
}
