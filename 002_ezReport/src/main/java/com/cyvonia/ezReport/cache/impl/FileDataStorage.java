/*
 * Keeps each cache value in its own file, named by the key plus the .ezc extension, inside a
 * configured directory. An insertion-ordered map holds, for each key, an entry whose obj is that
 * file's path along with its createTime and expiry. The capacity field is a running byte total.
 * put adds the bytes it writes and subtracts a replaced file's length, and each removal that finds
 * the file subtracts its length. After each insertion the map's hook sweeps expired entries, then
 * evicts the eldest file while the byte total exceeds maxCapacity. setPath must be called before
 * put or clear.
 */
package com.cyvonia.ezReport.cache.impl;

import com.cyvonia.ezReport.cache.CacheObject;
import com.cyvonia.ezReport.cache.CachedException;
import com.cyvonia.ezReport.cache.IDataStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class FileDataStorage implements IDataStorage {
    /**
     * Appended to each key to form the file name; clear deletes only files ending in it.
     */
    public static final String cacheFileExtension = ".ezc";
    private long maxCapacity;
    /**
     * Bytes held by the map's files, adjusted on every write and deletion.
     */
    private long capacity;
    private String path;
    private final LinkedHashMap map = new FileMap(this);

    public FileDataStorage() {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long capacity() {
        return capacity;
    }

    public void checkExpiry() throws CachedException {
        ((FileMap) map).removeExpiryEntry();
    }

    /**
     * 要仔细判断path 还需要将path文件夹下面的文件删除
     * @throws CachedException 
     */
    public void clear() throws CachedException {
        try {
            File dir = new File(path);
            // A missing or non-directory path returns early, leaving the map uncleared too.
            if (!dir.isDirectory()) {
                return;
            }

            File[] cacheFiles = dir.listFiles(new FilenameFilter() {
                public boolean accept(File fileDIR, String strFileName) {
                    return strFileName.endsWith(cacheFileExtension);
                }
            });

            if (cacheFiles != null) {
                for (int i = 0; i < cacheFiles.length; i++) {
                    if (cacheFiles[i].isFile()) {
                        cacheFiles[i].delete();
                    }
                }
            }
            map.clear();
        } catch (Exception e) {
            throw new CachedException(e);
        }
    }

    public boolean containKey(String key) throws CachedException {
        return map.containsKey(key);
    }

    public CacheObject get(String key) throws CachedException {
        try {
            // An absent or expired key is a miss, and an expired key also loses its file here.
            if (checkSingleExpiry(key)) {
                return null;
            }
            CacheObject object = (CacheObject) map.get(key);
            // The stored entry keeps the path, while the clone's obj is replaced by the file's
            // bytes, read in 8 KB chunks.
            CacheObject cacheObject = (CacheObject) object.clone();
            FileInputStream fis = new FileInputStream((String) cacheObject.obj);
            try {
                ByteArrayOutputStream temp = new ByteArrayOutputStream();
                byte[] buffer = new byte[8 * 1024];
                int readLength = 0;
                while ((readLength = fis.read(buffer)) != -1) {
                    temp.write(buffer, 0, readLength);
                }
                cacheObject.obj = temp.toByteArray();
            } finally {
                fis.close();
            }
            return cacheObject;
        } catch (IOException e) {
            throw new CachedException(e);
        }
    }

    public int mapSize() throws CachedException {
        return map.size();
    }

    public long maxCapacity() {
        return maxCapacity;
    }

    public CacheObject put(String key, CacheObject s) throws CachedException {
        try {
            byte[] bytes = (byte[]) s.obj;
            // With path "cache" and key "r1" the file is "cache/r1.ezc".
            String cacheKey = addLastSeperator(path) + key + cacheFileExtension;
            File oldFile = new File(cacheKey);
            // Overwriting a key first subtracts the old file's length, so the total counts only
            // the new bytes.
            if (map.containsKey(key) && oldFile.isFile()) {
                capacity -= oldFile.length();
            }
            // Bytes are written and counted before map.put, so the eviction check that runs inside
            // put already sees the new total.
            FileOutputStream fos = new FileOutputStream(cacheKey);
            try {
                ByteArrayInputStream reader = new ByteArrayInputStream(bytes);
                int readLength = 0;
                byte[] buffer = new byte[8 * 1024];
                while ((readLength = reader.read(buffer)) != -1) {
                    fos.write(buffer, 0, readLength);
                    capacity += readLength;
                }
            } finally {
                fos.close();
            }
            // The map receives a new entry holding the file path in place of the bytes.
            CacheObject cacheObject = new CacheObject();
            cacheObject.createTime = s.createTime;
            cacheObject.expiry = s.expiry;
            cacheObject.obj = cacheKey;
            return (CacheObject) map.put(key, cacheObject);
        } catch (IOException e) {
            throw new CachedException(e);
        }
    }

    public CacheObject remove(String key) throws CachedException {
        // For an absent key obj is null and the exception from the file step is swallowed, so
        // nothing is deleted and null is returned.
        CacheObject obj = (CacheObject) map.remove(key);

        try {
            File file = new File((String) obj.obj);
            if (file.isFile()) {
                capacity -= file.length();
                file.delete();
            }
        } catch (Exception e) {

        }

        return obj;
    }

    public void setMaxCapacity(long nMax) {
        maxCapacity = nMax;
    }

    /**
     * True means the key is absent, or was expired and has been removed. Example: createTime 1000
     * and expiry 60000 expire once the clock passes 61000.
     */
    private boolean checkSingleExpiry(String dataKey) {
        CacheObject obj = (CacheObject) map.get(dataKey);

        if (obj == null) {
            return true;
        }
        if (obj.expiry + obj.createTime < System.currentTimeMillis()) {
            try {
                remove(dataKey);
            } catch (CachedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Adds "/" unless the path already ends with "/" or a backslash; for example "cache" becomes
     * "cache/".
     */
    private String addLastSeperator(String dictionaryPath) {
        if (dictionaryPath == null) {
            return null;
        }
        if (dictionaryPath.endsWith("/") || dictionaryPath.endsWith("\\")) {
            return dictionaryPath;
        } else {
            return dictionaryPath + "/";
        }
    }

    private static class FileMap extends LinkedHashMap {
        private final FileDataStorage owner;

        private FileMap(FileDataStorage fileStorage) {
            this.owner = fileStorage;
        }

        /**
         * Example: maxCapacity 1000 and a total of 1200 after a put: expired files are swept
         * first. If the total still exceeds 1000, the eldest file is deleted and returning true
         * makes LinkedHashMap drop its entry. Only one entry is evicted per insertion, so the
         * total can stay above the limit.
         */
        protected boolean removeEldestEntry(Map.Entry map) {
            if (owner.maxCapacity() < owner.capacity()) {
                removeExpiryEntry();
            }

            if (owner.maxCapacity() < owner.capacity()) {
                CacheObject cacheObject = (CacheObject) map.getValue();
                try {
                    File file = new File((String) cacheObject.obj);

                    if (file.isFile()) {
                        owner.capacity -= file.length();
                        file.delete();
                    }

                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            return false;
        }

        /**
         * Iterator.remove lets entries be dropped during iteration, and each file's length leaves
         * the total as its file is deleted.
         */
        public void removeExpiryEntry() {
            long currentTime = System.currentTimeMillis();
            Iterator it = entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                CacheObject o = (CacheObject) entry.getValue();

                if ((o.expiry + o.createTime) < currentTime) {
                    // 同时将文件也需要删除
                    try {
                        File file = new File((String) o.obj);

                        if (file.isFile()) {
                            owner.capacity -= file.length();
                            file.delete();
                        }
                    } catch (Exception e) {

                    }

                    // 先删除文件 再删除map
                    it.remove();
                }
            }
        }
    }

    /**
     * Replaces every backslash with "/", so "c:\a\b.txt" becomes "c:/a/b.txt".
     */
    public static String getPlatformFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        
        // 使用此中方法可以准确识别 "x:\\xxx.txt"和"/xxx/xxxx"两种路径格式
        return fileName.replace('\\', '/');
    }
}
