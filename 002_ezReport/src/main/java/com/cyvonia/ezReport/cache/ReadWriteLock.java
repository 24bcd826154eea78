package com.cyvonia.ezReport.cache;

/**
 * 读写锁
 */
public class ReadWriteLock {
	/**
	 * Several readers may hold isRead; it is cleared only when the last reader calls readUnlock.
	 */
	private static final boolean DEBUG = false;

	/**
	 * Number of readers currently holding the read lock
	 */
	private int readers;

	/**
	 * 是否已经添加 读标记
	 */
	private boolean isRead;

	/**
	 * 是否已经添加 写标记
	 */
	private boolean isWrite;

	/**
	 * 添加读标记
	 */
	public void readLock() throws LockException {
		synchronized (this) {
			while (isWrite) {
				try {
					wait();
				} catch (java.lang.InterruptedException ie) {
					throw new LockException("读取锁失败", ie);
				}
			}
			readers++;
			isRead = true;
		}
	}

	/**
	 * 添加写标记
	 */
	public void writeLock() throws LockException {
		synchronized (this) {
			// A writer waits until neither flag is set. Readers wait only on a writer.
			while (isRead || isWrite) {
				try {
					wait();
				} catch (java.lang.InterruptedException ie) {
					throw new LockException("写入锁失败", ie);
				}
			}
			while (isWrite) {
				try {
					wait();
				} catch (InterruptedException ie) {
					throw new LockException("写入锁失败", ie);
				}
			}
			isWrite = true;
		}
	}

	/**
	 * 删除读标记
	 */
	public void readUnlock() {
		synchronized (this) {
			// Waiters cannot wake before this monitor is released, so clearing the flag after
			// notifyAll is still seen by them.
			notifyAll();
			readers--;
			if (readers == 0) {
				isRead = false;
			}
		}
	}

	/**
	 * 删除写标记
	 */
	public void writeUnlock() {
		synchronized (this) {
			notifyAll();
			isWrite = false;
		}
	}
}
