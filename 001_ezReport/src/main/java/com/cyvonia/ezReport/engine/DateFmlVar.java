/*
 * Formula variable holding a java.util.Date, reporting variable type 6 and size 0. clone builds a
 * new instance and fills it through assign, and the text accessors go through the inherited
 * dateFormat.
 */
package com.cyvonia.ezReport.engine;

/**
 * 
 * 日期类型公式变量类
 * 
 */
class DateFmlVar extends FmlVar
{
    /** 变量值 */
    protected java.util.Date value;

    public void assign(FmlVar fv)
    {
        // The base fields are copied first. A source that is not a DateFmlVar leaves value
        // unchanged; otherwise the same Date object is shared, not copied.
        super.assign(fv);
        if (fv instanceof DateFmlVar)
        {
            this.value = ((DateFmlVar) fv).value;
        }
    }

    public Object clone()
    {
        FmlVar fv = new DateFmlVar();

        fv.assign(this);
        return fv;
    }

    public int getVarType()
    {
        return 6; // 日期变量
    }

    public int getVarSize()
    {
        return 0;
    }

    public Object getValue()
    {
        return this.value;
    }

    public void setValue(Object value)
    {
        // A non-Date value is ignored and the old date is kept.
        if (value == null)
            this.value = null;
        else if (value instanceof java.util.Date)
            this.value = (java.util.Date) value;
    }

    public java.util.Date getAsDate()
    {
        return (this.value);
    }

    public void setAsDate(java.util.Date v)
    {
        this.value = v;
    }

    public String getAsString()
    {
        return (this.value == null) ? null : dateFormat.format(this.value);
    }

    public void setAsString(String s)
    {
        try
        {
            // If parsing throws NullPointerException, as for null text, the value becomes null.
            // Unparsable text gives Date(0), the epoch, rather than null.
            this.value = dateFormat.parse(s);
        }
        catch (NullPointerException ex)
        {
            this.value = null;
        }
        catch (java.text.ParseException ex)
        {
            this.value = new java.util.Date(0);
        }
    }

}
