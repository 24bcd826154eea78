/*
 * A checked exception carrying a formula error description as its message.
 */
package com.cyvonia.ezReport.engine;

/** 公式内部错误
 */

public class FmlException extends Exception {
    public FmlException(String desp) {
        super(desp);
    }
}
