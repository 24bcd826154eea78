/*
 * Converts GridData grids to and from bytes for the cache, delegating both directions to
 * GridData's static methods.
 */
package com.cyvonia.ezReport.cache.impl;

import com.cyvonia.ezReport.cache.ISerializer;
import com.cyvonia.grid.GridData;

import java.io.IOException;

public class GridSerializer implements ISerializer {
    static Class gridDataClass;

    public Class getFlagClass() {
        // The class is loaded by name once and kept in a static field, and a failed load surfaces
        // as NoClassDefFoundError.
        return gridDataClass != null ? gridDataClass : (gridDataClass = loadClass("com.cyvonia.grid.GridData"));
    }

    public byte[] toByteArray(Object obj) throws IOException {
        if (obj instanceof GridData) {
            return GridData.gridToBytes((GridData) obj);
        }

        // Any other type is refused with an IOException, which the caches wrap in CachedException.
        throw new IOException("不能转换的类型：" + obj.getClass().getName());
    }

    public Object toObject(byte[] buffer) throws IOException {
        return GridData.bytesToGrid(buffer);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
