/*
 * A data environment that pages the master data set. createDBDataSet gives the master a
 * database-specific paged data set and gives other data sets a plain one. getPageCount counts
 * master rows once and derives the page count. resetMasterDataSet then sets the master's row
 * window for a page and reopens it. Until getPageCount runs, rowCount stays negative and the whole
 * query is loaded.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.processor.SQLExecuter;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.DataSetDefList;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.InputDataSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 设计备注：分页取数的数据环境
 */
public class PagedDataEnv extends DataEnvImpl {

	//记录的总条数
    private int rowCount;
    //当前页开始的记录数(主数据集的第一行数据量的个数)
    private int pageStart;
    private int pageCount;

	/**
	 * 构造函数
	 */
	public PagedDataEnv(){
		super();
		// -1 marks rows not yet counted; pageCount 0 marks pages not yet computed, and
		// getPageCount caches on that.
		rowCount = -1;
		pageStart = 0;
		pageCount = 0;
	}
	
    protected InputDataSet createDBDataSet( DataSetDef dsDef) throws DataException {
    	DataSource ds = null;
        ResultSetInputDataSet inputDs = null;
        //打开数据源
        ds = dataSourceOf(dsDef);
        if (ds == null)
            throw new DataException("数据源" + dsDef.getDataSourceName() + "没有注册");
        //取连接
        Connection conn = null;
        try {
            conn = ds.getConnection();
        } catch (SQLException e) {
            throw new DataException(e);
        }
        // Only the master data set, matched by name ignoring case, gets a paged data set.
        if(dsDef.getName().equalsIgnoreCase(this.report.getDataSetDefs().getMasterDataSet())) {
        	try {
                String productName = productName(conn);
                // The product name is tested against lowercase fragments; SQL Server and MySQL
                // share one data set class.
                if((productName.indexOf("sqlserver") != -1) || (productName.indexOf("sql server") != -1) || 
                	(productName.indexOf("mysql") != -1) || (productName.indexOf("my sql") != -1))
                	inputDs = new SQLServerInputDataSet(conn, this.report, dsDef);
                else if(productName.indexOf("oracle") != -1)
                	inputDs = new OracleInputDataSet(conn, this.report, dsDef);
                else {
                	// Closed here because no data set takes ownership of this connection.
                	conn.close();
                	throw new DataException("不支持主数据集[" + dsDef.getName() + "]所在的数据库类型!");
                }
            } catch (SQLException e) {
                throw new DataException(e);
            }
        }
        else
        	inputDs = new ResultSetInputDataSet(conn, this.report, dsDef);      
        return inputDs;
    }
    
    /**
     * 根据传入的参数值重新定位master数据集
     * @param pageIndex
     * @throws DBException 
     */
    public void resetMasterDataSet(int pageIndex) throws DataException, DBException{
    	PagedDataSetInputDataSet pagedDs = (PagedDataSetInputDataSet) this.getDataSet(this.report.getDataSetDefs().getMasterDataSet());
    	// Page -1 or an uncounted total zeroes both bounds, which selects the whole query.
    	if(pageIndex == -1 || rowCount < 0 ) {
    		pagedDs.firstRowNum = 0;
    		pagedDs.lastRowNum = 0;
    	}
    	else {
    		if(pageIndex >= pageCount)
    			throw new DataException("页码超过最大页数！");
    		int recordCount = this.report.getDataSetDefs().getPageRecordCount();
            // With 10 rows per page, page index 2 and 25 rows: lastRowNum is 30 and firstRowNum is
            // 20, then lastRowNum is clamped to 25.
            pagedDs.lastRowNum = (pageIndex + 1) * recordCount;
            pagedDs.firstRowNum = pagedDs.lastRowNum - recordCount;
            if(pagedDs.lastRowNum > rowCount)
            	pagedDs.lastRowNum = rowCount;
            pageStart = pagedDs.firstRowNum;
    	}
    	// The flag is raised only around this open and dropped in finally, so open calls from
    	// elsewhere do nothing.
    	pagedDs.isExecute = true;
    	try {
			pagedDs.open();
		} finally {
			pagedDs.isExecute = false;
		}
    }
    
    /**
     * 获取总页数
     * @return
     * @throws DataException
     * @throws DBException
     */
    public int getPageCount() throws DataException, DBException, SQLException{    	
        //如果已经获取了页数量，直接返回
        if(pageCount != 0)
        	return pageCount;
        
        DataSetDefList dsDefList = this.report.getDataSetDefs();
        DataSetDef masterDsDef = dsDefList.find(dsDefList.getMasterDataSet());
        StringBuffer sqlBuff = new StringBuffer();
        // Wrapping the master query in COUNT(*) returns the total as a single row.
        sqlBuff.append("SELECT COUNT(*) FROM (").append(masterDsDef.getQuerySQL()).append(") T");
        //获取数据库的连接
        DataSource ds = dataSourceOf(masterDsDef);
        Connection conn = ds.getConnection();
        try {
        //执行SQL语句
        SQLExecuter.SQLRunResult result = ResultSetInputDataSet.runSQL(sqlBuff.toString(), this.report, masterDsDef, conn);
        try {
        ResultSet dataset = result.dataset;
        if(dataset.next())
        	rowCount = dataset.getInt(1);
        dataset.close();
        } finally {
        result.stmt.close();
        }
        } finally {
        conn.close();
        }
        
        // Rounds up: 25 rows at 10 per page gives (25 + 9) / 10 = 3. No rows or no page size gives
        // one page.
        if((rowCount > 0) && (dsDefList.getPageRecordCount() > 0)) {
        	int pageSize = dsDefList.getPageRecordCount();
        	pageCount = (rowCount + pageSize - 1) / pageSize;
        }
        else
        	pageCount = 1;
        
        return pageCount;
    }
    
    public Object getProperty(String property) {
        // DataPageStart, matched ignoring case, is the number of rows before the current page;
        // other keys go to the parent.
        if (property.equalsIgnoreCase("DataPageStart"))
            return new Integer(this.pageStart);
        return super.getProperty(property);
    }
}
