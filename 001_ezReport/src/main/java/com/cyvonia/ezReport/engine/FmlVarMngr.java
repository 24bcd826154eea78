/*
 * Keeps an ordered list of FmlVar objects with lookup by name and factory methods that create,
 * name, title and append typed variables. find scans in insertion order and ignores case, so when
 * names repeat the first one added wins. checkAutoVar creates a variable on demand for a name of
 * the form SYS_I, SYS_N, SYS_S or SYS_D followed by a number.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.JqLib;

import java.util.ArrayList;

/**
 * <p> Title: 报表定义的参数   </p>
 */

public class FmlVarMngr
{
    /**
     * Kept in insertion order; duplicate names are allowed.
     */
    private ArrayList varlist = new ArrayList(16);

    public FmlVarMngr()
    {
    }

    public int getCount()
    {
        return varlist.size();
    }

    public FmlVar getItems(int index)
    {
        return (FmlVar) varlist.get(index);
    }

    public void clear()
    {
        varlist.clear();
    }

    /**
     * Clears this list first, then adds a clone of each source item, so the two managers hold
     * separate variable objects.
     */
    public void assign(FmlVarMngr source){
        clear();
        for (int i = 0; i < source.getCount(); i++){
            add((FmlVar)source.getItems(i).clone());
        }
    }

    public void add(FmlVar variable)
    {
        varlist.add(variable);
    }

    public void remove(FmlVar variable)
    {
        varlist.remove(variable);
    }

    public int indexOf(FmlVar variable)
    {
        return varlist.indexOf(variable);
    }

    public FmlVar find(String varName)
    {
        FmlVar variable;
        for (int i = 0; i < varlist.size(); i++)
        {
            variable = (FmlVar) varlist.get(i);
            // The == test lets a null varName match a variable whose name is also null before
            // equalsIgnoreCase is reached.
            if (varName == variable.getName() ||
                varName.equalsIgnoreCase(variable.getName())
                )
            {
                return variable;
            }
        }
        return null;
    }

    /**
     * Each add method appends a new variable even when the name already exists.
     */
    public FmlVar addStringVar(String varName, String varTitle)
    {
        FmlVar res = new StringFmlVar();
        res.setName(varName);
        res.setTitle(varTitle);
        add(res);
        return res;
    }

    public FmlVar addIntegerVar(String varName, String varTitle)
    {
        FmlVar res = new IntegerFmlVar();
        res.setName(varName);
        res.setTitle(varTitle);
        add(res);
        return res;
    }

    public FmlVar addFloatVar(String varName, String varTitle)
    {
        FmlVar res = new FloatFmlVar();
        res.setName(varName);
        res.setTitle(varTitle);
        add(res);
        return res;
    }

    public FmlVar addBoolVar(String varName, String varTitle)
    {
        FmlVar res = new BooleanFmlVar();
        res.setName(varName);
        res.setTitle(varTitle);
        add(res);
        return res;
    }

    public FmlVar addDateVar(String varName, String varTitle)
    {
        FmlVar res = new DateFmlVar();
        res.setName(varName);
        res.setTitle(varTitle);
        add(res);
        return res;
    }

    /**
     * Example: "SYS_I3" gives number "3" and appends an integer variable whose title ends in 3.
     * "SYS_Iabc" or "SYS_X1" returns null and adds nothing. Prefixes are case-sensitive, and a
     * successful call always adds a new variable without looking for an existing one.
     */
    public FmlVar checkAutoVar(String varName)
    {
        FmlVar var = null;
        if (varName == null)
            return null;
        if (varName.startsWith("SYS_I"))
        {
            String number = varName.substring(5);
            if (!JqLib.isNumberString(number)) return null;
            var = addIntegerVar(varName, "临时整数变量" + number);
        }
        else if (varName.startsWith("SYS_N"))
        {
            String number = varName.substring(5);
            if (!JqLib.isNumberString(number)) return null;
            var = addFloatVar(varName, "临时数值变量" + number);
        }
        else if (varName.startsWith("SYS_S"))
        {
            String number = varName.substring(5);
            if (!JqLib.isNumberString(number)) return null;
            var = addStringVar(varName, "临时字符变量" + number);
        }
        else if (varName.startsWith("SYS_D"))
        {
            String number = varName.substring(5);
            if (!JqLib.isNumberString(number)) return null;
            var = addDateVar(varName, "临时日期变量" + number);
        }
        return var;
    }

}
