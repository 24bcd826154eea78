/*
 * Checked exception for a missing control field; like Exception, it can carry a message, a cause
 * or both.
 */
package com.cyvonia.ezReport.model;

/**
 * 没有控制字段异常
 *
 */
public class NoCtrlFieldException extends Exception {

    private static final long serialVersionUID = 3829181082478014440L;

    public NoCtrlFieldException() {
        super();
    }

    public NoCtrlFieldException(String message) {
        super(message);
    }

    public NoCtrlFieldException(Throwable cause) {
        super(cause);
    }

    public NoCtrlFieldException(String message, Throwable cause) {
        super(message, cause);
    }

}
