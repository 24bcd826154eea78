/*
 * Second-level cache settings; callers pick the cache by the object's concrete class.
 */
package com.cyvonia.ezReport.cache;

public interface ICacheConfig {
	int getCacheKind();
}
