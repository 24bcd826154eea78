package com.cyvonia.ezReport.cache.impl;

import com.cyvonia.ezReport.cache.CacheManager;
import com.cyvonia.ezReport.cache.ICacheConfig;

/**
 * Settings of the memcached cache: server addresses ("host:port") and their weights, paired by
 * position, and a timeout that is only stored and saved.
 */
public class MemCacheConfig implements ICacheConfig {

    private String[] serverList = new String[0];

    private Integer[] weight = new Integer[0];

    private int timeout;

    public MemCacheConfig() {
    }

    public int getCacheKind() {
        return CacheManager.MEM_CACHE;
    }

    public String[] getServerList() {
        return serverList;
    }

    public void setServerList(String[] serverList) {
        this.serverList = serverList == null ? new String[0] : serverList;
    }

    public Integer[] getWeight() {
        return weight;
    }

    public void setWeight(Integer[] weight) {
        this.weight = weight == null ? new Integer[0] : weight;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
