// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Unique order strings, increasing in string order across calls and restarts (digits only). */
public class OrderGenerator {
    private static long lastMillis;
    private static int counter;

    public static synchronized String newOrder() {
        long now = System.currentTimeMillis();
        if (now > lastMillis) {
            lastMillis = now;
            counter = 0;
        } else if (++counter > 9999) {
            lastMillis++;
            counter = 0;
        }
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(lastMillis)) + JqLib.toFixedString(counter, 4);
    }
}
