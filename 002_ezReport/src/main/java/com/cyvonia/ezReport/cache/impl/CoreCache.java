/*
 * Keeps cache entries in an in-memory store shared by every CoreCache instance, holding each value
 * as the byte array produced by the serializer that CacheManager picks for its class. add
 * serializes a clone's value and stores the clone. get clones the stored entry and decodes it with
 * the serializer for the class the caller passes. init empties the store and sets its entry limit
 * from CacheManager. Keys are used unchanged.
 */
package com.cyvonia.ezReport.cache.impl;

import com.cyvonia.ezReport.cache.CacheManager;
import com.cyvonia.ezReport.cache.CacheObject;
import com.cyvonia.ezReport.cache.CachedException;
import com.cyvonia.ezReport.cache.ICache;
import com.cyvonia.ezReport.cache.IDataStorage;
import com.cyvonia.ezReport.cache.ISerializer;

import java.io.IOException;

public class CoreCache implements ICache {
    private static final boolean SWITCH = false;
    static final boolean DEBUG = true;

    /**
     * Static, so all instances share one map, and init on any instance clears it for every one.
     */
    private static final IDataStorage storage = new CoreDataStorage();

    public CoreCache() {
    }

    public boolean add(String key, CacheObject object) throws CachedException {
        String datakey = convertKey(key);
        // Serialization writes into the clone, so the caller's entry keeps its original value.
        CacheObject s = (CacheObject) object.clone();
        ISerializer serializer = CacheManager.getSerializer(object.obj.getClass());

        try {
            s.obj = serializer.toByteArray(object.obj);
        } catch (IOException e) {
            throw new CachedException(e);
        }

        storage.put(datakey, s);

        if (DEBUG) System.out.println("CoreCacheDebug - Size : " + storage.capacity());

        return true;
    }

    public boolean delete(String key) throws CachedException {
        String datakey = convertKey(key);

        if (storage.remove(datakey) != null) {
            return true;
        } else {
            return false;
        }
    }

    public CacheObject get(String key, Class cls) throws CachedException {
        String datakey = convertKey(key);
        CacheObject s = storage.get(datakey);

        if (s != null) {
            // Cloning before decoding leaves the stored entry holding bytes, so later reads can
            // decode it again.
            s = (CacheObject) s.clone();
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
        storage.clear();
        storage.setMaxCapacity(CacheManager.getServerCacheSize());
    }

    private String convertKey(String key) {
        return key;
    }
}
