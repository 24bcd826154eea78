package com.cyvonia.ezReport.data.processor;

import com.cyvonia.ezReport.data.DataException;

/**
 * Gets the SQL text and the event context, and returns the SQL text to run.
 */
public interface SQLReplacer {
    /**
     * SQL文替换方法。
     * @param sqlText String
     * @param event DataInitEvent
     * @throws DataException
     * @return String
     */
    public String tryReplaceSQL(String sqlText, DataInitEvent event) throws DataException;
}
