/*
 * Provides the READDATA and GET formula functions to a SyntaxParser, on top of the listeners that
 * FmlParserBase attaches. The constructor declares both signatures, and setParser hooks this
 * object into a parser. callFunction finds data sets through reportFrame's data center and data
 * environment. It writes the result into the CommonData passed in and returns 0 or an error code,
 * which getCodeMessage turns into text. reportFrame must be set before evaluation, and the
 * syntaxchecking field makes both functions report only the result type without reading data.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.engine.functions.ScriptFunctionListener;
import com.cyvonia.ezReport.input.DataCenter;
import com.cyvonia.ezReport.input.DatasetBuffer;
import com.cyvonia.ezReport.input.FieldInfo;
import com.cyvonia.ezReport.input.RecordBuffer;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.CommonDatas;
import com.cyvonia.syntax.DataCell;
import com.cyvonia.syntax.Function;
import com.cyvonia.syntax.SyntaxParser;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.StatCell;

import java.util.List;

public class EngineFunctionListener extends FmlParserBase {
	/**
	 * 计算时应该维护的报表结构对象
	 */
	protected ReportFrame reportFrame = null;

	/**
	 * 数据集名称
	 */
	protected String dataSourceName = null;

	/**
	 * 标识是否正在做语法检查 在做语法检查时不能去刷新数据，否则会报找不到数据集或数据集记录为空的错误。
	 */
	protected boolean syntaxchecking = false;

	@Override
	public void setParser(SyntaxParser p) {
		if (parser == p)
			return;
		// This must run before super.setParser, which replaces the parser reference; otherwise the
		// old parser would keep the stale ScriptFunctionListener.
		if (parser != null && scriptListener != null) {
			parser.getLocalFunctionListeners().remove(scriptListener);
			scriptListener = null;
		}
		super.setParser(p);
		// A script listener is attached only if reportFrame and its report are already set when
		// the parser changes. Setting reportFrame later adds no script listener until a different
		// parser is given.
		if (this.reportFrame != null && this.reportFrame.getReport() != null) {
			scriptListener = new ScriptFunctionListener(this.reportFrame.getReport());
			parser.getLocalFunctionListeners().add(scriptListener);
		}
	}

	/**
	 * Holds the ScriptFunctionListener currently in the parser's local listener list, or null when
	 * none was added.
	 */
	private ScriptFunctionListener scriptListener = null;

	/**
	 * These are the error codes returned by callFunction and described by getCodeMessage.
	 */
	public static final int SY_READ_DATA_NOT_EXIST = 19070977;
	public static final int SY_READ_DATA_CODE_NOT_FOUND = 19070978;
	public static final int SY_READ_DATA_VALUE_NOT_FOUND = 19070979;
	public static final int SY_RELATIVE_COLROW_INVALID = 19070980;

	/**
	 * 创建一个引擎宏的公式支持类。
	 */
	public EngineFunctionListener() {
		// READDATA
		Function fn = this.functions.addFunc("READDATA", "读取数据", "依据编码从其他数据集中取得指定字段值", 0);
		// callFunction reads these five parameters by position, dataset through sumtype as items 0
		// to 4, so their order must not change.
		fn.params.addParam("dataset", "数据集标识", 3, false, true);
		fn.params.addParam("codefield", "编码字段标识", 3, false, true);
		fn.params.addParam("valuefield", "数据字段标识", 3, false, true);
		fn.params.addParam("codevalue", "编码值", 0, false, false);
		fn.params.addParam("sumtype", "汇总方式", 3, true, true);

		// GET
		fn = this.functions.addFunc("GET", "取字段值", "从当前数据集中取得指定字段值", 0);
		fn.params.addParam("dataset", "数据集标识", 3, false, true);
		fn.params.addParam("field", "数据集字段标识或序号", 0, false, true);
	}

	/**
	 * 提供对 READDATA 和 GET 函数的解析支持。
	 */
	@Override
	public int callFunction(String funcName, CommonDatas params, CommonData value, boolean isSyntaxChecking) {
		// Any argument count other than 5 returns 202 before anything is read.
		if (funcName.equalsIgnoreCase("READDATA")) {
			if (params.size() != 5)
				return 202;
			if (this.reportFrame == null)
				return SY_READ_DATA_NOT_EXIST;
			// The result starts as a null real, so every early return leaves a null value of type
			// 2.
			value.type = 2;
			value.isNull = true;
			// 依次取出各个参数（参数内容均为字符串型），再转换成应用参数
			String dataSetName = (String) FmlBase.toAppData(params.getItem(0));
			String codeField = (String) FmlBase.toAppData(params.getItem(1));
			String dataField = (String) FmlBase.toAppData(params.getItem(2));
			String sumType = (String) FmlBase.toAppData(params.getItem(4));

			// A null sumType means mode 0, a single record lookup. An empty sumType must first
			// give 0 to 7 from statSignToInt to pass the range check below, and is then replaced
			// by mode 9.
			int sumMode = sumType == null ? 0 : DataCell.statSignToInt(sumType);
			if (sumMode < 0 || sumMode > 7)
				return 1044;
			// 当传入的参数为空时增加无条件汇总
			if (sumType != null && sumType.length() == 0)
				sumMode = 9;

			FieldInfo codeFieldInfo = null;
			FieldInfo dataFieldInfo = null;
			RecordBuffer dataRecord = null;
			Object codeValue = null;
			List records = null;
			DatasetBuffer datasetBuffer;
			// A data set that is missing during a syntax check is accepted silently. A missing
			// one, or any exception while finding or loading it, otherwise yields
			// SY_READ_DATA_NOT_EXIST after the stack trace is printed.
			try {
				datasetBuffer = this.reportFrame.getDataCenter().findDataset(dataSetName);
				if (datasetBuffer == null)
					return this.syntaxchecking ? 0 : SY_READ_DATA_NOT_EXIST;

				/**
				 * 在取数据前首先要对dataset中的数据进行检查，如果尚无数据则拉取。
				 */
				datasetBuffer.loadData(this.reportFrame.getDataEnv());
			} catch (Exception e) {
				e.printStackTrace();
				return SY_READ_DATA_NOT_EXIST;
			}

			// The value field is looked up by name first, then as an index. For example "3" with
			// no field named "3" becomes getFieldSafe(3).
			if (!JqLib.isEmpty(dataField))
				dataFieldInfo = datasetBuffer.findField(dataField);
			if (dataFieldInfo == null && JqLib.isNumberString(dataField))
				dataFieldInfo = datasetBuffer.getFieldSafe(Integer.parseInt(dataField));
			if (dataFieldInfo == null)
				return this.syntaxchecking ? 0 : SY_READ_DATA_VALUE_NOT_FOUND;
			// 汇总类型决定字段类型
			value.type = FmlBase.toCommonType(dataFieldInfo.getFieldType());
			// 计数汇总的结果为整型
			if (sumMode == 2)
				value.type = 1;
			// The result type was set just above, before this early return, so the syntax checker
			// still learns it. For example, sum mode 2 (count) forces integer type 1 whatever the
			// field type is.
			try {
				// 如果是进行语法检查则不取数。
				if (this.syntaxchecking)
					return 0;

				if (!JqLib.isEmpty(codeField))
					codeFieldInfo = datasetBuffer.findField(codeField);
				if (codeFieldInfo == null && JqLib.isNumberString(codeField))
					codeFieldInfo = datasetBuffer.getFieldSafe(Integer.parseInt(codeField));

				// The code value is converted to the code field's type before matching. Mode 0
				// takes only the first matching record and leaves the value null when nothing
				// matches. Any other mode feeds the value field of every matching record into a
				// StatCell whose mode depends on both the sum mode and the field type.
				if (codeFieldInfo != null) {
					codeValue = FmlBase.toAppData(params.getItem(3));
					Object ff = DataLib.safeValueType(codeFieldInfo.getFieldType(), codeValue);
					if (sumMode == 0) {
						dataRecord = datasetBuffer.findByFieldValue(codeFieldInfo, ff);
						if (dataRecord != null) {
							FmlBase.toCommonData(dataRecord.getData(dataFieldInfo), value);
						}
					} else {
						StatCell stat = StatCell.createStatCell(StatisticUnit.convertStatMode(sumMode, dataFieldInfo.getFieldType()));
						records = datasetBuffer.findRecordsByFieldValue(codeFieldInfo, ff);
						for (int i = 0; i < records.size(); i++) {
							dataRecord = (RecordBuffer) records.get(i);
							stat.statistic(dataRecord.getData(dataFieldInfo));
						}
						FmlBase.toCommonData(stat.getResult(), value);
					}
				} else
					return SY_READ_DATA_CODE_NOT_FOUND;

			} catch (Exception e) {
				// Any failure during lookup or aggregation prints the trace and returns the
				// generic code 1.
				e.printStackTrace();
				return 1;
			}
			return 0;
		} else if (funcName.equalsIgnoreCase("GET")) {
			// 外公式无上下文环境函数 GET("数据集",字段值)
			if (params.size() != 2)
				return 202;
			InputDataSet dataset = null;
			if (this.reportFrame == null)
				return SY_READ_DATA_NOT_EXIST;
			value.type = 2;
			value.isNull = true;
			// 依次取出各个参据集（参数内容均为字符串型），再转换成应用参数
			String dataSetName = (String) FmlBase.toAppData(params.getItem(0));
			int fieldCount;
			try {
				// 取当前数据集(脚本数据集)
				dataset = this.reportFrame.getDataEnv().getDataSet(dataSetName);
				if (dataset == null)
					return SY_READ_DATA_NOT_EXIST;
				dataset.open();
				fieldCount = dataset.getMetaData().getFieldCount();
			} catch (Exception e) {
				e.printStackTrace();
				return SY_READ_DATA_NOT_EXIST;
			}
			// The first successful GET fixes dataSourceName, compared without regard to case. For
			// example, GET("a",1) followed by GET("B",1) on the same listener returns 1063 for the
			// second call, after "B" has already been opened.
			if (dataSourceName == null || dataSourceName.equalsIgnoreCase(dataSetName)) {

				dataSourceName = dataSetName;

			} else
				return 1063;

			// 依次取出各个参据集字段（字段内容可能为字符串型，也可能为数值型），再转换成应用参数
			Object field = FmlBase.toAppData(params.getItem(1));
			// The field may be a name, a numeric string, an Integer or a Double, which is
			// truncated so that 2.7 becomes 2. Only indexes 1 to fieldCount are read, so 0,
			// negatives and out-of-range values give SY_READ_DATA_VALUE_NOT_FOUND, or 0 during a
			// syntax check.
			int fieldIndex = -1;
			// 将数据集字段名称转换成下标数字
			if (field instanceof String) {
				fieldIndex = dataset.fieldIndexOf((String) field);
				if (fieldIndex < 0 && JqLib.isNumberString((String) field))
					fieldIndex = Integer.parseInt((String) field);
			} else if (field instanceof Integer)
				fieldIndex = ((Integer) field).intValue();
			else if (field instanceof Double)
				fieldIndex = ((Double) field).intValue();
			// 按下标取得数据集字段值
			if (fieldIndex > 0 && fieldIndex <= fieldCount) {
				try {
					// The type is set before the syntax check returns, for the same reason as in
					// READDATA.
					value.type = FmlBase.toCommonType(dataset.getMetaData().getFieldType(fieldIndex));
					// 如果是进行语法检查则不取数。
					if (this.syntaxchecking)
						return 0;
					FmlBase.toCommonData(DataCenter.readInputDatasetField(dataset, fieldIndex), value);
				} catch (Exception e) {
					e.printStackTrace();
					return 1;
				}
				return 0;
			} else
				return this.syntaxchecking ? 0 : SY_READ_DATA_VALUE_NOT_FOUND;
		}
		// Any function name other than READDATA or GET returns 201.
		return 201;
	}

	/**
	 * Codes not listed here, such as 202, 1044 or 1063, map to an empty string.
	 */
	@Override
	public String getCodeMessage(int code) {
		switch (code) {
			case SY_READ_DATA_NOT_EXIST:
				return "数据集名称为空，或指定的数据集不存在";
			case SY_READ_DATA_CODE_NOT_FOUND:
				return "没有提供编码字段，或编码字段不存在";
			case SY_READ_DATA_VALUE_NOT_FOUND:
				return "没有提供取值字段，或取值字段不存在";
			case SY_RELATIVE_COLROW_INVALID:
				return "行栏相对位置取数功能使用不正确";
		}
		return "";
	}

}
