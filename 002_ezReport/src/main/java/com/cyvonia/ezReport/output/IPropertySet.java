/*
 * Declares a key/value store for HTML attributes with put, remove, clear and an iterator; IEntry
 * exposes a single key and its value.
 */
package com.cyvonia.ezReport.output;

import java.util.Iterator;

/**
 * HTML属性Entry集
 * 
 */
public interface IPropertySet {

	static interface IEntry {

		String getKey();

		Object getValue();
	}

	/** 添加一个属性 */
	public void put(String key, Object value);

	/** 删除一个属性 */
	public void remove(String key);

	/** 删除所有属性 */
	public void clear();

	/** 迭代器 */
	public Iterator iterator();
}
