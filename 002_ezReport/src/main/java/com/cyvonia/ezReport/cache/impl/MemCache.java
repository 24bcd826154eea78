package com.cyvonia.ezReport.cache.impl;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;
import com.cyvonia.ezReport.cache.CacheManager;
import com.cyvonia.ezReport.cache.CacheObject;
import com.cyvonia.ezReport.cache.CachedException;
import com.cyvonia.ezReport.cache.ICache;
import com.cyvonia.ezReport.cache.ISerializer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * client stays null until init; before that, add and delete return false and get returns null.
 */
public class MemCache implements ICache {
    private MemCacheConfig config;
    private MemCachedClient client;

    public MemCache(MemCacheConfig config) {
        this.config = config;
    }

    public boolean add(String key, CacheObject object) throws CachedException {
        if ((client==null)||(object==null)) {
            return false;
        }
        
        long currentTimeMillis = System.currentTimeMillis();
        // Remaining lifetime in milliseconds. For example, createTime 1000, expiry 5000 and now
        // 4000 give 2000.
        long expiryTime = (object.createTime + object.expiry) - currentTimeMillis;
        // Objects that are already expired are not sent.
        if (expiryTime <= 0) {
            return false;
        }

        String datakey = convertKey(key);
        CacheObject s = (CacheObject) object.clone();
        // The serializer is chosen from the value's class, while get uses cls; the two must match.
        ISerializer serializer = CacheManager.getSerializer(s.obj.getClass());

        try {
            s.obj = serializer.toByteArray(s.obj);
        } catch (IOException e) {
            throw new CachedException(e);
        }

        // memcached takes whole seconds (0 = never expires) and reads more than 30 days as a point in time.
        long seconds = (expiryTime + 999) / 1000;
        boolean result = client.set(datakey, s, new Date(seconds > 2592000 ? currentTimeMillis + expiryTime : seconds * 1000));

        if (CoreCache.DEBUG) {
            System.out.println("MemCacheDebug - Size : Unknow");
        }

        return result;
    }

    public boolean delete(String key) {
        if (client==null) {
            return false;
        }
        
        String datakey = convertKey(key);
        return client.delete(datakey);
    }

    public CacheObject get(String key, Class cls) throws CachedException {
        if (client==null) {
            return null;
        }
        
        String datakey = convertKey(key);
        CacheObject s = (CacheObject) client.get(datakey);

        if (s != null) {
            ISerializer serializer = CacheManager.getSerializer(cls);

            try {
                s.obj = serializer.toObject((byte[]) s.obj);
            } catch (IOException e) {
                throw new CachedException(e);
            }
        }

        return s;
    }

    public void init() throws CachedException {
        // get the connection pool instance, restarting it if already running
        SockIOPool pool = SockIOPool.getInstance();
        if (pool.isInitialized()) {
            pool.shutDown();
        }

        // set the servers and the weights
        pool.setServers(config.getServerList());
        // Weights pair with servers by position.
        pool.setWeights(config.getWeight());

        // initialize the connection pool
        pool.initialize();

        // get client instance
        client = new MemCachedClient();
    }

    private String convertKey(String key) {
        // Memcached limits keys to 250 bytes; the client sends them URL-encoded (UTF-8). Keys of 240
        // characters or more so encoded are replaced by their 32-character MD5 hex, so distinct long
        // keys depend on the hash to stay apart.
        if ((key!=null)&&(URLEncoder.encode(key, StandardCharsets.UTF_8).length() >= 240)) {
            return MD5Maker.toMd5(key);
        }

        return key;
    }
}
