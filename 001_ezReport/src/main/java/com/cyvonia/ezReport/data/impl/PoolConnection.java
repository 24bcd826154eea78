/*
 * DBConnection wrapper with a reference count. lock and unlock raise and lower it, and close
 * unlocks once. Only when the count reaches zero does close really close and decrement
 * CustomDBDataSource's shared counter. threadId holds the key of the thread it was last handed to.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.db.DBConnection;
import com.cyvonia.db.IConnection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 支持连接池的数据库连接对象
 */
public class PoolConnection extends DBConnection {
    private int refCount = 0;   //引用计数
    public Integer threadId;

    public int getRefCount() { return refCount; }

    //锁定，表示线程在使用
    public int lock() {
        return ++refCount;
    }

    //解锁，表示线程不再使用
    public int unlock() {
        return --refCount;
    }

    public PoolConnection(IConnection conn) {
        super(conn);
    }

    public PoolConnection(Connection conn) {
        super(conn);
    }

    public void close() throws SQLException {
        // Closing at a count above one only releases one hold.
        if (unlock() == 0) {
            super.close();
            CustomDBDataSource.decConnectionCount();
        }
    }
}
