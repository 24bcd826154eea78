/*
 * Checked exception for cache-layer failures; Cacher catches it, prints it and returns false or
 * null.
 */
package com.cyvonia.ezReport.cache;

public class CachedException extends Exception {

	public CachedException(String arg0) {
		super(arg0);
	}

	public CachedException(Throwable throwable) {
		super(throwable);
	}

	public CachedException() {
		super();
	}

	public CachedException(String message, Throwable cause) {
		super(message, cause);
	}

}
