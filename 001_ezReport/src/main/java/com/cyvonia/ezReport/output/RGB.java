/*
 * Package-private holder of three int fields, with no methods.
 */
package com.cyvonia.ezReport.output;

class RGB {
    int r,g,b;
}
