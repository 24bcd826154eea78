// Replacement for the maker's com.cyvonia.db library, written from this project's calls.
package com.cyvonia.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Tells the database dialect of a connection from DatabaseMetaData.getDatabaseProductName()
 * ("Oracle", "Microsoft SQL Server", "MySQL"/"MariaDB", "DB2..."). An H2 database reports "H2";
 * its compatibility mode is then read with
 * SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME='MODE'
 * and mode Oracle, MSSQLServer, MySQL/MariaDB or DB2 counts as that dialect. Everything is read at
 * once, so the connection may be closed afterwards.
 */
public class DBMetaDataFactory
{
	private DBMetaDataFactory()
	{
	}

	/** Metadata of the connection's dialect; a generic one for unknown products, never null. */
	public static DBMetaData initDBMetaData(Connection conn) throws SQLException
	{
		String product = conn.getMetaData().getDatabaseProductName();
		int type = typeOf(product);
		if (type == DBMetaData.GENERIC && product != null && product.trim().equalsIgnoreCase("H2"))
			type = typeOf(h2Mode(conn));
		return new DBMetaData(type);
	}

	private static int typeOf(String name)
	{
		String s = name == null ? "" : name.toLowerCase();
		if (s.contains("oracle"))
			return DBMetaData.ORACLE;
		if (s.contains("sql server") || s.contains("sqlserver"))
			return DBMetaData.SQLSERVER;
		if (s.contains("mysql") || s.contains("mariadb"))
			return DBMetaData.MYSQL;
		if (s.contains("db2"))
			return DBMetaData.DB2;
		return DBMetaData.GENERIC;
	}

	private static String h2Mode(Connection conn) throws SQLException
	{
		try (Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME='MODE'"))
		{
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
