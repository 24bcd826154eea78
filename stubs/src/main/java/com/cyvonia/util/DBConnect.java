// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.sql.Connection;
import java.sql.SQLException;

/** JDBC connection provider: the connection is created once on first use and then reused. */
public abstract class DBConnect {
    private Connection connection;

    protected abstract Connection createConnection() throws SQLException;

    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) connection = createConnection();
        return connection;
    }

    public synchronized void close() throws SQLException {
        if (connection != null) {
            Connection c = connection;
            connection = null;
            c.close();
        }
    }
}
