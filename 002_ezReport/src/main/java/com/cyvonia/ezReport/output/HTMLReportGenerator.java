/*
 * Renders a report's grid as an HTML table. When the report accepts input and input is allowed, it
 * also adds attributes to each cell that tell the browser form how to edit it, and it emits
 * JavaScript that evaluates the report's calculation formulas. startGenerate, reached through
 * prepare, builds the grid data, input info and enum dictionary manager from the report whenever
 * they are missing. The overridden HTMLTableGenerator hooks share curCellInfo: startCell sets it,
 * getCellTDProperties and getCellTDContent read it, and stopCell clears it. getCalcJavaScript
 * translates each formula with SyntaxParser, and the nested listener turns cell references into
 * page script calls or into loops over float-area rows.
 */
package com.cyvonia.ezReport.output;

import com.cyvonia.ezReport.engine.EnumDictDataItem;
import com.cyvonia.ezReport.engine.EnumDictDataManager;
import com.cyvonia.ezReport.engine.FmlManager;
import com.cyvonia.ezReport.engine.ReportEnumDictData;
import com.cyvonia.ezReport.engine.ReportGenerator;
import com.cyvonia.ezReport.input.CellInfo;
import com.cyvonia.ezReport.input.FieldInfo;
import com.cyvonia.ezReport.input.ReportInputInfo;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.FieldDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import com.cyvonia.syntax.CommonTransJavaScriptListener;
import com.cyvonia.syntax.DataCell;
import com.cyvonia.syntax.SyntaxParser;
import com.cyvonia.util.Html;
import com.cyvonia.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class HTMLReportGenerator extends HTMLTableGenerator
{
	private Report report;
	private ReportInputInfo inputInfo;
	private EnumDictDataManager dictManager;
	private boolean allowInput;
	/**
	 * Input info of the cell now being rendered; it is null when there is no input info or when no
	 * cell is in progress.
	 */
	private CellInfo curCellInfo;
	/**
	 * Fixed by startGenerate for the whole generation; when false, getCellTDProperties adds only
	 * the base table attributes.
	 */
	private boolean isInputReport;
	
	/**
	 * 以报表及其生成的可视化数据、报表录入信息、报表录入时附属的枚举字典数据构造生成器
	 * 
     * @param report 报表
     * @param grid 可视化数据
     * @param inputInfo 报表录入信息
	 * @param dictManager 枚举字典管理器
	 * @param request 请求对象（可空）
	 */
	public HTMLReportGenerator(Report report, GridData grid, ReportInputInfo inputInfo,
		EnumDictDataManager dictManager, HttpServletRequest request)
	{
		super(grid, request);
		this.report = report;
		this.inputInfo = inputInfo;
		this.dictManager = dictManager;
		// Form input scripts are on by default; call setAllowInput before generating to turn them
		// off.
		this.allowInput = true;
	}
	
	/**
	 * 以报表及其生成的可视化数据构造生成器
	 * 
     * @param report 报表
     * @param grid 可视化数据
	 * @param request 请求对象（可空）
	 */
	public HTMLReportGenerator(Report report, GridData grid, HttpServletRequest request)
	{
		this(report, grid, null, null, request);
	}
	
	/**
	 * 以报表及其生成的可视化数据构造生成器
	 * 
     * @param report 报表
     * @param grid 可视化数据
	 */
	public HTMLReportGenerator(Report report, GridData grid)
	{
		this(report, grid, null, null, null);
	}
	
	/**
	 * 以报表构造生成器
	 * 
     * @param report 报表
	 */
	public HTMLReportGenerator(Report report)
	{
		this(report, null, null, null, null);
	}
	
	/**
	 * 构造生成器
	 */
	public HTMLReportGenerator()
	{
		this(null, null, null, null, null);
	}
	
	/**
	 * 获取是否在生成内容过程中包含表单录入脚本部分
	 * 
     * @return 是否包含生成表单录入脚本，默认为真
	 */
	public boolean getAllowInput()
	{
		return allowInput;
	}
	
	/**
	 * 设置是否在生成内容过程中包含表单录入脚本部分
	 * 
     * @param allowInput 是否包含生成表单录入脚本
	 */
	public void setAllowInput(boolean allowInput)
	{
		this.allowInput = allowInput;
	}
	
	/**
	 * 获取报表
	 * 
     * @return 报表
	 */
	public Report getReport()
	{
		return report;
	}
	
	/**
	 * 设置报表
	 * 
     * @param report 报表
	 */
	public void setReport(Report report)
	{
		this.report = report;
	}
	
	/**
	 * 获取报表录入信息
	 * 
     * @return 报表录入信息
	 */
	public ReportInputInfo getInputInfo()
	{
		return inputInfo;
	}
	
	/**
	 * 设置报表录入信息
	 * 
     * @param inputInfo 报表录入信息
	 */
	public void setInputInfo(ReportInputInfo inputInfo)
	{
		this.inputInfo = inputInfo;
	}
	
	/**
	 * 获取枚举字典管理器
	 * 
     * @return 枚举字典管理器
	 */
	public EnumDictDataManager getEnumDictManager()
	{
		// The manager is built from the report on first request, so it stays null only when
		// neither a manager nor a report has been set.
		if (dictManager == null && report != null)
		{
			dictManager = EnumDictDataManager.generateReportDictData(report);
		}
		return dictManager;
	}
	
	/**
	 * 设置枚举字典管理器
	 * 
     * @param dictManager 枚举字典管理器
	 */
	public void setEnumDictManager(EnumDictDataManager dictManager)
	{
		this.dictManager = dictManager;
	}
	
	/**
	 * 检查并初始化各数据信息
	 * 
	 * @return boolean 是否初始化成功
	 */
	protected boolean startGenerate()
	{
		// Without a report there is nothing to render, so generation reports failure.
		if (report == null)
		{
			return false;
		}
		// Requires both the caller's permission and the report's own ability to take input.
		isInputReport = allowInput && report.canInput();
		try
		{
			if (getGridData() == null)
			{
				// A grid passed in by the caller is kept; one is built from the report only when
				// none was given.
				setGridData(ReportGenerator.generateData(report));
			}
			// Input info and dictionaries are needed only for editable output, and values that
			// were already set are never replaced.
			if (allowInput && report.canInput())
			{
				if (inputInfo == null)
				{
					inputInfo = ReportGenerator.generateInputData(report, true);
				}
				if (dictManager == null)
				{
					dictManager = EnumDictDataManager.generateReportDictData(report);
				}
			}
			return true;
		}
		catch (Exception e)
		{
			// Any failure while building data is printed and turned into a false result instead of
			// being rethrown.
			e.printStackTrace();
			return false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.ezReport.output.HTMLTableGenerator#startCell
	 */
	protected void startCell(GridCell cell)
	{
		if (inputInfo == null)
		{
			curCellInfo = null;
		}
		else
		{
			curCellInfo = inputInfo.getNewCellInfo(cell.getColNum(), cell.getRowNum());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.ezReport.output.HTMLTableGenerator#stopCell
	 */
	protected void stopCell(GridCell cell)
	{
		curCellInfo = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.ezReport.output.HTMLTableGenerator#getCellTDProperties
	 */
	protected void getCellTDProperties(GridCell cell, Hashtable ps)
	{
		super.getCellTDProperties(cell, ps);
		if (!isInputReport)
		{
			return;
		}
		
		// The id built from column and row lets form scripts address the cell, and the formula
		// JavaScript uses the same makeCellID.
		ps.put("id", makeCellID(cell.getColNum(), cell.getRowNum()));
		
		FieldInfo fi = curCellInfo == null ? null : curCellInfo.getFieldInfo();
		int curInputMethod = fi == null ? -1 : fi.getInputMethod();
		// A cell with no field info gets input method -1 and so is flagged read-only through rOC.
		boolean readOnly = curInputMethod == -1 ? true : false;
		// With no float areas the index is always 0, so the calculation is skipped.
		int floatIdx = inputInfo.getFloatAreaCount() == 0 ? 0 : inputInfo.calcFloatIndex(cell.getColNum(), cell.getRowNum());
		// The raw value rV is empty for cells with no data and for data types 9 and 6.
		if (cell.getCellData() == null || cell.getDataType() == 9
				|| cell.getDataType() == 6)
		{
			ps.put("rV", "");
		}
		else
		{
			// For date fields (type 2) that have a data format, the cell text is parsed as
			// yyyy-MM-dd and rewritten in the field's format.
			if (fi != null && fi.getDataType() == 2)
			{
				String format = fi.getFieldDef().getDataFormat();
				if (!StringUtils.isEmpty(format))
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try
					{
						Date date = sdf.parse(cell.getCellData());
						sdf.applyPattern(format);
						ps.put("rV", sdf.format(date));
					}
					catch (ParseException e)
					{
						// If the text does not parse as yyyy-MM-dd, the raw cell text is used
						// unchanged.
						e.printStackTrace();
						ps.put("rV", cell.getCellData());
					}
				}
				else
				{
					ps.put("rV", cell.getCellData());
				}
			}
			else
			{
				ps.put("rV", cell.getCellData());
			}
		}
		ps.put("rOC", new Boolean(readOnly));
		
		if (fi != null)
		{
			// Maps the field's input method to the iM code the page reads: -1 and unknown methods
			// give 0, methods 0 and 1 give 1, method 2 gives 4 with a dictionary function name,
			// and method 3 gives 1 plus a popup flag.
			switch (fi.getInputMethod())
			{
				case -1:
				{
					ps.put("iM", new Integer(0));
					break;
				}
				case 0:
				case 1:
				{
					ps.put("iM", new Integer(1));
					break;
				}
				case 2:
				{
					ps.put("iM", new Integer(4));
					
					//处理组装dict函数名称
					String enumKey = fi.getEnumDictKey();
					if (!StringUtils.isEmpty(enumKey))
					{
						// For example, enum key "sex" gives the function name "dict_sex".
						ps.put("dF", new StringBuffer().append("dict_").append(enumKey).toString());
					}
					break;
				}
				case 3:
				{
					ps.put("iM", new Integer(1));
					ps.put("popup", new Integer(1));
					break;
				}
				default:
				{
					ps.put("iM", new Integer(0));
				}
			}
			// Maps the data type to dT as follows: 1 gives 4, 2 gives 5, 3 gives 3, 5 gives 2, and
			// 6 gives 1 along with dML set to the data size. Other types get no dT. For date
			// fields whose input method is 0 or 2, the iM chosen above is overwritten with 5.
			switch (fi.getDataType())
			{
				case 1:
				{
					ps.put("dT", new Integer(4));
					break;
				}
				case 2:
				{
					ps.put("dT", new Integer(5));
					if (fi.getInputMethod() == 0 || fi.getInputMethod() == 2)
					{
						ps.put("iM", new Integer(5));
					}
					break;
				}
				case 3:
				{
					ps.put("dT", new Integer(3));
					break;
				}
				case 5:
				{
					ps.put("dT", new Integer(2));
					break;
				}
				case 6:
				{
					ps.put("dT", new Integer(1));
					ps.put("dML", new Integer(fi.getDataSize()));
					break;
				}
			}
			
			ps.put("kF", new Boolean(fi.getIsKeyField()));
			ps.put("fN", fi.getFieldName());
			
			// The record key depends on which float row the cell belongs to, and it is left out
			// when empty.
			String key = curCellInfo.getRecordKey(floatIdx);
			if (!StringUtils.isEmpty(key))
			{
				ps.put("rK", key);
			}
			
			HashMap fkMap = curCellInfo.getBindingKey();
			if (!(fkMap == null || fkMap.isEmpty()))
			{
				// The binding keys are encoded only when the map has entries.
				ps.put("fK", Html.encodeHashMap(fkMap));
			}
			
			ps.put("dN", fi.getDatasetName());
			
			if (!StringUtils.isEmpty(fi.getEnumDictKey()))
			{
				ps.put("eK", fi.getEnumDictKey());
				// eC carries the dictionary code that matches the cell's data, if such an item
				// exists.
				EnumDictDataItem curDictItem = getCurrentDictItem(cell);
				if (curDictItem != null)
				{
					ps.put("eC", curDictItem.getCode());
				}
			}
			
			// Popup window page name, size and style are passed through only when the field
			// defines a popup window.
			FieldDef fd = fi.getFieldDef();
			if (fd != null && fd.getPopupWindowDef() != null)
			{
				ps.put("pN", fd.getPopupWindowDef().getPageName());
				ps.put("pH", new Integer(fd.getPopupWindowDef().getHeight()));
				ps.put("pW", new Integer(fd.getPopupWindowDef().getWidth()));
				ps.put("pS", new Integer(fd.getPopupWindowDef().getInputStyle()));
			}
			// 填入默认值
			if (!StringUtils.isEmpty(fi.getDefaultValue()))
			{
				ps.put("dV", fi.getDefaultValue());
			}
			// 原值
			String oldValue = cell.getCellData();
			if (!StringUtils.isEmpty(oldValue)){
				 if (fi != null && fi.getDataType() == 2)
				 {
					 String format = fi.getFieldDef().getDataFormat();
					 if (!StringUtils.isEmpty(format))
					 {
						 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						 try
						 {
							 Date date = sdf.parse(oldValue);
							 sdf.applyPattern(format);
							 ps.put("oV", sdf.format(date));
						 }
						 catch (ParseException e)
						 {
							 e.printStackTrace();
							 ps.put("oV", oldValue);
						 }
					 }
					 else
					 {
						 ps.put("oV", oldValue);
					 }
				 }
				 else
				 {
					 ps.put("oV", oldValue);
				 }
			}
		}
		
		// Float-area cells also get frg (their float row index), ftg (the define cell's position
		// as "col_row") and friio (their row inside one repetition).
		if (curCellInfo != null && curCellInfo.getFloatAreaInfo() != null)
		{
			Cell defCell = curCellInfo.getFloatAreaInfo().getDefineCell();
			ps.put("frg", new Integer(floatIdx));
	        ps.put("ftg", new StringBuffer().append(Integer.toString(defCell.getCol()))
	        		.append("_").append(Integer.toString(defCell.getRow())).toString());
			
			CellRange defRange = defCell.getRange();
			int floatInnerRowCount = (defRange.bottom - defRange.top) + 1;
			// Worked example: a define range with top 10 and bottom 11 has 2 inner rows, so a cell
			// at row 15 with float index 2 gets 15 - 10 - 4 = 1. Single-row areas always give 0.
			int innerRow = floatInnerRowCount <= 1 ? 0 : (cell.getRowNum() - defRange.top -
					(floatInnerRowCount * floatIdx));
			ps.put("friio", new Integer(innerRow));
	        
		}
	}
	
	protected void beforeGetCellStyles(StringBuffer result)
	{
		// Ensures styles have grid data even if startGenerate has not run; on failure the error is
		// printed and the grid stays null.
		if (getGridData() == null && report != null)
		{
			try
			{
				setGridData(ReportGenerator.generateData(report));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 准备生成
	 */
	public void prepare()
	{
		// The success flag from startGenerate is discarded, so callers cannot tell from here
		// whether preparation worked.
		startGenerate();
	}
	
	/**
	 * Finds the dictionary item whose code equals the cell's data, using the current field's enum
	 * key. It returns null whenever the cell info, field, key, dictionary or matching item is
	 * missing.
	 */
	private EnumDictDataItem getCurrentDictItem(GridCell cell)
	{
		if (curCellInfo != null && curCellInfo.getFieldInfo() != null)
		{
			String curDictKey = curCellInfo.getFieldInfo().getEnumDictKey();
			if (!StringUtils.isEmpty(curDictKey))
			{
				// The dictionary manager is built from the report on first use if it was not set
				// by startGenerate or the setter.
				ReportEnumDictData curDictData = getEnumDictManager().getDataByEnumKey(curDictKey);
				if (curDictData != null)
				{
					return curDictData.getDataItemByCode(cell.getCellData());
				}
			}
		}
		return null;
	}
	
	protected String getCellTDContent(GridCell cell)
	{
		EnumDictDataItem curDictItem = getCurrentDictItem(cell);
		// Cells coded against a dictionary display the item's meaning instead of the raw code.
		return curDictItem == null ? super.getCellTDContent(cell) : curDictItem.getMean();
	}
	
	/*
	 * 获得计算公式的表单脚本
	 * @return String
	 */
	public String getCalcJavaScript()
	{
		StringBuffer script = new StringBuffer();
		getCalcJavaScript(script);
		return script.toString();
	}
	
	/**
	 * 获得计算公式的表单脚本
	 * 
     * @param script 输出的脚本
	 */
	public void getCalcJavaScript(StringBuffer script)
	{
		// No script is produced when there is no report, no calculation formula, or input is
		// disabled.
		if (report == null || report.getCalcFormulas().size() == 0 || !allowInput)
		{
			return;
		}
		
		// Input info is rebuilt when it is missing or has no formula manager; if that fails, the
		// error is printed and the script is left unchanged.
		if (inputInfo == null || inputInfo.calcFmlManager == null)
		{
			try
			{
				inputInfo = ReportGenerator.generateInputData(report, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
		FmlManager fmlManager = inputInfo.calcFmlManager;
		if (fmlManager.size() == 0)
		{
			return;
		}
		
		ReportTransJavaScriptListener listener = new ReportTransJavaScriptListener(this);
		SyntaxParser p = new SyntaxParser();
		for (int i = 0; i < fmlManager.size(); i++)
		{
			// Resetting the listener for each formula keeps one formula's float-area state from
			// wrapping the next formula in a loop.
			listener.reset();
			String fmlJS = p.transNiporlanToJavaScript(fmlManager.get(i).getNiporlan(), true, listener);
			// A formula that touches a float area is wrapped as for(var row =
			// findFirstFloatRow('id'); row != null; row = findNextFloatRow(row)) { ... }. The loop
			// variable row matches the row argument emitted by getFloatCellValue and
			// setFloatCellValue.
			if (listener.prevIsFloat())
			{
				script.append("for(var row = ");
				script.append(listener.getFindFirstFloatRowJS());
				script.append("; row != null; row = ");
				script.append(listener.getFindNextFloatRowJS("row"));
				script.append(") {");
				script.append("\r\n    ");
				script.append(fmlJS);
				script.append("\r\n}");
			}
			else
			{
				script.append(fmlJS);
			}
			script.append("\r\n");
		}
	}

	/**
	 * Turns cell references in formulas into page JavaScript calls and remembers the last
	 * float-area cell referenced, so the caller can wrap the formula in a row loop. It reads the
	 * owner's inputInfo, which must therefore be set before translation.
	 */
	protected static class ReportTransJavaScriptListener extends CommonTransJavaScriptListener {
		private Integer floatCol;

		private Integer floatRow;

		private final HTMLReportGenerator owner;

		protected ReportTransJavaScriptListener(HTMLReportGenerator owner) {
			this.owner = owner;
			this.floatCol = null;
			this.floatRow = null;
		}

		public void reset() {
			this.floatCol = null;
			this.floatRow = null;
		}

		public boolean prevIsFloat() {
			return this.floatCol != null && this.floatRow != null;
		}

		public String getFindFirstFloatRowJS() {
			return new StringBuffer().append("findFirstFloatRow('").append(
					HTMLTableGenerator.makeCellID(floatCol.intValue(),
							floatRow.intValue())).append("')").toString();
		}

		public String getFindNextFloatRowJS(String rowToken) {
			return new StringBuffer().append("findNextFloatRow(").append(
					rowToken).append(")").toString();
		}

		/**
		 * Cell info is looked up by converting the reference back to old numbering, while col and
		 * row use the result grid's numbering. A plain reference into the first float repetition
		 * becomes getFloatCellValue(row, col, innerRow) and marks the formula as float; for
		 * example, area top 5 and reference row 6 give inner row 1. A statistic reference becomes
		 * statFloat('id', sign), and every other reference becomes getCellValue('id').
		 */
		public String getGetCellValueJS(DataCell dataCell) {
			CellInfo info = owner.inputInfo.getCellInfo(
					owner.inputInfo.newColNumberToOld(dataCell.col),
					owner.inputInfo.newRowNumberToOld(dataCell.row));

			int floatIdx = owner.inputInfo.calcFloatIndex(dataCell.col,
					dataCell.row);
			int col = owner.inputInfo.getResultGrid().calcNewColNum(
					dataCell.col, 0);
			int row = owner.inputInfo.getResultGrid().calcNewRowNum(
					dataCell.row, 0);
			if (info != null && info.getFloatAreaInfo() != null && floatIdx == 0) {
				if (dataCell.statMode == 0) {
					this.floatCol = new Integer(col);
					this.floatRow = new Integer(row);
					int floatInnerRow = dataCell.row
							- info.getFloatAreaInfo().top;
					return new StringBuffer().append("getFloatCellValue(row, ")
							.append(Integer.toString(col)).append(", ").append(
									Integer.toString(floatInnerRow)).append(
									")").toString();
				} else {
					return new StringBuffer().append("statFloat('").append(
							HTMLTableGenerator.makeCellID(col, row)).append(
							"', '").append(
							DataCell.statIntToSign(dataCell.statMode)).append(
							"')").toString();
				}
			}

			return new StringBuffer().append("getCellValue('").append(
					HTMLTableGenerator.makeCellID(col, row)).append("')")
					.toString();
		}

		/**
		 * Works like getGetCellValueJS but has no statistic case. The value is inserted verbatim
		 * as a JavaScript expression, into setFloatCellValue for float cells and into setCellValue
		 * otherwise.
		 */
		public String getSetCellValueJS(DataCell dataCell, String value) {
			CellInfo info = owner.inputInfo.getCellInfo(
					owner.inputInfo.newColNumberToOld(dataCell.col),
					owner.inputInfo.newRowNumberToOld(dataCell.row));

			int floatIdx = owner.inputInfo.calcFloatIndex(dataCell.col,
					dataCell.row);
			int col = owner.inputInfo.getResultGrid().calcNewColNum(
					dataCell.col, 0);
			int row = owner.inputInfo.getResultGrid().calcNewRowNum(
					dataCell.row, 0);
			if (info != null && info.getFloatAreaInfo() != null
					&& floatIdx == 0) {
				this.floatCol = new Integer(col);
				this.floatRow = new Integer(row);
				int floatInnerRow = dataCell.row - info.getFloatAreaInfo().top;
				return new StringBuffer().append("setFloatCellValue(row, ")
						.append(Integer.toString(col)).append(", ").append(
								Integer.toString(floatInnerRow)).append(", ")
						.append(value).append(")").toString();
			}

			return new StringBuffer().append("setCellValue('").append(
					HTMLTableGenerator.makeCellID(col, row)).append("',")
					.append(value).append(")").toString();
		}
	}
}
