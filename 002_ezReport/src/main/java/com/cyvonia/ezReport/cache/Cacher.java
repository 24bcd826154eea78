/*
 * Two-level cache: add wraps each value in a CacheObject with its creation time and expiry and
 * writes it to the core cache, and also to the second-level cache when one is configured. get
 * checks the core first, then falls back to the second level and copies any hit back into the
 * core. The config's concrete class chooses between a file cache, a memcache or no second level at
 * all. A ReadWriteLock serializes writers against readers, and failures are printed and turned
 * into false or null.
 */
package com.cyvonia.ezReport.cache;

import com.cyvonia.ezReport.cache.impl.CoreCache;
import com.cyvonia.ezReport.cache.impl.FileCache;
import com.cyvonia.ezReport.cache.impl.FileCacheConfig;
import com.cyvonia.ezReport.cache.impl.MemCache;
import com.cyvonia.ezReport.cache.impl.MemCacheConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 缓存器
 */
public class Cacher {
	/**
	 * Because this is true, every get prints its progress to standard output.
	 */
	private static final boolean DEBUG = true;

	/** 核心缓存 */
	private final CoreCache coreCache;

	/** 二级缓存 */
	private final ICache l2Cache;

	/**
	 * @param cacheConfig
	 *            二级缓存的配置对象
	 */
	Cacher(ICacheConfig cacheConfig) {
		coreCache = new CoreCache();
		if (cacheConfig instanceof FileCacheConfig) {
			l2Cache = new FileCache((FileCacheConfig) cacheConfig);
		} else if (cacheConfig instanceof MemCacheConfig) {
			l2Cache = new MemCache((MemCacheConfig) cacheConfig);
		} else {
			// Any config other than file or memcache means no second-level cache, and every
			// l2Cache use checks for null.
			l2Cache = null;
		}
		try {
			coreCache.init();
			if (l2Cache != null) {
				l2Cache.init();
			}
		} catch (Exception e) {
			// An init failure is only printed; the Cacher is still built and used.
			e.printStackTrace();
		}
	}

	/** 读写锁 */
	private final ReadWriteLock lock = new ReadWriteLock();

	/**
	 * 添加缓存数据项
	 * 
	 * @param key
	 *            数据项键值
	 * @param obj
	 *            数据项对象
	 * @return 操作是否成功
	 */
	public boolean add(String key, Object obj) {
		// The default expiry is read at call time, so setDefaultExpiry affects even an existing
		// Cacher.
		return add(key, obj, CacheManager.getDefaultExpiry());
	}

	/**
	 * 添加缓存数据项
	 * 
	 * @param key
	 *            数据项键值
	 * @param obj
	 *            数据项对象
	 * @param expiry
	 *            数据项保存时间
	 * @return 操作是否成功
	 */
	public boolean add(String key, Object obj, long expiry) {
		try {
			lock.writeLock();
			CacheObject co = new CacheObject();
			co.createTime = System.currentTimeMillis();
			co.expiry = expiry;
			co.obj = obj;
			boolean added = coreCache.add(key, co);
			if (l2Cache != null) {
				// The second-level add sits left of the && so it runs even when the core add
				// returned false.
				added = l2Cache.add(key, co) && added;
			}
			// true only when every cache reports the item as stored.
			return added;
		} catch (LockException e) {
			e.printStackTrace();
			return false;
		} catch (CachedException ce) {
			ce.printStackTrace();
			return false;
		} finally {
			lock.writeUnlock();
		}
	}

	/**
	 * 获取缓存数据项
	 * 
	 * @param key
	 *            数据项键值
	 * @return 数据项对象
	 */
	public Object get(String key, Class clazz) {
		// Tracks whether finally must release the read lock, because the second-level hit path
		// releases it early.
		boolean readLocked = false;
		try {
			printDebugMessage("从缓存中读取数据......");
			lock.readLock();
			readLocked = true;
			CacheObject co = coreCache.get(key, clazz);
			if (co != null) {
				printDebugMessage("从核心缓存中取出缓存数据");
				return co.obj;
			} else if (l2Cache != null) {
				CacheObject l2CacheObject = l2Cache.get(key, clazz);
				if (l2CacheObject != null) {
					try {
						// The read lock must be released first: writeLock waits while any reader
						// holds it, and this thread would otherwise wait on itself.
						lock.readUnlock();
						readLocked = false;
						synchronized (this) {// 解除读锁，获取写锁
							lock.writeLock();
						}
						// Copies the second-level hit into the core cache so the next get for this
						// key is served from the core.
						coreCache.add(key, l2CacheObject);
						if (l2Cache instanceof MemCache) {
							printDebugMessage("从二级缓存（MemCache）取出缓存数据");
						} else if (l2Cache instanceof FileCache) {
							printDebugMessage("从二级缓存（文件缓存）取出缓存数据");
						}
						return l2CacheObject.obj;
					} catch (CachedException cexc) {
						cexc.printStackTrace();
						// If the copy into the core fails, the value found is still returned.
						return l2CacheObject.obj;
					} finally {
						lock.writeUnlock();
					}
				}
			}
			printDebugMessage("在缓存中未取到数据");
			return null;
		} catch (LockException e) {
			e.printStackTrace();
			return null;
		} catch (CachedException ce) {
			ce.printStackTrace();
			return null;
		} finally {
			if (readLocked) {
				lock.readUnlock();
			}
		}
	}

	private void printDebugMessage(String message) {
		if (DEBUG) {
			System.out.println(new StringBuffer("CacheDebug - ").append(now())
					.append(" - ").append(message).toString());
		}
	}

	private String now() {
		// A new formatter is built on each call; hh gives a 12-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss SSS");
		return sdf.format(new Date());
	}
}
