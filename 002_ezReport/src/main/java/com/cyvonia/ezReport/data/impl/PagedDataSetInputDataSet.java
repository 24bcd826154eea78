/*
 * Base for master data sets that load one page. Subclasses build the query in executeQuery from
 * firstRowNum and lastRowNum, and open runs only while isExecute is set.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.InputRecordBuffer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * 设计备注：分页数据集的抽象类
 */
public abstract class PagedDataSetInputDataSet extends ResultSetInputDataSet {

	/**
     * 特殊的cursor
     */
    public static final int ALL_DATA_CURSOR = 0;
    
    /**
     * Page bounds written by PagedDataEnv.resetMasterDataSet; both zero selects all rows.
     */
    public int firstRowNum;
    public int lastRowNum;
    public boolean isExecute;
    
	/**
	 * 构造函数
	 * @param conn
	 * @param report
	 * @param dsDef
	 */
	public PagedDataSetInputDataSet(Connection conn, Report report, DataSetDef dsDef) {
		super(conn, report, dsDef);
		firstRowNum = 0;
		lastRowNum = 0;
		isExecute = false;
	}

	protected abstract ResultSet executeQuery() throws SQLException, DBException;
    
    protected boolean getNextRecord(InputRecordBuffer buffer) throws DBException {
	    return super.getNextRecord(buffer);
	}
	
    public void first() throws DBException{
	    super.first();
	}
    
    /**
     * Skipping super.open while isExecute is false keeps the page query from running except when
     * PagedDataEnv asks for it.
     */
    public void open() throws DBException {
    	if(isExecute)
    		super.open();
    }
}
