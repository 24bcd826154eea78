/*
 * Static entry point for registering named data sources: every registering overload ends in
 * DataSourceManager.addDataSource. A JDBC URL is first wrapped in URLDBDataSource, a Connection in
 * ConnectionDBDataSource, and a DataSource is passed unchanged. The force flag goes both to the
 * wrapper and to the manager, and removal and listing names also delegate to the manager.
 */
package com.cyvonia.ezReport.data;

import com.cyvonia.ezReport.data.impl.ConnectionDBDataSource;
import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.ezReport.data.impl.URLDBDataSource;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * 数据源注册。
 */
public final class DataSourceRegister {

    private DataSourceRegister() {
    }

    public static void registerDataSource(String dsName, String dbUrl, boolean force) {
        // URL-only registration passes null for both username and password.
        registerDataSource(dsName, dbUrl, null, null, force);
    }

    public static void registerDataSource(String dsName, String dbUrl, String username, String password, boolean force) {
        registerDataSource(dsName, new URLDBDataSource(dbUrl, username, password, force), force);
    }

    public static void registerDataSource(String dsName, DataSource dataSource, boolean force) {
        DataSourceManager.addDataSource(dsName, dataSource, force);
    }

    public static void registerDataSource(String dsName, Connection conn, boolean force) {
        // This overload sets shared to false before wrapping the connection.
        registerDataSource(dsName, conn, false, force);
    }

    public static void registerDataSource(String dsName, Connection conn, boolean shared, boolean force) {
        DataSourceManager.addDataSource(dsName, new ConnectionDBDataSource(conn, shared, force), force);
    }

    public static void unregisterDataSource(String dsName) {
        DataSourceManager.removeDataSource(dsName);
    }

    public static String[] getAllDataSourceNames() {
        return DataSourceManager.getAllDataSourceNames();
    }
}
