/*
 * Turns the script functions stored in a report into formula functions. The constructor registers
 * each script's name, return type and parameter types with the inherited function table,
 * translating script type codes into formula codes. It also opens one shared "js" engine with the
 * report bound under the name "report". callFunction compiles a function's script into that engine
 * on the first call, caches it by lowercased name, converts the CommonData arguments to Java
 * objects, calls the script and maps the result back into rtnData. Failures return the codes 11001
 * to 11004, and getCodeMessage supplies their messages.
 */
package com.cyvonia.ezReport.engine.functions;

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

/*
 * 嵌入式脚本函数管理器
 * 公式数据类型编码：0 未定义，1 整数，2 实数，3 字符串，4 字符，5 布尔，6 日期，7 对象，8 接口
 * 脚本数据类型编码：1 布尔，2 日期，3 实数，5 整数，6 字符串
 */
public class ScriptFunctionListener extends CustomFunctionListener {
	
    /**
     * When true, compile and call failures print their stack traces before the error code is
     * returned.
     */
    private static final boolean debug = true;
    
    public static final int SY_SCRIPT_ENGINE_NOT_EXIST = 11001;
    public static final int SY_SCRIPT_COMPILE_ERROR = 11002;
    public static final int SY_SCRIPT_CALL_ERROR = 11003;
    public static final int SY_SCRIPT_DATATYPE_ERROR = 11004;
    
	/**
	 * Maps a lowercased function name to the FuncScript whose script has already been compiled
	 * into the engine.
	 */
	private Map map = new HashMap();
	
	private FuncScripts funcScripts;
	
	private Script script;
	
	/**
	 * False when the report has no scripts; callFunction then returns 201 at once without needing
	 * an engine.
	 */
	private boolean hasFunction;
	
	public ScriptFunctionListener(Report report) {
		super();
		funcScripts = report.getFuncScripts();
		if(funcScripts.size() > 0) {
			hasFunction = true;
			for(int i = 0; i < funcScripts.size(); i ++) {
				FuncScript funcScript = funcScripts.get(i);
				regFunction(funcScript);
			}
			try {
				// If the engine cannot be obtained, the exception is only printed and script stays
				// null, which callFunction reports as 11001.
				script = ScriptManager.getScript("js");
				script.put("report", report);
			} catch (ScriptException e) {
				e.printStackTrace();
			}
		}
	}

	public int callFunction(String funcName, CommonDatas params,
			CommonData rtnData, boolean lbJZF) {
		String name = funcName.toLowerCase();
		if(!hasFunction) return 201;
		if(script == null) return SY_SCRIPT_ENGINE_NOT_EXIST;
		FuncScript fs = (FuncScript)map.get(name);
		if(fs == null) {
			try {
				fs = funcScripts.getByName(name);
				// Compiling defines the function in the shared engine before it is called. The
				// FuncScript is cached only after a successful compile, so a failed compile is
				// tried again on the next call.
				script.compile(fs.getScript(), "FunctionScript:" + fs.getName());
				map.put(name, fs);
			} catch (ScriptException e) {
				if (debug)
					e.printStackTrace();
				return SY_SCRIPT_COMPILE_ERROR;
			}
		}

		// Each argument is converted by its formula type: integer to Integer, real to Double,
		// string and character to String, boolean to Boolean, date to Calendar, and object or
		// interface passed as is. An undefined type gets a bare Object placeholder.
		Object[] datas = new Object[params.size()];
		for(int i = 0; i < params.size(); i ++){
			datas[i] = params.get(i);
			CommonData cd = params.getItem(i);
			switch (cd.type) {
			case 1:
				datas[i] = new Integer(cd.cdInt);
				break;
			case 2:
				datas[i] = new Double(cd.cdReal);
				break;
			case 3:
			case 4:
				datas[i] = cd.cdString;
				break;
			case 5:
				datas[i] = new Boolean(cd.cdBool);
				break;
			case 6:
				datas[i] = cd.cdDate;
				break;
			case 7:
			case 8:
				datas[i] = cd.cdObject;
				break;
			default:
				datas[i] = new Object();
				break;
			}
		}
		try {
			// The function is called by its stored name, not by the lowercased lookup key.
			Object object = script.call(fs.getName(), datas);
			// A null result becomes a null value, and an undefined result type is set to string so
			// the caller still gets a typed null.
			if (object == null){
				rtnData.isNull = true;
				if (rtnData.type == 0){
					rtnData.type = 3;
				}
				return 0;
			}
			
			// The declared script return type picks the formula type through the same mapping as
			// typeChange, and the value must match it or 11004 is returned. rtnData.type is
			// already set when that check fails. For a declared integer (5), a script number 2.7
			// becomes cdInt 2 through intValue.
			switch (fs.getReturnType()) {
				case 1:
					rtnData.type = 5;
					if (!(object instanceof Boolean)){
						return SY_SCRIPT_DATATYPE_ERROR;
					}
					rtnData.cdBool = ((Boolean)object).booleanValue();
					return 0;
					
				case 2:
					rtnData.type = 6;
					if (!(object instanceof Calendar)){
						return SY_SCRIPT_DATATYPE_ERROR;
					}
					rtnData.cdDate = (Calendar)object;
					return 0;
					
				case 3:
					rtnData.type = 2;
					if (!(object instanceof Number)){
						return SY_SCRIPT_DATATYPE_ERROR;
					}
					rtnData.cdReal = ((Number)object).doubleValue();
					return 0;
					
				case 5:
					rtnData.type = 1;
					if (!(object instanceof Number)){
						return SY_SCRIPT_DATATYPE_ERROR;
					}
					rtnData.cdInt = ((Number)object).intValue();
					return 0;
					
				case 6:
					rtnData.type = 3;
					if (!(object instanceof String)){
						return SY_SCRIPT_DATATYPE_ERROR;
					}
					rtnData.cdString = (String)object;
					return 0;
					
				default:
					// With no declared type, the runtime class decides: any Number becomes a real,
					// and an unrecognized object is kept with type 0.
					if (object instanceof Boolean) {
						rtnData.type = 5;
						rtnData.cdBool = ((Boolean) object).booleanValue();
					} else if (object instanceof Number){
						rtnData.type = 2;
						rtnData.cdReal = ((Number) object).doubleValue();
					} else if (object instanceof String) {
						rtnData.type = 3;
						rtnData.cdString = (String) object;
					} else if (object instanceof Calendar) {
						rtnData.type = 6;
						rtnData.cdDate = (Calendar)object;
					} else {
						rtnData.type = 0;
						rtnData.cdObject = object;
					}
					return 0;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ScriptException e) {
			if (debug)
				e.printStackTrace();
			return SY_SCRIPT_CALL_ERROR;
		}
		// 未知函数
		return 201;
	}

	/**
	 * Returns an empty string for any code this class does not define.
	 */
	public String getCodeMessage(int errCode) {
		switch (errCode) {
		case SY_SCRIPT_CALL_ERROR:
			return "脚本函数执行错误";
		case SY_SCRIPT_COMPILE_ERROR:
			return "脚本函数编译错误";
		case SY_SCRIPT_ENGINE_NOT_EXIST:
			return "不存在脚本引擎";
		case SY_SCRIPT_DATATYPE_ERROR:
			return "脚本函数返回值类型不匹配";
		}
		return "";
	}
	
    /**
     * Registers one script function with its translated return type, copies the infinite-parameter
     * flag as is, and adds its parameters in their stored order.
     */
    private void regFunction(FuncScript fs) {
		int returnType = typeChange(fs.getReturnType());
		Function function = functions.addFunc(fs.getName(), fs.getTitle(), fs.getComment(), returnType);
		function.isInfiniteParam = fs.isInfiniteParam();
		for(int i = 0; i < fs.getParams().size(); i ++) {
			ScriptParam param = fs.getParams().get(i);
			regParam(param, function);
		}
    }

    private void regParam(ScriptParam param, Function function) {
    	int paramType = typeChange(param.getDataType());
    	function.params.addParam(param.getName(), param.getComment(), paramType, param.isCanOmit(), param.isSign());
    }

    // 脚本数据类型转换为公式数据类型
    private int typeChange(int type) {
    	// Script 5 (integer) becomes formula 1 and script 3 (real) becomes formula 2; script 4 and
    	// any unknown code become 0, undefined.
    	int returnType;
		switch(type) {
		case 1:
			returnType = 5;
			break;
		case 2:
			returnType = 6;
			break;
		case 3:
			returnType = 2;
			break;
		case 5:
			returnType = 1;
			break;
		case 6:
			returnType = 3;
			break;
		default:
			returnType = 0;
		}
		return returnType;
    }
}
