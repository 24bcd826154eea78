// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

/** Checked error of the data set layer. */
public class DBException extends Exception
{
	public DBException()
	{
	}

	public DBException(String message)
	{
		super(message);
	}

	public DBException(Throwable cause)
	{
		super(cause);
	}

	public DBException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
