// Replacement for the maker's com.cyvonia.mde library, written from this project's calls.
package com.cyvonia.mde;

/** Checked error of the record engine. */
public class MDEException extends Exception
{
	public MDEException(String message)
	{
		super(message);
	}

	public MDEException(Throwable cause)
	{
		super(cause);
	}
}
