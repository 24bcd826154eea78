/*
 * Holds one process-wide DataFilter: registering replaces any previous one, and unregistering
 * clears it only when the same instance is passed.
 */
package com.cyvonia.ezReport.data.filter;

public class DataFilterManager {
	private DataFilterManager() {
		super();
	}
	
	private static DataFilter dataFilter = null;
	
	public static synchronized void registerDataFilter(DataFilter df) {
		dataFilter = df;
	}
	
	public static synchronized void unregisterDataFilter(DataFilter df) {
		if (dataFilter == df) {
			dataFilter = null;
		}
	}
	
	public static synchronized DataFilter getDataFilter() {
		return dataFilter;
	}
}
