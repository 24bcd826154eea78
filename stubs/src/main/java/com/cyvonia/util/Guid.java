// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.util.UUID;

/** Random unique ids. */
public class Guid {
    /** 32 hex digits without dashes. */
    public static String newGuid() { return UUID.randomUUID().toString().replace("-", "").toUpperCase(); }
}
