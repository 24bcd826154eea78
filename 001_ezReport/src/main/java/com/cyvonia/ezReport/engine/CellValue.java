/*
 * Represents a report cell whose values are spread over column and row floating regions. It
 * collects its column-list and row-list parents. It checks that its formulas and condition-style
 * formulas only reference cells in compatible regions. It reads, aggregates and renders values by
 * column and row identity. Callers add parents with addParent and then call sortParents, which
 * takes the index sets from the last column and row parent. buildChildren registers the cell with
 * those same parents, and initLocInfo must run before logLocation; clearDataContents discards the
 * arrays initLocInfo builds.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.ConditionStyle;
import com.cyvonia.ezReport.report.ConditionStyleGroup;
import com.cyvonia.ezReport.report.GridCellStyle;
import com.cyvonia.grid.GridCell;
import com.cyvonia.syntax.Niporlan;
import com.cyvonia.util.RecIndex;
import com.cyvonia.util.SortList;
import com.cyvonia.util.StatCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CellValue extends CellBase {
    public CellValue(Cell parent) {
        super(parent);
    }

    /**
     * Parents that report isColList or isRowList are kept apart from parentItems so column and row
     * scope can be checked and indexed on their own. A parent that is neither is only stored by
     * the superclass.
     */
    protected ArrayList colParents = new ArrayList(0);
    protected ArrayList rowParents = new ArrayList(0);
    /**
     * Taken from the classifyTree of the last column or row parent after sorting. They stay null
     * when the cell has no parent on that axis, and ValueLocator then receives null.
     */
    protected RecIndex colIndexes = null;
    protected RecIndex rowIndexes = null;
    public void addParent(CellBase parent) {
        super.addParent(parent);
        if (parent.isColList()) {
            colParents.add(parent);
        } else if (parent.isRowList()) {
            rowParents.add(parent);
        }
    }

    /**
     * Must run after all addParent calls. The index sets are chosen from the sorted lists, so
     * calling it earlier would bind the wrong or no parent.
     */
    public void sortParents() throws EngineException {
        sortParentList(parentItems, false);
        sortParentList(colParents);
        sortParentList(rowParents);
        Classify colP = colParents.size() > 0 ? (Classify)colParents.get(colParents.size() - 1) : null;
        Classify rowP = rowParents.size() > 0 ? (Classify)rowParents.get(rowParents.size() - 1) : null;
        colIndexes = colP == null ? null : colP.classifyTree;
        rowIndexes = rowP == null ? null : rowP.classifyTree;
    }

    public boolean hasColParent() {
        return colParents.size() > 0;
    }
    public boolean hasRowParent() {
        return rowParents.size() > 0;
    }

    /**
     * The cell is registered only with the last column parent and the last row parent, the same
     * ones sortParents draws the index sets from.
     */
    public void buildChildren() throws EngineException {
        if (colParents.size() > 0) {
            ((Classify)colParents.get(colParents.size() - 1)).addStatCell(this);
        }
        if (rowParents.size() > 0) {
            ((Classify)rowParents.get(rowParents.size() - 1)).addStatCell(this);
        }
    }

    private ConditionStyleGroup conditionStyleGroup = null;

    public ConditionStyleGroup getConditionStyle() {
        return this.conditionStyleGroup;
    }

    public void setConditionStyle(ConditionStyleGroup cs) {
        this.conditionStyleGroup = cs;
    }

    /**
     * Self-reference is rejected before any scope check. Condition-style formulas get the same
     * scope rules, and their errors are rethrown with a prefix so the message shows they came from
     * the style setting.
     */
    public void checkFormulaScope() throws EngineException {
        if (readItems.indexOf(this) >= 0) {
            throw new EngineException("单元格公式不能引用自身[" + getName() + "]");
        }
        checkFormulaScope(readItems);

        // 单元格条件样式对应的公式也需要进行校验
        if (conditionStyleGroup != null) {
            for (int i = 0; i < conditionStyleGroup.size(); i++) {
                ConditionStyle cs = conditionStyleGroup.getStyle(i);
                if (cs.readItems != null) {
                    try {
                        checkFormulaScope(cs.readItems);
                    }catch (EngineException ee) {
                        throw new EngineException("单元格条件样式设置错误，" + ee.getMessage());
                    }
                }
            }
        }
    }
    /**
     * Each referenced item must fall into one of several cases. A sum reference is allowed unless
     * it sums this very cell. An item already among this cell's parents is allowed. Any other
     * classify cell is rejected as being outside the floating area. A value cell passes only if
     * parentsMoreOrEqual holds for both the column and the row parent lists. Non-classify items
     * are cast to CellValue.
     */
    private void checkFormulaScope(ArrayList items) throws EngineException {
        ArrayList theColParents = this.colParents;
        ArrayList theRowParents = this.rowParents;
        for (int cline=0; cline<items.size(); cline++) {
            if (items.get(cline) instanceof CellSumReference) {
                if (this == ((CellSumReference)items.get(cline)).sumCell) {
                    throw new EngineException("[" + getName() + "]" + "不能引用自身合计");
                } else {
                    continue;
                }
            }

            CellBase rt = (CellBase)items.get(cline);
            if (parentItems.indexOf(rt) >= 0) {
                continue;
            }

            if (rt.isClassify) {
                throw new EngineException("[" + getName() + "]不能引用[" + rt.getName() +"]，不在同一浮动区域内");
            }

            CellValue cvt = (CellValue)rt;
            if (!parentsMoreOrEqual(theColParents, cvt.colParents)) {
                throw new EngineException("[" + getName() + "]不能引用[" + rt.getName() +"]，栏浮动区域不匹配");
            }
            if (!parentsMoreOrEqual(theRowParents, cvt.rowParents)) {
                throw new EngineException("[" + getName() + "]不能引用[" + rt.getName() +"]，行浮动区域不匹配");
            }
        }
    }

    /**
     * Picks the referenced value cell with the longest colParents list and returns that cell's own
     * list. On a tie the first one found is kept, because the comparison is strict. Example: A has
     * [X] and B has [X, Y]; max becomes B's list, a classify item X passes because it is in that
     * list, and A must satisfy parentsMatch against [X, Y].
     */
    public static List judgeColScope(ArrayList items) throws EngineException {
        ArrayList max = null;
        CellValue maxCell = null;
        for (int coli = 0; coli < items.size(); coli++) {
            if (items.get(coli) instanceof CellSumReference) {
                continue;
            }
            CellBase cb = (CellBase)items.get(coli);
            if (cb.isClassify) {
                continue;
            }
            CellValue cell = (CellValue)cb;
            if (max == null || max.size() < cell.colParents.size()) {
                max = cell.colParents;
                maxCell = cell;
            }
        }
        // Reached when no referenced item is a value cell. The scope is then built from the
        // referenced column-list classify items, sorted.
        if (max == null) {
            //全是分类维引用或只引用了一个分类维
            ArrayList tempColList = new ArrayList();
            for (int coli = 0; coli < items.size(); coli++) {
                if (items.get(coli) instanceof CellSumReference) {
                    continue;
                }
                CellBase cb = (CellBase)items.get(coli);
                if (cb.isColList()) {
                    tempColList.add(cb);
                }
            }
            sortParentList(tempColList, true);
            return tempColList;
        }

        // An empty max skips all checks and is returned as an empty list.
        if (max.size() > 0) {
            for (int coli = 0; coli < items.size(); coli++) {
                if (items.get(coli) instanceof CellSumReference) {
                    continue;
                }

                CellBase cell = (CellBase)items.get(coli);
                if (cell.isClassify) {
                    //如果当前超级报表是分类维的，那么将会进入这个循环
                    //检测是浮动区的元素是否在集合中
                    if (max.indexOf(cell) < 0) {
                        throw new EngineException("[" + cell.getName() + "]和[" + maxCell.getName() + "]不能同时引用，栏浮动区域不匹配");
                    }
                    continue;
                }
                if (!parentsMatch(max, ((CellValue)cell).colParents)) {
                    throw new EngineException("[" + cell.getName() + "]和[" + maxCell.getName() + "]不能同时引用，栏浮动区域不匹配");
                }
            }
        }
        return max;
    }

    /**
     * Row-axis twin of judgeColScope: the longest rowParents list wins, classify items must be
     * members of it, and value cells must pass parentsMatch against it.
     */
    public static List judgeRowScope(ArrayList items) throws EngineException {
        ArrayList max = null;
        CellValue maxCell = null;
        for (int rowi = 0; rowi < items.size(); rowi++) {
            if (items.get(rowi) instanceof CellSumReference) {
                continue;
            }

            CellBase rb = (CellBase)items.get(rowi);
            if (rb.isClassify) {
                continue;
            }
            CellValue cell = (CellValue)rb;
            if (max == null || max.size() < cell.rowParents.size()) {
                max = cell.rowParents;
                maxCell = cell;
            }
        }
        if (max == null) {
            ArrayList tempRowList = new ArrayList();
            for (int rowi = 0; rowi < items.size(); rowi++) {
                if (items.get(rowi) instanceof CellSumReference) {
                    continue;
                }
                CellBase rb = (CellBase)items.get(rowi);
                if (rb.isRowList()) {
                    tempRowList.add(rb);
                }
            }
            sortParentList(tempRowList, true);
            return tempRowList;
        }

        if (max.size() > 0) {
            for (int rowi = 0; rowi < items.size(); rowi++) {
                if (items.get(rowi) instanceof CellSumReference) {
                    continue;
                }
                CellBase row = (CellBase)items.get(rowi);
                if (row.isClassify) {
                    if (max.indexOf(row) < 0) {
                        throw new EngineException("[" + row.getName() + "]和[" + maxCell.getName() + "]不能同时引用，行浮动区域不匹配");
                    }
                    continue;
                }
                if (!parentsMatch(max, ((CellValue)row).rowParents)) {
                    throw new EngineException("[" + row.getName() + "]和[" + maxCell.getName() + "]不能同时引用，行浮动区域不匹配");
                }
            }
        }
        return max;
    }

    public int[] colOrders = null;
    public int[] rowOrders = null;
    /**
     * Both arrays start with every entry set to the cell's design column or row. There is one slot
     * per identity in the index set, and a slot is later indexed by that identity in logLocation.
     */
    public void initLocInfo() {
        if (colIndexes != null) {
            colOrders = new int[colIndexes.size()];
            Arrays.fill(colOrders, getCol());
        }
        if (rowIndexes != null) {
            rowOrders = new int[rowIndexes.size()];
            Arrays.fill(rowOrders, getRow());
        }
    }

    /**
     * The output position is the stored order for the identity plus the offset of the first parent
     * on that axis. Example: colOrders[2] = 5 with colOffset 3 logs column 8. Without orders,
     * newColNum and newRowNum are used. Requires initLocInfo for any identity lookup.
     */
    public void logLocation(int colIdenty, int rowIdenty) {
        if (fmlProcessorManager.locationLogger == null) {
            return;
        }

        int thisCol = newColNum;
        if (colOrders != null) {
            thisCol = colOrders[colIdenty] + ((Classify)colParents.get(0)).colOffset;
        }
        int thisRow = newRowNum;
        if (rowOrders != null) {
            thisRow = rowOrders[rowIdenty] + ((Classify)rowParents.get(0)).rowOffset;
        }
        fmlProcessorManager.locationLogger.addLocation(thisCol, thisRow);
    }

    /**
     * Feeds every value of the cell into one StatCell, looping row identities outside and column
     * identities inside. Both lists come from the last parent on each axis. An axis with no parent
     * loops once with identity 0. Example: 3 row identities by 2 column identities gives 6 values.
     */
    public Object getStatData(int statMode) throws FmlException {
        StatCell sc = StatCell.createStatCell(StatisticUnit.convertStatMode(statMode, dataType));
        sc.reset();

        //计算出父索引
        SortList colIndextList = null;
        if (colParents.size() > 0) {
            colIndextList = ((Classify)colParents.get(colParents.size() - 1)).getOrderIdentyList();
        }
        SortList rowIndextList = null;
        if (rowParents.size() > 0) {
            rowIndextList = ((Classify)rowParents.get(rowParents.size() - 1)).getOrderIdentyList();
        }

        for (int cline = 0; cline < (rowIndextList == null ? 1 : rowIndextList.size()); cline++) {
            int rowIdenty = rowIndextList == null ? 0 : rowIndextList.getIdenty(cline);
            for (int cline1 = 0; cline1 < (colIndextList == null ? 1 : colIndextList.size()); cline1++) {
                sc.statistic(getValue(colIndextList == null ? 0 : colIndextList.getIdenty(cline1), rowIdenty));
            }
        }
        return sc.getResult();
    }

    /**
     * Returns null here. getStatData, the ValueLocator overloads and doShowResult all read through
     * this method.
     */
    public Object getValue(int colIdenty, int rowIdenty) throws FmlException {
        return null;
    }
    public void setValue(int colIdenty, int rowIdenty, Object value) {
        // do nothing
    }

    public Object getValue(ValueLocator vl) throws FmlException {
        int ci = vl.calcColIdenty(colIndexes);
        int ri = vl.calcRowIdenty(rowIndexes);

        // A negative identity means the locator fell outside the index set, so the result is null
        // instead of a lookup.
        return (ci >= 0 && ri >= 0) ? this.getValue(ci, ri) : null;
    }

    /**
     * A nonzero cln or rln asks for an identity offset from the located one within the last
     * parent's order list. Without a parent on that axis there is nothing to offset, so the result
     * is null.
     */
    public Object getValue(ValueLocator vl, int cln, int rln)
        throws FmlException {
        int ci;
        if (cln == 0) {
            ci = vl.calcColIdenty(colIndexes);
        } else {
            if (!hasColParent()) {
                return null;
            }
            Classify cp = (Classify)colParents.get(colParents.size() - 1);
            ci = vl.calcColIdenty(colIndexes, cp.getOrderIdentyList(), cln);
        }

        int ri;
        if (rln == 0) {
            ri = vl.calcRowIdenty(rowIndexes);
        } else {
            if (!hasRowParent()) {
                return null;
            }
            Classify rp = (Classify)rowParents.get(rowParents.size() - 1);
            ri = vl.calcRowIdenty(rowIndexes, rp.getOrderIdentyList(), rln);
        }

        return (ci >= 0 && ri >= 0) ? this.getValue(ci, ri) : null;
    }

    public void setValue(ValueLocator vl, Object value) {
        int ci = vl.calcColIdenty(colIndexes);
        int ri = vl.calcRowIdenty(rowIndexes);

        // Out-of-range writes are dropped without error.
        if (ci < 0 || ri < 0) { //超出了值域
            return;
        }
        this.setValue(ci, ri, value);
    }

    /**
     * 找到单元格的条件样式
     *
     * @param colIdenty int
     * @param rowIdenty int
     * @throws FmlException
     */
    private GridCellStyle getConditionStyle(int colIdenty, int rowIdenty) throws FmlException {
        // The first style in the group whose condition judges true wins, and later styles are not
        // tried. The processor is given this cell's location and current value before any
        // condition is judged.
        if (this.conditionStyleGroup == null) {
            return null;
        }

        FmlProcessor fp = fmlProcessorManager.allocProcessor(getName());
        try {
            fp.setValueLocation(this, colIdenty, rowIdenty);
            fp.setCurrentValue(this.getValue(colIdenty, rowIdenty), dataType);

            for (int i = 0; i < this.conditionStyleGroup.size(); i++) {
                ConditionStyle cs = this.conditionStyleGroup.getStyle(i);
                if (fp.judge((Niporlan)cs.niporlan)) {
                    return cs.getCellStyle();
                }
            }
        } finally {
            // Releasing in finally returns the processor even when judging throws.
            fmlProcessorManager.releaseProcessor(fp);
        }
        return null;
    }

    public void showResultData(ResultGridData resultData) throws FmlException {
        // Top-level render at the cell's new grid position with identity 0 on both axes.
        doShowResult(resultData, this.newColNum, this.newRowNum, 0, 0);
    }

    protected void fillCellData(ResultGridData resultData, int gridCol, int gridRow, int colIdenty, int rowIdenty, Object value, String formatStr) {
        resultData.setCellData(gridCol, gridRow, formatStr);
    }

    /**
     * A single GridCell reused for every styled render. It is re-initialised from the grid before
     * the style is applied.
     */
    private GridCell gridCell = new GridCell();

    /**
     * 计算超级报表单元格的条件样式
     *
     * @param resultData ResultGridData
     * @param gridCol int
     * @param gridRow int
     * @throws FmlException
     */
    public void doShowResult(ResultGridData resultData, int gridCol, int gridRow, int colIdenty, int rowIdenty) throws FmlException {
        // The value is written first, and the condition style is then laid over that grid cell
        // only when one matches.
        Object theValue = this.getValue(colIdenty, rowIdenty);
        fillCellData(resultData, gridCol, gridRow, colIdenty, rowIdenty, theValue, formatValue(theValue));

        GridCellStyle cs = getConditionStyle(colIdenty, rowIdenty);
        if (cs != null) {
            gridCell.init(resultData.getGridData(), gridCol, gridRow);
            cs.saveToCell(gridCell);
            resultData.setCell(gridCol, gridRow, gridCell);
        }
    }

    /**
     * The order arrays depend on the current index sets, so initLocInfo must be called again
     * before logLocation.
     */
    public void clearDataContents() {
        super.clearDataContents();
        this.colOrders = null;
        this.rowOrders = null;
    }
}
