// Replacement for the maker's com.cyvonia.db library, written from this project's calls.
package com.cyvonia.db;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/** A java.sql.Connection that hands every call to the wrapped connection. */
public class DBConnection implements IConnection
{
	private final Connection target;

	public DBConnection(Connection target)
	{
		this.target = target;
	}

	public DBConnection(IConnection target)
	{
		this((Connection) target);
	}


	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return iface.isInstance(this) ? iface.cast(this) : target.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this) || target.isWrapperFor(iface);
	}

	public void setClientInfo(Properties a) throws SQLClientInfoException
	{
		target.setClientInfo(a);
	}

	public void setClientInfo(String a, String b) throws SQLClientInfoException
	{
		target.setClientInfo(a, b);
	}

	public void setReadOnly(boolean a) throws SQLException
	{
		target.setReadOnly(a);
	}

	public void close() throws SQLException
	{
		target.close();
	}

	public boolean isReadOnly() throws SQLException
	{
		return target.isReadOnly();
	}

	public void commit() throws SQLException
	{
		target.commit();
	}

	public boolean isValid(int a) throws SQLException
	{
		return target.isValid(a);
	}

	public void abort(Executor a) throws SQLException
	{
		target.abort(a);
	}

	public Statement createStatement() throws SQLException
	{
		return target.createStatement();
	}

	public Statement createStatement(int a, int b, int c) throws SQLException
	{
		return target.createStatement(a, b, c);
	}

	public Statement createStatement(int a, int b) throws SQLException
	{
		return target.createStatement(a, b);
	}

	public PreparedStatement prepareStatement(String a, String[] b) throws SQLException
	{
		return target.prepareStatement(a, b);
	}

	public PreparedStatement prepareStatement(String a, int b) throws SQLException
	{
		return target.prepareStatement(a, b);
	}

	public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException
	{
		return target.prepareStatement(a, b, c);
	}

	public PreparedStatement prepareStatement(String a, int[] b) throws SQLException
	{
		return target.prepareStatement(a, b);
	}

	public PreparedStatement prepareStatement(String a) throws SQLException
	{
		return target.prepareStatement(a);
	}

	public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException
	{
		return target.prepareStatement(a, b, c, d);
	}

	public CallableStatement prepareCall(String a, int b, int c) throws SQLException
	{
		return target.prepareCall(a, b, c);
	}

	public CallableStatement prepareCall(String a) throws SQLException
	{
		return target.prepareCall(a);
	}

	public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException
	{
		return target.prepareCall(a, b, c, d);
	}

	public String nativeSQL(String a) throws SQLException
	{
		return target.nativeSQL(a);
	}

	public void setAutoCommit(boolean a) throws SQLException
	{
		target.setAutoCommit(a);
	}

	public boolean getAutoCommit() throws SQLException
	{
		return target.getAutoCommit();
	}

	public void rollback() throws SQLException
	{
		target.rollback();
	}

	public void rollback(Savepoint a) throws SQLException
	{
		target.rollback(a);
	}

	public boolean isClosed() throws SQLException
	{
		return target.isClosed();
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		return target.getMetaData();
	}

	public void setCatalog(String a) throws SQLException
	{
		target.setCatalog(a);
	}

	public String getCatalog() throws SQLException
	{
		return target.getCatalog();
	}

	public void setTransactionIsolation(int a) throws SQLException
	{
		target.setTransactionIsolation(a);
	}

	public int getTransactionIsolation() throws SQLException
	{
		return target.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException
	{
		return target.getWarnings();
	}

	public void clearWarnings() throws SQLException
	{
		target.clearWarnings();
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		return target.getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> a) throws SQLException
	{
		target.setTypeMap(a);
	}

	public void setHoldability(int a) throws SQLException
	{
		target.setHoldability(a);
	}

	public int getHoldability() throws SQLException
	{
		return target.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException
	{
		return target.setSavepoint();
	}

	public Savepoint setSavepoint(String a) throws SQLException
	{
		return target.setSavepoint(a);
	}

	public void releaseSavepoint(Savepoint a) throws SQLException
	{
		target.releaseSavepoint(a);
	}

	public Clob createClob() throws SQLException
	{
		return target.createClob();
	}

	public Blob createBlob() throws SQLException
	{
		return target.createBlob();
	}

	public NClob createNClob() throws SQLException
	{
		return target.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException
	{
		return target.createSQLXML();
	}

	public Properties getClientInfo() throws SQLException
	{
		return target.getClientInfo();
	}

	public String getClientInfo(String a) throws SQLException
	{
		return target.getClientInfo(a);
	}

	public Array createArrayOf(String a, Object[] b) throws SQLException
	{
		return target.createArrayOf(a, b);
	}

	public Struct createStruct(String a, Object[] b) throws SQLException
	{
		return target.createStruct(a, b);
	}

	public void setSchema(String a) throws SQLException
	{
		target.setSchema(a);
	}

	public String getSchema() throws SQLException
	{
		return target.getSchema();
	}

	public void setNetworkTimeout(Executor a, int b) throws SQLException
	{
		target.setNetworkTimeout(a, b);
	}

	public int getNetworkTimeout() throws SQLException
	{
		return target.getNetworkTimeout();
	}
}
