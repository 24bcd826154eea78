package com.cyvonia.ezReport.output;

import jxl.format.Colour;

/**
 * An Excel palette colour with its 0xRRGGBB value and HSB form.
 */
class ColorElement {
    Colour colour;
    int colorValue;
    HSB hsb;
}
