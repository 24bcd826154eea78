package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.engine.functions.FmlFunctionListener;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 公式解释基类。
 */
public class FmlParserBase implements FunctionListener, SyntaxListener {
	/** 公式解释器 */
	protected SyntaxParser parser;
	
	public SyntaxParser getParser() {
		return parser;
	}

	/**
	 * 设置公式解释器。
	 * 
	 * @param p
	 *            公式解释器。
	 */
	public void setParser(SyntaxParser p) {
		// Unhooks this object, fmlListener and every registered listener from the old parser, then
		// hooks all of them to the new one. p must be non-null: a null throws after the old parser
		// is already detached.
		if (this.parser == p)
			return;

		if (this.parser != null) {
			this.parser.setSyntaxListener(null);
			this.parser.getLocalFunctionListeners().remove(this);
			this.parser.getLocalFunctionListeners().remove(fmlListener);
			for (int i = 0; i < regListeners.size(); i++) {
				this.parser.getLocalFunctionListeners().remove(regListeners.get(i));
			}
			this.parser = null;
		}

		p.setSyntaxListener(this);
		p.getLocalFunctionListeners().add(this);
		p.getLocalFunctionListeners().add(fmlListener);
		for (int i = 0; i < regListeners.size(); i++) {
			p.getLocalFunctionListeners().add(regListeners.get(i));
		}

		this.parser = p;
	}

	/** 引擎支持的函数列表 */
	protected Functions functions;
	
	/** 公式函数支持对象 */
	private FmlFunctionListener fmlListener;

	/** 注册的函数服务监听对象列表 */
	private List regListeners;

	/**
	 * 创建一个引擎宏的公式支持类。
	 */
	public FmlParserBase() {
		functions = new Functions();
		fmlListener = new FmlFunctionListener();
		regListeners = new ArrayList();
	}

	/**
	 * 注册一个函数监听对象。
	 * 
	 * @param listener
	 *            函数服务监听对象。
	 */
	public void registerFunctionListener(FunctionListener listener) {
		// Duplicates are ignored. With no parser attached, the listener is hooked up on the next
		// setParser.
		if (regListeners.indexOf(listener) < 0) {
			regListeners.add(listener);
			if (parser != null)
				parser.getLocalFunctionListeners().add(listener);
		}
	}

	/**
	 * 注销一个函数监听对象。
	 * 
	 * @param listener
	 *            函数服务监听对象。
	 */
	public void unregisterFunctionListener(FunctionListener listener) {
		// The parser is touched only if the listener was actually registered.
		if (regListeners.remove(listener)) {
			if (parser != null)
				parser.getLocalFunctionListeners().remove(listener);
		}
	}

	/**
	 * 得到公式支持的函数集合。
	 * 
	 * @return 函数集合。
	 * @see #callFunction(String, CommonDatas, CommonData, boolean)
	 */
	public Functions getFunctions() {
		return functions;
	}

	/**
	 * 判断指定的函数是否已经在表中。
	 * 
	 * @param fname
	 *            函数名称。
	 * @return boolean 如果已经在表中则返回true，否则返回false。
	 */
	@Override
	public boolean funcExists(String fname) {
		return functions.exists(fname);
	}

	/**
	 * 按照名称取得函数。
	 * 
	 * @param name
	 *            函数名称。
	 * @return 函数对象。
	 */
	public Function funcByName(String name) {
		return functions.getFunc(name);
	}

	/**
	 * 执行一个函数，子类可以重载该方法。
	 * 
	 * @param funcName
	 *            函数名称。
	 * @param params
	 *            函数参数。
	 * @param value
	 *            返回值。
	 * @param isSyntaxChecking
	 *            是否正在做语法检查。
	 * @return int 执行结果代码。
	 */
	@Override
	public int callFunction(String funcName, CommonDatas params, CommonData value, boolean isSyntaxChecking) {
		// Returns 0, meaning success, for any name and leaves value untouched. Overriding is how
		// real functions are supplied.
		return 0;
	}

	/**
	 * 根据引用结果取得错误代码的说明文字，子类可以重载该方法。
	 * 
	 * @param code
	 *            错误代码。
	 */
	@Override
	public String getCodeMessage(int code) {
		return "";
	}

	/**
	 * 引擎外公式无上下文环境函数。
	 * 
	 * @param event
	 *            函数参数包装类。
	 */
	@Override
	public int getValue(SyntaxEvent event) {
		// Cell-context functions return 1003 here: getValue, setValue, getStatValue and
		// getUnitState.
		return 1003;
	}

	/**
	 * 执行数据赋值函数（外公式无上下文环境函数）。
	 * 
	 * @param event
	 *            函数参数包装类。
	 */
	@Override
	public int setValue(SyntaxEvent event) {
		return 1003;
	}

	/**
	 * 外公式无上下文环境函数。
	 * 
	 * @param event
	 *            函数参数包装类。
	 */
	@Override
	public void getNiValue(SyntaxEvent event) {
	}

	/**
	 * 赋值函数（外公式无上下文环境函数）。
	 * 
	 * @param event
	 *            函数参数包装类。
	 */
	@Override
	public void setNiValue(SyntaxEvent event) {
	}

	/**
	 * 外公式无上下文环境函数。
	 * 
	 * @param event
	 *            函数参数包装类。
	 */
	@Override
	public int getStatValue(SyntaxEvent event) {
		return 1003;
	}

	/**
	 * 引擎外公式无上下文环境函数。
	 * 
	 * @param event
	 *            函数参数包装类。
	 */
	@Override
	public int getUnitState(UnitStateEvent event) {
		return 1003;
	}

	/**
	 * 引擎外公式无上下文环境函数。
	 * 
	 * @param event
	 *            浮动取数事件。
	 */
	@Override
	public int getFloatStat(FloatStatEvent event) {
		// The float, float-copy and link functions return 1042 rather than 1003.
		return 1042;
	}

	/**
	 * 执行浮动复制函数。
	 * 
	 * @param event
	 *            浮动复制参数包装类。
	 */
	@Override
	public int execFloatCopy(FloatCopyEvent event) {
		return 1042;
	}

	/**
	 * 引擎外公式无上下文环境函数。
	 * 
	 * @param event
	 *            联查函数包装类。
	 */
	@Override
	public int getLinkPlus(LinkPlusEvent event) {
		return 1042;
	}

	/**
	 * 取得单元格对应条件（内部使用）。
	 * 
	 * @param event
	 *            单元格标题事件。
	 */
	@Override
	public void getCellTitle(SyntaxCellTitleEvent event) {
	}

	/**
	 * 得到向量单元格的引用区域。
	 * 
	 * @param event
	 *            引用区域事件，纵横向区域均置为null，表示不存在此类单元格区域。
	 */
	@Override
	public void getWildcardAreas(WildcardAreasEvent event) {
		// Null on both axes means the formula has no wildcard areas.
		event.lanAreas = null;
		event.hangAreas = null;
	}

	/**
	 * 执行字典字段映射函数。
	 * 
	 * @param event
	 *            字典字段映射事件。
	 */
	@Override
	public int getDictMeaning(DictMeaningEvent event) {
		// Dictionary meaning lookups always return 1015 here.
		return 1015;
	}

	/**
	 * 一次解析计算完成后的扫尾工作。
	 */
	@Override
	public void finishOneExpress(boolean isSyntaxChecking) {
	}
}
