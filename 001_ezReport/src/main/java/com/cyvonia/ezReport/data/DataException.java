/*
 * Data-layer error type that extends DBException, so callers can catch it as either type; its four
 * constructors pass message and cause straight to the superclass.
 */
package com.cyvonia.ezReport.data;

import com.cyvonia.sql.DBException;

/**
 * 数据错误。
 */
public class DataException extends DBException {

    public DataException() {
        super();
    }

    public DataException(String detailMessage) {
        super(detailMessage);
    }

    public DataException(Throwable cause) {
        super(cause);
    }

    public DataException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

}
