// Replacement for the maker's com.cyvonia.db library, written from this project's calls.
package com.cyvonia.db;

import java.sql.Connection;

/** A database connection of the report engine. */
public interface IConnection extends Connection
{
}
