/*
 * Base data source that hands out PoolConnection wrappers and reuses one per thread. getConnection
 * locks the finder map and calls findConnection. That method looks up the connection keyed by the
 * current thread's hash code, otherwise takes an idle one from the list, otherwise asks
 * createConnection. createConnection checks the licensed connection limit and then calls the
 * subclass's allocConnection. A static counter shared by all instances tracks open connections
 * against that limit, and PoolConnection.close decrements it.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.data.Closeable;
import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.engine.License;
import com.cyvonia.ezReport.engine.LicenseException;
import com.cyvonia.ezReport.engine.LicenseManager;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

/**
 * 自定义数据源。<br>
 * 这是一个抽象类，用来提供从指定数据源中获取Connection对象的方法。
 * 子类中需要提供获取数据库连接的方法。<br>
 * 从数据源获取数据时，可以在同一个线程下复用数据库连接。当然也可以每次获
 * 取数据库时都是一个新的数据库连接
 */
public abstract class CustomDBDataSource implements DataSource, Closeable {
    private HashMap finder = new HashMap();             //线程查找容器
    private List list = new ArrayList();                //连接数据库容器
    private boolean usePool;                            //连接池标志
    private static final Object syncObj = new Object(); //同步对象
    /**
     * Shared across every data source instance and only changed inside syncObj blocks.
     */
    private static int connCount = 0;                   //当前连接的数据库数量

    /**
     * 减少连接数量
     */
    static void decConnectionCount() {
        synchronized (syncObj) {
            connCount--;
        }
    }

    /**
     * 检查报表引擎授权容许的连接数据库数量
     */
    private void checkLicensedConnCount() throws SQLException {
        License license;

        try {
            license = LicenseManager.validateLicense();
        }
        catch (LicenseException ex) {
            ex.printStackTrace();
            throw new SQLException("报表引擎授权验证失败："+ex.getMessage());
        }
        // A licensed count of zero or less means no limit; with a limit of 5 and 5 connections
        // open, the sixth request throws.
        if (license.connectionCount > 0 && connCount >= license.connectionCount)
            throw new SQLException("数据连接数目超过引擎授权个数");
    }

    /**
     * 创建数据库连接
     */
    private PoolConnection createConnection(final String user, final String password) throws SQLException {
        PoolConnection conn;

        synchronized (syncObj) {
            // The limit is checked before allocConnection, so a refused request allocates nothing
            // and leaves connCount unchanged.
            checkLicensedConnCount();
        }
        conn = allocConnection(user, password);
        // With pooling, the data source keeps its own lock, so refCount starts at 1. The hand-out
        // in findConnection raises it to 2, and the caller's close returns it to 1, which counts
        // as idle without closing.
        if (this.usePool) conn.lock();
        synchronized (syncObj) {
            connCount++;
        }
        list.add(conn);
        return conn;
    }

    /**
     * 分配数据库连接
     * @return 数据库连接
     * @throws SQLException 操作失败
     */
    protected abstract PoolConnection allocConnection(String user, String password) throws SQLException;

    /**
     * 查找数据库连接
     * @return 数据库连接对象
     * @throws SQLException 操作失败
     */
    private PoolConnection findConnection(final String user, final String password) throws SQLException {
        PoolConnection conn = null;
        // Connections are keyed by the thread's hash code, so repeated requests from one thread
        // return the same wrapper.
        Integer hashCode = new Integer(Thread.currentThread().hashCode());  //当前线程的Hash码

        conn = (PoolConnection)finder.get(hashCode);
        if (conn == null) { //从空闲连接中分配
            for (int i=0; i<list.size(); i++) {
                PoolConnection dbConn = (PoolConnection)list.get(i);

                // An idle connection is one held only by the pool's own lock (pooled) or by nobody
                // (unpooled).
                if ((this.usePool && dbConn.getRefCount() <= 1) ||
                    (!this.usePool && dbConn.getRefCount() == 0)) {  //表示空闲
                    conn = dbConn;
                    // The connection's previous thread loses its mapping, so that thread will
                    // search again on its next request.
                    finder.remove(dbConn.threadId);
                    break;
                }
            }
            if (conn == null) conn = createConnection(user, password);
        }
        // A connection found closed is dropped from both containers and replaced by a freshly
        // allocated one.
        if (conn.isClosed()) {  //已经被关闭了，要重新打开
            finder.remove(conn.threadId);
            this.list.remove(conn);
            conn = createConnection(user, password);
        }
        //存储连接对象，方便做线程重用
        conn.threadId = hashCode;
        // The thread's old entry is removed so the map holds exactly one connection per thread
        // key.
        if (finder.containsKey(hashCode)) finder.remove(hashCode);
        finder.put(hashCode, conn);
        // Every hand-out adds one lock, so a thread asking twice must close twice before the count
        // drops back.
        conn.lock();
        return conn;
    }

    /**
     * 构造函数
     * @param usePool 是否使用连接池
     */
    public CustomDBDataSource(boolean usePool) {
        this.usePool = usePool;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(null, null);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        Connection conn;

        // Synchronizing on finder serializes lookups on this instance, since the map and list are
        // plain collections.
        synchronized (finder) {
            conn = this.findConnection(user, password);
            if (conn == null) throw new SQLException("无法获取数据库连接对象");
        }
        return conn;
    }

    public PrintWriter getLogWriter() throws SQLException {
        return DriverManager.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        DriverManager.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        DriverManager.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        return DriverManager.getLoginTimeout();
    }

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("not a wrapper");
    }

    public boolean isWrapperFor(Class<?> iface) {
        return false;
    }

    /**
     * Only pooled data sources close their list entries here; each close removes one lock,
     * releasing the pool's own hold on that connection.
     */
    public void close() throws DataException {
        try {
            if (this.usePool)
                for (int i=0; i<list.size(); i++) {
                    Connection conn = (Connection)list.get(i);

                    conn.close();
                }
        }
        catch (SQLException ex) {
            throw new DataException("数据源释放连接失败", ex);
        }
    }
}
