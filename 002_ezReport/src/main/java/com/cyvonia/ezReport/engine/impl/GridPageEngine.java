/*
 * Generates the whole report grid once in the constructor and serves page counts and page slices
 * from it.
 */
package com.cyvonia.ezReport.engine.impl;

import com.cyvonia.ezReport.engine.EngineException;
import com.cyvonia.ezReport.engine.ReportEngine;
import com.cyvonia.ezReport.engine.ReportGenerator;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;

public class GridPageEngine implements ReportEngine {

	private GridData gridData = null;

	public GridPageEngine(Report report) throws EngineException {
		try {
			this.gridData = ReportGenerator.generateData(report);
		} catch (Exception e) {
			// The stack trace is printed before the failure is wrapped, so construction errors
			// also reach standard error.
			e.printStackTrace();
			throw new EngineException(e);
		}
	}

	public synchronized int getPageCount() throws EngineException {
		return this.gridData.getPageCount();
	}

	public synchronized GridData loadPage(int pageIndex) throws EngineException {
		// An index of -1 returns the whole grid. Pages count from 0; indexes from the page count up are rejected
		// here.
		if (pageIndex >= this.getPageCount())
			throw new EngineException("页码超出最大页数！");
		if (pageIndex == -1)
			return gridData;
		return gridData.getPagedGridData(pageIndex);
	}

}
