/*
 * Runs the Oracle master query limited to the row window in the inherited firstRowNum and
 * lastRowNum.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Oracle数据库特有分页取数据集方法实现
 */
public class OracleInputDataSet extends PagedDataSetInputDataSet {

    public OracleInputDataSet(Connection conn, Report report, DataSetDef dsDef) {
        super(conn, report, dsDef);
    }

    /* (non-Javadoc)
     * @see com.cyvonia.ezReport.data.impl.PagedDataSetInputDataSet#executeQuery()
     */
    protected ResultSet executeQuery() throws SQLException, DBException {
        String sql;
        // Both bounds zero means no page was chosen, so the whole query runs.
        if (firstRowNum == 0 && lastRowNum == 0) {
            sql = this.dsDef.getQuerySQL();
        } else {
            StringBuffer strBuff = new StringBuffer();
            // ROWNUM is kept as RN in the inner query because Oracle numbers rows as they are
            // returned, so the lower bound is tested one level out; first 20 and last 30 return
            // rows 21 to 30.
            strBuff.append("SELECT * FROM (SELECT T.*, ROWNUM RN FROM (")
                .append(this.dsDef.getQuerySQL()).append(") T WHERE ROWNUM <= ")
                .append(lastRowNum).append(") WHERE RN > ").append(
                    firstRowNum);
            sql = strBuff.toString();
        }

        return runReportSQL(sql);
    }
}
