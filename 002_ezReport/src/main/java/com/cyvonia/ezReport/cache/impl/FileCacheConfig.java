package com.cyvonia.ezReport.cache.impl;

import java.io.File;

import com.cyvonia.ezReport.cache.CacheManager;
import com.cyvonia.ezReport.cache.ICacheConfig;

/**
 * Settings of the file cache: the directory holding the cache files and the most bytes they
 * may take together.
 */
public class FileCacheConfig implements ICacheConfig {

    private String filePath = "";

    private long fileSize;

    public FileCacheConfig() {
    }

    public int getCacheKind() {
        return CacheManager.FILE_CACHE;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * True when the path is set and names an existing directory.
     */
    public boolean isPathValid() {
        return filePath != null && filePath.trim().length() > 0
                && new File(filePath).isDirectory();
    }
}
