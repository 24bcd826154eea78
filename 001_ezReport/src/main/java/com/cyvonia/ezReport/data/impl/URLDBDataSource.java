package com.cyvonia.ezReport.data.impl;

import com.cyvonia.util.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 基于URL的数据源子类实现
 */
public final class URLDBDataSource extends CustomDBDataSource
{
    private String url = null;
    private String user = null;
    private String pass = null;
    
    /**
     * 构造函数
     * @param url
     * @param user
     * @param pass
     * @param pooled
     */
    public URLDBDataSource (
        String url, String user, String pass, boolean pooled)
    {
        super(pooled);
        this.url = url;
        this.user = user;
        this.pass = pass;
    }
    
    /**
     * 构造函数
     * @param url
     * @param user
     * @param pass
     */
    public URLDBDataSource (String url, String user, String pass)
    {
        this(url, user, pass, false);
    }
    
    /**
     * 构造函数
     * @param url
     * @param pooled
     */
    public URLDBDataSource (String url, boolean pooled)
    {
        // Leaves the user and password null.
        this(url, null, null, pooled);
    }
    
    /**
     * 构造函数
     * @param url
     */
    public URLDBDataSource (String url)
    {
        this(url, null, null, false);
    }
    
    /**
     * 从数据源中返回一个新连接
     * @return Connection
     * @throws SQLException
     */
    public Connection getConnection()
        throws SQLException
    {
        // Uses the credentials given at construction, which may be null.
        return getConnection(user, pass);
    }

    /**
     * 创建JDBC数据库的连接
     * @param user String
     * @param pass String
     * @throws SQLException
     * @return PoolConnection
     */
    protected PoolConnection allocConnection (
        String user, String pass)
            throws SQLException
    {
        Connection conn = null;
        // With both user and password empty, only the URL is used, so credentials may be carried
        // in the URL itself; if either is set, both are passed.
        if (StringUtils.isEmpty(user) && StringUtils.isEmpty(pass))
            conn = DriverManager.getConnection(url);
        else
            conn = DriverManager.getConnection(url, user, pass);
        // Built from the given arguments, not from the stored fields.
        return new PoolConnection(conn);
    }
}
