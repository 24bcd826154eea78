/*
 * Marks objects that can be closed, reporting any failure to close as a DataException.
 */
package com.cyvonia.ezReport.data;

/**
 * 用来标识实现此接口的对象是可以关闭的
 */
public interface Closeable {
    void close() throws DataException;
}
