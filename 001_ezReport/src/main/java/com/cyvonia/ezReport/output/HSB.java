package com.cyvonia.ezReport.output;

/**
 * A colour as hue (0..360), saturation (0..100) and brightness (0..100).
 */
class HSB {
    double h, s, b;

    void setDefaultValue() {
        h = 0;
        s = 0;
        b = 0;
    }
}
