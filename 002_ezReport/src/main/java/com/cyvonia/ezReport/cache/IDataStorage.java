/*
 * Contract for a store from key to CacheObject, with size, capacity and expiry checks; all methods
 * except the three capacity methods may throw CachedException.
 */
package com.cyvonia.ezReport.cache;

public interface IDataStorage {
	
	CacheObject put(String key, CacheObject co) throws CachedException;
	
	CacheObject get(String key) throws CachedException;
	
	CacheObject remove(String key) throws CachedException;
	
	int mapSize() throws CachedException;
	
	long capacity();
	
	long maxCapacity();
	
	void setMaxCapacity(long maxCapacity);
	
	boolean containKey(String key) throws CachedException;
	
	void clear() throws CachedException;
	
	void checkExpiry() throws CachedException;
}
