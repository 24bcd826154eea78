/*
 * Checked exception ReadWriteLock throws when a waiting thread is interrupted; Cacher prints it
 * and fails the call.
 */
package com.cyvonia.ezReport.cache;

/**
 * 线程锁异常
 */
public class LockException extends java.lang.Exception {
	public LockException(String arg0) {
		super(arg0);
	}

	public LockException(Throwable throwable) {
		super(throwable);
	}

	public LockException() {
		super();
	}

	public LockException(String message, Throwable cause) {
		super(message, cause);
	}
}
