// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

/** Event sent by an InputDataSet to its listener. */
public class DataSetEvent
{
	public static final int OPENED = 1;
	public static final int CLOSED = 2;

	private final Object dataset;
	private final int event;

	public DataSetEvent(Object dataset, int event)
	{
		this.dataset = dataset;
		this.event = event;
	}

	public Object getDataset()
	{
		return dataset;
	}

	/** OPENED (1) or CLOSED (2). */
	public int getEvent()
	{
		return event;
	}
}
