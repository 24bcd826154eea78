// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

import java.sql.Types;

/** Data type codes of the report engine and their mapping to java.sql.Types. */
public final class DataTypes
{
	public static final int UNKNOWN = 0;
	public static final int BOOLEAN = 1;
	public static final int DATETIME = 2;
	public static final int FLOAT = 3;
	public static final int INTEGER = 5;
	public static final int STRING = 6;
	public static final int SHORTINT = 7;
	public static final int LONG = 8;
	public static final int BLOB = 9;
	public static final int DATE = 1111;
	public static final int MEMO = 3333;

	private DataTypes()
	{
	}

	/** Type code of a JDBC column type; 0 for types without a code (cursors, objects...). */
	public static int fromJavaSQLType(int sqlType)
	{
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return BOOLEAN;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIME_WITH_TIMEZONE:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return DATETIME;
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return FLOAT;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return INTEGER;
		case Types.BIGINT:
			return LONG;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return STRING;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return BLOB;
		default:
			return UNKNOWN;
		}
	}

	/** JDBC type for a type code, used to bind SQL NULL. */
	public static int toJavaSQLType(int type)
	{
		switch (type) {
		case BOOLEAN:
			return Types.BIT;
		case DATETIME:
			return Types.TIMESTAMP;
		case FLOAT:
			return Types.DOUBLE;
		case INTEGER:
		case SHORTINT:
			return Types.INTEGER;
		case STRING:
			return Types.VARCHAR;
		case LONG:
			return Types.BIGINT;
		case BLOB:
			return Types.LONGVARBINARY;
		case DATE:
			return Types.DATE;
		case MEMO:
			return Types.LONGVARCHAR;
		default:
			return Types.VARCHAR;
		}
	}
}
