// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

/** Receives the open/close events of an InputDataSet. */
public interface DataSetListener
{
	void afterEvent(DataSetEvent e);
}
