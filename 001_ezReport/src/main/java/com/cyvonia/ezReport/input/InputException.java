/*
 * Checked exception raised while analysing submitted report data, carrying a message, a cause, or
 * both.
 */
package com.cyvonia.ezReport.input;

/**
 *  提交数据分析异常
 */

public class InputException extends Exception {
	public InputException(String message) {
		super(message);
	}

	public InputException(Throwable cause) {
		super(cause);
	}

	public InputException(String message, Throwable cause) {
		super(message, cause);
	}
}
