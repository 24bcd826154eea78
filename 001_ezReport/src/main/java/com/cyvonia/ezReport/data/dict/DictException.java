/*
 * Checked dictionary error extending Exception; its four constructors pass message and cause
 * straight to the superclass.
 */
package com.cyvonia.ezReport.data.dict;

/**
 * 数据字典错误。
 *
 */
public class DictException extends Exception {

    public DictException() {
        super();
    }

    public DictException(String detailMessage) {
        super(detailMessage);
    }

    public DictException(Throwable cause) {
        super(cause);
    }

    public DictException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

}
