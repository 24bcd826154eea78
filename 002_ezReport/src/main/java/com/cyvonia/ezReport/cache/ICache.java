package com.cyvonia.ezReport.cache;

/**
 * Second-level cache. Cacher calls init once, right after construction.
 */
public interface ICache {
	void init() throws CachedException;

	/**
	 * 获取缓存数据项
	 * 
	 * @param key
	 *            数据项键值
	 * @return 数据项对象
	 */
	CacheObject get(String key, Class clazz) throws CachedException;

	/**
	 * 添加缓存数据项
	 * 
	 * @param key
	 *            数据项键值
	 * @param co
	 *            缓存数据项对象
	 * @return 操作是否成功
	 */
	boolean add(String key, CacheObject co) throws CachedException;

	/**
	 * 删除缓存数据项
	 * 
	 * @param key
	 *            数据项键值
	 * @return 操作是否成功
	 */
	boolean delete(String key) throws CachedException;
}
