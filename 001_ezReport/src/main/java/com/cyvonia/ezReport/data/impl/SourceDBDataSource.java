/*
 * Supplies connections from a javax.sql.DataSource, wrapping each one in a PoolConnection for the
 * CustomDBDataSource base, which receives the pooled flag.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 直接基于连接池的数据源实现
 */
public final class SourceDBDataSource extends CustomDBDataSource
{
    private DataSource dataSource;
    
    {
        dataSource = null;
    }
    
    /**
     * 构造函数
     * @param dataSource
     * @param pooled
     */
    public SourceDBDataSource (DataSource dataSource, boolean pooled)
    {
        super(pooled);
        this.dataSource = dataSource;
    }
    
    /**
     * 构造函数
     * @param dataSource
     */
    public SourceDBDataSource (DataSource dataSource)
    {
        // Uses false for pooled.
        this(dataSource, false);
    }

    /**
     * 分配连接
     * @param user String
     * @param pass String
     * @throws SQLException
     * @return PoolConnection
     */
    protected PoolConnection allocConnection (String user, String pass)
        throws SQLException
    {
        // A null data source fails with SQLException. When user and password are both empty, the
        // no-argument getConnection is used; if either is given, both are passed on.
        if (dataSource == null)
            throw new SQLException("没有指定数据源，无法创建数据连接");
            
        Connection conn = null;
        if (StringUtils.isEmpty(user) && StringUtils.isEmpty(pass))
            conn = dataSource.getConnection();
        else
            conn = dataSource.getConnection(user, pass);
        return new PoolConnection(conn);
    }
}
