/*
 * Checked exception for data-filter failures, built from a message, a cause, both, or neither.
 */
package com.cyvonia.ezReport.data.filter;

/**
 * 数据过滤接口异常
 *
 */
public class DataFilterException extends java.lang.Exception {
	public DataFilterException() {
		super();
	}
	public DataFilterException(String s) {
		super(s);
	}
	public DataFilterException(Throwable t) {
		super(t);
	}
	public DataFilterException(String s, Throwable t) {
		super(s, t);
	}
}
