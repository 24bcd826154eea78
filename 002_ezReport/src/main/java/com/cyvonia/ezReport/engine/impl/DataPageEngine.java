/*
 * Builds each requested page by running report generation over a PagedDataEnv with its master data
 * set moved to that page. The constructor initializes the environment once. After every page the
 * inited flag is cleared, so the next page-count or page call reinitializes the environment from
 * the report first. Failures in page calls surface as EngineException.
 */
package com.cyvonia.ezReport.engine.impl;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.impl.PagedDataEnv;
import com.cyvonia.ezReport.engine.EngineException;
import com.cyvonia.ezReport.engine.ReportEngine;
import com.cyvonia.ezReport.engine.ReportGenerator;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;

public class DataPageEngine implements ReportEngine {

	/**
	 * 同一进程同一时间内，同一DataEnv只能被
	 * 一个线程使用，
	 */
	private PagedDataEnv pagedDataEnv = null;

	/**
	 * Kept so the data environment can be reinitialized after every generated page.
	 */
	private Report report;

	/**
	 * 是否已经初始化
	 */
	private boolean inited;

	public DataPageEngine(Report report) throws DataException {
		this.report = report;
		this.pagedDataEnv = new PagedDataEnv();
		pagedDataEnv.initialize(report);
		inited = true;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.ReportEngine#getPageCount()
	 */
	public synchronized int getPageCount() throws EngineException {
		try {
			this.ensureInited();
			return pagedDataEnv.getPageCount();
		} catch (Exception e) {
			throw new EngineException(e);
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.ReportEngine#loadPage(int)
	 */
	public synchronized GridData loadPage(int pageIndex) throws EngineException {
		try {
			// The page count call already reinitializes a used environment, so the following
			// ensureInited finds the flag set.
			this.getPageCount();
			ensureInited();
			// No range check is made here; the index goes straight to the environment.
			this.pagedDataEnv.resetMasterDataSet(pageIndex);
			GridData gridData = ReportGenerator.generateData(this.report,
					pagedDataEnv);
			// Marks the environment as consumed by this generation so the next call rebuilds it.
			this.inited = false;
			return gridData;
		} catch (Exception e) {
			throw new EngineException(e);
		}
	}

	private void ensureInited() throws DataException {
		if (!inited) {
			pagedDataEnv.initialize(report);
			inited = true;
		}
	}
}
