/*
 * Stores cache entries as files through a FileDataStorage shared by all instances, with its
 * directory and size limit taken from the FileCacheConfig at init. Every operation first checks
 * config.isPathValid and reports a miss, false or null, when it fails. add serializes a clone's
 * value with the serializer CacheManager gives for the value's class and hands the bytes to the
 * storage. get decodes the bytes the storage read back, using the serializer for the requested
 * class.
 */
package com.cyvonia.ezReport.cache.impl;

import com.cyvonia.ezReport.cache.CacheManager;
import com.cyvonia.ezReport.cache.CacheObject;
import com.cyvonia.ezReport.cache.CachedException;
import com.cyvonia.ezReport.cache.ICache;
import com.cyvonia.ezReport.cache.ISerializer;

import java.io.IOException;

public class FileCache implements ICache {
    private FileCacheConfig config;

    /**
     * Static: init on any instance resets the path and limit for all of them.
     */
    private static final FileDataStorage storage = new FileDataStorage();

    public FileCache(FileCacheConfig config) {
        this.config = config;
    }

    public boolean add(String key, CacheObject object) throws CachedException {
        if (!config.isPathValid()) {
            return false;
        }

        String datakey = convertKey(key);

        CacheObject s = (CacheObject) object.clone();

        ISerializer serializer = CacheManager.getSerializer(object.obj.getClass());

        try {
            s.obj = serializer.toByteArray(object.obj);
        } catch (IOException e) {
            throw new CachedException(e);
        }

        storage.put(datakey, s);

        if (CoreCache.DEBUG) {
            System.out.println("FileCacheDebug - Size : " + storage.capacity());
        }

        return true;
    }

    public boolean delete(String key) throws CachedException {
        if (!config.isPathValid()) {
            return false;
        }

        String datakey = convertKey(key);

        // Returns true whenever the path is valid, whether or not the key existed.
        storage.remove(datakey);

        return true;
    }

    public CacheObject get(String key, Class cls) throws CachedException {
        if (!config.isPathValid()) {
            return null;
        }

        String datakey = convertKey(key);

        CacheObject s = storage.get(datakey);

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
        // Path and limit are set before clear, because clear lists the files in that path.
        storage.setPath(config.getFilePath());
        storage.setMaxCapacity(config.getFileSize());
        storage.clear();
    }

    private String convertKey(String key) {
        // Keys name the files: a long key or one holding a path character is named by its MD5 hex.
        return key.length() > 200 || key.matches(".*[/\\\\:*?\"<>|].*") ? MD5Maker.toMd5(key) : key;
    }
}
