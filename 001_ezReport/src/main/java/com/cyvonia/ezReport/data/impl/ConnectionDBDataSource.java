/*
 * Wraps one caller-supplied Connection as a data source: each allocConnection call wraps that same
 * Connection in a new WeakPoolConnection. Closing a wrapper only adjusts reference counts and the
 * shared connection count, so the underlying Connection stays open. It is closed by this data
 * source's close, and only when autoClose was set.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.data.DataException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 特殊数据库数据源。直接指定<code>java.sql.Connection</code>对象的数据源
 */
public final class ConnectionDBDataSource extends CustomDBDataSource {
    private Connection connection;
    /**
     * Stays false unless the three-argument constructor is used, so by default closing this data
     * source leaves the supplied Connection open.
     */
    private boolean autoClose;

    /**
     * 构造对象。<br>
     * 这个方法实际上就是<code>CustomDBDataSource</code>的构造方法
     * @param connection 指定的数据库连接对象
     * @param usePool 连接池标志，是否使用连接池
     */
    public ConnectionDBDataSource(Connection connection, boolean usePool) {
        super(usePool);
        this.connection = connection;
    }

    /**
     * 构造对象
     * @param connection 指定的数据库连接对象
     */
    public ConnectionDBDataSource(Connection connection) {
        this(connection, false);
    }

    /**
     * 构造对象
     * @param connection 指定的数据库连接对象
     * @param autoClose 是否自动执行Connection的close方法
     * @param usePool 连接池标志，是否使用连接池
     */
    public ConnectionDBDataSource(Connection connection,
                                  boolean autoClose, boolean usePool) {
        this(connection, usePool);
        this.autoClose = autoClose;
    }

    /**
     * 分配连接方法的实现
     * @return 连接对象
     */
    protected PoolConnection allocConnection(String user, String password)
            throws SQLException {
        // Without a supplied Connection, no wrapper can be built, so every connection request from
        // CustomDBDataSource fails here.
        if (this.connection == null) throw new SQLException("没有指定原始数据连接，无法创建新的数据连接");
        return new WeakPoolConnection(this, this.connection);
    }

    /**
     * Overrides PoolConnection.close without calling super.close, so reaching a zero count
     * decrements the shared connection count but never closes the shared Connection.
     */
    private static class WeakPoolConnection extends PoolConnection {
        private final ConnectionDBDataSource dataSource;

        public WeakPoolConnection(ConnectionDBDataSource dataSource, Connection connection) {
            super(connection);
            this.dataSource = dataSource;
        }

        public void close() throws SQLException {
            if (unlock() == 0) decConnectionCount();
        }
    }

    /**
     * 关闭数据源
     * @throws DataException 操作失败
     */
    public void close() throws DataException {
        try {
            super.close();
            // super.close runs first, so the pooled wrappers are released before the shared
            // Connection itself is closed.
            if (this.autoClose) this.connection.close();
        }
        catch (SQLException ex) {
            throw new DataException("释放数据源失败", ex);
        }
    }
}
