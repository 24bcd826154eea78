/*
 * Holds a string formula variable with an optional maximum length; its type id is always 3 and
 * setVarType ignores its argument.
 */
package com.cyvonia.ezReport.engine;

class StringFmlVar extends FmlVar {
    protected int varsize = Integer.MAX_VALUE;
    protected String value;
    
    public void assign(FmlVar other) {
        super.assign(other);
        // Size and value are copied only from another StringFmlVar; any other variable contributes
        // just the base-class state.
        if (other instanceof StringFmlVar) {
            varsize = ((StringFmlVar)other).varsize;
            value = ((StringFmlVar)other).value;
        }
    }
    
    public Object clone() {
        StringFmlVar rslt = new StringFmlVar();
        rslt.assign(this);
        return rslt;
    }
    
    public int getVarType() {
        return 3;
    }
    
    public void setVarType(int value) {
        
    }
    
    public int getVarSize() {
        return varsize;
    }
    
    public void setVarSize(int value) {
        this.varsize = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        // Values that are neither null nor String are silently ignored, and unlike setAsString no
        // length limit is applied here.
        if (value == null || value instanceof String) {
            this.value = (String)value;
        }
    }

    public String getAsString() {
        return this.value;
    }

    public void setAsString(String value) {
        // With varsize 3, "abcdef" is stored as "abc"; the default Integer.MAX_VALUE never
        // truncates.
        if (value != null && value.length() > varsize) {
            this.value = value.substring(0, varsize);
        } else {
            this.value = value;
        }
    }

}
