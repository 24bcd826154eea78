/*
 * Parses a cell's statistic binding and its condition into Niporlan expressions, using a processor
 * taken from the manager, and records the data source and result type. It then turns the function
 * id and that type into a statistic mode. parseCell has to run first, because its dataType feeds
 * setStatMode. createLoopItems later picks the classify cells that need looping. finishExecute and
 * clearDataContents reset the active and finished flags and drop loopItems.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.syntax.Niporlan;
import com.cyvonia.util.JqLib;

import java.util.ArrayList;

public class StatisticUnit {
	public boolean active = false; //是否包含有统计公式
	public boolean finished = false; //是否完成了统计的计算
	public int dataType; //数据类型,决定了当前统计的结果数据类型
	public String dataSourceName; //数据源名称
	public int statMode = 0; //统计模式(由统计函数和数据类型转换而来)
	public Niporlan exprNpln;
	public Niporlan condNpln;

	public StatisticUnit() {
	}

	/**
	 * Returns false when the expression reads cells but has no data source and useOriData is true.
	 * It throws FmlException for the other invalid cases and returns true otherwise. The processor
	 * is released in finally, so it goes back to the manager on return, on false and on
	 * exceptions.
	 */
	public boolean parseCell(String cellKey, //当前单元格
							 String bindingSTR, //当前单元格绑定信息
							 String condSTR, //当前单元格统计条件信息
							 int funcId, //统计公式的函数(sum，avg，max,...)
							 ArrayList classifySeq, //出现在统计中的单元格,(to返回)
							 boolean useOriData, //允许使用原始数据(相当于没有参与分类的单元格，或者在统计条件中出现也是同样逻辑)
							 FmlProcessorManager procManager) throws FmlException {
		FmlProcessor processor;
		//初始化处理器
		processor = procManager
				.allocProcessor(cellKey + "_StatUnit");
		try {
			//对表达式进行语法处理
			exprNpln = processor.buildExpression(bindingSTR);
			//检查数据源
			dataSourceName = processor.getDataSourceName();
			//检查表达式,如果表达式出现了计算型单元格,那么表达式所有的引用项必须为分类,其次,条件也必须为分类
			if (processor.getReadItems().size() > 0) {
				if (dataSourceName == null && useOriData) { //属于其他取值数据格式的统计
					return false;
				}
				else if (dataSourceName == null && !useOriData) { //原始数据不能参与统计时
					throw new FmlException("只能对原始数据进行统计[" + cellKey + "]");
				}
				else if (!processor.checkReadItemIsClassify()) {
					throw new FmlException("统计表达式不能引用其他取值单元格[" + cellKey + "]"); //表达式的所有引用项必须为分类
				}
			}
			//计算表达式数据类型
			processor.combineReadItems(classifySeq);
			// dataType is taken from the binding expression before the condition is built.
			// setStatMode runs before funcId 2 forces type 5, so statMode for funcId 2 is 2
			// whatever the original type was.
			dataType = processor.getLastExprType();
			setStatMode(funcId);
			if (funcId == 2) { //结果规定为数字类型
				dataType = 5;
			}
			else if (funcId == 5) {
				if (dataType != 5 && dataType != 3) {
					throw new FmlException("非数值类型不能使用平均值统计方式：[" + cellKey + "]");
				}
			}
			else if (funcId == 1) {
				if (dataType != 5 && dataType != 3 && dataType != 6) {
					throw new FmlException("非数值类型不能使用求和统计方式：[" + cellKey + "]");
				}
			}
			//统计条件
			condNpln = processor.buildCondition(condSTR);
			// The condition's data source fills in a missing expression source, or must equal the
			// existing one.
			if (processor.getDataSourceName() != null) { //根据dataSourceName解决可能出现NULL==NULL的情况
				if (dataSourceName == null) {
					dataSourceName = processor.getDataSourceName();
				}
				else if (!dataSourceName.equals(processor.getDataSourceName())) {
					throw new FmlException("单元格条件和公式数据源不匹配[" + cellKey + "]");
				}
			}
			if (!processor.checkReadItemIsClassify()) {  //条件表达式只允许引用分类单元格
				throw new FmlException("统计条件只能引用分类单元格[" + cellKey + "]"); //表达式的所有引用项必须为分类
			}
			processor.combineReadItems(classifySeq);
		}
		finally {
			procManager.releaseProcessor(processor);
		}
		return true;
	}

	public void setStatMode(int funcId) {
		statMode = StatisticUnit.convertStatMode(funcId, this.dataType);
	}

	/**
	 * For example, funcId 1 with dataType 5 gives 1 and with dataType 6 gives 8. funcId 9 with
	 * dataType 6 gives 6. An unlisted funcId such as 8 keeps the default 6.
	 */
	public static int convertStatMode(int funcId, int dataType) {
		int rslt = 6;
		switch (funcId) {
			case 1:
				if (dataType == 5 || dataType == 3 || dataType == 8) {
					rslt = 1;
				}
				else { //非数值类型时转换的统计方式
					rslt = 8;
				}
				break;
			case 2:
				rslt = 2;
				break;
			case 3:
				rslt = 3;
				break;
			case 4:
				rslt = 4;
				break;
			case 5:
				rslt = 5;
				break;
			case 6:
				rslt = 6;
				break;
			case 7:
				rslt = 7;
				break;
			case 9:
				if (dataType == 5 || dataType == 3 || dataType == 8) {
					rslt = 1;
				}
				else {
					rslt = 6;
				}
				break;
		}
		return rslt;
	}

	public boolean dataSourceSame(CellBase other) { //数据源相同
		return JqLib.compareString(dataSourceName, other.dataSourceName) == 0;
	}

	public boolean dataSourceMatch(String dataSrcName) { //数据源相同
		return JqLib.compareString(dataSourceName, dataSrcName) == 0;
	}

	public ArrayList loopItems = null;

	public void createLoopItems(ArrayList orderClassifys) { //该方法放在PREPARE进行，免得每次执行表达式时运行
		// Does nothing when the unit is inactive, so loopItems keeps its previous value.
		if (!active) {
			return;
		}
		//组合生成需要轮循处理的分类单元格
		loopItems = new ArrayList(orderClassifys.size());
		for (int i = 0; i < orderClassifys.size(); i++) {
			Classify c = (Classify)orderClassifys.get(i);
			// A classify is looped when its data source differs from this unit's, or when it
			// reports that it needs loop execution.
			if (!dataSourceSame(c) || c.needLoopExec()) {
				loopItems.add(c);
			}
		}
	}

	/**
	 * Acts only while active, so a second call leaves finished true and changes nothing.
	 */
	public void finishExecute() {
		if (active) {
			loopItems = null;
			finished = true;
			active = false;
		}
	}

	public void clearDataContents() { //清除数据内容
		active = false;
		finished = false;
		loopItems = null;
	}

}
