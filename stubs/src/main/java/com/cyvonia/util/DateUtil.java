// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/** Date helpers. */
public class DateUtil {
    private static final String[] LAYOUTS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMdd",
            "yyyy\u5e74M\u6708d\u65e5 HH:mm:ss", "yyyy\u5e74M\u6708d\u65e5", "HH:mm:ss" };

    /** Days of a month; month zero-based (0 = January). */
    public static int getDaysInAMonth(int year, int month) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }

    /** Date of the first layout that fits the whole text strictly, null if none. */
    public static Date tryParserDateString(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        for (String layout : LAYOUTS) {
            if (layout.equals("yyyyMMdd") && s.length() != 8) continue;
            SimpleDateFormat f = new SimpleDateFormat(layout);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) return d;
        }
        return null;
    }
}
