/*
 * Receives each DataCell a parsed formula uses, with a cached-data flag.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.syntax.DataCell;

/**
 * 报表引擎专用公式解析器监听器。<br/>
 *
 */

public interface FmlParseListener {
 
	public void useDataCell(DataCell dataCell, boolean usesCachedData);
}
