/*
 * Holds one cached value with its creation time and expiry; clone copies the three fields but
 * shares the same value object.
 */
package com.cyvonia.ezReport.cache;

import java.io.Serializable;

/**
 * 缓存数据项
 */
public class CacheObject implements Serializable, Cloneable {
	/** 过期时间 */
	public long expiry;
	/** 创建时间 */
	public long createTime;
	/** 数据 */
	public Object obj;

	public Object clone() {
		CacheObject co = new CacheObject();
		co.expiry = expiry;
		co.createTime = createTime;
		co.obj = obj;
		return co;
	}
}
