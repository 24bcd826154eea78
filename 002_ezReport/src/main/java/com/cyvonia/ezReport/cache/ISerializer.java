/*
 * Converts objects to and from bytes; CacheManager registers each serializer under its flag class.
 */
package com.cyvonia.ezReport.cache;

import java.io.IOException;

/**
 * 序列化器
 */
public interface ISerializer {
	byte[] toByteArray(Object obj) throws IOException;

	Object toObject(byte[] data) throws IOException;
	
	Class getFlagClass();
}
