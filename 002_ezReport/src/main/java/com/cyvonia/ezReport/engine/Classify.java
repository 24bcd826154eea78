/*
 * Implements a floating list cell of a report engine. It compiles a list expression, an optional
 * condition and an optional sort expression. During execution it evaluates the expression under
 * each key combination of its parent floating cells and stores each resulting key path in a
 * RecIndex tree, whose values are record ordinals used to index sortValues and the statistic
 * cells' rowOrders/colOrders. buildChildren chains the parent cells, so each level's keys are
 * prefixes of its children's keys, and layout and display walk that nesting recursively.
 * initLocInfo must build nodeLocInfos before insertToGridData fills it with row and column offsets
 * and showReusltData reads it to write statistic values and hide empty areas.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.grid.CellField;
import com.cyvonia.syntax.Niporlan;
import com.cyvonia.util.IntValue;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.LinkComparable;
import com.cyvonia.util.ObjectMatrix;
import com.cyvonia.util.RecIndex;
import com.cyvonia.util.SortList;
import com.cyvonia.util.StatCell;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 该对象代表了一个分类语句，需要在执行中，创建并填充Index树 Index树的key是由公式中的各个列项的值构成的关键字，value为最后记录的序号
 */
public class Classify extends CellBase {

	/**
	 * 不重复行，若不为固定行，会依照外层的关键字组合排序
	 */
	protected boolean isUnique;

	/**
	 * 当前单元格公式，编译时生成的表达式 - 用于根据原始记录，生成结果
	 */
	protected Niporlan exprNpln;

	/**
	 * 当前单元格条件，编译时生成的表达式 - 用于判断原始记录中是否应排除
	 */
	protected Niporlan condNpln;

	/**
	 * 排序公式，编译时生成的表达式，在分组合并后生成（依赖于统计单元格）
	 */
	protected Niporlan sortNpln;

	/**
	 * 所有数据，用于蓄积参与运算的数据
	 */
	protected RecIndex dataItems = null;

	/**
	 * 分类树，各个浮动列的序列对应了树上的各层，关键字为分类序号，值记录了排序值
	 */
	protected RecIndex classifyTree = new RecIndex();

	/**
	 * 各个记录的排序值，可能是1、额外设置了S()的列，2、设置了排序表达式的列
	 */
	protected ArrayList sortValues = null;

	/**
	 * 构造
	 * 
	 * @param aCell
	 */
	public Classify(Cell aCell) {
		super(aCell);
		isClassify = true;

		// Cell type 1 makes the list unique, so repeated keys go through classifyTree.addNew.
		// Every other type appends each evaluated row with addlast, and buildChildren accepts that
		// only on the innermost level.
		isUnique = (aCell.getCellType() == 1);
		// dataField starts as a copy of the template range; the notify*Insert methods later move
		// its edges independently of colOffset/rowOffset.
		dataField.assign(aCell.getRange());
	}

	/**
	 * 如果排序依赖于单元格内容，则在收集了分类信息后，再进行计算
	 * 
	 * 分类记录DataIndex中保存的是记录在dataItems中的序号，列值依靠该列来取
	 */
	protected boolean isSortByCell = false;

	/**
	 * 解析单元格
	 * 
	 * @throws FmlException
	 */
	public void parseCell() throws FmlException {
		// A state of 2 or more means the cell is already parsed. Meeting state 1 again means
		// parsing a referenced cell led back here, which is reported as a circular reference.
		if (state >= 2)
			return;
		if (state == 1)
			throw new FmlException("单元格循环引用[" + getName() + "]");
		state = 1;

		FmlProcessor theFmlProcessor = fmlProcessorManager.allocProcessor(getName());
		try {
			// The list expression has priority. Only cell types 1 and 2 fall back to the ordinary
			// expression when it is empty.
			String exprStr = cellInfo.getListExpression();
			// 若未设置，则尝试从1，2类型单元格的正规项来分析公式
			if ((exprStr == null || exprStr.length() == 0)
					&& (cellInfo.getCellType() == 1 || cellInfo.getCellType() == 2)) {
				exprStr = cellInfo.getExpression();
			}
			// 解释公式
			exprNpln = theFmlProcessor.buildExpression(exprStr);
			// A type of 0 means the processor could not infer a result type, so the cell cannot be
			// used as a list key.
			dataType = theFmlProcessor.getLastExprType();
			if (dataType == 0)
				throw new FmlException("无法判断单元格罗列公式类型[" + getName() + "]");

			// 记录数据源
			dataSourceName = theFmlProcessor.getDataSourceName();

			// 合入读取单元格
			theFmlProcessor.combineReadItems(readItems);

			// 生成单元格条件
			condNpln = theFmlProcessor.buildCondition(cellInfo.getCondition());
			// 单元格条件的数据源一致性检查
			if (theFmlProcessor.getDataSourceName() != null && !theFmlProcessor.getDataSourceName().equals(dataSourceName))
				throw new FmlException("单元格条件和公式数据源不匹配[" + getName() + "]");

			// 合入读取单元格
			theFmlProcessor.combineReadItems(readItems);

			// These are reset before the sort formula is analysed, so a repeated parse does not
			// keep flags from an earlier formula.
			isSortByCell = false;
			sortSumCell = null;

			// 生成排序公式
			sortNpln = theFmlProcessor.buildExpression(cellInfo.getOrderExpression());
			// 数据源一致性检查
			if (theFmlProcessor.getDataSourceName() != null && !theFmlProcessor.getDataSourceName().equals(dataSourceName))
				throw new FmlException("单元格排序字段和公式数据源不匹配[" + getName() + "]");
			// Expression types 5 and 3 create a StatCell. executeOnce uses it to merge the sort
			// value of a key that already exists in the tree with each new record's value.
			if (theFmlProcessor.getLastExprType() == 5
					|| theFmlProcessor.getLastExprType() == 3) {
				// 使用统计函数，如果排序依赖于单元格则无法计算
				sortSumCell = StatCell.createStatCell(1);
			}
			// A sort formula that reads a data source only adds dependencies. One that reads cells
			// but no data source cannot be evaluated per record, so it is deferred until
			// calcCellSortValue runs after classification.
			if (theFmlProcessor.getDataSourceName() != null) {
				theFmlProcessor.combineReadItems(readItems);
			} else if (theFmlProcessor.getReadItems().size() > 0) {
				isSortByCell = true;
			}
		} finally {
			// The finally block moves to state 2 even when a FmlException propagates, so a later
			// parseCell call returns at once instead of reporting a false circular reference.
			state = 2;
			fmlProcessorManager.releaseProcessor(theFmlProcessor);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#checkFormulaScope()
	 */
	public void checkFormulaScope() throws EngineException {
		// Every read item must be one of this cell's parents. The index advances only past parents
		// and any other item throws, so the loop ends either by passing all items or with an
		// exception.
		int i = 0;
		while (i < readItems.size()) {
			// Sum references are rejected before the parent test, even if they would otherwise be
			// in scope.
			if (readItems.get(i) instanceof CellSumReference)
				throw new EngineException("[" + getName() + "]不能引用任何单元格合计");
			CellBase theCell = (CellBase) readItems.get(i);
			// 合法性检查 - 是否在父节点列表中，否则不合法
			if (parentItems.indexOf((Object) theCell) >= 0) {
				i++;
				continue;
			}

			if (theCell.isClassify == false)
				throw new EngineException("[" + getName() + "]不能引用[" + theCell.getName() + "]，分类单元格不能引用取值单元格");
			else
				throw new EngineException("[" + getName() + "]不能引用[" + theCell.getName() + "]，不在可访问范围之内");
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#buildChildren()
	 */
	public void buildChildren() throws EngineException {
		// 循环添加孩子节点
		for (int i = 0; i < parentItems.size() - 1; i++) {
			// Links the parents into a chain: each parent gets the next one as child, and the last
			// parent gets this cell. The child link is added before the uniqueness check on that
			// parent.
			Classify theItem = (Classify) parentItems.get(i);
			theItem.addChild((Classify) parentItems.get(i + 1));

			if (theItem.isUnique == false)
				throw new EngineException("只有最末层浮动区域允许罗列");
		}
		// With no parents this cell stays a root and nothing is linked.
		if (parentItems.size() > 0)
			((Classify) parentItems.get(parentItems.size() - 1)).addChild(this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#needLoopExec()
	 */
	public boolean needLoopExec() {
		// 所有父节点都与当前节点数据源相同，无需实际重复行
		for (int i = 0; i < parentItems.size(); i++) {
			// Returns true as soon as one parent reads a different data source. With no parents,
			// or all sources equal, the rows follow the parents' records and need no separate
			// loop.
			if (!((Classify) parentItems.get(i)).dataSourceSame(this))
				return true;
		}
		return false;
	}

	// 并列浮动列，在合并单元格时只合并最左侧浮动列
	protected boolean isParallel = false;

	/**
	 * Later siblings with exactly the same row span (row lists) or column span (column lists).
	 * Only the first, non-parallel item of such a group collects them.
	 */
	protected ArrayList parallelChildren = new ArrayList(0);

	/**
	 * 检查并列浮动
	 * 
	 * 并列浮动的单元格按照自左向右的顺序排列
	 * 
	 * @throws EngineException
	 */
	public void checkForParallelChildren() throws EngineException {
		// 子区域的浮动方向须与本区域一致
		for (int i = 0; i < childItems.size(); i++) {
			// A child must float in the same direction as this cell. A cell that is neither row
			// nor column list passes this check.
			Classify theItem = (Classify) childItems.get(i);

			if ((isColList() && theItem.isRowList()) || (isRowList() && theItem.isColList()))
				throw new EngineException("浮动方向不同的区域不能包含[" + getName() + "]-[" + theItem.getName() + "]");
		}

		// Orders the children and marks parallel groups, using this cell's direction.
		checkForParallelChildren(childItems, isRowList());
	}

	/**
	 * 检查
	 * 
	 * @param aItems
	 * @throws EngineException
	 */
	public static void checkForParallelChildren(ArrayList aItems, boolean aIsRowList) throws EngineException {
		// 按自上而下的顺序排列，如果aIsRowList，处于上方的有低优先级，否则处于左侧的有低优先级
		for (int i = 1; i < aItems.size(); i++) {
			// Insertion sort by position: item i is compared with the already ordered items
			// 0..i-1, and j ends at the first one that must come after it. Example for row lists:
			// A at rows 5-6, then B at rows 2-3. For B, A's top 5 is greater than B's bottom 3, so
			// j becomes 0 and B moves before A.
			Classify srcClassify = (Classify) aItems.get(i);
			CellRange rng1 = srcClassify.getRange();
			// 与0~i-1之间的浮动区域比较
			int j = i;
			for (int k = 0; k < i; k++) {
				Classify childClassify = (Classify) aItems.get(k);
				CellRange rng2 = childClassify.getRange();
				if (aIsRowList) {
					// 交叉检查
					if (rng2.top > rng1.bottom) {
						j = k;
						break;
					} else if (rng1.top == rng2.top && rng1.bottom == rng2.bottom) {
						// 并列检查
						if (!(rng1.left > rng2.right || rng2.left > rng1.right))
							throw new EngineException("并行浮动的区域不能相交[" + srcClassify.getName() + "]-[" + childClassify.getName()
									+ "]");
						// Same row span and no column overlap: side-by-side items are ordered by
						// their left edge.
						if (rng2.left > rng1.left) {
							j = k;
							break;
						}
					} else {
						// The spans differ but are not disjoint. Here an earlier item that reaches
						// this one's top means the ranges cross, which is rejected.
						if (rng2.bottom >= rng1.top)
							throw new EngineException("并行浮动的区域不能交叉[" + srcClassify.getName() + "]-["
									+ childClassify.getName() + "]");
					}
				} else {
					// Column-list case, mirroring the row case with left/right and top/bottom
					// swapped.
					if (rng2.left > rng1.right) {
						j = k;
						break;
					} else if (rng1.left == rng2.left && rng1.right == rng2.right) {
						// 并列检查
						if (!(rng1.top > rng2.bottom || rng2.top > rng1.bottom))
							throw new EngineException("并行浮动的区域不能相交[" + srcClassify.getName() + "]-[" + childClassify.getName()
									+ "]");
						if (rng2.top > rng1.top) {
							j = k;
							break;
						}
					} else {
						if (rng2.right >= rng1.left)
							throw new EngineException("并行浮动的区域不能交叉[" + srcClassify.getName() + "]-["
									+ childClassify.getName() + "]");
					}
				}
			}
			// j is still i when no earlier item sorts after this one, and then the list is left as
			// it is.
			if (j != i)
				JqLib.listMove(aItems, i, j);
		}
		// 只要是相同的，都应列为并列浮动
		for (int i = 1; i < aItems.size(); i++) {
			Classify srcClassify = (Classify) aItems.get(i);
			CellRange rng1 = srcClassify.getRange();
			for (int k = 0; k < i; k++) {
				Classify childClassify = (Classify) aItems.get(k);
				CellRange rng2 = childClassify.getRange();
				if (aIsRowList) {
					if (rng1.top == rng2.top && rng1.bottom == rng2.bottom && !childClassify.isParallel) {
						childClassify.parallelChildren.add(srcClassify);
						srcClassify.isParallel = true;
					}
				} else {
					if (rng1.left == rng2.left && rng1.right == rng2.right && !childClassify.isParallel) {
						childClassify.parallelChildren.add(srcClassify);
						srcClassify.isParallel = true;
					}
				}
			}
		}
	}

	/**
	 * 孩子单元格
	 */
	private ArrayList childItems = new ArrayList(0);

	/**
	 * 添加关联的子单元格
	 * 
	 * @param aCell
	 */
	public void addChild(CellBase aCell) {
		// Adding the same child twice has no effect, so repeated buildChildren calls do not
		// duplicate layout work.
		if (childItems.indexOf(aCell) < 0)
			childItems.add(aCell);
	}

	/**
	 * 所有关联的统计单元格
	 */
	private ArrayList statCells = new ArrayList(8);

	/**
	 * 添加关联的统计单元格
	 * 
	 * @param aCell
	 */
	public void addStatCell(CellBase aCell) {
		// Statistic cells are registered once. insertToGridData and showReusltData shift and show
		// only those whose row or column index is this cell's classifyTree.
		if (statCells.indexOf(aCell) < 0)
			statCells.add(aCell);
	}

	/**
	 * 计算列数
	 * 
	 * @param aExcludeChild
	 *            是否排除子项
	 * @return
	 */
	public int getColCount(boolean aExcludeChild) {
		// A row-list cell reports 0 columns. Example with aExcludeChild: a 10-column range holding
		// children of 3 and 4 columns gives 3.
		if (isColList()) {
			int theResult = getRange().getColCount();
			if (aExcludeChild) {
				// 减去所有子节点的宽度
				for (int i = 0; i < childItems.size(); i++) {
					Classify srcClassify = (Classify) childItems.get(i);
					theResult -= srcClassify.getRange().getColCount();
				}
			}
			return theResult;
		} else
			return 0;
	}

	/**
	 * 获取行数
	 * 
	 * @param aExcludeChild
	 *            是否排除子项
	 * @return
	 */
	public int getRowCount(boolean aExcludeChild) {
		// Mirror of getColCount for height. A column-list cell reports 0 rows.
		if (isRowList()) {
			int theResult = getRange().getRowCount();
			if (aExcludeChild) {
				// 减去所有子节点的高度
				for (int i = 0; i < childItems.size(); i++) {
					Classify srcClassify = (Classify) childItems.get(i);
					theResult -= srcClassify.getRange().getRowCount();
				}
			}
			return theResult;
		} else
			return 0;
	}

	/**
	 * 被排除的key，是统计单元格所必须的，key的第二维为当前列Key
	 */
	private RecIndex _IgnoredKeys = new RecIndex();

	/**
	 * 只要输入不变化，就不需要重新执行，仅仅执行输出
	 */
	private boolean simpleFollowExec = false;

	/**
	 * 提出来，避免重复生成
	 */
	private Object[] currentKeys;

	/**
	 * 在执行之前调用，重置所有统计
	 */
	public void beforeExecute() {
		// Only state 8 goes on to prepare sortValues and decide follow mode. Every other state
		// stops after the base reset.
		super.beforeExecute();

		// 判断是否能进行简化之跟随执行：所有父对象都在计算时，无需再递归回去
		if (state != 8)
			return;
		// 重置排序公式
		if (sortNpln != null && sortValues == null)
			sortValues = new ArrayList(0);

		// Follow mode needs every parent to be calculating. With no parents the loop does nothing
		// and follow mode stays on.
		simpleFollowExec = true;
		for (int i = 0; i < parentItems.size(); i++) {
			if (!((Classify) parentItems.get(i)).isCalculating()) {
				simpleFollowExec = false;
				break;
			}
		}
	}

	/**
	 * 执行
	 */
	protected void doExecute() throws Exception {
		// 重置
		_IgnoredKeys.clear();

		// The processor comes from the shared manager and must be released in the finally block on
		// every path, including the early returns.
		FmlProcessor theFmlProcessor = fmlProcessorManager.allocProcessor(getName());
		try {
			calculatingValue = null;
			// 如果输入数据没发生变化(也就是存在且仅存在一个输入)，则仅需再执行一次
			if (simpleFollowExec) {
				// Follow mode takes the keys straight from the parents' current values instead of
				// walking a parent's tree. parentSortValue ends up holding the last parent's sort
				// value.
				if (currentKeys == null)
					currentKeys = new Object[parentItems.size() + 1];
				for (int i = 0; i < parentItems.size(); i++) {
					Classify theItem = (Classify) parentItems.get(i);
					// If a calculating parent rejected its last record through its condition, this
					// level records nothing for it either.
					if (theItem.isCalculating() && theItem.ignoreLastSource)
						return;
					currentKeys[i] = theItem.getCalculatingValue();
					parentSortValue = theItem.calculatingSortValue;
				}

				// A stored row drops currentKeys so the next row builds a new array. After a
				// rejected row the same array is reused.
				if (executeOnce(theFmlProcessor))
					currentKeys = null;

				return;
			}
			// 根据父节点组织罗列，优化速度
			Classify anchor = ((Classify) parentItems.get(parentItems.size() - 1));

			for (int i = 0; i < anchor.classifyTree.size(); i++) {
				Object[] theKeys = (Object[]) anchor.classifyTree.getKey(i);
				// The tree value is the parent's record ordinal, which indexes the parent's
				// sortValues to get the sort key this level chains onto.
				Integer theindex = (Integer) anchor.classifyTree.getValue(i);
				// 该节点在父节点的排序值
				parentSortValue = (anchor.sortValues == null ? null : (LinkComparable) anchor.sortValues.get(theindex
						.intValue()));

				if (currentKeys == null) {
					currentKeys = new Object[parentItems.size() + 1];
				}

				boolean isSame = true;
				// Priority data is cleared per parent entry, so key values pushed for the previous
				// entry do not leak into this evaluation.
				theFmlProcessor.resetPriorityData();

				for (int j = 0; j < parentItems.size(); j++) {
					currentKeys[j] = theKeys[j];
					Classify theItem = (Classify) parentItems.get(j);
					// A parent that is calculating right now must agree with this entry's key at
					// its level and must not have rejected its last record; otherwise the entry is
					// skipped.
					if (theItem.isCalculating()
							&& (theItem.ignoreLastSource || RecIndex.compare(theItem.getCalculatingValue(), theKeys[j]) != 0)) {
						isSame = false;
						break;
					}
					// 设定执行时优先值
					theFmlProcessor.setPriorityCellData(theItem.getName(), theKeys[j]);
				}

				if (isSame) {
					if (executeOnce(theFmlProcessor))
						currentKeys = null;
				}
			}
		} finally {
			fmlProcessorManager.releaseProcessor(theFmlProcessor);
		}
	}

	/**
	 * 上一次是否忽略了存储
	 */
	private boolean ignoreLastSource = false;

	/**
	 * 上一条记录是否被忽略
	 * 
	 * @return
	 */
	public boolean ignoreLastSourceRecord() {
		return ignoreLastSource;
	}

	/**
	 * 用于合计排序字段 - 排序字段使用S()时
	 */
	private StatCell sortSumCell = null;

	/**
	 * 当前浮动单元的父键值
	 */
	private LinkComparable parentSortValue;

	/**
	 * 本次执行对应的排序值，可能会在计算中重新计算
	 */
	private LinkComparable calculatingSortValue;

	/**
	 * 执行一次
	 */
	protected boolean executeOnce(FmlProcessor theFmlProcessor) {
		// The new key level is the formula result, stored in the slot after the parents' keys.
		calculatingValue = theFmlProcessor.evaluate(exprNpln);

		currentKeys[parentItems.size()] = calculatingValue;

		// 没有通过条件设置，那么不记录该行的数据，同时也不做统计出来
		if (condNpln != null && !theFmlProcessor.judge(condNpln)) {
			Object[] ignoredKeys = new Object[parentItems.size() + 1];
			for (int i = 0; i < ignoredKeys.length; i++)
				ignoredKeys[i] = currentKeys[i];
			_IgnoredKeys.addlast(ignoredKeys, null);
			ignoreLastSource = true;
			return false;
		}
		ignoreLastSource = false;

		// 将原始数据加入到dataItems中
		if (dataItems != null)
			dataItems.addNew(calculatingValue);

		// 加入到树中
		int newTreeIndex;
		// Both calls return the tree position. Its value is the record ordinal used below to index
		// sortValues.
		if (isUnique)
			newTreeIndex = classifyTree.addNew(currentKeys);
		else
			newTreeIndex = classifyTree.addlast(currentKeys);

		// 对应的排序值
		calculatingSortValue = null;
		if (sortNpln != null) {
			// A tree that grew past the stored sort values means a new key, which gets its own
			// sort value. Otherwise the key already existed, and with sortSumCell its stored value
			// is merged with this record's value.
			if (sortValues.size() < classifyTree.size()) {
				// 新的排序值
				Object orderValue = (isSortByCell ? null : theFmlProcessor.evaluate(sortNpln));
				// 对于string类型进行转换，统一处理
				if (orderValue instanceof String) {
					try {
						// The GB2312 bytes are read back as ISO-8859-1, which maps each byte to
						// one char, so string comparison follows the GB2312 byte order. On
						// encoding failure the original string is kept.
						orderValue = new String(((String) orderValue).getBytes("GB2312"), "ISO-8859-1");
					} catch (UnsupportedEncodingException ex) {
					}
				}
				// Chaining to the parent's sort value makes entries order within their parent
				// group first and by their own value second.
				calculatingSortValue = new LinkComparable(parentSortValue, orderValue);
				calculatingSortValue.setIsDescending(isDescendingSort());
				sortValues.add(calculatingSortValue);
			} else if (sortSumCell != null) {
				// 设置了S()合计
				int theindex = ((Integer) classifyTree.getValue(newTreeIndex)).intValue();
				sortSumCell.reset();
				sortSumCell.statistic(LinkComparable.getSelfValue(sortValues.get(theindex)));
				sortSumCell.statistic(theFmlProcessor.evaluate(sortNpln));
				calculatingSortValue = (LinkComparable) LinkComparable.replaceSelfValue(sortValues.get(theindex), sortSumCell
						.getResult());
				sortValues.set(theindex, calculatingSortValue);
			}
		}
		return true;
	}

	/**
	 * 重置标记
	 */
	public void afterExecute() {
		super.afterExecute();
		// Clears the rejection flag so children running in a later pass do not skip records
		// because of this pass's last record.
		ignoreLastSource = false;
	}

	/**
	 * 是否是记录的值，可以为统计所采用
	 * 
	 * @param aKeys
	 * @return
	 */
	public boolean isKeysAccept(Object[] aKeys) {
		// A key path is accepted when the partial search over the rejected paths returns a
		// negative position.
		IntValue theIndex = new IntValue();
		return _IgnoredKeys.partlySearch(aKeys, theIndex) < 0;
	}

	/**
	 * 检查是否全部完成，如果不完整会抛出异常
	 * 
	 * @throws EngineException
	 */
	public void checkIfFinished() throws EngineException {
		super.checkIfFinished();
		// 释放无用数据，仅留分类信息
		if (dataItems != null)
			dataItems.clear();
		// Only the classification tree and sort values are kept past this point; the working key
		// array is dropped.
		currentKeys = null;
	}

	/**
	 * 数据实际区域
	 */
	private CellRange dataField = new CellRange();

	/**
	 * 计算时的偏移
	 */
	protected int colOffset, rowOffset;

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#notifyColInsert(int, int)
	 */
	public void notifyColInsert(int col, int aColCount) {
		super.notifyColInsert(col, aColCount);

		// An insertion at or left of the range's left column shifts where output starts. dataField
		// edges move independently: with dataField 3..5, inserting 2 columns at 4 gives 3..7.
		if (col <= getRange().left)
			colOffset += aColCount;

		if (col <= dataField.left)
			dataField.left += aColCount;
		if (col <= dataField.right)
			dataField.right += aColCount;

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#notifyRowInsert(int, int)
	 */
	public void notifyRowInsert(int row, int aRowCount) {
		super.notifyRowInsert(row, aRowCount);

		// Same rule as notifyColInsert for rows: inserting at or above the top shifts rowOffset,
		// and rows inside the range only widen dataField.
		if (row <= getRange().top)
			rowOffset += aRowCount;

		if (row <= dataField.top)
			dataField.top += aRowCount;
		if (row <= dataField.bottom)
			dataField.bottom += aRowCount;
	}

	/*
	 * 节点输出定位信息,二维对象，第一维是本对象的key序号，第二维是子对象的序号
	 */
	private ObjectMatrix nodeLocInfos = null;

	/**
	 * 初始定位信息
	 */
	public void initLocInfo() {
		// Built once per data set; clearDataContents resets it to null so the next call rebuilds
		// it.
		if (nodeLocInfos != null)
			return;

		nodeLocInfos = new ObjectMatrix();
		// The first index is the tree position and the second the child. With no children a single
		// slot per position is kept for this cell's own location.
		nodeLocInfos.reset(classifyTree.size(), childItems.size());
		// 至少需要一行
		if (childItems.size() == 0)
			nodeLocInfos.setRowCount(1);
		// 初始化
		for (int i = 0; i < nodeLocInfos.getColCount(); i++) {
			for (int j = 0; j < nodeLocInfos.getRowCount(); j++) {
				nodeLocInfos.set(i, j, new LocInfo());
			}
		}
		// 向下递推孩子的初始化
		for (int i = 0; i < childItems.size(); i++) {
			((Classify) childItems.get(i)).initLocInfo();
		}
	}

	/**
	 * 计算基于单元格的排序值
	 * 
	 * @throws FmlException
	 */
	private void calcCellSortValue() throws FmlException {
		// Runs at most once per data set, because isSortByCell is cleared at the end.
		if (!isSortByCell)
			return;

		// 调用一次公式来获取
		FmlProcessor theFmlProcessor = fmlProcessorManager.allocProcessor(getName());
		try {
			// Each record is located through correspondingStatistic at its ordinal: as column
			// index for column lists, as row index otherwise.
			boolean colList = isColList();
			// 不重复抛出FmlException
			theFmlProcessor.setStatParseListener(null);
			theFmlProcessor.clearValueLocation();
			for (int j = 0; j < classifyTree.size(); j++) {
				Integer theindex = (Integer) classifyTree.getValue(j);
				// 确定位置
				if (colList)
					theFmlProcessor.setValueLocation((CellValue) correspondingStatistic, theindex.intValue(), 0);
				else
					theFmlProcessor.setValueLocation((CellValue) correspondingStatistic, 0, theindex.intValue());
				// 获取值
				Object orderValue = theFmlProcessor.evaluate(sortNpln);
				// Only the self value is replaced, so the chain to the parent's sort value built
				// in executeOnce is kept.
				sortValues.set(theindex.intValue(), LinkComparable.replaceSelfValue(sortValues.get(theindex.intValue()),
						orderValue));
			}
		} finally {
			fmlProcessorManager.releaseProcessor(theFmlProcessor);
		}
		isSortByCell = false;
	}

	/**
	 * 排序序列的原始索号 - 将排序值逐一加入列表，排序后，该列表的值就是原始索号
	 */
	private SortList orderIdentyList = null;

	/**
	 * 得到排序的序号串
	 * 
	 * @return
	 * @throws FmlException
	 */
	public SortList getOrderIdentyList() throws FmlException {
		// Cell-based sort values must be filled in before any ordering is built.
		if (isSortByCell) {
			calcCellSortValue();
		}

		// Cached over the whole tree. Unlike sortOutputKeys it sorts by the full chained
		// LinkComparable and keeps record ordinals, not tree positions, as identities.
		if (orderIdentyList == null) {
			orderIdentyList = new SortList();
			if (sortValues == null) {
				for (int i = 0; i < classifyTree.size(); i++) {
					Integer theindex = (Integer) classifyTree.getValue(i);
					orderIdentyList.addItem(theindex, theindex);
				}
			} else {
				for (int i = 0; i < classifyTree.size(); i++) {
					Integer theindex = (Integer) classifyTree.getValue(i);
					orderIdentyList.addItem(sortValues.get(theindex.intValue()), theindex);
				}
			}
			// Always sorted with false, whatever isDescendingSort returns; each LinkComparable
			// already carries its own descending flag.
			orderIdentyList.sort(false);
		}
		return orderIdentyList;
	}

	/**
	 * 排序序列的原始索号 - 将排序值逐一加入列表，排序后，该列表的值就是原始索号
	 */
	protected SortList orderIndexList = new SortList();

	/**
	 * 排序 - 根据参数指定的起始的key和key数量进行排序，结果存在orderIndexList中
	 * 
	 * @param aKeyStart
	 * @param aKeyCount
	 */
	protected void sortOutputKeys(int aKeyStart, int aKeyCount) throws FmlException {
		// 如果排序依赖于单元格内容，则在收集了分类信息后，再进行计算
		if (isSortByCell) {
			calcCellSortValue();
		}

		// 重置
		orderIndexList.reset();
		// 没有排序公式
		if (sortValues == null) {
			// Only tree positions aKeyStart to aKeyStart+aKeyCount-1 are ordered, that is the
			// entries under one parent key prefix. Identities are tree positions. Without a sort
			// formula the record ordinal is the sort key.
			for (int i = aKeyStart; i < aKeyStart + aKeyCount; i++) {
				Integer theindex = (Integer) classifyTree.getValue(i);
				orderIndexList.addItem(theindex, i);
			}
		} else {
			for (int i = aKeyStart; i < aKeyStart + aKeyCount; i++) {
				Integer theindex = (Integer) classifyTree.getValue(i);
				// Only the self value is compared, because every entry in this range already
				// shares the same parent prefix.
				orderIndexList.addItem(LinkComparable.getSelfValue(sortValues.get(theindex.intValue())), i);
			}
		}
		// 执行排序，升序还是降序
		orderIndexList.sort(isDescendingSort());
	}

	/**
	 * 返回对齐到最小浮动行数的计算键值个数，若有子节点，则原样返回
	 * 
	 * @return 如果本区域有子区域，则返回参数，否则返回不小于aKeyCount的aMinFloatRows的最小整数倍（aKeyCount为0时返回aMinFloatRows）
	 */
	protected int alignToMinFloatRows(int aKeyCount, int aMinFloatRows) {
		// 如果有子节点，则不处理
		if (childItems.size() > 0)
			return aKeyCount;
		// 如果没有设定最小行数，则也为无效值
		if (aMinFloatRows <= 0)
			return aKeyCount;
		// 对齐到最小行数
		int theOffsetRow = aKeyCount % aMinFloatRows;
		// Rounds the count up to a multiple of aMinFloatRows. Examples with 5: 7 gives 10, 10
		// stays 10, and 0 gives 5, so an empty list still keeps one block of rows.
		if (theOffsetRow > 0 || aKeyCount == 0)
			theOffsetRow = aMinFloatRows - theOffsetRow;
		aKeyCount = aKeyCount + theOffsetRow;
		return aKeyCount;
	}

	/**
	 * 计算key个数
	 * 
	 * @param aKeys
	 */
	protected int calcKeyCount(Object[] aKeys) {
		// With a key prefix the partial search writes the number of matching entries; without one
		// every entry counts.
		IntValue keyCount = new IntValue();
		if (aKeys != null)
			classifyTree.partlySearch(aKeys, keyCount);
		else
			keyCount.value = classifyTree.size();

		// 根据最小行数进行对齐
		int minfloatRows = getCellInfo().getMinFloatRows();
		keyCount.value = alignToMinFloatRows(keyCount.value, minfloatRows);
		return keyCount.value;
	}

	/**
	 * 面向行的排序输出
	 * 
	 * @param aRsltData
	 * @param aKeys
	 * @param aBaseColOrder
	 * @param aBaseRowOrder
	 */
	protected void insertToGridData(ResultGridData aRsltData, Object[] aKeys, int aBaseColOrder, int aBaseRowOrder,
			IntValue aUsedColCount, IntValue aUsedRowCount) throws FmlException {
		// Callers add these outputs to their own totals, so they start at zero even when the
		// method returns early.
		aUsedColCount.value = 0;
		aUsedRowCount.value = 0;

		int keyStart = 0;
		IntValue keyCount = new IntValue();
		if (aKeys != null)
			keyStart = classifyTree.partlySearch(aKeys, keyCount);
		else
			keyCount.value = classifyTree.size();
		// 根据最小行数进行对齐
		int minfloatRows = getCellInfo().getMinFloatRows();
		int alignedKeyCount = alignToMinFloatRows(keyCount.value, minfloatRows);
		// Nothing to place and no parallel siblings to align with, so the template area is left as
		// it is.
		if (alignedKeyCount == 0 && parallelChildren.size() == 0)
			return;

		// 有嵌套的子区域，要对齐并列子区域,合并过程中，最上、左边的浮动需要添加行用来合并
		if (!isParallel) {
			for (int i = 0; i < parallelChildren.size(); i++) {
				int childKeyCount = ((Classify) parallelChildren.get(i)).calcKeyCount(aKeys);
				if (childKeyCount > alignedKeyCount)
					alignedKeyCount = childKeyCount;
			}

			// 第一个数据先占有位置
			if (alignedKeyCount > 1) {
				if (isRowList())
					aRsltData.duplicateRows(aBaseRowOrder + getRange().top, aBaseRowOrder + getRange().bottom, alignedKeyCount - 1,
							aBaseRowOrder + getRange().bottom + 1);
				else
					aRsltData.duplicateCols(aBaseColOrder + getRange().left, aBaseColOrder + getRange().right, alignedKeyCount - 1,
							aBaseColOrder + getRange().right + 1);
			}
		}

		int theColCount = getColCount(false);
		int theRowCount = getRowCount(false);
		IntValue usedColCount = new IntValue();
		IntValue usedRowCount = new IntValue();

		// 升序输出
		sortOutputKeys(keyStart, keyCount.value);

		for (int i = 0; i < orderIndexList.size(); i++) {
			int index = orderIndexList.getIdenty(i);

			Object[] theKeys = (Object[]) classifyTree.getKey(index);
			int theindex = ((Integer) classifyTree.getValue(index)).intValue();
			// 设定该行记录对应的行号
			for (int j = 0; j < statCells.size(); j++) {
				CellValue theCell = (CellValue) statCells.get(j);
				if (theCell.rowIndexes == classifyTree) {
					theCell.rowOrders[theindex] += aBaseRowOrder + aUsedRowCount.value;
				} else if (theCell.colIndexes == classifyTree) {
					theCell.colOrders[theindex] += aBaseColOrder + aUsedColCount.value;
				}
			}

			// A parallel child reuses the location of the most recent non-parallel child, because
			// it shares those rows or columns.
			LocInfo prevLocInfo = null;
			for (int j = 0; j < childItems.size(); j++) {
				Classify childClassify = (Classify) childItems.get(j);
				LocInfo locInfo = (LocInfo) nodeLocInfos.get(index, j);

				if (!childClassify.isParallel) {
					prevLocInfo = locInfo;

					locInfo.colOffset = aBaseColOrder + aUsedColCount.value;
					locInfo.rowOffset = aBaseRowOrder + aUsedRowCount.value;
				} else if (prevLocInfo != null) {
					locInfo.colOffset = prevLocInfo.colOffset;
					locInfo.rowOffset = prevLocInfo.rowOffset;
				}

				// 初始化合并格
				CellField theMergeCell = null;

				// 自上而下，需要合并的话，先添加合并格，然后在展开过程中，更新合并格的范围
				if (isRowList())
					theMergeCell = aRsltData.expandCell(newColNum, locInfo.rowOffset + childClassify.getRow());
				else if (isColList())
					theMergeCell = aRsltData.expandCell(locInfo.colOffset + childClassify.getCol(), newRowNum);
				else
					// 既非行浮动也非列浮动，不再输出
					return;
				// The child gets this entry's key path as prefix, so it lays out only its own
				// entries under this key.
				childClassify.insertToGridData(aRsltData, theKeys, locInfo.colOffset, locInfo.rowOffset, usedColCount,
						usedRowCount);
				// 更新已使用的列数和行数，自下而上
				aUsedColCount.value += usedColCount.value;
				aUsedRowCount.value += usedRowCount.value;

				// 自上而下，需要合并，则更新合并格的大小
				if (isRowList() && usedRowCount.value > 0) {
					theMergeCell.bottom += usedRowCount.value;
					// 允许合并时，合并单元格
					if (canMerge) {
						aRsltData.mergeCells(theMergeCell.left, theMergeCell.top, theMergeCell.right, theMergeCell.bottom);
						// 如果自身左侧还有单元格，则一并向下延伸
						if (getCol() > getRange().left) {
							// Cells of the range to the left of this cell's column are stretched
							// the same way if they start on the same row and end higher. k jumps
							// past each field's right edge.
							for (int k = getRange().left + aBaseColOrder; k < newColNum;) {
								CellField theCell = aRsltData.expandCell(k, locInfo.rowOffset + childClassify.getRow());
								if (theCell.top == theMergeCell.top && theCell.bottom < theMergeCell.bottom) {
									theCell.bottom = theMergeCell.bottom;
									aRsltData.mergeCells(theCell);
								}
								k = theCell.right + 1;
							}
						}
					}
				} else if (isColList() && usedColCount.value > 0) {
					theMergeCell.right += usedColCount.value;
					if (canMerge) {
						aRsltData.mergeCells(theMergeCell.left, theMergeCell.top, theMergeCell.right, theMergeCell.bottom);
						// 如果自身上方还有单元格，则一并向右延伸
						if (getRow() > getRange().top) {
							for (int k = getRange().top + aBaseRowOrder; k < newRowNum;) {
								CellField theCell = aRsltData.expandCell(locInfo.colOffset + childClassify.getCol(), k);
								if (theCell.left == theMergeCell.left && theCell.right < theMergeCell.right) {
									theCell.right = theMergeCell.right;
									aRsltData.mergeCells(theCell);
								}
								k = theCell.bottom + 1;
							}
						}
					}
				}

				// 同时其它并行的孩子在output中都已更新位置，此处整体更新
				for (int k = 0; k < statCells.size(); k++) {
					CellValue theCell = (CellValue) statCells.get(k);
					if (theCell.rowIndexes == classifyTree) {
						// 是同一个对象，才调整后面的行
						if (theCell.getRow() > childClassify.getRow())
							theCell.rowOrders[theindex] += usedRowCount.value;
					} else if (theCell.colIndexes == classifyTree) {
						if (theCell.getCol() > childClassify.getCol())
							theCell.colOrders[theindex] += usedColCount.value;
					}
				}
			}

			// 没有孩子，记录自身的定位
			if (childItems.size() == 0) {
				LocInfo locInfo = (LocInfo) nodeLocInfos.get(index, 0);
				locInfo.colOffset = aBaseColOrder + aUsedColCount.value;
				locInfo.rowOffset = aBaseRowOrder + aUsedRowCount.value;
			}

			// 无论是否有子节点，自己都占有一行
			aUsedColCount.value += theColCount;
			aUsedRowCount.value += theRowCount;
		}
		// 并行的节点占有相同的位置
		if (isParallel) {
			aUsedColCount.value = 0;
			aUsedRowCount.value = 0;
		}
		// 如果需要添加空行，更新占用列表（最左和最上的浮动区域需要合并）
		else if (alignedKeyCount > keyCount.value) {
			aUsedColCount.value += (alignedKeyCount - keyCount.value - 1) * theColCount;
			aUsedRowCount.value += (alignedKeyCount - keyCount.value - 1) * theRowCount;
		} else {
			// 扣除原有区域已占的一行
			aUsedColCount.value -= theColCount;
			aUsedRowCount.value -= theRowCount;
		}
	}

	/**
	 * 数据是否已显示，用于当隐藏标题的状态下，标识如果没有数据则同时隐藏维度
	 */
	private boolean dataShown = false;

	/**
	 * 输出数据
	 * 
	 * @param aRsltData
	 * @param aUsedColCount
	 * @param aUsedRowCount
	 * @throws FmlException
	 */
	public void insertToGridData(ResultGridData aRsltData, IntValue aUsedColCount, IntValue aUsedRowCount) throws FmlException {
		// Starts from the offsets built up by insert notifications, then zeroes them, so a later
		// layout starts from the new positions.
		insertToGridData(aRsltData, null, colOffset, rowOffset, aUsedColCount, aUsedRowCount);
		colOffset = 0;
		rowOffset = 0;

		// 已经输出过，重新展开的话需要以原本的行列号为基础
		dataShown = false;
	}

	/**
	 * 展示结果，放在最后，并根据是否设置了隐藏空浮动区域进行隐藏
	 * 
	 * @param aRsltData
	 * @param aBaseColOrder
	 * @param aBaseRowOrder
	 */
	protected void showReusltData(ResultGridData aRsltData, Object[] aKeys, int aBaseColOrder, int aBaseRowOrder, LocInfo aParentLoc)
			throws FmlException {
		// Set before the children run. A cross-tab statistic cell checks this flag on its other
		// axis owner to decide whether to output now or only shift its order.
		dataShown = true;

		int keyStart = 0;
		IntValue keyCount = new IntValue();
		if (aKeys != null)
			keyStart = classifyTree.partlySearch(aKeys, keyCount);
		else
			keyCount.value = classifyTree.size();

		// 升序输出
		sortOutputKeys(keyStart, keyCount.value);

		for (int i = 0; i < orderIndexList.size(); i++) {
			int index = orderIndexList.getIdenty(i);

			Object[] theKeys = (Object[]) classifyTree.getKey(index);
			int theindex = ((Integer) classifyTree.getValue(index)).intValue();

			for (int j = 0; j < childItems.size(); j++) {
				Classify childClassify = (Classify) childItems.get(j);
				LocInfo locInfo = (LocInfo) nodeLocInfos.get(index, j);

				// Children are shown first, with their own location info for this entry.
				childClassify.showReusltData(aRsltData, theKeys, aBaseColOrder, aBaseRowOrder, locInfo);
			}

			// 展示结果
			for (int j = 0; j < statCells.size(); j++) {
				CellValue theCell = (CellValue) statCells.get(j);
				if (theCell.rowIndexes == classifyTree) {
					// A cell indexed only by rows is written in its single column at this record's
					// row.
					if (theCell.colOrders == null) {
						theCell.doShowResult(aRsltData, aBaseColOrder + theCell.newColNum, aBaseRowOrder + theCell.rowOrders[theindex],
								0, theindex);
					} else if (theCell.colOrders != null) {
						Classify parentCell = (Classify) theCell.colParents.get(theCell.colParents.size() - 1);
						// When the column-side owner has not been shown yet, only the row base is
						// added here; that owner writes every column later from the adjusted
						// order.
						if (!parentCell.dataShown)
							theCell.rowOrders[theindex] += aBaseRowOrder;
						else {
							for (int k = 0; k < theCell.colOrders.length; k++) {
								theCell.doShowResult(aRsltData, aBaseColOrder + theCell.colOrders[k], aBaseRowOrder
										+ theCell.rowOrders[theindex], k, theindex);
							}
						}
					}
				} else if (theCell.colIndexes == classifyTree) {
					// Mirror of the row case for statistic cells indexed by this tree on columns.
					if (theCell.rowOrders == null) {
						theCell.doShowResult(aRsltData, aBaseColOrder + theCell.colOrders[theindex], aBaseRowOrder + theCell.newRowNum,
								theindex, 0);
					} else if (theCell.rowOrders != null) {
						Classify parentCell = (Classify) theCell.rowParents.get(theCell.rowParents.size() - 1);
						if (!parentCell.dataShown)
							theCell.colOrders[theindex] += aBaseColOrder;
						else {
							for (int k = 0; k < theCell.rowOrders.length; k++) {
								theCell.doShowResult(aRsltData, aBaseColOrder + theCell.colOrders[theindex], aBaseRowOrder
										+ theCell.rowOrders[k], theindex, k);
							}
						}
					}
				}
			}
		}
		// 如果自己本级为空且需要隐藏，则根据自己所属区域进行隐藏
		if (keyCount.value == 0 && getCellInfo().getHideEmptyFloat()) {
			int colOffset = 0;
			int rowOffset = 0;
			if (aParentLoc != null) {
				colOffset = aParentLoc.colOffset;
				rowOffset = aParentLoc.rowOffset;
			}
			CellRange targetRange = getCellInfo().getRange();
			if (isColList()) {
				for (int i = targetRange.left; i <= targetRange.right; i++) {
					aRsltData.setColVisible((i + colOffset + aBaseColOrder) + newColNum - targetRange.left, false);
				}
			} else if (isRowList()) {
				for (int i = targetRange.top; i <= targetRange.bottom; i++) {
					aRsltData.setRowVisible((i + rowOffset + aBaseRowOrder) + newRowNum - targetRange.top, false);
				}
			}
		}
	}

	/**
	 * 分类单元格对应的占位符号
	 */
	public CellBase correspondingStatistic = null;

	/**
	 * 添加父关系
	 * 
	 * @param aCell
	 */
	public void addParent(CellBase aCell) {
		// The paired statistic cell gets the same parent so both walk the same key combinations.
		super.addParent(aCell);

		// 如果有关联统计单元格，则一并设置
		if (correspondingStatistic != null)
			correspondingStatistic.addParent(aCell);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#getStatData(int)
	 */
	public Object getStatData(int aDataRowIndex) throws FmlException {
		// Without a paired statistic cell there is no stored data, so null is returned.
		if (correspondingStatistic != null) {
			return correspondingStatistic.getStatData(aDataRowIndex);
		} else
			return null;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#getValue(com.cyvonia.
	 * ezReport.engine.ValueLocator)
	 */
	public Object getValue(ValueLocator aLocator) {
		// 取得当前值
		return aLocator.getClassifyValue(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#getValue(com.cyvonia.ezReport.engine.ValueLocator, int, int)
	 */
	public Object getValue(ValueLocator aLocator, int aWaveColOffset, int aWaveRowOffset) throws FmlException {
		// The wave offsets are ignored: the value always comes from the locator's current key for
		// this cell.
		return aLocator.getClassifyValue(this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#setValue(com.cyvonia. ezReport.engine.ValueLocator, java.lang.Object)
	 */
	public void setValue(ValueLocator aLocator, Object aData) {
		// Values are stored in the paired statistic cell. Without one the call does nothing.
		if (correspondingStatistic != null) {
			correspondingStatistic.setValue(aLocator, aData);
		}
	}

	/**
	 * 是否能合并单元格
	 */
	private boolean canMerge = true;

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#getCanMerge()
	 */
	public boolean getCanMerge() {
		// insertToGridData reads this flag when deciding whether to merge the cells it stretched.
		return canMerge;
	}

	/**
	 * 设置合并与否
	 * 
	 * @param aCanMerge
	 *            true or false;
	 */
	public void setCanMerge(boolean aCanMerge) {
		canMerge = aCanMerge;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.cyvonia.ezReport.engine.CellBase#showResultData(com.cyvonia .ezReport.input.ResultGridData)
	 */
	public void showResultData(ResultGridData aRsltData) throws FmlException {
		// Uses whatever colOffset/rowOffset hold. The public insertToGridData has already reset
		// them to zero unless insert notifications came in after it.
		showReusltData(aRsltData, null, colOffset, rowOffset, null);
		colOffset = 0;
		rowOffset = 0;
	}

	public void clearDataContents() {
		super.clearDataContents();
		// Brings the cell back to its state right after parsing, so a new execution pass starts
		// with no keys, sort values or layout.
		classifyTree.clear();
		if (dataItems != null)
			dataItems.clear();
		if (sortValues != null)
			sortValues.clear();
		// The data area goes back to the template range, dropping shifts applied by earlier insert
		// notifications.
		dataField.assign(cellInfo.getRange());
		colOffset = 0;
		rowOffset = 0;
		currentKeys = null;
		ignoreLastSource = false;
		orderIdentyList = null;
		orderIndexList.reset();
		// Cleared so the next initLocInfo builds the matrix again with the new tree size.
		nodeLocInfos = null;
	}
}
