/*
 * Contract for running SQL text in a dataset's context, returning the Statement together with the
 * ResultSet it produced.
 */
package com.cyvonia.ezReport.data.processor;

import com.cyvonia.ezReport.data.DataException;

import java.sql.ResultSet;
import java.sql.Statement;

public interface SQLExecuter {
    public SQLRunResult runSQL(String sql, DataInitEvent event) throws DataException;


    /**
     * Both fields are public and may be null, as the no-argument constructor leaves them.
     */
    public static class SQLRunResult {
        public SQLRunResult() {
            this.stmt = null;
            this.dataset = null;
        }
        public SQLRunResult(Statement _stmt, ResultSet _dset) {
            this.stmt = _stmt;
            this.dataset = _dset;
        }
        public Statement stmt = null;
        public ResultSet dataset = null;
    }
}
