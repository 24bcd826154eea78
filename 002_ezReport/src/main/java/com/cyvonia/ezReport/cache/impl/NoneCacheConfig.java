/*
 * Configuration that selects no caching: it reports CacheManager.NONE_CACHE as its kind and has
 * nothing else to set.
 */
package com.cyvonia.ezReport.cache.impl;

import com.cyvonia.ezReport.cache.CacheManager;
import com.cyvonia.ezReport.cache.ICacheConfig;

public class NoneCacheConfig implements ICacheConfig {

    public NoneCacheConfig() {
    }

    public int getCacheKind() {
        return CacheManager.NONE_CACHE;
    }
}
