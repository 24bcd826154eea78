/*
 * FileDataStorage writes each entry to a file named key.ezc under its path. get returns the entry
 * while createTime plus expiry lies ahead, and otherwise drops it and deletes its file.
 */
package com.cyvonia.ezReport.cache.impl;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.cache.CacheObject;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class FileDataStorageTest {

    private static CacheObject entry(byte[] bytes, long createTime, long expiry) {
        CacheObject o = new CacheObject();
        o.obj = bytes;
        o.createTime = createTime;
        o.expiry = expiry;
        return o;
    }

    @Test
    public void storedBytesComeBackUntilTheyExpire() throws Exception {
        File dir = Files.createTempDirectory("ezc").toFile();
        FileDataStorage storage = new FileDataStorage();
        storage.setPath(dir.getPath());
        storage.setMaxCapacity(1 << 20);
        long now = System.currentTimeMillis();
        storage.put("live", entry(new byte[] {1, 2, 3}, now, 60000));
        // Created 10 s ago with a 1 s expiry, so it has already expired when written, yet its file
        // is still written.
        storage.put("old", entry(new byte[] {4, 5}, now - 10000, 1000));

        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) storage.get("live").obj);
        assertTrue(new File(dir, "old.ezc").isFile());
        assertNull(storage.get("old"));
        assertFalse(new File(dir, "old.ezc").exists());
        // capacity counts stored bytes: 3 from the live entry, once the expired 2-byte entry has
        // been removed.
        assertEquals(3, storage.capacity());
    }
}
