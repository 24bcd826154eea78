/*
 * Signals that a data source could not be found; it extends DataException, so handlers for
 * DataException or DBException also catch it, and each constructor only forwards to super.
 */
package com.cyvonia.ezReport.data;

/**
 * 数据源未找到异常。
 */
public class DataSourceNotFoundException extends DataException {

    public DataSourceNotFoundException() {
        super();
    }

    public DataSourceNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public DataSourceNotFoundException(Throwable cause) {
        super(cause);
    }

    public DataSourceNotFoundException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
