/*
 * Formula variable holding an Integer, reporting type 1 and size 0, whose string form is produced
 * by toString and read by Integer.valueOf.
 */
package com.cyvonia.ezReport.engine;

class IntegerFmlVar extends FmlVar
{
    protected Integer value;

    public IntegerFmlVar()
    {
    }

    /**
     * The value is copied only when the source is also an IntegerFmlVar; the shared Integer is
     * immutable.
     */
    public void assign(FmlVar source){
        super.assign(source);
        if (source instanceof IntegerFmlVar){
            this.value = ( (IntegerFmlVar)source).value;
        }
    }

    public Object clone()
    {
        FmlVar res = new IntegerFmlVar();
        res.assign(this);
        return res;
    }

    public int getVarType()
    {
        return 1;
    }

    public int getVarSize()
    {
        return 0;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        // Only null or an Integer is accepted; a Long such as 5L leaves the current value
        // unchanged.
        if (value == null){
            this.value = null;
        }
        else if (value instanceof Integer){
            this.value = (Integer) value;
        }
    }

    public Integer getAsInteger()
    {
        return value;
    }

    public void setAsInteger(Integer data)
    {
        this.value = data;
    }

    public String getAsString()
    {
        return value == null ? null : value.toString();
    }

    public void setAsString(String data)
    {
        // "12" gives 12, null gives null and "abc" gives 0. Unlike the base getAsInteger, commas
        // are not stripped, so "1,200" gives 0.
        try
        {
            this.value = Integer.valueOf(data);
        }
        catch (NullPointerException ex)
        {
            this.value = null;
        }
        catch (NumberFormatException ex1)
        {
            this.value = new Integer(0);
        }
    }
}
