/*
 * Hands out pooled FmlProcessor objects for formula evaluation and records which cell owns each
 * active one, so that circular references are caught. The constructor loads the report's
 * parameters into a shared FmlVarMngr as typed variables. Each new processor gets that manager,
 * the current data environment, the report frame and the listener list. initialize sets the
 * environment and clears the pool and the counters, so it must run before processors are created.
 * It also substitutes {name} and {=expression} in cell text and keeps named counters and running
 * totals.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Parameters;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.DoubleValue;
import com.cyvonia.util.IntValue;
import com.cyvonia.util.StrValue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

public class FmlProcessorManager
{
    /**
     * dataEnv and report stay null until initialize sets them, and a processor built before then
     * receives nulls.
     */
    protected DataEnv     dataEnv = null;
    protected ReportFrame report = null;
    /**
     * One variable store shared by every processor this manager creates.
     */
    protected FmlVarMngr fmlvarmgr = new FmlVarMngr();

    public FmlProcessorManager(Report report)
    {
        assignParameters(report.getParameters());
    }

    /**
     * Type code 1 becomes a boolean, 6 and 5001 a string of size 200, 3 a float, 5 an integer and
     * 2 a date; other codes add nothing. Each call appends new variables, so calling it twice
     * gives duplicate names, and find returns the first of them.
     */
    public void assignParameters(Parameters parameters)
    {
        Parameter param;
        FmlVar variable;
        for (int i = 0; i < parameters.size(); i++){
            param = parameters.get(i);
            variable = null;
            switch (param.getDataType())
            {
                case 1:
                    variable = fmlvarmgr.addBoolVar(param.getName(), param.getTitle());
                    // The boolean is true only for positive ints; 0 or -1 gives false, 3 gives
                    // true.
                    variable.setValue(new Boolean(param.getInt() > 0));
                    break;
                case 6:
                case 5001:
                    variable = fmlvarmgr.addStringVar(param.getName(), param.getTitle());
                    variable.setVarSize(200);
                    variable.setValue(param.getValue());
                    break;
                case 3:
                    variable = fmlvarmgr.addFloatVar(param.getName(), param.getTitle());
                    variable.setValue(new Double(param.getDouble()));
                    break;
                case 5:
                    variable = fmlvarmgr.addIntegerVar(param.getName(), param.getTitle());
                    variable.setValue(new Integer(param.getInt()));
                    break;
                case 2:
                    variable = fmlvarmgr.addDateVar(param.getName(), param.getTitle());
                    variable.setValue(param.getDate());
                    break;
            }
            // A null parameter still creates its variable, but the value set above is overwritten
            // with null.
            if (variable != null && param.isNull()){
                variable.setValue(null);
            }
        }
    }

    /**
     * Listener list without duplicates, since addParseListener checks indexOf first; it is passed
     * to each new processor through shareListeners.
     */
    protected ArrayList listeners = new ArrayList();

    public void addParseListener(FmlParseListener listener)
    {
        if (listeners.indexOf(listener) < 0){
            listeners.add(listener);
        }
    }

    /**
     * Released processors waiting for reuse, taken back last-in first-out.
     */
    protected Stack freeProcessors = new Stack();

    /**
     * Owners of the processors currently allocated, in allocation order, which forms the chain of
     * cells being evaluated.
     */
    protected ArrayList processorOwners = new ArrayList();

    public FmlProcessor allocProcessor()
        throws FmlException
    {
        return allocProcessor("");
    }

    public FmlProcessor allocProcessor(String owner)
        throws FmlException
    {
        // An empty owner skips this check but is still recorded. Example: owners [A1, B1, C1] and
        // a request for B1 gives i=2, j=1, and owner becomes "C1],[B1", then "B1],[C1],[B1", so
        // the message names [B1],[C1],[B1].
        if (owner != null && owner.length() > 0 && processorOwners.indexOf(owner) >= 0){
            int i = processorOwners.size() - 1;
            int j = processorOwners.indexOf(owner);
            for (; i >= j; i--){
                owner = ( (String)processorOwners.get(i)) + "],[" + owner;
            }
            throw new FmlException("公式循环引用，循环单元格：[" + owner + "]");
        }
        // The check runs before the add, so it throws once 31 owners are active: at most 31
        // processors can be allocated at once.
        if (processorOwners.size() > 30){
            throw new FmlException("公式循环引用，或引用关系太复杂，相关单元格[" + owner + "]");
        }
        FmlProcessor p = null;
        if (!freeProcessors.empty())
        {
            p = (FmlProcessor) freeProcessors.pop();
        }
        else{
            // A new processor is built only when the pool is empty, using the dataEnv and report
            // in force at that moment.
            p = new FmlProcessor();
            p.initialize(dataEnv, report, fmlvarmgr);
            p.shareListeners(listeners);
        }
        // The owner is stored on the processor so releaseProcessor can take the same name off the
        // chain.
        p.setOwner(owner);
        processorOwners.add(owner);
        return p;
    }

    /**
     * Call this once for each allocation, in a finally block as replaceVarValues does;
     * ArrayList.remove drops only the first equal owner, so each release takes off one "" entry.
     */
    public void releaseProcessor(FmlProcessor p)
    {
        // 重置后放回空闲栈
        p.resetAll();
        processorOwners.remove(p.getOwner());
        freeProcessors.push(p);
    }

    public void initialize(DataEnv dataEnv, ReportFrame report)
    {
        this.dataEnv = dataEnv;
        this.report = report;
        // Clearing the pool keeps processors built with the old environment from being reused;
        // processorOwners, listeners and variables are kept.
        freeProcessors.clear();
        orderSerials.clear();
        addupTotals.clear();
    }

    public void destroy()
    {
        initialize(null, null);
    }

    public Report getReport()
    {
        // Requires initialize to have set a report frame.
        return this.report.getReport();
    }

    // 替换单元格文本间的变量。以及特殊的公式写法：{=公式表达式}
    // 写法：{=公式表达式}，如在第1行定义 A1=1，B1={=SUM(A1:A5)}
    public boolean replaceVarValues(String text, com.cyvonia.util.StrValue newText)
        throws FmlException
    {
        // Null text or text shorter than 3 characters returns false and leaves newText untouched.
        if (text == null || text.length() < 3){
            return false;
        }

        boolean hasReplace = false;
        String varName;
        int k = 0, m, start;
        // Each pass finds a '{' and the first '}' after it; the search resumes at start+1, so
        // replaced text is scanned again. Example: "A{x}B" with x = "5" gives k=1, m=3, text
        // "A5B", then k=2 finds no '{' and true is returned. An unknown name is left in place.
        while (k < text.length()){
            k = text.indexOf('{', k);
            if (k < 0){
                break;
            }
            m = text.indexOf('}', k);
            if (m < 0){
                break;
            }
            start = k;
            varName = text.substring(k + 1, m);
            k++;
            if (varName.length() > 0 && varName.charAt(0) == '='){
                // Each {=...} gets its own processor with an empty owner. If evaluate throws, the
                // exception is swallowed and the {=...} text stays as it was.
                FmlProcessor p = allocProcessor();
                try{
                    Object ob = p.evaluate(varName.substring(1));
                    text = text.substring(0, start)
                            + (ob == null ? "" : DataLib.valuesToString(ob, false))
                            + text.substring(m + 1, text.length());
                    hasReplace = true;
                }
                catch(FmlException ex){
                }
                finally{
                    releaseProcessor(p);
                }
                continue;
            }
            FmlVar var = fmlvarmgr.find(varName);
            if (var != null){
                String v = var.getAsString();
                text = text.substring(0, start)
                        + (v == null ? "" : v)
                        + text.substring(m + 1, text.length());
                hasReplace = true;
            }
        }
        // newText is set even when nothing was replaced, in which case it holds the original text.
        newText.value = text;
        return hasReplace;
    }

    /**
     * Counters keyed by name; a null serial name shares the key "".
     */
    private Hashtable orderSerials = new Hashtable();

    /**
     * Each call increments that name's counter and returns the new value; initialize resets all
     * counters.
     */
    public int generateOrder(Object serialName)
    {
        IntValue g;
        String name = serialName == null ? "" : serialName.toString();
        g = (IntValue) orderSerials.get(name);
        if (g == null){
            g = new IntValue();
            orderSerials.put(name, g);
        }
        return ++g.value;
    }

    private Hashtable addupTotals = new Hashtable();
    private String currentKey;

    /**
     * Adds Double, Integer, Float or Long values to that name's total; null or any other type adds
     * nothing but still returns the current total. Two calls for one name with 2 and then 1.5
     * return results that differ by 1.5.
     */
    public Double addUpTotal(Object serialName, Object addupValue)
    {
        DoubleValue g;
        String name = serialName == null ? "" : serialName.toString();
        g = (DoubleValue) addupTotals.get(name);
        if (g == null){
            g = new DoubleValue();
            addupTotals.put(name, g);
        }
        if (addupValue instanceof Double){
            g.value += ( (Double) addupValue).doubleValue();
        }
        else if (addupValue instanceof Integer){
            g.value += ( (Integer) addupValue).intValue();
        }
        else if (addupValue instanceof Float){
            g.value += ( (Float) addupValue).floatValue();
        }
        else if (addupValue instanceof Long){
            g.value += ( (Long) addupValue).longValue();
        }
        return new Double(g.value);
    }

    public String getCurrentKey()
    {
        return currentKey;
    }

    public void setCurrentKey(String currentKey)
    {
        this.currentKey = currentKey;
    }

    /**
     * Public hook, null by default.
     */
    public com.cyvonia.ezReport.engine.CellLocationLogger locationLogger = null;

    /**
     * Returns null both for an unknown name and for a variable whose value is null; find matches
     * names case-insensitively.
     */
    public Object getValValue(String varName){
        FmlVar var = fmlvarmgr.find(varName);
        return var == null ? null : var.getValue();
    }
}
