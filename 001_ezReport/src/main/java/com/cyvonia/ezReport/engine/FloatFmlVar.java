/*
 * A formula variable holding a nullable Double and reporting variable type 2.
 */
package com.cyvonia.ezReport.engine;

class FloatFmlVar extends FmlVar {
    protected Double value;

    public FloatFmlVar() {
    }

    public void assign(FmlVar src) {
        super.assign(src);
        // Copies value only from another FloatFmlVar; other sources contribute just what
        // FmlVar.assign copies.
        if (src instanceof FloatFmlVar) {
            FloatFmlVar dd = (FloatFmlVar) src;
            value = dd.value;
        }
    }

    public Object clone() {
        FloatFmlVar result = new FloatFmlVar();
        result.assign(this);
        return result;
    }

    public int getVarType() {
        return 2;
    }

    public int getVarSize() {
        return 0;
    }

    public Object getValue() {
        return value;
    };

    public void setValue(Object aValue) {
        // Values that are neither null nor a Double are ignored, and the old value stays.
        if (aValue == null || aValue instanceof java.lang.Double) {
            value = (Double) aValue;
        }
    }

    public Double getAsFloat() {
        return value;
    }

    public void setAsFloat(Double avalue) {
        value = avalue;
    }

    public String getAsString() {
        return value == null ? null : value.toString();
    }

    /**
     * A null string gives null and an unparsable one gives 0.0; for example, "abc" sets 0.0.
     */
    public void setAsString(String avalue) {
        try {
            value = Double.valueOf(avalue).doubleValue();
        } catch (NullPointerException e) {
            value = null;
        } catch (NumberFormatException e) {
            value = 0d;
        }
    }
}
