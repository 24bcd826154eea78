/*
 * Base listener for a syntax parser that answers both function and syntax callbacks with defaults
 * and keeps its own Functions registry for name lookups. setParser links this object to one
 * SyntaxParser: it becomes the parser's syntax listener, and it and a private FmlFunctionListener
 * join the parser's local function listeners. The callbacks return fixed numeric codes or leave
 * the event as it is, so any real values come from overrides.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.CommonDatas;
import com.cyvonia.syntax.DictMeaningEvent;
import com.cyvonia.syntax.FloatCopyEvent;
import com.cyvonia.syntax.FloatStatEvent;
import com.cyvonia.syntax.Function;
import com.cyvonia.syntax.FunctionListener;
import com.cyvonia.syntax.Functions;
import com.cyvonia.syntax.LinkPlusEvent;
import com.cyvonia.syntax.SyntaxCellTitleEvent;
import com.cyvonia.syntax.SyntaxEvent;
import com.cyvonia.syntax.SyntaxListener;
import com.cyvonia.syntax.SyntaxParser;
import com.cyvonia.syntax.UnitStateEvent;
import com.cyvonia.syntax.WildcardAreasEvent;

/**
 * 解析器基类
 *
 * 解析公式所需的解析监听器
 */
public class FmlParserBase
    implements FunctionListener, SyntaxListener
{
    /**
     * Parser this object is currently registered with; null until setParser is first called.
     */
    protected SyntaxParser parser = null;

    public SyntaxParser getParser() { return parser; }

    public void setParser(SyntaxParser parser)
    {
        // Returning early for the same parser keeps this object and funcListener from being added
        // to its listener list a second time.
        if (this.parser == parser){
            return;
        }
        // The old parser is unhooked before the new one is hooked, so one listener pair is never
        // left registered on two parsers.
        if (this.parser != null){
            this.parser.setSyntaxListener(null);
            this.parser.getLocalFunctionListeners().remove(this);
            this.parser.getLocalFunctionListeners().remove(funcListener);
            this.parser = null;
        }
        // Expects a non-null parser, since it is dereferenced right away.
        parser.setSyntaxListener(this);
        parser.getLocalFunctionListeners().add(this);
        parser.getLocalFunctionListeners().add(funcListener);
        this.parser = parser;
    }

    public FmlParserBase()
    {
        // Each instance owns its own Functions registry, which funcExists and funcByName query.
        functions = new Functions();
    }

    protected Functions functions;

    public Functions getFunctions(){
        return functions;
    }

    public boolean funcExists(String functionName){
        return functions.exists(functionName);
    }

    public Function funcByName(String funcName){
        return functions.getFunc(funcName);
    }

    /**
     * Returns 0 and leaves operands and result untouched.
     */
    public int callFunction(String functionName, CommonDatas operands, CommonData result, boolean isSyntaxChecking)
    {
        return 0;
    }

    public String getCodeMessage(int code)
    {
        return "";
    }

    /**
     * getValue, setValue, getStatValue and getUnitState all return the same fixed code, 1003.
     */
    public int getValue(SyntaxEvent ev){
        return 1003;
    }

    public int setValue(SyntaxEvent ev){
        return 1003;
    }

    public void getNiValue(SyntaxEvent ev)
    {

    }

    public void setNiValue(SyntaxEvent ev)
    {

    }

    public int getStatValue(SyntaxEvent ev)
    {
        return 1003;
    }

    public int getUnitState(UnitStateEvent ev)
    {
        return 1003;
    }

    /**
     * The float-stat, float-copy and link callbacks all return 1042.
     */
    public int getFloatStat(FloatStatEvent event)
    {
        return 1042;
    }

    public int execFloatCopy(FloatCopyEvent event)
    {
        return 1042;
    }

    public int getLinkPlus(LinkPlusEvent event)
    {
        return 1042;
    }

    public void getCellTitle(SyntaxCellTitleEvent ev)
    {

    }

    public void getWildcardAreas(WildcardAreasEvent ev)
    {
        // Both area lists are set to null, so this default reports no wildcard areas.
        ev.lanAreas = null;
        ev.hangAreas = null;
    }

    public int getDictMeaning(DictMeaningEvent ev)
    {
        // Returns the fixed code 1015.
        return 1015;
    }

    /**
     * Created along with the object, so setParser can add this same instance and later remove it
     * again.
     */
    private FmlFunctionListener funcListener = new FmlFunctionListener();
    /**
     * Does nothing here.
     */
    public void finishOneExpress(boolean outLog){

    }
}
