// Replacement for the maker's com.cyvonia.db library, written from this project's calls.
package com.cyvonia.db;

/** Dialect of a database, as found by DBMetaDataFactory. */
public class DBMetaData
{
	public static final int GENERIC = 0;
	public static final int SQLSERVER = 1;
	public static final int ORACLE = 2;
	public static final int DB2 = 3;
	public static final int MYSQL = 4;

	private final int type;

	public DBMetaData(int type)
	{
		this.type = type;
	}

	/** GENERIC 0, SQLSERVER 1, ORACLE 2, DB2 3, MYSQL 4. */
	public int databaseType()
	{
		return type;
	}


	/** SQL function writer for this dialect. */
	public DBFunction createDBFunction()
	{
		return DBFunction.forType(type);
	}
}
