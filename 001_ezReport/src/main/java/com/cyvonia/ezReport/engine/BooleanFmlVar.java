package com.cyvonia.ezReport.engine;

/**
 * Formula variable holding a Boolean. Null means no value.
 */
class BooleanFmlVar extends FmlVar {
    protected Boolean value;

    public void assign(FmlVar source) {
        super.assign(source);
        if (source instanceof BooleanFmlVar) {
            value = ((BooleanFmlVar)source).value;
        }
    }

    public Object clone() {
        BooleanFmlVar var = new BooleanFmlVar();
        var.assign(this);
        return var;
    }

    public int getVarType() {
        return 5;
    }

    public int getVarSize() {
        return 0;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object newVal) {
        // Values of any other type are ignored and the current value is kept.
        if (newVal == null || newVal instanceof Boolean) {
            value = (Boolean)newVal;
        }
    }

    public Boolean getAsBoolean() {
        return value;
    }

    public void setAsBoolean(Boolean newValue) {
        value = newValue;
    }

    public String getAsString() {
        // true maps to "0" and false to "1".
        return value == null ? null : value.booleanValue() ? "0" : "1";
    }

    public void setAsString(String str) {
        try {
            // Boolean.valueOf gives true only for "true" in any letter case. Anything else,
            // including null, gives false.
            value = Boolean.valueOf(str);
        } catch (NullPointerException ex) {
            value = null;
        } catch (NumberFormatException ex2) {
            value = Boolean.FALSE;
        }
    }
}
