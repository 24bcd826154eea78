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
        // true maps to "1" and false to "0", as Parameter.setBoolean and FmlVar.setAsBoolean write.
        return value == null ? null : value.booleanValue() ? "1" : "0";
    }

    public void setAsString(String str) {
        try {
            // "1", or "true" in any letter case, gives true, so getAsString text reads back.
            // Anything else, including null, gives false.
            value = Boolean.valueOf("1".equals(str) || "true".equalsIgnoreCase(str));
        } catch (NullPointerException ex) {
            value = null;
        } catch (NumberFormatException ex2) {
            value = Boolean.FALSE;
        }
    }
}
