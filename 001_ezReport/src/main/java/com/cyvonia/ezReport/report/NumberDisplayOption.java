/*
 * Three interface constants with the values 0, 1 and 2; NONE is 0.
 */
package com.cyvonia.ezReport.report;

public interface NumberDisplayOption {
    public static final int NONE = 0;
    public static final int ZERO2NULL = 1;
    public static final int NULL2ZERO = 2;
}
