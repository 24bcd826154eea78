/*
 * A checked exception for failures in parameter grouping, offering the four standard Exception
 * constructor forms.
 */
package com.cyvonia.ezReport.report;

/**
 * 参数选择异常信息类
 *
 */
public class ParamSelectException extends Exception {
	public ParamSelectException() {
		super();
	}
	public ParamSelectException(String message, Throwable cause) {
		super(message, cause);
	}
	public ParamSelectException(String message) {
		super(message);
	}
	public ParamSelectException(Throwable cause) {
		super(cause);
	}
}
