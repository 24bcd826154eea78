/*
 * Base type for a named formula variable with a title and flags, whose value is held only by
 * subclasses. The base getAsString returns null and setAsString ignores its input, so every typed
 * getter and setter here works through that string pair. Getters parse getAsString and setters
 * format their argument and pass it to setAsString. Subclasses override getValue/setValue and the
 * string pair to store real data.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.JqLib;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Title: 报表定义的参数项目</p>
 */

public class FmlVar
{
    /**
     * Static formatter shared by every variable, used both to parse and to format dates.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private String name;
    private String title;
    private boolean readonly = false;
    private boolean analSpecial = false;

    public FmlVar()
    {
    }

    /**
     * Copies name, title and the readonly flag; subclasses such as IntegerFmlVar override this to
     * copy their value as well.
     */
    public void assign(FmlVar source){
        name = source.name;
        title = source.title;
        readonly = source.readonly;
    }

    /**
     * Returns a plain FmlVar; a subclass has to override this to keep its own type.
     */
    public Object clone()
    {
        FmlVar res = new FmlVar();
        res.assign(this);
        return res;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public boolean getReadOnly()
    {
        return readonly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readonly = readOnly;
    }

    public boolean isAnalSpecial(){
        return analSpecial;
    }

    public void setAnalSpecial(boolean special){
        this.analSpecial = special;
    }

    /**
     * The base type is 0 and the base size 0, and both setters are no-ops.
     */
    public int getVarType(){
        return 0;
    }

    public void setVarType(int varType){

    }

    public int getVarSize(){
        return 0;
    }

    public void setVarSize(int varSize){
    }

    /**
     * Null-ness is judged from the string form, so it depends on the subclass's getAsString.
     */
    public boolean getIsNull(){
        return getAsString() == null;
    }

    public void setNull(){
        setAsString(null);
    }

    /**
     * The base class stores no value: getValue returns null and setValue ignores its argument.
     */
    public Object getValue(){
        return null;
    }

    public void setValue(Object value){
    }

    public Boolean getAsBoolean(){
        String s = getAsString();
        if (s == null){
            return null;
        }
        // True for "1", "t" or "true" in any case, or for either of the two Chinese words listed;
        // any other text gives false.
        return new Boolean(s.equalsIgnoreCase("1")
                           || s.equalsIgnoreCase("t")
                           || s.equalsIgnoreCase("true")
                           || s.equalsIgnoreCase("是")
                           || s.equalsIgnoreCase("真")
                           );
    }

    public void setAsBoolean(Boolean data){
        setAsString(data == null ? null : (data.booleanValue() ? "1" : "0"));
    }

    public Date getAsDate(){
        try{
            // A null string makes parse throw NullPointerException, which maps to null; text that
            // is not in yyyy-MM-dd form gives the current date.
            return dateFormat.parse(getAsString());
        }
        catch(NullPointerException ex){
            return null;
        }
        catch(ParseException ex1){
            // 无法解析时返回当前日期
            return new Date();
        }
    }

    public void setAsDate(Date data){
        try{
            // A null date makes format throw, and null is stored instead.
            setAsString(dateFormat.format(data));
        }
        catch (NullPointerException ex)
        {
            setAsString(null);
        }
    }

    public Double getAsFloat(){
        try{
            // The string passes through JqLib.strExclude with ',' before parsing. A null string
            // gives null and unparsable text gives 0.0.
            return Double.valueOf(JqLib.strExclude(getAsString(), ','));
        }
        catch(NullPointerException ex){
            return null;
        }
        catch(NumberFormatException ex1){
            return new Double(0);
        }
    }

    public void setAsFloat(Double data){
        try{
            // A null argument throws on toString, so null is stored.
            setAsString(data.toString());
        }
        catch(NullPointerException ex){
            setAsString(null);
        }
    }

    public Integer getAsInteger(){
        try{
            // Same path as getAsFloat, but text with a decimal point such as "1.5" fails
            // Integer.valueOf and gives 0.
            return Integer.valueOf(JqLib.strExclude(getAsString(), ','));
        }
        catch(NullPointerException ex){
            return null;
        }
        catch(NumberFormatException ex1){
            return new Integer(0);
        }
    }

    public void setAsInteger(Integer data){
        try{
            setAsString(data.toString());
        }
        catch(NullPointerException ex){
            setAsString(null);
        }
    }

    /**
     * The base string pair does nothing: the getter returns null and the setter ignores its input.
     */
    public String getAsString(){
        return null;
    }

    public void setAsString(String data){
    }
}
