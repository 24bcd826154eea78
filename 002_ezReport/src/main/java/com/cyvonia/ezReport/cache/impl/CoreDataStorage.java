/*
 * Holds cache entries in an insertion-ordered map and treats an entry as expired once createTime
 * plus expiry is earlier than the current time. Single-key reads check and purge only that key
 * first, while size queries sweep every expired entry. After each insertion the map's
 * removeEldestEntry hook reads the owner's maxCapacity. When the entry count is over that limit it
 * sweeps expired entries, and if the count is still over, it evicts the oldest inserted entry.
 */
package com.cyvonia.ezReport.cache.impl;

import com.cyvonia.ezReport.cache.CacheObject;
import com.cyvonia.ezReport.cache.IDataStorage;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class CoreDataStorage implements IDataStorage {
    private int maxCapacity;
    private final LinkedHashMap map = new CoreMap(this);

    public CoreDataStorage() {
    }

    @Override
    public long capacity() {
        checkExpiry();
        return map.size();
    }

    @Override
    public void checkExpiry() {
        ((CoreMap) map).removeExpiryEntry();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean containKey(String key) {
        if (!checkSingleExpiry(key)) {
            return map.containsKey(key);
        }
        return false;
    }

    @Override
    public CacheObject get(String key) {
        if (!checkSingleExpiry(key)) {
            return (CacheObject) map.get(key);
        }
        return null;
    }

    @Override
    public int mapSize() {
        checkExpiry();
        return map.size();
    }

    @Override
    public long maxCapacity() {
        return maxCapacity;
    }

    @Override
    public void setMaxCapacity(long nMax) {
        // The limit counts entries, not bytes, and is stored as an int for the hook's comparison
        // with size().
        this.maxCapacity = (int) nMax;
    }

    @Override
    public CacheObject put(String key, CacheObject s) {
        return (CacheObject) map.put(key, s);
    }

    @Override
    public CacheObject remove(String key) {
        return (CacheObject) map.remove(key);
    }

    /**
     * Returns true when the key is absent or expired, removing an expired entry, so callers treat
     * true as a miss. Example: createTime 1000, expiry 500, now 1600: 1500 < 1600, so the entry is
     * removed.
     */
    private boolean checkSingleExpiry(String dataKey) {
        CacheObject obj = (CacheObject) map.get(dataKey);

        if (obj == null) {
            return true;
        }

        if (obj.expiry + obj.createTime < System.currentTimeMillis()) {
            map.remove(dataKey);

            return true;
        }

        return false;
    }

    private static class CoreMap extends LinkedHashMap {
        private final CoreDataStorage owner;

        private CoreMap(CoreDataStorage storage) {
            this.owner = storage;
        }

        /**
         * Example with maxCapacity 2: a third put makes size 3 and expired entries are swept. If
         * three remain, returning true makes LinkedHashMap drop the first inserted entry.
         */
        protected boolean removeEldestEntry(Map.Entry map) {
            if (owner.maxCapacity < size()) {
                removeExpiryEntry();
            }

            return owner.maxCapacity < size();
        }

        public void removeExpiryEntry() {
            long currentTime = System.currentTimeMillis();
            Iterator it = entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                CacheObject o = (CacheObject) entry.getValue();

                if ((o.expiry + o.createTime) < currentTime) {
                    it.remove();
                }
            }
        }
    }
}
