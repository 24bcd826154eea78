/*
 * Pools formula processors for one report, so that nested formula evaluations can run at the same
 * time while sharing one data environment, one report frame, one variable table built from the
 * report parameters, and the listener lists. The constructor fills the variable table. initialize
 * must then supply the data environment and frame before allocation, because a new processor takes
 * those references when it is created. allocProcessor pops a free processor or builds one and
 * records its owner to catch circular references. releaseProcessor resets the processor and pushes
 * it back, so each allocation must be paired with a release. The manager also keeps per-run serial
 * counters and running totals, which initialize clears.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Parameters;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.syntax.FunctionListener;
import com.cyvonia.util.DoubleValue;
import com.cyvonia.util.IntValue;
import com.cyvonia.util.StrValue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

/**
 * 公式处理器管理器
 * <p>
 * 一份报表在计算、审核过程中可能需要同时执行多个公式处理器，而这些处理器
 * 是共享一些环境数据的，如数据环境和变量表。在每次执行计算或审核之前，本类负责分配可用的公式处理器，
 * 当完成计算或审核后，管理器负责释放占用的公式处理器。
 * 本类使用池技术来尽量缓存公式处理器；当需要公式处理器时，
 * 管理器会优先选择可用的池缓存，如果池缓存已经用完，管理器会新创建一个。
 * 
 * @see	FmlProcessor
 */
public class FmlProcessorManager {
	protected DataEnv dataEnv = null;		//数据环境
	protected ReportFrame report = null;	//表达式对应的报表引用
	/**
	 * Built once in the constructor and handed to every processor created here, so all processors
	 * read and write the same parameter variables.
	 */
	protected FmlVarMngr fmlvarmgr = new FmlVarMngr();	//根据报表参数建立的变量表
	/**
	 * Passed through shareListeners to each processor when it is first created; processors taken
	 * from the pool are not wired again.
	 */
	protected ArrayList parserListeners = new ArrayList();	//从外部获得的共享事件
	
	/** 公式处理器池，freeProcessors中存储了可重复
	 *  使用的处理器，从本类allocProcessor()返回后，这些可重复使用的处理器即被占用 */
	protected Stack freeProcessors = new Stack();
	
	/** 公式处理器拥有者列表，用于防止公式循环引用。allocProcessor()中登记
	 *  处理器的拥有者，releaseProcessor()中反登记 */
	protected ArrayList processorOwners = new ArrayList();
	
	/** 可注册的函数事件列表，用于外部扩展计算规则 */
	protected ArrayList funcListeners = new ArrayList();
	
	/** 构造器 */
	public FmlProcessorManager(Report report) {
		// Runs before initialize, so the variables exist while dataEnv and report are still null.
		assignParameters(report.getParameters());
	}
	
	/**
	 * 初始化本类，在正式计算前调用
	 * @param dataEnv		运行时所需的数据环境
	 * @param report		要计算的报表框架
	 */
	public void initialize(DataEnv dataEnv, ReportFrame report) {
		this.dataEnv = dataEnv;
		this.report = report;
		// Pooled processors keep the environment and frame they were built with, so they are
		// dropped here and later allocations build new ones against the new references.
		freeProcessors.clear();
		orderSerials.clear();
		addupTotals.clear();
	}
	
	/** 清空变量，结束计算 */
	public void destroy() {
		// Passing nulls also empties the pool and both counter tables; currentKey is left as it
		// is.
		initialize(null, null);
	}
	
	/** 返回报表引用 */
	public Report getReport() {
		// Needs a prior initialize with a non-null frame, because it dereferences report directly.
		return report.getReport();
	}
	
	//-------------------------------------------------------------------
	
	/**
	 * 根据报表需要运行的参数，建立变量列表
	 * @param parameters 参数列表
	 */
	public void assignParameters(Parameters parameters) {
		for (int i = 0; i < parameters.size(); i++) {
			Parameter parameter = parameters.get(i);
			FmlVar var = null;
			
			// Type code 1 becomes a boolean, 2 a date, 3 a float, 5 an integer, and 6 or 5001 a
			// string; any other code creates no variable, so formulas cannot see that parameter.
			switch (parameter.getDataType()) {
			case 1: 
				var = fmlvarmgr.addBoolVar(parameter.getName(), parameter.getTitle());
				// Only a positive int gives true; for example, 0 and -1 both give false.
				var.setValue(new Boolean(parameter.getInt() > 0));
				break;
			case 2: 
				var = fmlvarmgr.addDateVar(parameter.getName(), parameter.getTitle());
				var.setValue(parameter.getDate());
				break;
			case 3: 
				var = fmlvarmgr.addFloatVar(parameter.getName(), parameter.getTitle());
				var.setValue(new Double(parameter.getDouble()));
				break;
			case 5: 
				var = fmlvarmgr.addIntegerVar(parameter.getName(), parameter.getTitle());
				var.setValue(new Integer(parameter.getInt()));
				break;
			case 6: 
			case 5001: 
				var = fmlvarmgr.addStringVar(parameter.getName(), parameter.getTitle());
				var.setVarSize(200);
				var.setValue(parameter.getValue());
				break;
			}
			//如果参数设置了空值
			if (var != null && parameter.isNull())
				var.setValue(null);
		}
	}
	
	/**
	 * 共享一个事件处理器，由于本类对应的报表可能需要多个处理器对表达式进行处理，
	 * 同一个报表所对应的多个处理器共享一些事件处理器，即所有处理器都使用本类的共享事件
	 * @see	FmlProcessor
	 */
	public void addParseListener(FmlParseListener listener) {
		// indexOf compares with equals, so adding the same listener twice keeps one entry.
		if (parserListeners.indexOf(listener) < 0)
			parserListeners.add(listener);
	}
	
	/**
	 * 注册一个函数事件处理器
	 * @see	FmlProcessor
	 */
	public void addFunctionListener(FunctionListener listener) {
		if (funcListeners.indexOf(listener) < 0)
			funcListeners.add(listener);
	}
	
	/**
	 * 分配或创建一个公式计算处理器
	 * @return 公式处理器
	 * @throws FmlException 发生递归引用时会抛出此异常
	 */
	public FmlProcessor allocProcessor() throws FmlException {
		// An empty owner skips the cycle test but is still recorded, so it counts toward the limit
		// that makes allocation throw once more than 30 owners are held.
		return allocProcessor("");
	}
	
	/**
	 * 分配或创建一个公式计算处理器
	 * @param owner 拥有者描述
	 * @return 公式处理器
	 * @throws FmlException 发生递归引用时会抛出此异常
	 */
	public FmlProcessor allocProcessor(String owner) throws FmlException {
		//防止公式循环引用
		if (owner != null && owner.length() > 0 && processorOwners.indexOf(owner) >= 0) {
			// The chain is built backwards from the newest owner. With owners [A,B,C] and owner B
			// requested, ownerIndex is 1 and the loop yields "B],[C],[B", so the message shows
			// [B],[C],[B].
			int ownerIndex = processorOwners.indexOf(owner);
			int ownerCount = processorOwners.size() - 1;
			for (int i = ownerCount; i >= ownerIndex; i--)
				owner = processorOwners.get(i) + "],[" + owner;
			throw new FmlException("公式循环引用，循环单元格：[" + owner + "]");
		}
		//防止单元格间引用过于复杂
		if (processorOwners.size() > 30)
			throw new FmlException("公式循环引用，或引用关系太复杂，相关单元格[" + owner + "]");
		
		//获得方法
		FmlProcessor processor = null;
		// A pooled processor already has its environment and listeners, so only a new one is
		// initialized and wired below.
		if (!freeProcessors.empty())
			//从公式池中获得
			processor = (FmlProcessor)freeProcessors.pop();
		else {
			//创建新的公式处理器
			processor = new FmlProcessor();
			// Uses whatever initialize last set; before initialize, both references are null.
			processor.initialize(this.dataEnv, this.report, fmlvarmgr);
			//从管理器获得共享事件
			processor.shareListeners(parserListeners);
			//注册外部计算规则事件
			for (int i = 0; i < funcListeners.size(); i++)
				processor.registerFunctionListener((FunctionListener)funcListeners.get(i));
		}
		// The owner is stored on the processor so that releaseProcessor can remove the same entry
		// later.
		processor.setOwner(owner);
		// Recorded only after both checks pass, so a refused allocation leaves the owner list
		// unchanged.
		processorOwners.add(owner);
		
		return processor;
	}
	
	/**
	 * 向处理器管理器注销本公式处理器
	 * @param processor 公式处理器
	 */
	public void releaseProcessor(FmlProcessor processor) {
		// Reset before pooling, so the next allocation starts clean.
		processor.resetAll();
		// remove(Object) drops the first equal entry, so with several empty owners one of them
		// goes and the count stays right.
		processorOwners.remove(processor.getOwner());
		freeProcessors.push(processor);
	}
	
	/**
	 * 替换一个报表参数值和变量值，即将字符串中被“{ }”括起来的内容用变量值替换掉，
	 * <br>例如“我们是{userName}”，直接将“userName”用变量值替换成“我们是张三”；
	 * 同时使用公式计算的变量值，如“{=1+1}”，替换为“我们是2”
	 * @param text 需要处理的字符串
	 * @param vtext 替换完成后的字符串
	 * @return 是否替换过
	 * @throws FmlException
	 */
	public boolean replaceVarValues(String text, StrValue vtext) throws FmlException {
		// Text shorter than 3 characters cannot hold "{x}", so the method returns false without
		// touching vtext.
		if (text == null || text.length() < 3)
			return false;
		boolean faction = false;
		FmlProcessor processor;
		Object vexp;
		int pos = 0;

		while (pos < text.length()) {
			//找到大括号头
			int pos1 = text.indexOf('{', pos);
			if (pos1 < 0) break;
			//找到大括号尾
			int pos2 = text.indexOf('}', pos1);
			if (pos2 < 0) break;
			// The scan resumes just past the opening brace whether or not a replacement happened,
			// so an unknown name or a failed formula stays in the text. Inserted text, except its
			// first character, is scanned again.
			pos = pos1 + 1;
			//取出大括号内容做为表达式
			String varname = text.substring(pos1 + 1, pos2);
			if (varname.length() > 0 && varname.charAt(0) == '=') {
				//内容为公式
				processor = this.allocProcessor();
				try {
					// The leading '=' is stripped before evaluation; "{=1+1}" becomes "2" through
					// valuesToString. An evaluation error is swallowed and leaves the placeholder,
					// and finally releases the processor on both paths.
					vexp = processor.evaluate(varname.substring(1));
					text = text.substring(0, pos1)
						+ (vexp == null ? "" : DataLib.valuesToString(vexp, false))
						+ text.substring(pos2 + 1, text.length());
					faction = true;		//表示一定有文字被替换
				} catch (FmlException e) {
				} finally {
					this.releaseProcessor(processor);
				}
			}
			else {
				//内容为一个变量
				FmlVar var = fmlvarmgr.find(varname);
				if (var != null) {
					//找到变量，执行替换
					String s = var.getAsString();
					// Text outside the braces is kept. A variable whose string form is null
					// removes the placeholder.
					text = text.substring(0, pos1)
						+ (s == null ? "" : s)
						+ text.substring(pos2 + 1, text.length());
					faction = true;		//表示一定有文字被替换
				}
			}
		}

		// Once past the length check, vtext is always set, even when nothing was replaced.
		vtext.value = text;
		return faction;
	}
	
	//-------------------------------------------------------------------
	
	private Hashtable orderSerials = new Hashtable();
	
	/**
	 * 为某个分组生成序号
	 * @param groupName 分组名称，可为任意有效字符串，但有效字符串的数目不能过多，
	 * 应避免引用单元格位置或坐标或坐标名称，因为这些值的数目可能过多；
	 * @return 该分组的下一个序号
	 */
	public int generateOrder(Object groupName) {
		IntValue value;
		// A null group and an empty name share one counter under the key "".
		String programGroup = (groupName == null ? "" : groupName.toString());
		
		value = (IntValue)orderSerials.get(programGroup);
		if (value == null) {
			value = new IntValue();
			orderSerials.put(programGroup, value);
		}
		
		// Counters start at 0, so the first call for a group returns 1 and the next returns 2,
		// until initialize clears the table.
		return ++value.value;
	}
	
	//-------------------------------------------------------------------
	
	private Hashtable addupTotals = new Hashtable();
	/**
	 * Read and written only through getCurrentKey and setCurrentKey; initialize leaves it alone.
	 */
	private String currentKey;
	
	/**
	 * Adds totals to the running sum for summaryKey and returns the new sum. For example, calls
	 * with Integer 3 and then Double 2.5 on the same key return 3.0 and then 5.5. Other types,
	 * including null, add nothing but still create the entry and return the current sum.
	 */
	public Double addUpTotal(Object summaryKey, Object totals) {
		DoubleValue value;
		String key = (summaryKey == null ? "" : summaryKey.toString());
		
		value = (DoubleValue)addupTotals.get(key);
		if (value == null) {
			value = new DoubleValue();
			addupTotals.put(key, value);
		}
		
		if (totals instanceof Double)
			value.value += ((Double)totals).doubleValue();
		else if (totals instanceof Integer)
			value.value += ((Integer)totals).intValue();
		else if (totals instanceof Float)
			value.value += ((Float) totals).floatValue();
		else if (totals instanceof Long)
			value.value += ((Long) totals).longValue();
		
		return new Double(value.value);
	}
	
	//-------------------------------------------------------------------
	//-------------------------------------------------------------------
	
	/** 获取当前的关键字名 **/
	public String getCurrentKey(){
		return currentKey;
	} 
	
	/** 设置当前的关键字名 **/
	public void setCurrentKey(String key){
		currentKey = key;
	} 
	
	/** 单元格位置日志记录接口， 用于传递计算前后位置的对应关系 */
	public CellLocationLogger locationLogger = null;
	
	/**
	 * Returns null both when the variable does not exist and when its value is null.
	 */
	public Object getValValue(String varName) {
	   FmlVar val = fmlvarmgr.find(varName);
	   if (val != null) return val.getValue();
		else return null;

	}
}
