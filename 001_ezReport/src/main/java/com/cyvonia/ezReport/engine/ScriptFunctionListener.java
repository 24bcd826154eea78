/*
 * Exposes the report's script-defined functions to the syntax engine and runs them through a "js"
 * script engine. The constructor registers each function and its parameters, using return and
 * parameter types translated by typeChange. callFunction compiles a function on its first use and
 * caches it by lower-cased name. It converts the CommonData arguments into plain Java objects,
 * calls the script, and writes the returned value back into the result CommonData. Integer status
 * codes report failures, and getCodeMessage maps the four SY_ codes to messages.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.report.FuncScript;
import com.cyvonia.ezReport.report.FuncScripts;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.ezReport.report.ScriptParam;
import com.cyvonia.script.Script;
import com.cyvonia.script.ScriptException;
import com.cyvonia.script.ScriptManager;
import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.CommonDatas;
import com.cyvonia.syntax.CustomFunctionListener;
import com.cyvonia.syntax.Function;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ScriptFunctionListener extends CustomFunctionListener {

	private final static boolean debug = true;

	/** 脚本引擎不存在 */
	public static final int SY_SCRIPT_ENGINE_NOT_EXIST = 11001;
	/** 脚本函数编译错误 */
	public static final int SY_SCRIPT_COMPILE_ERROR = 11002;
	/** 脚本函数执行错误 */
	public static final int SY_SCRIPT_CALL_ERROR = 11003;
	/** 脚本函数返回值类型不匹配 */
	public static final int SY_SCRIPT_DATATYPE_ERROR = 11004;

	/**
	 * 已经编译函数脚本的函数map
	 */
	private Map map = new HashMap();

	/**
	 * 报表中的函数注册脚本列表
	 */
	private FuncScripts funcScripts;

	/**
	 * 脚本解析器
	 */
	private Script script;

	/**
	 * 是否有函数脚本拥有函数
	 */
	private boolean hasFunction;

	/**
	 * 构造函数
	 * @param report Report
	 */
	public ScriptFunctionListener(Report report) {

		// With no function scripts, no engine is acquired and hasFunction stays false. If
		// getScript fails, script stays null and every call returns SY_SCRIPT_ENGINE_NOT_EXIST.
		this.funcScripts = report.getFuncScripts();
		if (funcScripts.size() > 0) { //如果有自定义函数脚本
			hasFunction = true;
			for (int i = 0; i < funcScripts.size(); i++) {
				regFunction(funcScripts.get(i));
			}
			try{
				script = ScriptManager.getScript("js");
				script.put("report", report);
			}catch(ScriptException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调用自定义函数
	 * @param func String
	 * @param params CommonDatas
	 * @param result CommonData
	 * @param isTrace boolean
	 * @return int
	 */
	public int callFunction(String func, CommonDatas params, CommonData result,
							boolean isTrace) {

		// Lower-casing makes "Sum" and "sum" share one cache entry in map.
		String funcName = func.toLowerCase(); //toLowerCase目的为了忽略大小写比较
		if (!hasFunction) {
			// 201 is the same code returned below for NoSuchMethodException.
			return 201;
		}
		if (script == null) {
			return SY_SCRIPT_ENGINE_NOT_EXIST;
		}
		// Compilation happens once per name. A failed compile is not cached, so the next call to
		// that name tries to compile again.
		FuncScript funcScript = (FuncScript) map.get(funcName); //从map中查找函数
		if (funcScript == null) { //如果缓存中没有该函数，需要从系统报表中获取，并编译
			try {
				funcScript = funcScripts.getByName(funcName);
				script.compile(funcScript.getScript(),"FunctionScript:"+funcScript.getName());
				map.put(funcName, funcScript);
			}
			catch (ScriptException ex) {
				ex.printStackTrace();
				return SY_SCRIPT_COMPILE_ERROR;
			}
		}
		// Every slot is overwritten by the switch on data.type. An unknown type becomes a fresh
		// Object, and types 3/4 and 7/8 share a branch.
		Object[] args = new Object[params.size()];
		for (int i = 0; i < params.size(); i++) {
			args[i] = params.get(i);
			CommonData data = params.getItem(i);
			switch (data.type) {
				case 1: //整数
					args[i] = new Integer(data.cdInt);
					break;
				case 2: //实数
					args[i] = new Double(data.cdReal);
					break;
				case 3:
				case 4: //字符串
					args[i] = data.cdString;
					break;
				case 5: //布尔
					args[i] = new Boolean(data.cdBool);
					break;
				case 6: //日期
					args[i] = data.cdDate;
					break;
				case 7:
				case 8: //对象
					args[i] = data.cdObject;
					break;
				default:
					args[i] = new Object();
					break;
			}
		}
		try {
			Object obj = script.call(funcScript.getName(), args);
			// A null script result returns 0 with isNull set, and defaults an undefined result
			// type to 3 (string).
			if (obj == null) { //返回值为空
				result.isNull = true;
				if (result.type == 0) { //result的类型若未定义则定义为字符串
					result.type = 3;
				}
				return 0;
			}
			// FuncScript return codes (1 bool, 2 date, 3 real, 5 int, 6 string) are mapped to the
			// same CommonData types as typeChange. result.type is set before the instance check,
			// so a mismatch leaves the new type in place.
			switch (funcScript.getReturnType()) {
				case 1: //布尔
					result.type = 5;
					if (obj instanceof Boolean) {
						result.cdBool = ((Boolean) obj).booleanValue();
					}
					else {
						return SY_SCRIPT_DATATYPE_ERROR;
					}
					break;

				case 2: //日期
					result.type = 6;
					if (obj instanceof Calendar) {
						result.cdDate = (Calendar) obj;
					}
					else {
						return SY_SCRIPT_DATATYPE_ERROR;
					}
					break;

				case 3: //实数
					result.type = 2;
					if (obj instanceof Number) {
						result.cdReal = ((Number) obj).doubleValue();
					}
					else {
						return SY_SCRIPT_DATATYPE_ERROR;
					}
					break;

				case 5: //整数
					result.type = 1;
					// intValue truncates toward zero, so a script result of 2.7 yields 2.
					if (obj instanceof Number) {
						result.cdInt = ((Number) obj).intValue();
					}
					else {
						return SY_SCRIPT_DATATYPE_ERROR;
					}
					break;

				case 6: //字符串
					result.type = 3;
					if (obj instanceof String) {
						result.cdString = (String) obj;
					}
					else {
						return SY_SCRIPT_DATATYPE_ERROR;
					}
					break;

				// With no declared type, the type is inferred from the runtime class. Every Number
				// is stored as a real, so Integer 3 becomes 3.0. Other objects get type 0 and are
				// kept in cdObject.
				default: //对象
					if (obj instanceof Boolean) {
						result.type = 5;
						result.cdBool = ((Boolean) obj).booleanValue();
					}
					else if (obj instanceof Number) {
						result.type = 2;
						result.cdReal = ((Number) obj).doubleValue();
					}
					else if (obj instanceof String) {
						result.type = 3;
						result.cdString = (String) obj;
					}
					else if (obj instanceof Calendar) {
						result.type = 6;
						result.cdDate = (Calendar) obj;
					}
					else {
						result.type = 0;
						result.cdObject = obj;
					}
			}
		}
		catch (NoSuchMethodException ex1) {
			// A function missing from the engine returns 201, the same code as "no functions".
			ex1.printStackTrace();
			return 201;
		}
		catch (ScriptException ex) {
			ex.printStackTrace();
			return SY_SCRIPT_CALL_ERROR;
		}
		return 0;
	}

	/**
	 * 获得错误信息
	 * @param intCode int 错误码
	 * @return String 错误信息
	 */
	public String getCodeMessage(int intCode) {
		// Codes outside the four SY_ constants, including 201, give an empty message.
		switch (intCode) {
			case SY_SCRIPT_ENGINE_NOT_EXIST:
				return "不存在脚本引擎";
			case SY_SCRIPT_COMPILE_ERROR:
				return "脚本函数编译错误";
			case SY_SCRIPT_CALL_ERROR:
				return "脚本函数执行错误";
			case SY_SCRIPT_DATATYPE_ERROR:
				return "脚本函数返回值类型不匹配";
		}
		return "";
	}

	/**
	 * 将脚本函数注册到语法函数管理类中
	 * @param funcScript FuncScript
	 */
	private void regFunction(FuncScript funcScript) {

		// functions is inherited from CustomFunctionListener; the function is registered there
		// under its script name with the translated return type.
		int type = typeChange(funcScript.getReturnType());

		//系统自定义属性
		Function func = functions.addFunc(funcScript.getName(),
										  funcScript.getTitle(),
										  funcScript.getComment(), type);

		//自定义属性
		func.isInfiniteParam = funcScript.isInfiniteParam();

		// Parameters are registered in list order, which becomes their declared order on the
		// Function.
		for (int i = 0; i < funcScript.getParams().size(); i++) {
			regParam(funcScript.getParams().get(i), func);
		}
	}

	/**
	 * 将脚本函数的参数注册到语法函数管理类中
	 * @param param ScriptParam
	 * @param func Function
	 */
	private void regParam(ScriptParam param, Function func) {
		int type = typeChange(param.getDataType());

		func.params.addParam(param.getName(), param.getComment(), type,
							 param.isCanOmit(), param.isSign());
	}

	/**
	 * 数据类型转换
	 * @param intType int 数据类型
	 * @return int 替换后的数据类型，函数脚本使用的数据类型转换为语句中使用的类型（1：布尔-->5等）
	 * @see FuncScript
	 */
	private int typeChange(int intType) {
		// Translates FuncScript type codes to CommonData type codes: for example 1 becomes 5 and 5
		// becomes 1. Any other code, such as 4, becomes 0.
		switch (intType) {
			case 1: //布尔
				return 5;
			case 2: //日期
				return 6;
			case 3: //实数
				return 2;
			case 5: //整数
				return 1;
			case 6: //字符串
				return 3;
			default:
				return 0;
		}
	}
}
