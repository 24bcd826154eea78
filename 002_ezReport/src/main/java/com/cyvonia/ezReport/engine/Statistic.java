/*
 * Computes a report cell whose formula aggregates source records. parseCell turns the formula into
 * StatisticUnit items: one implicit unit when it has no statistic function, otherwise one unit per
 * function, added through the parseStatValue callback while the formula processor builds the
 * transform formula. During execution each active unit walks every combination of its looping
 * classifications, maps the current record to a column and row of the statCells grid and feeds
 * that slot's StatCell accumulators. getValue later returns the first unit's result, or evaluates
 * the transform formula while readStatValue supplies each unit's result from statValues. parseCell
 * moves state through 1 to 2, queryExecInfo and afterExecute set it to 4 or 16, and beforeExecute,
 * setExecInfo and afterExecute act only in state 8.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.input.DataCenter;
import com.cyvonia.ezReport.input.DatasetBuffer;
import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.DataCell;
import com.cyvonia.syntax.Niporlan;
import com.cyvonia.syntax.NiporlanItem;
import com.cyvonia.syntax.SyntaxParser;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.ObjectMatrix;
import com.cyvonia.util.RecIndex;
import com.cyvonia.util.StatCell;
import com.cyvonia.util.StringList;
import com.cyvonia.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 统计类
public class Statistic extends CellValue implements StatParseListener
{
	public Statistic(Cell _cellInfo)
	{
		super(_cellInfo);
	}

	/**
	 * Overridable source of the formula text; parseCell uses it first and falls back to the list
	 * expression only for cell types 1 and 2 when it is empty.
	 */
	protected String getStatExpression()
	{
		return cellInfo.getExpression();
	}

	// 当前执行的统计子项编号
	protected int curUnitIndex = 0;
	// 当前正在取值的子项，executeOne操作时使用
	protected StatisticUnit currentUnit;

	// 统计项列表
	protected ArrayList statUnits = new ArrayList(1);
	// 为null时只有隐式统计子项，否则为包含统计函数的变换公式
	protected Niporlan valueNiporlan = null;

	// 标识提取公式中是否有count计算，如果有，所有条件满足的计算单元，就应该
	// 记录统计项，没有，只需要记录非空的计算结果
	protected boolean hasCount = false;
	// 标识提取公式中有自引用
	protected boolean hasSelfReference = false;

	/**
	 * Runs at most once per cell: state 1 marks parsing in progress and 2 marks it done, so a cell
	 * reached again while its own parse is still running throws.
	 */
	public void parseCell() throws FmlException
	{
		if (state >= 2)
			return;
		if (state == 1)
			throw new FmlException("单元格循环引用[" + getName() + "]");
		state = 1;
		try
		{
			String singleSyntax = getStatExpression().trim();
			if (singleSyntax == null || singleSyntax.length() == 0)
			{
				if (cellInfo.getCellType() == 1
						|| cellInfo.getCellType() == 2)
				{
					singleSyntax = cellInfo.getListExpression().trim();
				}
			}

			// 处理特殊函数
			if (singleSyntax != null
					&& singleSyntax.length() >= 10
					&& "GenOrder".equalsIgnoreCase(singleSyntax.substring(0, 8))
					&& getNextChar(singleSyntax, 8) == '('
					&& singleSyntax.charAt(singleSyntax.length() - 1) == ')')
			{
				funcFlag |= FUNC_FLAG_GenOrder;
				// Example: "GenOrder(Amount, 3)" leaves "Amount" and sets orderOffset to 3; an
				// empty argument becomes an empty string literal so the later parse still has an
				// expression.
				singleSyntax = parseGenOrder(singleSyntax);
				if (singleSyntax.length() == 0)
					singleSyntax = "\"\"";
			}
			else if (singleSyntax != null
					&& singleSyntax.length() >= 7
					&& "AddUp".equalsIgnoreCase(singleSyntax.substring(0, 5))
					&& getNextChar(singleSyntax, 5) == '('
					&& singleSyntax.charAt(singleSyntax.length() - 1) == ')')
			{
				// The length checks guarantee room for the name and both parentheses, and
				// getNextChar lets spaces sit between the name and '('.
				funcFlag |= FUNC_FLAG_AddUp;
				// "AddUp(x)" becomes "x". An empty argument becomes the number 1.
				singleSyntax = singleSyntax.substring(singleSyntax.indexOf('(') + 1, singleSyntax.length() - 1);
				if (singleSyntax.length() == 0)
					singleSyntax = "1";
			}

			// Only text with no statistic function is tried as a single implicit unit, using the
			// cell's own condition and value kind.
			boolean unitOnly = !hasStatFunction(singleSyntax);
			if (unitOnly)
			{
				// 没有统计函数时，尝试把提取公式作为隐式统计单元解析
				StatisticUnit statItem = new StatisticUnit();
				// If the unit cannot parse the text, unitOnly is cleared and the same text goes
				// through the transform-formula path below.
				if (statItem.parseCell(getName(), singleSyntax,
					cellInfo.getCondition(), reportStat2SyntaxStat(cellInfo.getValueKind()), readItems, true,
					fmlProcessorManager))
				{
					statUnits.add(statItem);
					dataType = statItem.dataType;
				}
				else
					unitOnly = false;
			}
			if (!unitOnly)
			{
				FmlProcessor processor = fmlProcessorManager.allocProcessor(getName());
				try
				{
					processor.setStatParseListener(this);
					// While building, the processor calls back parseStatValue for each statistic
					// function, so statUnits grows here in the order the functions appear.
					valueNiporlan = processor.buildExpression(singleSyntax);
					dataType = processor.getLastExprType();
					// A transform formula may only read through its statistic units, so a direct
					// data source in it is rejected.
					if (processor.getDataSourceName() != null)
						throw new FmlException("如果公式包含统计函数，该公式不能使用原始数据[" + getName() + "]");
					processor.combineReadItems(readItems);
					// 如果在处理过程中，将自己加入readItems则自动消除并记录
					hasSelfReference = readItems.remove(this);
				}
				finally
				{
					fmlProcessorManager.releaseProcessor(processor);
				}
			}

			// 数据源由各统计子项分别记录
			dataSourceName = "____";

			// Both paths must have set dataType; 0 means neither the unit nor the processor could
			// type the formula.
			if (dataType == 0)
				throw new FmlException("无法判断单元格提取公式类型[" + getName() + "]");
			if ((funcFlag & FUNC_FLAG_AddUp) != 0)
			{
				// Only dataType 3, 5 or 8 pass for AddUp; any other type throws.
				if (dataType != 3 && dataType != 5
						&& dataType != 8)
				{
					throw new FmlException("AddUp函数中的提取公式类型必须是数值类型[" + getName() + "]");
				}
			}
			// Any unit with statMode 2 sets hasCount, which makes executeOne create grid slots
			// even when the condition fails.
			for (int i = 0; i < statUnits.size(); i++)
			{
				StatisticUnit unit = (StatisticUnit) statUnits.get(i);
				if (unit.statMode == 2)
					hasCount = true;
			}
		}
		finally
		{
			// Runs even when parsing throws, so a failed cell is not parsed again and does not
			// report itself as circular later.
			state = 2;
		}
	}

	/**
	 * Splits at the first comma after '(': the part before it is the formula kept, and the part
	 * after it is evaluated once for orderOffset; without a comma the whole argument is kept and
	 * the offset is unchanged.
	 */
	private String parseGenOrder(String singleSyntax) throws FmlException
	{
		int pos = singleSyntax.indexOf('(');
		int pos2 = singleSyntax.indexOf(',', pos + 1);
		if (pos2 == -1)
			return singleSyntax.substring(pos + 1, singleSyntax.length() - 1);
		String str = singleSyntax.substring(pos2 + 1, singleSyntax.length() - 1);
		FmlProcessor processor = fmlProcessorManager.allocProcessor();
		try
		{
			processor.setStatParseListener(this);
			// A result that is neither Double nor Integer, or null, leaves orderOffset at its
			// current value.
			Object obj = processor.evaluate(str);
			if (obj != null)
			{
				if (obj instanceof Double)
					orderOffset = ((Double) obj).intValue();
				else if (obj instanceof Integer)
					orderOffset = ((Integer) obj).intValue();
			}
		}
		finally
		{
			fmlProcessorManager.releaseProcessor(processor);
		}
		return singleSyntax.substring(pos + 1, pos2);
	}

	// 返回该对象的域标识信息 (表名，域名)
	// 只有单个统计子项且为单域表达式时返回非空，否则返回null
	public String[] getFieldInfo()
	{
		// Applies only to a single implicit unit whose expression is one field with a table name,
		// such as T.Amount, which returns {"T", "Amount"}.
		if (valueNiporlan == null && statUnits.size() == 1)
		{
			StatisticUnit unit = (StatisticUnit) statUnits.get(0);
			if (unit.exprNpln.isOneCell())
			{
				DataCell field = unit.exprNpln.getFirstCell();
				if (field != null && !JqLib.isEmpty(field.tableName))
				{
					// Calling this also turns on record-key tracking: beforeExecute sizes
					// singleRecordKeys and executeOne fills it.
					if (singleRecordKeys == null)
						singleRecordKeys = new ObjectMatrix();
					return new String[] { field.tableName, field.zbName };
				}
			}
		}
		return null;
	}

	// 从条件表达式的相等比较中提取关键字段的取值，取值冲突时返回false
	private boolean analyzeNiporlan(Niporlan npln, HashMap keys, String source)
	{
		// Scanning starts at index 2 because each matching operator item takes its two operands
		// from the two items just before it.
		List items = npln.thenItems;
		for (int i = 2; i < items.size(); i++)
		{
			NiporlanItem item = (NiporlanItem) items.get(i);
			if (item.getType() == 0 && item.getOp() == 7)
			{
				Object obj = null;
				DataCell field = null;
				// The two operands may come in either order; a constant or table-less variable
				// gives the value, a field with a table name gives the key field.
				for (int j = 1; j <= 2; j++)
				{
					item = (NiporlanItem) items.get(i - j);
					switch (item.getType())
					{
					case 2:
						// Constants become Java objects by type, so a key value compares with
						// equals against values already stored in the map.
						CommonData cData = item.getCommonData();
						if (cData.isNull)
							obj = null;
						else
						{
							switch (cData.type)
							{
							case 1:
								obj = new Integer(cData.cdInt);
								break;
							case 3:
							case 7:
								obj = cData.cdString;
								break;
							case 2:
								obj = new Double(cData.cdReal);
								break;
							case 5:
								obj = new Boolean(cData.cdBool);
								break;
							case 6:
								obj = cData.cdDate;
							}
						}
						break;
					case 3:
						// A field without a table name is a report variable, and its current value
						// is used as the comparison value.
						DataCell tmpField = item.getDataCell();
						if (StringUtils.isEmpty(tmpField.tableName))
							obj = fmlProcessorManager.getValValue(tmpField.zbName);
						else
							field = tmpField;
						break;
					}
				}
				// A comparison that lacks either a field or a value ends the scan with success and
				// skips any later comparisons.
				if (field == null || obj == null)
					return true;
				// Only key fields already present in the map and belonging to the bound source are
				// filled. For example, {ID=null} with T.ID = 5 becomes {ID=5}, and a later T.ID =
				// 6 returns false.
				if (source.equalsIgnoreCase(field.tableName) && keys.containsKey(field.zbName))
				{
					Object oldObj = keys.get(field.zbName);
					if (oldObj != null && !oldObj.equals(obj))
						return false;
					else
						keys.put(field.zbName, obj);
				}
			}
		}
		return true;
	}

	/**
	 * Builds the key values that identify the source record behind this cell, from the unit
	 * condition and every column and row parent condition; a conflict or a missing dataset gives
	 * an empty map.
	 */
	public HashMap getBindingKey(DataCenter dc)
	{
		ArrayList nplns = new ArrayList();
		StatisticUnit unit = null;
		// A unit condition is used only for a single implicit unit, since only then does the cell
		// map straight to one source field.
		if (valueNiporlan == null && statUnits.size() == 1)
		{
			unit = (StatisticUnit) statUnits.get(0);
			if (unit.condNpln != null)
				nplns.add(unit.condNpln);
		}
		for (int i = 0; i < colParents.size(); i++)
		{
			Classify cls = (Classify) colParents.get(i);
			if (cls.condNpln != null)
				nplns.add(cls.condNpln);
		}
		for (int i = 0; i < rowParents.size(); i++)
		{
			Classify cls = (Classify) rowParents.get(i);
			if (cls.condNpln != null)
				nplns.add(cls.condNpln);
		}
		HashMap keys = new HashMap();
		String source = (unit == null ? dataSourceName : unit.dataSourceName);
		DatasetBuffer buffer = dc.findDataset(source);
		if (buffer != null)
		{
			// The dataset supplies the key field names first, and analyzeNiporlan only fills
			// values for those names.
			buffer.extractKeyFields(keys);
			for (int i = 0; i < nplns.size(); i++)
			{
				Niporlan npln = (Niporlan) nplns.get(i);
				if (!analyzeNiporlan(npln, keys, source))
				{
					keys.clear();
					return keys;
				}
			}
		}
		return keys;
	}

	/**
	 * A parent classify must keep its own data items when any unit reads a different source or the
	 * classify needs loop execution, because executeSingleUnit then iterates those items.
	 */
	public void checkFormulaScope() throws EngineException
	{
		super.checkFormulaScope();
		// 数据源与统计子项不匹配或需要循环执行的父分类，需要记录其数据项
		for (int i = 0; i < parentItems.size(); i++)
		{
			Classify cls = (Classify) parentItems.get(i);
			for (int j = 0; j < statUnits.size(); j++)
			{
				if (!cls.matchDataSource(((StatisticUnit) statUnits.get(j)).dataSourceName) || cls.needLoopExec())
				{
					if (cls.dataItems == null)
						cls.dataItems = new RecIndex();
					break;
				}
			}
		}
	}

	// 以下成员在beforeExecute中创建，在clearDataContents中清除
	private Object[] colKeys = null;
	/**
	 * colKeys and rowKeys hold one key per column and row parent classify; executeSingleUnit
	 * overwrites them on each combination and passes them to the index lookups.
	 */
	private Object[] rowKeys = null;
	// 计算结果，每一项为StatCell数组，或由变换公式计算后的值
	protected ObjectMatrix statCells = null;
	// 每个集合单元对应的记录关键字，如果为null，表示本集合不可回填
	// MULTIPLE_RECORD_KEY----多个记录
	// otherwise----由指定的域关键字标识唯一的记录
	protected ObjectMatrix singleRecordKeys = null;

	/**
	 * Marks a grid slot that more than one record fed; statSingleRecordKey sets it on the second
	 * hit.
	 */
	public static final String MULTIPLE_RECORD_KEY = "~~~~";

	// 创建每个格子包含的内容，即StatisticUnit个数，在需要的时候创建
	private StatCell[] createStatUnits()
	{
		// One accumulator per unit, in statUnits order, so curUnitIndex and the tableOffset from
		// parseStatValue index the same slot.
		StatCell[] values = new StatCell[statUnits.size()];
		for (int i = 0; i < statUnits.size(); i++)
			values[i] = StatCell.createStatCell(((StatisticUnit) statUnits.get(i)).statMode);
		return values;
	}

	/**
	 * Loop items are rebuilt on every pass in state 8, but the grid is allocated only on the first
	 * pass and keeps accumulating until clearDataContents.
	 */
	public void beforeExecute()
	{
		super.beforeExecute();

		if (state != 8)
			return;

		for (int i = 0; i < statUnits.size(); i++)
		{
			StatisticUnit unit = (StatisticUnit) statUnits.get(i);
			unit.createLoopItems(parentItems);
		}

		if (statCells == null)
		{
			colKeys = new Object[colParents.size()];
			rowKeys = new Object[rowParents.size()];

			// 某一方向上的集合项数，以分类产生的集合索引数为准
			statCells = new ObjectMatrix();
			// Each side uses the classification index count with a minimum of 1; for example 3
			// column index entries and no row index give a 3 x 1 grid.
			statCells.reset((colIndexes != null && colIndexes.size() > 0) ? colIndexes.size() : 1,
					(rowIndexes != null && rowIndexes.size() > 0) ? rowIndexes.size() : 1);
			for (int i = 0; i < statCells.getColCount(); i++)
			{
				for (int j = 0; j < statCells.getRowCount(); j++)
					statCells.set(i, j, createStatUnits());
			}

			if (singleRecordKeys != null)
				singleRecordKeys.reset(statCells.getColCount(), statCells.getRowCount());
		}
	}

	// 手工分类时，分类指标集合列数可能会不断增加
	private void expandStatItems(int newCol, int newRow)
	{
		// Grows the grid only, never shrinks it; new slots get fresh accumulators and
		// singleRecordKeys is kept the same shape.
		int oldCol = statCells.getColCount();
		int oldRow = statCells.getRowCount();
		if (newCol > oldCol)
		{
			statCells.setColCount(newCol);
			for (int i = oldCol; i < newCol; i++)
			{
				for (int j = 0; j < statCells.getRowCount(); j++)
					statCells.set(i, j, createStatUnits());
			}
			if (singleRecordKeys != null)
				singleRecordKeys.setColCount(statCells.getColCount());
		}
		if (newRow > oldRow)
		{
			statCells.setRowCount(newRow);
			for (int i = 0; i < statCells.getColCount(); i++)
			{
				for (int j = oldRow; j < newRow; j++)
					statCells.set(i, j, createStatUnits());
			}
			if (singleRecordKeys != null)
				singleRecordKeys.setRowCount(statCells.getRowCount());
		}
	}

	/**
	 * Units not activated by setExecInfo for the current source are skipped, and curUnitIndex
	 * tells executeOne which accumulator to feed.
	 */
	protected void doExecute() throws Exception
	{
		for (int i = 0; i < statUnits.size(); i++)
		{
			currentUnit = (StatisticUnit) statUnits.get(i);
			// 只执行激活的子项
			if (currentUnit.active)
			{
				curUnitIndex = i;
				executeSingleUnit();
			}
		}
	}

	// 按循环分类的所有数据组合执行当前统计子项
	private void executeSingleUnit() throws Exception
	{
		// Walks every combination of positions in the unit's loop classifies, resolves the column
		// and row keys for each, and calls executeOne for every grid slot those keys select.
		ArrayList loopItems = currentUnit.loopItems;
		FmlProcessor processor = fmlProcessorManager.allocProcessor(getName());
		try
		{
			int[] recIndexes = new int[loopItems.size()];
			for (int i = 0; i < recIndexes.length; i++)
			{
				// 所有分类游标的起始位置都是0
				recIndexes[i] = 0;

				Classify cls = (Classify) loopItems.get(i);
				// One empty loop classify means no combination exists, so the unit records nothing
				// on this pass.
				if (cls.dataItems != null && cls.dataItems.size() == 0)
					return; // 该子单元的某一个循环分类没有任何数据，所以该子单元公式没有机会执行
				processor.setPriorityCellData(cls.getName(), cls.dataItems.getKey(0));
			}

			// Each iteration handles one combination of cursors; the block at the end advances
			// them.
			do
			{
				int loopIndex = loopItems.size() - 1;
				Classify cls;

				// 确定单一的列索引号
				boolean ok = true; // 用于标识是否要继续向下进行
				int col = 0;
				// 循环单元的起始下标和结束下标
				int colBegin = -1;
				int colEnd = -1;
				// A classify in the loop takes the key under its cursor and, when it reads the
				// unit's own source, must equal the current record's value; other classifies take
				// their calculating value or evaluate their expression.
				for (int i = 0; i < colParents.size(); i++)
				{
					cls = (Classify) colParents.get(i);
					int recIndex = loopItems.indexOf(cls);
					if (recIndex >= 0)
					{
						// 该分类在循环中，取游标处的值
						colKeys[i] = cls.dataItems.getKey(recIndexes[recIndex]);

						// 数据源相同时，需要与当前记录的分类值匹配
						if (currentUnit.dataSourceSame(cls))
						{
							// Mismatch stops the column walk, and ok stays false for the rest of
							// this combination.
							ok = (RecIndex.compare(colKeys[i], processor.evaluate(cls.exprNpln)) == 0);
							if (!ok)
								break;
						}
					}
					else
					{
						// A calculating classify that ignores the last source record rejects the
						// combination outright.
						if (cls.isCalculating() && cls.ignoreLastSourceRecord())
						{
							ok = false;
							break;
						}
						if (cls.isCalculating())
							colKeys[i] = cls.getCalculatingValue();
						else
							colKeys[i] = processor.evaluate(cls.exprNpln);
					}
					processor.setPriorityCellData(cls.getName(), colKeys[i]);
				}

				if (ok && colParents.size() > 0)
				{
					cls = (Classify) colParents.get(colParents.size() - 1);
					if (cls.isCalculating())
					{
						// 验证最后的分类值是否被接受
						ok = cls.isKeysAccept(colKeys);
					}
				}

				// 通过索引，得到准确的列分类值索引
				if (ok && colIndexes != null)
				{
					// findlastkey finds the last index entry for the keys, and getValue of that
					// entry is the real grid column; -1 skips the combination.
					col = colIndexes.findlastkey(colKeys);
					if (col >= 0)
					{
						colEnd = col;
						col = ((Integer) colIndexes.getValue(col)).intValue();
						cls = (Classify) colParents.get(colParents.size() - 1);
						// A unique or calculating last classify maps to one entry; otherwise
						// findfirstkey gives the start of the range of entries sharing these keys.
						if (cls.isUnique || cls.isCalculating())
						{
							colBegin = colEnd;
						}
						else
							colBegin = colIndexes.findfirstkey(colKeys);
					}
				}

				if (ok && col >= 0)
				{
					// 确定单一的行索引号
					int row = 0;
					// 循环单元的起始下标和结束下标
					int rowBegin = -1;
					int rowEnd = -1;
					for (int i = 0; i < rowParents.size(); i++)
					{
						cls = (Classify) rowParents.get(i);
						int recIndex = loopItems.indexOf(cls);
						if (recIndex >= 0)
						{
							rowKeys[i] = cls.dataItems.getKey(recIndexes[recIndex]);
							if (currentUnit.dataSourceSame(cls))
							{
								ok = (RecIndex.compare(rowKeys[i], processor.evaluate(cls.exprNpln)) == 0);
								if (!ok)
									break;
							}
						}
						else
						{
							if (cls.isCalculating() && cls.ignoreLastSourceRecord())
							{
								ok = false;
								break;
							}

							if (cls.isCalculating())
								rowKeys[i] = cls.getCalculatingValue();
							else
								rowKeys[i] = processor.evaluate(cls.exprNpln);
						}
						processor.setPriorityCellData(cls.getName(), rowKeys[i]);
					}

					if (ok && rowParents.size() > 0)
					{
						cls = (Classify) rowParents.get(rowParents.size() - 1);
						if (cls.isCalculating())
						{
							// 验证最后的分类值是否被接受
							ok = cls.isKeysAccept(rowKeys);
						}
					}

					if (ok && rowIndexes != null)
					{
						row = rowIndexes.findlastkey(rowKeys);
						if (row >= 0)
						{
							rowEnd = row;
							row = ((Integer) rowIndexes.getValue(row)).intValue();
							cls = (Classify) rowParents.get(rowParents.size() - 1);
							if (cls.isUnique || cls.isCalculating())
							{
								rowBegin = rowEnd;
							}
							else
								rowBegin = rowIndexes.findfirstkey(rowKeys);
						}
					}

					if (ok && row >= 0)
					{
						// 计算
						if (colBegin >= colEnd && rowBegin >= rowEnd)
						{
							executeOne(processor, col, row);
						}
						else
						{
							// colBegin和rowBegin为负时对应下标0，否则遍历从最小下标到最大下标的所有集合
							int colValue;
							int rowValue;
							// Entry -1 stands for index 0 on a side with no index; for example
							// colBegin 2, colEnd 4 and no row index feed columns at entries 2, 3
							// and 4, all in row 0.
							for (int k = colBegin; k <= colEnd; k++)
							{
								if (k < 0)
									colValue = 0;
								else
									colValue = ((Integer) colIndexes.getValue(k)).intValue();
								for (int l = rowBegin; l <= rowEnd; l++)
								{
									if (l < 0)
										rowValue = 0;
									else
										rowValue = ((Integer) rowIndexes.getValue(l)).intValue();
									executeOne(processor, colValue, rowValue);
								}
							}
						}
					}
				}

				// Advances the cursors like an odometer, the last one fastest: with 2 and 3 items
				// the order is (0,0), (0,1), (0,2), (1,0), and the loop ends after (1,2).
				while (loopIndex >= 0)
				{
					recIndexes[loopIndex]++;
					if (recIndexes[loopIndex] < ((Classify) loopItems.get(loopIndex)).dataItems.size())
						break;
					recIndexes[loopIndex] = 0;
					loopIndex--;
				}
				if (loopIndex < 0)
					break;
			}
			while (true);
		}
		finally
		{
			fmlProcessorManager.releaseProcessor(processor);
		}
	}

	// 执行单个统计格子，分类循环条件已经满足，但统计条件不一定成立
	protected boolean executeOne(FmlProcessor processor, int col, int row)
	{
		// Returns false only when the unit condition fails; a null value with no record-key
		// tracking still returns true but stores nothing.
		if (currentUnit.condNpln != null)
		{
			if (!processor.judge(currentUnit.condNpln))
			{
				// 有count计算时，条件不满足的格子也要创建集合
				if (hasCount)
					expandStatItems(col + 1, row + 1);
				return false;
			}
		}
		Object value = processor.evaluate(currentUnit.exprNpln);
		// A null value is still recorded when tracking record keys, so the slot records which
		// source record reached it.
		if (value != null || singleRecordKeys != null)
		{
			expandStatItems(col + 1, row + 1);
			StatCell[] cells = (StatCell[]) statCells.get(col, row);
			cells[curUnitIndex].statistic(value);

			statSingleRecordKey(col, row);
		}

		return true;
	}

	/**
	 * Records which source record fed a slot: the first hit stores the processor's current key and
	 * any later hit replaces it with MULTIPLE_RECORD_KEY.
	 */
	protected void statSingleRecordKey(int col, int row)
	{
		if (singleRecordKeys == null)
			return;

		String currentKey = fmlProcessorManager.getCurrentKey();
		String key = (String) singleRecordKeys.get(col, row);
		if (key == null)
			singleRecordKeys.set(col, row, currentKey);
		else if (key != MULTIPLE_RECORD_KEY)
		{
			// 第二次统计到该格子时，标记为多记录
			singleRecordKeys.set(col, row, MULTIPLE_RECORD_KEY);
		}
	}

	/**
	 * Returns null for slots outside the key grid as well as for slots never hit.
	 */
	protected String getSingleRecordKey(int col, int row)
	{
		if (singleRecordKeys == null || col >= singleRecordKeys.getColCount() || row >= singleRecordKeys.getRowCount())
			return null;
		return (String) singleRecordKeys.get(col, row);
	}

	// 当前取值格子的统计结果，供readStatValue使用
	private StatCell[] statValues = null;

	/**
	 * Grid slots hold either a StatCell array or an object already computed; a computed object is
	 * returned as is, so the transform formula runs once per slot.
	 */
	public Object getValue(int col, int row) throws FmlException
	{
		logLocation(col, row);

		Object obj = null;
		if (col < statCells.getColCount() && row < statCells.getRowCount())
		{
			obj = statCells.get(col, row);
			if (obj == null)
				return null;
			else
			{
				if (!(obj instanceof StatCell[]))
					return obj;
			}
		}
		else
		{
			// 下标超出范围时，统计值一定均为null
			if (statUnits.size() > 0)
				return null;
		}

		// statValues must be set before evaluation, because readStatValue reads the units' results
		// from it during the processor callbacks.
		statValues = (StatCell[]) obj;
		if (valueNiporlan == null)
			return statValues[0].getResult();
		// 复合公式类型
		FmlProcessor processor = fmlProcessorManager.allocProcessor(getName());
		try
		{
			// 用于标识单元状态代入当前统计值
			processor.setValueLocation(this, col, row);
			processor.setStatParseListener(this);

			obj = processor.evaluate(valueNiporlan);
			// With a self reference the slot may lie beyond the grid, so the grid is grown before
			// caching the result; otherwise out-of-range results are returned but not stored.
			if (hasSelfReference)
			{
				// 有自引用时必须扩展集合下标后保存结果
				expandStatItems(col + 1, row + 1);
				statCells.set(col, row, obj);
			}
			else
			{
				if (col < statCells.getColCount() && row < statCells.getRowCount())
					statCells.set(col, row, obj);
			}

			processor.clearValueLocation();
			return obj;
		}
		finally
		{
			fmlProcessorManager.releaseProcessor(processor);
		}
	}

	/**
	 * Only replaces a slot already inside the grid, and never with an accumulator array, so the
	 * accumulators cannot be swapped from outside.
	 */
	public void setValue(int col, int row, Object value)
	{
		if (col < statCells.getColCount() && row < statCells.getRowCount())
		{
			if (value instanceof StatCell[])
				return;

			statCells.set(col, row, value);
		}
	}

	/**
	 * Parse-time callback for one statistic function: it appends a unit and stores its position in
	 * tableOffset and its common type in offset, which readStatValue uses later.
	 */
	public int parseStatValue(DataCell cellInfo, CommonData cData) throws Exception
	{
		// 为统计函数添加统计子项
		StatisticUnit statItem = new StatisticUnit();

		// The function's own condition is combined with the cell condition, so every unit also
		// obeys the cell's filter.
		String condition = andCondition(this.cellInfo.getCondition(), cellInfo.condition);

		statItem.parseCell(getName(), cellInfo.zbName, condition, cellInfo.statMode, 
			readItems, false, fmlProcessorManager);
		statUnits.add(statItem);
		cellInfo.tableOffset = statUnits.size() - 1;

		cData.type = FmlBase.toCommonType(statItem.dataType);
		cData.isNull = true;
		cData.initNullValue();

		cellInfo.statItem = statItem;
		cellInfo.offset = cData.type;

		return 0;
	}

	/**
	 * Starts from a typed null so that, with no current slot, the function reads as null of the
	 * parsed type.
	 */
	public int readStatValue(DataCell cellInfo, CommonData cData) throws Exception
	{
		cData.type = cellInfo.offset;
		cData.isNull = true;
		cData.initNullValue();
		if (statValues != null)
		{
			Object obj = statValues[cellInfo.tableOffset].getResult();
			FmlBase.valueToCommonData(obj, cData);
		}
		return 0;
	}

	/**
	 * Examples: ("a>1", "b<2") gives "(a>1) AND (b<2)"; equal strings are returned once; two null
	 * or empty inputs give null.
	 */
	public static String andCondition(String s1, String s2)
	{
		if (s1 == null || s1.length() == 0)
		{
			if (s2 == null || s2.length() == 0)
				s1 = null;
			else
				s1 = s2;
		}
		else if (s2 != null && s2.length() > 0)
		{
			if (!s1.equals(s2))
				s1 = "(" + s1 + ") AND (" + s2 + ")";
		}
		return s1;
	}

	/**
	 * Finds the name with SyntaxParser.signPos, then skips spaces and requires '(', so "SUM (x)"
	 * counts as a call.
	 */
	public static boolean hasFunction(String funcName, String syntax)
	{
		if (syntax == null || funcName == null)
			return false;
		// 以"////"开头的公式不做判断
		if (syntax.startsWith("////"))
			return false;

		int length = syntax.length();
		int pos = SyntaxParser.signPos(funcName, syntax);
		if (pos >= 0)
		{
			pos += funcName.length();
			while (pos < length && syntax.charAt(pos) == ' ')
				pos++;
			if (pos < length && syntax.charAt(pos) == '(')
				return true;
		}
		return false;
	}

	/**
	 * Null or empty text counts as having a statistic function, so parseCell never tries it as an
	 * implicit unit.
	 */
	public static boolean hasStatFunction(String syntax)
	{
		if (syntax == null || syntax.length() == 0)
			return true;

		if (hasFunction("SUM", syntax))
			return true;
		if (hasFunction("AVG", syntax))
			return true;
		if (hasFunction("MAX", syntax))
			return true;
		if (hasFunction("MIN", syntax))
			return true;
		if (hasFunction("COUNT", syntax))
			return true;
		if (hasFunction("FIRST", syntax))
			return true;
		if (hasFunction("LAST", syntax))
			return true;
		if (hasFunction("AUTOSUM", syntax))
			return true;
		return false;
	}

	// 报表统计方式转换为语法统计方式
	public static int reportStat2SyntaxStat(int statOp)
	{
		// Maps 0 to 9 and swaps 2 and 5; 1, 3, 4, 6 and 7 map to themselves, and any value outside
		// 0 to 7 is returned unchanged.
		switch (statOp)
		{
		case 0:
			statOp = 9;
			break;
		case 1:
			statOp = 1;
			break;
		case 2:
			statOp = 5;
			break;
		case 3:
			statOp = 3;
			break;
		case 4:
			statOp = 4;
			break;
		case 5:
			statOp = 2;
			break;
		case 6:
			statOp = 6;
			break;
		case 7:
			statOp = 7;
			break;
		}
		return statOp;
	}

	// 查询执行信息，向优化器登记或延迟统计子项的数据源
	public void queryExecInfo(SourceOptimizer optimizer)
	{
		// In state 2 it gathers the sources of unfinished read cells and parent cells (state below
		// 16); with none left the cell moves to 4 and registers its units' sources in the same
		// call.
		if (state == 2)
		{
			StringList sourceList = new StringList();
			for (int i = 0; i < readItems.size(); i++)
			{
				CellBase valueCell = getCellItem(readItems.get(i));
				// 未完成的依赖项
				if (valueCell.state < 16)
					sourceList.addsort(valueCell.dataSourceName);
			}
			for (int i = 0; i < parentItems.size(); i++)
			{
				CellBase parentCell = (CellBase) parentItems.get(i);
				// 未完成的依赖项
				if (parentCell.state < 16)
					sourceList.addsort(parentCell.dataSourceName);
			}
			if (sourceList.size() == 0)
				state = 4;
			else
			{
				// The units' own sources are taken out first, so only sources owned by other cells
				// can cause a delay.
				for (int i = 0; i < statUnits.size(); i++)
				{
					StatisticUnit unit = (StatisticUnit)statUnits.get(i);
					if (!unit.finished)
					{
						sourceList.remove(unit.dataSourceName);
					}
				}
				// 还依赖其他数据源时，延迟统计子项的数据源
				if (sourceList.size() > 0)
				{
					for (int i = 0; i < statUnits.size(); i++)
					{
						StatisticUnit unit = (StatisticUnit)statUnits.get(i);
						if (!unit.finished)
						{
							optimizer.delaySource(unit.dataSourceName);
						}
					}
				}
			}
		}
		if (state == 4)
		{
			for (int i = 0; i < statUnits.size(); i++)
			{
				StatisticUnit unit = (StatisticUnit)statUnits.get(i);
				if (!unit.finished)
				{
					optimizer.addSource(unit.dataSourceName);
				}
			}
		}
	}

	// 判断数据源是否被该值计算匹配
	public boolean matchDataSource(String dataSource)
	{
		// Any one matching unit is enough; a cell with no units matches every source.
		for (int i = 0; i < statUnits.size(); i++)
		{
			if (((StatisticUnit) statUnits.get(i)).dataSourceMatch(dataSource))
				return true;
		}
		// 没有统计子项时不依赖任何数据源
		return statUnits.size() == 0;
	}

	/**
	 * Runs after the base class has set up execution, and only in state 8 marks matching
	 * unfinished units active for doExecute.
	 */
	public void setExecInfo(String dataSource)
	{
		super.setExecInfo(dataSource);
		if (state == 8)
		{
			for (int i = 0; i < statUnits.size(); i++)
			{
				StatisticUnit unit = (StatisticUnit) statUnits.get(i);
				if (unit.dataSourceMatch(dataSource) && !unit.finished)
					unit.active = true;
			}
		}
	}

	/**
	 * Each unit closes its pass; the cell reaches state 16 only when all units are finished,
	 * otherwise it returns to 4 for another pass.
	 */
	public void afterExecute()
	{
		if (state != 8)
			return;
		boolean finished = true;
		for (int i = 0; i < statUnits.size(); i++)
		{
			StatisticUnit unit = (StatisticUnit) statUnits.get(i);
			unit.finishExecute();
			if (!unit.finished)
				finished = false;
		}
		if (finished)
			state = 16;
		else
		{
			// 部分未完成
			state = 4;
		}
	}

	/**
	 * Added to each generated order number in fillCellData; set by parseGenOrder.
	 */
	private int orderOffset = 0;
	/**
	 * Bit set of FUNC_FLAG values chosen in parseCell; GenOrder is checked before AddUp in
	 * fillCellData.
	 */
	private int funcFlag = 0;
	
	private static final int FUNC_FLAG_GenOrder = 1;
	private static final int FUNC_FLAG_AddUp = 2;

	/**
	 * Returns the first non-space character from begin, or 0 when only spaces or nothing remain.
	 */
	private static char getNextChar(String s, int begin)
	{
	    for(int i= begin; i<s.length(); i++)
        {
            char c = s.charAt(i);
            if(c!=' ')
                return c;
        }
	    return 0;
	}
	
	/**
	 * Writes a cell's text to the grid; for GenOrder the text becomes an order number plus
	 * orderOffset, and for AddUp a running total.
	 */
	protected void fillCellData(ResultGridData gridData, int pureCol, int pureRow, int statCol, int statRow, Object value, String data)
	{
		if((funcFlag&FUNC_FLAG_GenOrder)!=0)
		{
			int order = fmlProcessorManager.generateOrder(data) + orderOffset;
			data = Integer.toString(order);
		}
		else
		if((funcFlag&FUNC_FLAG_AddUp)!=0)
		{
			// The running total replaces the slot value so later reads of this cell see the
			// accumulated total rather than the single value.
			Double total = fmlProcessorManager.addUpTotal(getName(),value);
			data = formatValue(total);
			setValue(statCol, statRow, total);
		}
		gridData.setCellData(pureCol, pureRow, data);
		// Record keys go to the grid only while tracking is on; a slot fed by many records gets
		// MULTIPLE_RECORD_KEY.
		if (singleRecordKeys != null)
			gridData.setCellKey(pureCol, pureRow, getSingleRecordKey(statCol, statRow));
	}

	/**
	 * Drops the grid and cursors so the next beforeExecute allocates a fresh grid; the parsed
	 * units are kept and only their run data is cleared.
	 */
	public void clearDataContents()
	{
		super.clearDataContents();

		statCells = null;
		singleRecordKeys = null;

		curUnitIndex = 0;
		currentUnit = null;
		statValues = null;
		colKeys = null;
		rowKeys = null;

		for (int i = 0; i < statUnits.size(); i++)
			((StatisticUnit) statUnits.get(i)).clearDataContents();
	}
}
