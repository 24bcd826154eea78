// Replacement for the maker's com.cyvonia.db library, written from this project's calls.
package com.cyvonia.db;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes SQL function calls in a database's dialect. Arguments are SQL expressions. This base
 * class writes the generic form (also right for H2); the nested classes hold the Oracle, SQL
 * Server, MySQL and DB2 differences.
 */
public class DBFunction
{
	static DBFunction forType(int type)
	{
		switch (type) {
		case DBMetaData.ORACLE:
			return new Oracle();
		case DBMetaData.SQLSERVER:
			return new SQLServer();
		case DBMetaData.MYSQL:
			return new MySQL();
		case DBMetaData.DB2:
			return new DB2();
		default:
			return new DBFunction();
		}
	}

	/** Whether '' differs from NULL. */
	public boolean supportEmptyString()
	{
		return true;
	}

	/** Infix string concatenation operator. */
	public String strLinkSymbol()
	{
		return "||";
	}

	public String abs(String x)
	{
		return "ABS(" + x + ")";
	}

	public String round(String x)
	{
		return "ROUND(" + x + ",0)";
	}

	public String round(String x, String n)
	{
		return "ROUND(" + x + "," + n + ")";
	}

	public String mod(String a, String b)
	{
		return "MOD(" + a + "," + b + ")";
	}

	public String power(String a, String b)
	{
		return "POWER(" + a + "," + b + ")";
	}

	/** String to number. */
	public String val(String s)
	{
		return "CAST(" + s + " AS DOUBLE)";
	}

	public String left(String s, String n)
	{
		return "LEFT(" + s + "," + n + ")";
	}

	public String right(String s, String n)
	{
		return "RIGHT(" + s + "," + n + ")";
	}

	/** Substring from the 1-based start. */
	public String substr(String s, String start, String len)
	{
		return "SUBSTR(" + s + "," + start + "," + len + ")";
	}

	/** 1-based position of sub in s, 0 if absent. */
	public String pos(String sub, String s)
	{
		return "LOCATE(" + sub + "," + s + ")";
	}

	public String len(String s)
	{
		return "LENGTH(" + s + ")";
	}

	/** Date-time value as SQL. */
	public String date(Date d)
	{
		return "TIMESTAMP '" + format(d) + "'";
	}

	static String format(Date d)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static class DB2 extends DBFunction
	{
		public String date(Date d)
		{
			return "TIMESTAMP('" + format(d) + "')";
		}
	}

	static class Oracle extends DBFunction
	{
		public boolean supportEmptyString()
		{
			return false;
		}

		public String round(String x)
		{
			return "ROUND(" + x + ")";
		}

		public String val(String s)
		{
			return "TO_NUMBER(" + s + ")";
		}

		public String left(String s, String n)
		{
			return "SUBSTR(" + s + ",1," + n + ")";
		}

		public String right(String s, String n)
		{
			return "SUBSTR(" + s + ",-(" + n + "))";
		}

		public String pos(String sub, String s)
		{
			return "INSTR(" + s + "," + sub + ")";
		}

		public String date(Date d)
		{
			return "TO_DATE('" + format(d) + "','YYYY-MM-DD HH24:MI:SS')";
		}
	}

	static class SQLServer extends DBFunction
	{
		public String strLinkSymbol()
		{
			return "+";
		}

		public String mod(String a, String b)
		{
			return "((" + a + ")%(" + b + "))";
		}

		public String val(String s)
		{
			return "CAST(" + s + " AS FLOAT)";
		}

		public String substr(String s, String start, String len)
		{
			return "SUBSTRING(" + s + "," + start + "," + len + ")";
		}

		public String pos(String sub, String s)
		{
			return "CHARINDEX(" + sub + "," + s + ")";
		}

		public String len(String s)
		{
			return "LEN(" + s + ")";
		}

		public String date(Date d)
		{
			return "CONVERT(DATETIME,'" + format(d) + "',120)";
		}
	}

	static class MySQL extends DBFunction
	{
		public String round(String x)
		{
			return "ROUND(" + x + ")";
		}

		public String val(String s)
		{
			return "CAST(" + s + " AS DECIMAL(38,10))";
		}

		public String substr(String s, String start, String len)
		{
			return "SUBSTRING(" + s + "," + start + "," + len + ")";
		}

		public String len(String s)
		{
			return "CHAR_LENGTH(" + s + ")";
		}

		public String date(Date d)
		{
			return "'" + format(d) + "'";
		}
	}
}
