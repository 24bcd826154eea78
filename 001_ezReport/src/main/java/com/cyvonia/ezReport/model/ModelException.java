/*
 * Checked exception carrying only a message, raised for report model errors.
 */
package com.cyvonia.ezReport.model;

/**
 * 报表模型异常
 *
 */
public class ModelException extends Exception {

    private static final long serialVersionUID = -6178260375418852702L;

    public ModelException(String message) {
        super(message);
    }

}
