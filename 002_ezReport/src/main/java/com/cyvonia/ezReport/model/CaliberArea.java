/*
 * Lays out one caliber area of a report template on a Report's grid: a title, one header per
 * caliber entry, the ZB value cells under each entry and, when the options equal OPTION_SUM, a
 * trailing total section whose cells carry sum expressions. Each entry's formula becomes a filter
 * condition by putting the first data set name and the ZB field name in place of [VALUE], and that
 * condition is passed to ZBList.createZBMaps. createColZBMaps and createRowZBMaps mirror each
 * other along columns and rows. The nested builders recurse through subAreas, AND conditions level
 * by level, and record ZB cell references in a ZBSumExpItem tree. Total entries are the last slot,
 * so they read that tree back into expressions only after the ordinary entries have filled it.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.CaliberEntryItem;
import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;

import java.util.ArrayList;

/**
 * Mutable model filled through setters and add methods; the mapping methods read it and write into
 * the Report passed to them, and keep no report state of their own except the m_nestedSumExp
 * accumulator.
 */
public class CaliberArea {


    /**
     * Its getFieldName() is put in place of [VALUE] in every entry formula, so setZB must be
     * called before any mapping method that translates formulas.
     */
    private ZBItem zbItem;

    
    /**
     * Raw list of CaliberEntryItem in display order; an entry's index decides its column or row
     * slot and its position among the nodes of the sum tree, which is why getCaliber casts on
     * read.
     */
    private ArrayList caliberList = new ArrayList();

    public ZBItem getZB() {
        return zbItem;
    }

    public void setZB(ZBItem value) {
        zbItem = value;
    }

    public int getCount() {
        return caliberList.size();
    }

    public CaliberEntryItem getCaliber(int index) {
        return (CaliberEntryItem) this.caliberList.get(index);
    }

    /**
     * Appends without checking for duplicates; the position reached here becomes the entry's slot
     * index.
     */
    public void addCaliber(CaliberEntryItem value) {
        caliberList.add(value);
    }

    public int getSubAreaCount() {
        return subAreas.size();
    }

    public CaliberArea getSubArea(int index) {
        return (CaliberArea) this.subAreas.get(index);
    }

    public void addSubArea(CaliberArea area) {
        subAreas.add(area);
    }

    /**
     * Removal by index shifts every later sub area down by one, so indices held elsewhere move.
     */
    public void removeArea(int index) {
        subAreas.remove(index);
    }

    public void clearSubAreas() {
        subAreas.clear();
    }

    private String title;

    
    /**
     * Nested child areas; an area with none is treated as the innermost level by
     * createNestedColZBMap and createNestedRowZBMap, which recurse into each child in list order.
     */
    private ArrayList subAreas = new ArrayList();

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }


    /**
     * Compared by equality with OPTION_SUM, so only the exact value 0x01 turns the total section
     * on; any other value behaves like OPTION_NOT_SUM.
     */
    private int options;

    public int getOptions() {
        return options;
    }


    public void setOptions(int value) {
        options = value;
    }

    /**
     * OPTION_SUM adds one extra entry slot after the real entries to hold the totals;
     * OPTION_NOT_SUM adds none.
     */
    public static int OPTION_SUM = 0x01;
    public static int OPTION_NOT_SUM = 0x00;


    /**
     * Returns how many cells the area spans: the entry count times a per-entry factor from the ZB
     * list. At level 0, direction 0 doubles only when there are several ZBs and statistics are on;
     * direction 1 multiplies by the ZB count, e.g. 3 entries and 2 ZBs give 6. Any other level
     * swaps the rules: direction 0 gives 3 * 2 = 6, direction 1 gives 3 or 6 by getHasStatistic().
     */
    public int calcRange(ZBList zbList, int level) {
        if (level == 0) {
            if (zbList.getDirection() == 0) {
                return caliberList.size() *	( ((zbList.getCount() > 1) && zbList.getHasStatistic()) ? 2 : 1 );
            }
            else {
                return caliberList.size()  * zbList.getCount();
            }
        }
        else {
            if (zbList.getDirection() == 0) {
                return caliberList.size()  * zbList.getCount();
            }
            else {
                return caliberList.size()* ( zbList.getHasStatistic() ? 2 : 1);
            }
        }
    }

    //设置条件
    public void setFilters(Report report, String param, int top, int left,
                           int right,
                           int bottom) {
        // Walks the inclusive rectangle and, for each position, scans every report cell for a
        // matching column and row; positions without an existing Cell are skipped and nothing is
        // created. Cost grows with rectangle area times cell count.
        for (int i = left; i <= right; i++) {
            for (int j = top; j <= bottom; j++) {
                for (int k = 0; k < report.getCells().size(); k++) {
                    Cell gc = report.getCells().get(k);
                    if (gc.getCol() == i && gc.getRow() == j) {
                        gc.setCondition(param);
                    }
                }
            }
        }
    }

    //将公式中的[VALUE]转换成数据集字段引用的形式
    private String translateFormula(String dataSetName,
                                    String ZBFieldname, String formula) {
        // Uppercasing first lets [value] in any case match, and also uppercases the rest of the
        // formula; the data set and field names are inserted afterwards and keep their case.
        // Example: data set DS, field Age, formula "[value] > 10" becomes "DS[Age] > 10".
        String result = formula.toUpperCase();
        // The brackets are escaped because replaceAll takes a regular expression; every occurrence
        // is replaced, not only the first.
        result = result.replaceAll("\\[VALUE\\]", new StringBuffer().append(
                dataSetName).append("[").append(ZBFieldname).append("]").
                toString());
        return result;
    }


//在EZReport上，按列生成口径指标表达式
    public void createColZBMaps(Report report, ZBList zbList,
                                CellRange range, ZBAxis zbAxis) throws
            ModelException,
            DictException {
        //region //***************************************口径标题行***********************************************************************************
        GridCell gc = null;
        GridData gd = report.getGrid();
        // The area title sits in the top row of range and spans its full width, total columns
        // included.
        gc = gd.getCellEx(range.left, range.top);
        gc.setString(getTitle());
        gc.setHorzAlign(3);
        gd.mergeCells(range.left, range.top, range.right , range.top );
        gc.setSilverHead(true);
        gd.setCell(range.left, range.top, gc);
        //endregion***************************************口径标题行***********************************************************************************
        //**************************************生成口径指标********************************************************************************************
        for (int i = 0; i < getCount(); i++) {
            // Each entry is as wide as the ZB list when ZBs run across columns (direction 0),
            // otherwise one column. With 2 ZBs at direction 0 and range.left 2, entry 1 covers
            // columns 4..5 on row range.top + 1.
            int offset = (zbList.getDirection() == 0) ? zbList.getCount() : 1;
            CellRange itemRange = new CellRange(range.left + offset * i  ,
                                                range.top + 1,
                                                range.left + offset * i + offset - 1 ,
                                                range.top + 1);

            //将关联的指标输出到EZReport模板上
                
            //需要先生成口径标题行
            gc = report.getGrid().getCellEx(itemRange.left, itemRange.top);
            gc.setHorzAlign(3);
            gd.mergeCells(itemRange.left, itemRange.top, itemRange.right, itemRange.bottom);
            gc.setString(getCaliber(i).getTitle());

            // Only the first data set definition's name is used as the prefix of the field
            // reference.
            String condition = translateFormula(
                    report.getDataSetDefs().get(0).getName(),
                    getZB().getFieldName(),
                    getCaliber(i).getFormula());
            gc.setSilverHead(true);
            report.getGrid().setCell(itemRange.left, itemRange.top, gc);

            //生成口径指标项
            boolean hasCalculate = (zbList.getDirection() == 0 ) && (zbList.getCount() > 1 );
            // With several ZBs across, one extra row is skipped below the entry header; in the
            // total block that row, range.top + 2, holds the ZB titles. One ZB, or direction 1,
            // starts right under the header.
            int beginRow = hasCalculate ? (itemRange.bottom + 2) : (itemRange.bottom + 1);
            zbList.createZBMaps(report, itemRange.left,
                                beginRow,
                                hasCalculate,
                                condition,false);
            
        }
        // Total block: a header over the last columns of range and, per ZB, a cell whose
        // expression adds that ZB's cells from every entry.
        if (this.getOptions() == OPTION_SUM) {
            GridCell t = null;
            int _col;
            if (zbList.getDirection() == 0) {
                // Across layout: the total takes the last zbList.getCount() columns, e.g.
                // range.right 9 with 2 ZBs gives _col 8; otherwise it is the single last column.
                _col = range.right - zbList.getCount() + 1;
            } else {
                _col = range.right ;
            }

            //添加合计标题
            t = gd.getCellEx(_col, range.top + 1);
            t.setHorzAlign(3);
            t.setString("合计");
            t.setSilverHead(true);
            gd.setCell( _col, range.top + 1, t);
            gd.mergeCells(_col, range.top + 1, range.right, range.top + 1);

            // Only several ZBs laid across need per-ZB titles under the total header; every other
            // case has one total column.
            if(zbList.getDirection() == 0 && zbList.getCount() > 1){
                int row = range.top + 2;
                for(int i = 0;i<zbList.getCount();i++){
                    t = gd.getCellEx(_col + i , row);
                    t.setString( zbList.getZb(i).getTitle()) ;
                    t.setHorzAlign(3);
                    t.setSilverHead(true);
                    gd.setCell( _col + i, row,t);
                }
            }

            //生成合计指标
            int firstCol = _col;
            int rowIdx = 0;
        
            GridCell dgc;
            dgc = gd.getCell(range.right, range.left + 1);
            if(zbList.getDirection() == 0 && zbList.getCount() > 1)
                rowIdx = range.bottom + 2;
            else
                rowIdx = range.bottom + 1;
          
            String condition = "";
            Cell cell;
        
            if(zbList.getDirection() == 0 && zbList.getCount() > 1)
            {
                for (int i = 0; i < zbList.getCount(); i++) {
                    // Steps one entry width at a time and stops before the total columns, offset
                    // by i to take ZB i of each entry. Example: range.left 2, range.right 9, 2
                    // ZBs, rowIdx 5: c runs 2, 4, 6, giving "[5, 2] +[5, 4] +[5, 6] " for ZB 0
                    // once the trailing plus is cut.
                    for(int c = range.left ; c < range.right - zbList.getCount(); c+=zbList.getCount()){
                        condition = condition + "[" +String.valueOf(rowIdx) + ", " + String.valueOf( c + i)  + "] +";
                    }
                    // Cuts the trailing plus; the loop must have produced at least one term, or
                    // substring(0, -1) throws.
                    condition = condition.substring(0,condition.length() - 1);
                    // Find-or-create, so a rerun overwrites the expression of the Cell already at
                    // that position.
                    cell = report.getCells().find(firstCol + i, rowIdx);
                    if (cell == null) {
                        cell = report.getCells().add();
                        cell.setCol(firstCol + i);
                        cell.setRow(rowIdx);
                    }
                    gc = report.getGrid().getCellEx(firstCol + i, rowIdx);
                    gc.setHorzAlign(1);
                    report.getGrid().setCell(firstCol + i, rowIdx, gc);
                    cell.setExpression(condition);
                    condition = "";
                    // With a FloatAxis, ZBs whose statistic type value is 2 or 4 also get a
                    // parallel cell one row below their total, holding a SUM (2) or AVG (4)
                    // reference to the total cell. For any other type no parallel cell is made and
                    // cell still refers to the total.
                    if (zbAxis instanceof FloatAxis) {
                        //平行合计行
                        if ( ( zbList.getZb(i).getStatisticType().getValue() == 2 ) || ( zbList.getZb(i).getStatisticType().getValue() == 4 ) ) {
                            cell = report.getCells().find(firstCol + i, rowIdx + 1);
                            if (cell == null) {
                                cell = report.getCells().add();
                                cell.setCol(firstCol + i);
                                cell.setRow(rowIdx + 1);
                            }
                            gc = report.getGrid().getCellEx(firstCol + i, rowIdx + 1);
                            gc.setHorzAlign(2);
                            report.getGrid().setCell(firstCol + i, rowIdx + 1, gc);
                        }
                        if ( zbList.getZb(i).getStatisticType().getValue() == 2 ) {
                            cell.setExpression( "[" + String.valueOf(rowIdx) + ", " +
                            String.valueOf( firstCol + i) + ", SUM]");
                            condition = "";
                        }
                        else if (zbList.getZb(i).getStatisticType().getValue() == 4 ) {
                            cell.setExpression( "[" + String.valueOf(rowIdx) + ", " +
                            String.valueOf( firstCol + i) + ", AVG]");
                            condition = "";
                        }
                    } 
                }
            }
            else
            {
                for (int i = 0; i < zbList.getCount(); i++) {
                    // Adds every column from range.left up to but not including range.right, the
                    // total column, on the current row. Example: range.left 2, range.right 5,
                    // rowIdx 7 gives "[7, 2] +[7, 3] +[7, 4] ".
                    for(int c = range.left ; c < range.right; c++){
                        condition = condition + "[" +String.valueOf(rowIdx) + ", " + String.valueOf( c)  + "] +";
                    }
                    condition = condition.substring(0,condition.length() - 1);
                    cell = report.getCells().find(firstCol , rowIdx);
                    if (cell == null) {
                        cell = report.getCells().add();
                        cell.setCol(firstCol);
                        cell.setRow(rowIdx);
                    }
                    gc = report.getGrid().getCellEx(firstCol, rowIdx);
                    gc.setHorzAlign(2);
                    report.getGrid().setCell(firstCol, rowIdx, gc);
                    
                    cell.setExpression(condition);
                    condition = "";
                    // Parallel cells sit below the whole run of total rows: with 2 ZBs starting at
                    // row r, ZB 0 totals on r with its parallel on r + 2, ZB 1 on r + 1 with r +
                    // 3.
                    if (zbAxis instanceof FloatAxis) {
                        //平行合计行
                        if ( (zbList.getZb(i).getStatisticType().getValue() == 4 ) || (zbList.getZb(i).getStatisticType().getValue() == 2 )) {
                            cell = report.getCells().find(firstCol, rowIdx + zbList.getCount());
                            if (cell == null) {
                                cell = report.getCells().add();
                                cell.setCol(firstCol);
                                cell.setRow(rowIdx + zbList.getCount());
                            }
                            gc = report.getGrid().getCellEx(firstCol, rowIdx + zbList.getCount());
                            gc.setHorzAlign(2);
                            report.getGrid().setCell(firstCol, rowIdx + zbList.getCount(), gc);
                        }

                        if (zbList.getZb(i).getStatisticType().getValue() == 2 ) {
                            cell.setExpression( "[" + String.valueOf(rowIdx) + ", " +
                            String.valueOf( firstCol) + ", SUM]");
                            condition = "";
                        }
                        else if (zbList.getZb(i).getStatisticType().getValue() == 4 ) {
                            cell.setExpression( "[" + String.valueOf(rowIdx) + ", " +
                            String.valueOf( firstCol) + ", AVG]");
                            condition = "";
                        }
                    } 
                    // Each ZB in this layout has its own row, so the next ZB's terms and total
                    // cell move down by one.
                    rowIdx++;
                }
            }
        }
    }
    //计算口径嵌套区域
    private CellRange	calcNestedColEntryRange(CellRange range, int entryCount, int entryIndex) {
        // Splits the width evenly with integer division and returns a one-row slice on range.top;
        // leftover columns stay unassigned and an entryCount of 0 divides by zero. Example:
        // columns 0..11, 3 entries, index 1 gives columns 4..7.
        int totalWidth = range.right - range.left + 1;
        int entryWidth = totalWidth / entryCount;
        return new CellRange(range.left + entryWidth * entryIndex,
                                 range.top, range.left + entryWidth * entryIndex + entryWidth - 1,
                                 range.top		);
    }
    private CellRange	calcNestedRowEntryRange(CellRange range, int entryCount, int entryIndex) {
        // Vertical counterpart, a one-column slice at range.left: rows 10..15 with 2 entries and
        // index 1 give rows 13..15.
        int totalHeight = range.bottom - range.top + 1;
        int entryHeight = totalHeight / entryCount;
        return new CellRange( range.left, range.top + entryIndex * entryHeight , range.left, range.top + entryIndex * entryHeight + entryHeight - 1);
    }

    private void createNestedSumCell(Report report, int left, int top, String expression) {
        // Find-or-create, so an existing Cell keeps its place in the report and only its
        // expression is replaced; the grid cell gets alignment 2.
        Cell cell = report.getCells().find(left,top);
        if (cell == null) {
            cell = report.getCells().add();
            cell.setCol(left);
            cell.setRow(top);
        }
        GridCell gc = report.getGrid().getCellEx(left, top);
        gc.setHorzAlign(2);
        report.getGrid().setCell(left, top ,gc);
        cell.setExpression(expression);
    }


    /**
     * Writes a header: title at the top-left grid cell, the whole range merged, and the silver
     * head flag set, the same steps the flat builders take inline.
     */
    private void	mapNestedTitleCell(Report report, CellRange range, String title) {
        GridCell gc = null;
        GridData gd = report.getGrid();
        gc = gd.getCellEx(range.left, range.top	);
        gc.setString(title);
        gc.setHorzAlign(3);
        gd.mergeCells(range.left, range.top	, range.right, range.bottom);
        gc.setSilverHead(true);
        gd.setCell(range.left, range.top, gc);
    }


    /**
     * Accumulator shared by the recursive calcNestedSumExp; mapNestedSumArea clears it before each
     * ZB, so it holds one expression at a time, each term followed by a plus.
     */
    private String m_nestedSumExp = "";
    private void calcNestedSumExp(ZBSumExpItem item, int zbIndex, int entryIndex	) {
        for (int j = 0; j < item.size(); j++) {
            // A node without sub items is a leaf holding ZB cell references; entryIndex -1 takes
            // every leaf, any other value only the leaf at that position among its siblings. Nodes
            // with sub items are walked depth first, so terms follow tree order.
            if (item.getItem(j).subSize() == 0) {
                if (entryIndex == - 1) { //合计区域												
                    m_nestedSumExp = m_nestedSumExp + item.getItem(j).getExp().getExp(zbIndex)
                            + "+";
                } else if (j == entryIndex) {
                    m_nestedSumExp = m_nestedSumExp + item.getItem(j).getExp().getExp(zbIndex)
                            + "+";
                }
            } else {
                for (int k = 0; k < item.getItem(j).subSize(); k++) {
                    calcNestedSumExp(item.getItem(j).getSubItem(k),
                                     zbIndex, entryIndex);
                }

            }
        }
    }

    /**
     * Under an outer sum entry, the sum items of this area's entry entryIndex gathered from every
     * outer branch, so the levels below sum only that entry's leaves. The sum entry keeps them all.
     */
    private ZBSumExpItem nestedSumEntryItem(ZBSumExpItem item, int entryIndex) {
        if (getOptions() == CaliberArea.OPTION_SUM && entryIndex == getCount())
            return item;
        ZBSumExpItem entryItem = new ZBSumExpItem();
        // Example: an outer area with 2 entries, each branch holding one sub area node; entryIndex
        // 1 picks that sub area's item 1 from both branches, giving a node with 2 children that
        // the inner level sums.
        for (int i = 0; i < item.size(); i++)
            for (int j = 0; j < item.getItem(i).subSize(); j++)
                entryItem.addItem(item.getItem(i).getSubItem(j).getItem(entryIndex));
        return entryItem;
    }

    private void	mapNestedSumArea(Report report, int left, int top, ZBList list, ZBSumExpItem parentItem, int entryIndex, boolean isCol) {
    
        for (int i = 0; i < list.getCount(); i++) {
            m_nestedSumExp = "";
            // Builds the expression for ZB i from every matching leaf of parentItem; entryIndex -1
            // marks a total slot.
            calcNestedSumExp(parentItem, i, entryIndex);
            // charAt(-1) throws on an empty string, so at least one leaf must have matched.
            if (m_nestedSumExp.charAt(m_nestedSumExp.length() - 1) == '+')
                m_nestedSumExp = m_nestedSumExp.substring(0, m_nestedSumExp.length() - 1);
            // For direction 0 and 1 both branches agree: 0 places the ZB cells side by side from
            // left, 1 stacks them down from top.
            if(isCol){
                if(list.getDirection() == 0){
                    createNestedSumCell(report, left + i, top, m_nestedSumExp);
                }
                else
                    createNestedSumCell(report, left, top + i, m_nestedSumExp);
            }
            else{
                if(list.getDirection() == 1)
                    createNestedSumCell(report, left, top + i, m_nestedSumExp);
                else
                    createNestedSumCell(report, left + i, top, m_nestedSumExp);
            }
            
        }
    }
    private void mapRowNestedSumArea(Report report, CellRange range, int left, ZBList zbList)
    {
        // Writes the total label 合计 on range.bottom, merged from range.left to left - 1, then sum
        // cells on that same row starting at column left.
        int _left , _top , _right , _bottom;
        _left = range.left;
        _top = range.bottom;
        _right = left - 1;
        _bottom = range.bottom;

        GridCell gc = null;
        GridData gd = report.getGrid();
        gc = gd.getCellEx(_left, _top);
        gc.setString("合计");
        gc.setHorzAlign(3);
        gd.mergeCells(_left, _top, _right, _bottom );
        gc.setSilverHead(true);
        gd.setCell(_left, _top, gc);

        String expression = "";
        if( zbList.getDirection() == 0 )
        {
            // Terms here are written "[column, row]" with the row running from range.top to
            // range.bottom - 1, joined by " + ".
            for(int i = 0;i<zbList.getCount();i++)
            {
                for(int j = range.top;j<range.bottom;j++){
                    expression =  expression + "[" + String.valueOf( left + i ) + ", " + String.valueOf( j )  + "]" ;
                        if(j < range.bottom - 1)
                            expression = expression + " + ";
                }
                createNestedSumCell( report, left + i  , _bottom  , expression );
            }
        }
        else{
            for(int j = range.top;j<range.bottom;j++){
                expression =  expression + "[" + String.valueOf( left  ) + ", " + String.valueOf( j )  + "]" ;
                    if(j < range.bottom - 1)
                        expression = expression + " + ";
            }
            createNestedSumCell( report, left   , _bottom  , expression );
        }
    }
    /**
     * Records where createZBMaps placed each ZB, as "[row, column]": direction 1 stacks them from
     * top, otherwise they run from left. Example: left 4, top 6, 2 ZBs, direction 0 gives "[6, 4]"
     * for ZB 0 and "[6, 5]" for ZB 1.
     */
    private void calcZBMapSumExp(int left, int top, ZBList values,ZBSumExp exp, boolean hasCalculate){
        if(values.getDirection() == 1)
        {
            for(int i=0;i<values.getCount();i++)
                exp.addExp(i, "[" + (top + i) + ", " + (left) + "]");
        }
        else{
            for(int i=0;i<values.getCount();i++)
                exp.addExp(i, "[" + (top) + ", " + (left + i) + "]");
        }
    }

    /**
     * Titles are written only for several ZBs laid along the axis being built (direction 0 for
     * columns, 1 for rows); one ZB or the cross direction writes nothing.
     */
    private void mapZBListTitle( Report report, ZBList list, int left, int top, boolean isCol){
        if(isCol){
            if(list.getDirection() == 0 && list.getCount() > 1 ){
                for(int i=0;i<list.getCount();i++)
                    mapNestedTitleCell(report, new CellRange(left + i, top, left + i, top), list.getZb(i).getTitle());
            } 
        }
        else{
            if(list.getDirection() == 1 && list.getCount() > 1)
                for(int i=0;i<list.getCount();i++)
                    mapNestedTitleCell(report, new CellRange(left, top + i, left, top + i), list.getZb(i).getTitle());
        }
    }

   /**
    * Recursive column builder. topRange is the row of this area's entry headers; each entry's
    * children draw one row lower within that entry's columns. While isLastLevel is false, ordinary
    * entries add nodes to the sum tree; below an outer total entry isLastLevel is true for every
    * level, and the tree is only read.
    */
   public void createNestedColZBMap(Report report,
                                     ZBList zbList,
                                     CellRange topRange,
                                     int level,
                                     String condition,
                                     boolean hasCalculate,
                                     boolean isLastLevel,
                                     ZBSumExpItem parentItem) throws  DictException,ModelException {

        // The total slot counts as an entry so it gets an equal share of topRange.
        int entryCount =
                this.getOptions() == CaliberArea.OPTION_SUM ? this.getCount() + 1 :
                this.getCount();
        CellRange entryRange;
        ZBSumExpItem sumItem = parentItem;
        ZBSumExpItem tmpSumItem = null;
        // A null parentItem marks the outermost call; the tree started here is passed down to the
        // sub areas.
        if(sumItem == null){
            sumItem = new ZBSumExpItem();
        }
        // Innermost area: each entry maps ZB value cells or, under a total, sum cells.
        if( getSubAreaCount() == 0){//嵌套最后一层
            for (int lastAreaEntryIndex = 0;lastAreaEntryIndex < entryCount; lastAreaEntryIndex++) {
                
                entryRange = calcNestedColEntryRange(topRange, entryCount, lastAreaEntryIndex);

                //计算条件
                String condition2 = "";
                
                // Row for the ZB values; with hasCalculate one row is left free, and ZB titles go
                // on rowIdx - 1.
                int rowIdx = hasCalculate? (entryRange.bottom + 2 ) : (entryRange.bottom + 1);
                // The total slot is last, so while building, the ordinary entries of this loop
                // have already added their leaves before it sums every leaf with entryIndex -1.
                if (this.getOptions() == CaliberArea.OPTION_SUM &&
                    (lastAreaEntryIndex == entryCount - 1)) {//是否到了最后一个口径列
                    mapNestedTitleCell(report, entryRange, "合计");
                    mapZBListTitle(report, zbList, entryRange.left, rowIdx - 1, true);
                    mapNestedSumArea(report, entryRange.left, rowIdx, zbList, sumItem ,- 1 ,true);
                }else{
                    getCaliber(lastAreaEntryIndex).createMap(report, entryRange);
                    condition2 = translateFormula(report.getDataSetDefs().get(0).getName(),
                                                  getZB().getFieldName(),
                                                  getCaliber(lastAreaEntryIndex).getFormula());
                    // Keeps the inherited condition from outer levels: own "DS[A] = 1" and
                    // inherited "DS[B] = 2" give "(DS[A] = 1) AND (DS[B] = 2)". A blank inherited
                    // condition leaves the own one alone.
                    if (!"".equals(condition.trim()))
                        condition2 = "(" + condition2 + ") AND (" + condition + ")";

                    // Building path: ZB values go under the entry filtered by condition2, and one
                    // leaf node records their cell references.
                    if(!isLastLevel){
                        zbList.createZBMaps(report,entryRange.left, rowIdx, hasCalculate, condition2,false);
                        ZBSumExpItem item = sumItem.addItem();
                        ZBSumExp exp = item.getExp();
                        calcZBMapSumExp(entryRange.left, rowIdx, zbList, exp , true);
                    }
                    else{
                        // Under an outer total no values are placed; each ZB cell sums the leaves
                        // at this entry's position across the tree it received, so condition2 is
                        // not used here.
                        mapZBListTitle(report, zbList, entryRange.left, rowIdx -1, true);
                        mapNestedSumArea(report, entryRange.left, rowIdx ,zbList, sumItem , lastAreaEntryIndex, true);
                    }
                }
            }
            return;
        }
        //不是最后一层
        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {

            entryRange = calcNestedColEntryRange(topRange, entryCount, entryIndex);

            //计算条件
            String condition2 = "";
             
            // The total slot gets only its header; its sub areas still draw below it, with an
            // empty condition and the whole tree.
            if(this.getOptions() == CaliberArea.OPTION_SUM && (entryIndex == entryCount -1)) // 判断是否是最后一列
            {
                
                mapNestedTitleCell( report, entryRange, "合计");
            }
            else{
                // One node per ordinary entry, and only while building; its sub nodes, one per sub
                // area, become the children's parentItem.
                if(!isLastLevel){
                    tmpSumItem = sumItem.addItem();
                }
                getCaliber(entryIndex).createMap(report, entryRange);
                condition2 = translateFormula(report.getDataSetDefs().get(0).getName(),
                                              getZB().getFieldName(),
                                              getCaliber(entryIndex).getFormula());
                if (!"".equals(condition.trim()))
                    condition2 = "(" + condition2 + ") AND (" + condition + ")";
            }

            // Children draw one row below the entry header inside the same columns; every sub area
            // receives this same range.
            entryRange.top = entryRange.top + 1;
            entryRange.bottom = entryRange.bottom + 1;

            // Inside an outer sum entry everything below also sums, so no tree nodes are added and
            // the levels below get the items of this entry across the outer branches.
            if( isLastLevel ){//是最后一层,所有的子区域的求和指示均为true
                for (int j = 0;j < this.getSubAreaCount(); j++) { 
                    this.getSubArea(j).createNestedColZBMap( report, zbList, entryRange, level,condition2, hasCalculate,true , nestedSumEntryItem(sumItem, entryIndex));
                }
            }
            else{//非最后一层
                // True for every ordinary entry and for any area without OPTION_SUM; false only
                // for this area's own total slot.
                if( (getOptions() == CaliberArea.OPTION_SUM && entryIndex < entryCount - 1 && (!isLastLevel) && (!isLastLevel) ) || getOptions() != CaliberArea.OPTION_SUM){
                    // A fresh sub node per sub area keeps each child's leaves apart under this
                    // entry's node, which nestedSumEntryItem relies on.
                    for (int j = 0;j < this.getSubAreaCount(); j++) { 
                        this.getSubArea(j).createNestedColZBMap(report, zbList, entryRange, level,condition2, hasCalculate ,false ,tmpSumItem.addSubItem());
                    }
                }
                else{ //合计区域
                    // From here down every level sums: isLastLevel is true and the complete tree
                    // is passed, so each inner entry adds its own leaves across all outer entries.
                    for (int j = 0;j < this.getSubAreaCount(); j++) { 
                        this.getSubArea(j).createNestedColZBMap( report, zbList, entryRange, level,condition2, hasCalculate,true , sumItem);
                    }
                }
            }
        }
    }
    
    /**
     * Row counterpart of createNestedColZBMap: leftRange is the column of entry headers, entries
     * split it by rows, children draw one column to the right, and ZB values start at colIdx.
     */
    public void createNestedRowZBMap(Report report,
                                     ZBList zbList,
                                     CellRange leftRange,
                                     int level,
                                     String condition,
                                     boolean hasCalculate,
                                     boolean isLastLevel,
                                     ZBSumExpItem parentItem) throws  DictException,ModelException {
        int entryCount =
                this.getOptions() == CaliberArea.OPTION_SUM ? this.getCount() + 1 :
                this.getCount();
        CellRange entryRange;

        
        ZBSumExpItem sumItem = parentItem;
        ZBSumExpItem tmpSumItem = null;

        if(sumItem == null)
            sumItem = new ZBSumExpItem();

        if( this.getSubAreaCount() == 0 ){//最后一层嵌套口径面板
            for (int lastAreaEntryIndex = 0;lastAreaEntryIndex < entryCount; lastAreaEntryIndex++) {
                
                entryRange = calcNestedRowEntryRange(leftRange, entryCount, lastAreaEntryIndex);
                
                //计算条件
                String condition2 = "";

                // Column for the ZB values, one further right when hasCalculate is set so ZB
                // titles fit at colIdx - 1.
                int colIdx = hasCalculate? (entryRange.left + 2 ) : (entryRange.left + 1);
                if (this.getOptions() == CaliberArea.OPTION_SUM &&
                    (lastAreaEntryIndex == entryCount - 1)) {

                    mapNestedTitleCell(report, entryRange, "合计");
                    mapZBListTitle(report, zbList, colIdx - 1, entryRange.top, false);
                    mapNestedSumArea(report, colIdx, entryRange.top ,zbList, sumItem ,- 1,false);

                }else{
                    getCaliber(lastAreaEntryIndex).createMap(report, entryRange);
                    condition2 = translateFormula(report.getDataSetDefs().get(0).getName(),
                                                  getZB().getFieldName(),
                                                  getCaliber(lastAreaEntryIndex).getFormula());
                    if (!"".equals(condition.trim()))
                        condition2 = "(" + condition2 + ") AND (" + condition +
                                ")";

                    if(!isLastLevel){
                        zbList.createZBMaps(report, colIdx, entryRange.top, hasCalculate, condition2,false);
                        ZBSumExpItem item = sumItem.addItem();
                        ZBSumExp exp = item.getExp();
                        calcZBMapSumExp(colIdx, entryRange.top, zbList, exp , false);
                    }
                    else{
                        mapZBListTitle(report, zbList, colIdx - 1, entryRange.top ,false);
                        mapNestedSumArea(report, colIdx, entryRange.top, zbList, sumItem, lastAreaEntryIndex, false);
                    }
                }
            }
            return;
        }


        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
            
            entryRange = calcNestedRowEntryRange(leftRange, entryCount, entryIndex);

            //计算条件
            String condition2 = "";
            if(this.getOptions() == CaliberArea.OPTION_SUM && (entryIndex == entryCount -1)) // 判断是否是最后一行
            {
                mapNestedTitleCell( report, entryRange, "合计");
            }
            else{
                  // Node per ordinary entry while building, as in the column builder.
                  if (!isLastLevel){
                      tmpSumItem = sumItem.addItem();
                  }
                                  
                  getCaliber(entryIndex).createMap(report, entryRange);
                  condition2 = translateFormula(report.getDataSetDefs().get(0).getName(),
                                                getZB().getFieldName(),
                                                getCaliber(entryIndex).getFormula());
                  if (!"".equals(condition.trim()))
                     condition2 = "(" + condition2 + ") AND (" + condition + ")";
            }

            // Shift one column right so sub areas draw beside the entry header within the entry's
            // rows.
            entryRange.left = entryRange.left + 1;
            entryRange.right = entryRange.right + 1;
            
            if(isLastLevel){
                //是最后一层,所有的子区域的求和指示均为true
                for (int j = 0;j < this.getSubAreaCount(); j++) { 
                    this.getSubArea(j).createNestedRowZBMap(report, zbList,entryRange,level,condition2, hasCalculate,true, nestedSumEntryItem(sumItem, entryIndex));
                }
            }
            else{
                // Same split as the column builder: ordinary entries build sub nodes, while the
                // total slot hands down the whole tree with isLastLevel true.
                if( (getOptions() == CaliberArea.OPTION_SUM && entryIndex < entryCount - 1 && (!isLastLevel) && (! isLastLevel) ) || getOptions() != CaliberArea.OPTION_SUM ){
                    for (int j = 0;j < this.getSubAreaCount(); j++) { 
                        this.getSubArea(j).createNestedRowZBMap(report, zbList,entryRange,level,condition2, hasCalculate, false , tmpSumItem.addSubItem());
                    }
                }
                else{ //合计区域
                    for (int j = 0;j < this.getSubAreaCount(); j++) { 
                        this.getSubArea(j).createNestedRowZBMap(report, zbList,entryRange,level,condition2, hasCalculate,true, sumItem);
                    }
                }
            }
        }    
    }


    /**
     * Adds a Cell at the top-left without first looking one up with find, unlike the
     * find-or-create helpers, then writes the entry title through getCell and merges range. No
     * alignment or silver head flag is set.
     */
    public void createColHeaders(Report report, CaliberEntryItem entry, CellRange range) {
        Cell cell = report.getCells().add();
        cell.setCol(range.left);
        cell.setRow(range.top);

        GridData grid = report.getGrid();
        GridCell gc = grid.getCell(range.left, range.top);
        gc.setString(entry.getTitle());
        grid.setCell(range.left, range.top, gc);
        grid.mergeCells(range.left, range.top, range.right, range.bottom);
        
    }

    /**
     * Same steps as createColHeaders; nothing in the code depends on orientation.
     */
    public void createRowHeaders(Report report, CaliberEntryItem entry, CellRange range) {
        Cell cell = report.getCells().add();
        cell.setCol(range.left);
        cell.setRow(range.top);

        GridData grid = report.getGrid();
        GridCell gc = grid.getCell(range.left, range.top);
        gc.setString(entry.getTitle());
        grid.setCell(range.left, range.top, gc);
        grid.mergeCells(range.left, range.top, range.right, range.bottom);
        
    }
    //在EZReport上，按行生成口径指标表达式
    public void createRowZBMaps(Report report, ZBList zbList, CellRange range, ZBAxis zbAxis) throws
            ModelException,
            DictException {

        GridCell gc = null;
        GridData gd = report.getGrid();
        gc = gd.getCellEx(range.left, range.top);
        gc.setHorzAlign(3);
        gc.setString(getTitle());
        // The title runs down the first column of range from top to bottom.
        gd.mergeCells(range.left, range.top, range.left, range.bottom);
        gc.setSilverHead(true);
        gd.setCell(range.left, range.top, gc);
        
        for (int i = 0; i < getCount(); i++) {
            // Entries are as tall as the ZB list when ZBs are stacked (direction 1), otherwise one
            // row, with headers in column range.left + 1. Example: 3 stacked ZBs and range.top 4
            // put entry 2 on rows 10..12.
            int offset = (zbList.getDirection() == 1) ? zbList.getCount() : 1;
            
            CellRange itemRange = new CellRange(  range.left + 1,
                                                  range.top + offset * i,
                                                  range.left + 1, 
                                                  range.top + offset * i + offset - 1);

            //将关联的指标输出到EZReport模板上
                
            //需要先生成口径标题行
            gc = report.getGrid().getCellEx(itemRange.left, itemRange.top);
            gc.setString(getCaliber(i).getTitle());
            gc.setHorzAlign(3);
            gd.mergeCells(itemRange.left, itemRange.top, itemRange.right, itemRange.bottom );

            String condition = translateFormula(
                    report.getDataSetDefs().get(0).getName(),
                    getZB().getFieldName(),
                    getCaliber(i).getFormula());
            gc.setSilverHead(true);
            report.getGrid().setCell(itemRange.left, itemRange.top, gc);

            //生成口径指标项
            boolean hasCalculate = ( zbList.getCount() > 1 ) && ( zbList.getDirection() == 1 );
            int beginCol = hasCalculate ? (itemRange.right + 2) : (itemRange.right + 1);
            zbList.createZBMaps(report, beginCol ,
                                itemRange.top,
                                hasCalculate,
                                condition,false);

        }
        // Total block: a header over the last rows and, per ZB, a cell adding that ZB's cells from
        // every entry.
        if (this.getOptions() == CaliberArea.OPTION_SUM) {
            GridCell li = null;
            int _col, _row;
            if (zbList.getDirection() == 1) {
                // Stacked: the total takes the last zbList.getCount() rows, e.g. range.bottom 12
                // with 3 ZBs gives _row 10; otherwise it is the single last row.
                _row = range.bottom - zbList.getCount() + 1;
                _col = range.left ;
            } else {
                _row = range.bottom;
                _col = range.left ;
            }
            // Read from column range.left + 1 and stored at _col + 1, the same column since _col
            // equals range.left in both branches.
            li = gd.getCellEx(range.left + 1, _row);
            li.setHorzAlign(3);
            li.setString("合计");
            li.setSilverHead(true);
            gd.setCell( _col + 1, _row, li);
            int _left = range.left + 1;
            gd.mergeCells(_left, _row, _left, range.bottom );

            if(zbList.getCount() > 1 && zbList.getDirection() == 1){
               for(int i = 0;i<zbList.getCount();i++){
                   li = gd.getCellEx(range.right + 1, _row + i);
                   li.setHorzAlign( 3 );
                   li.setString( zbList.getZb(i).getTitle() );
                   li.setSilverHead( true );
                   gd.setCell(range.right + 1,_row + i, li );
               }
            }

            //生成合计指标
            int firstRow = _row;

            int colIdx;
            if(zbList.getDirection() == 1 && zbList.getCount() > 1 )
                colIdx = range.right + 2  ;
            else
                colIdx = range.right + 1 ;
        
            
            String condition = "";
            Cell cell = null;

            if(zbList.getDirection() == 1 && zbList.getCount() > 1)//是行展开的多指标
            {
                for (int i = 0; i < zbList.getCount(); i++) {
                    // Steps by entry height from range.top, stops before the total rows, and
                    // offsets by i to take ZB i of each entry. Example: range.top 3, range.bottom
                    // 10, 2 ZBs, colIdx 6: rows 3, 5, 7 give "[3, 6] +[5, 6] +[7, 6] " for ZB 0.
                    for(int c=range.top; c<range.bottom - zbList.getCount(); c += zbList.getCount())
                        condition = condition + "[" + String.valueOf(i + c) + ", " +
                                String.valueOf( colIdx ) + "] +";
                    // Needs at least one term, or substring(0, -1) throws.
                    condition = condition.substring(0, condition.length() - 1);
                    cell = report.getCells().find(colIdx, firstRow + i);
                    if (cell == null) {
                        cell = report.getCells().add();
                        cell.setCol(colIdx);
                        cell.setRow(firstRow + i);
                    }
                    gc = report.getGrid().getCellEx(colIdx, firstRow + i);
                    gc.setHorzAlign(1);
                    report.getGrid().setCell(colIdx, firstRow + i, gc);
                    cell.setExpression(condition);

                    condition = "";
                    if (zbAxis instanceof FloatAxis) {
                        //平行合计列
                        if ( ( zbList.getZb(i).getStatisticType().getValue() == 4 ) || ( zbList.getZb(i).getStatisticType().getValue() == 2 ) ) {
                            // Parallel column right of the total; the expression is SUM for
                            // statistic type value 2 and AVG for 4, each referring to the total
                            // cell at firstRow + i.
                            cell = report.getCells().find(colIdx + 1, firstRow + i);
                            if (cell == null) {
                                cell = report.getCells().add();
                                cell.setCol(colIdx + 1);
                                cell.setRow(firstRow + i);
                            }
                            gc = report.getGrid().getCellEx(colIdx + 1, firstRow + i);
                            gc.setHorzAlign(2);
                            report.getGrid().setCell(colIdx + 1, firstRow + i, gc);
                        }

                        if ( zbList.getZb(i).getStatisticType().getValue() == 2 ) {
                            cell.setExpression("[" + String.valueOf(firstRow + i) + ", " +
                            String.valueOf(colIdx ) +", SUM]");
                            condition = "";
                        } else if (zbList.getZb(i).getStatisticType().getValue() == 4) {
                            cell.setExpression("[" + String.valueOf(firstRow + i) +", " +
                            String.valueOf(colIdx ) + ", AVG]");
                            condition = "";
                        }
                    }
                }
            }else{//其他情况
                // One total column per ZB: each pass sums column colIdx over rows range.top to
                // range.bottom - 1, writes the result on _row, then colIdx moves on.
                for (int i = 0; i < zbList.getCount(); i++) {
                    condition = "";
                    for(int c = range.top; c< range.bottom ; c++)
                        condition = condition + "[" + String.valueOf(c) + ", " +
                                    String.valueOf( colIdx  ) + "] +";

                    condition = condition.substring(0, condition.length() - 1);
                    cell = report.getCells().find(colIdx, _row);
                    if (cell == null) {
                        cell = report.getCells().add();
                        cell.setCol(colIdx);
                        cell.setRow(_row);
                    }
                    gc = report.getGrid().getCellEx(colIdx, _row);
                    gc.setHorzAlign(2);
                    report.getGrid().setCell(colIdx, _row, gc);
                    cell.setExpression(condition);
                    //平行合计列
                    if (zbAxis instanceof FloatAxis) {
                        if ( (zbList.getZb(i).getStatisticType().getValue() == 4 ) ||
                             (zbList.getZb(i).getStatisticType().getValue() == 2 )) {
                            // Parallel cells sit zbList.getCount() columns right of the total,
                            // past every ZB's total column.
                            cell = report.getCells().find(colIdx + zbList.getCount(), firstRow);
                            if (cell == null) {
                                cell = report.getCells().add();
                                cell.setCol(colIdx + zbList.getCount());
                                cell.setRow(firstRow);
                            }
                            gc = report.getGrid().getCellEx(colIdx + zbList.getCount(), firstRow);
                            gc.setHorzAlign(2);
                            report.getGrid().setCell(colIdx + zbList.getCount(), firstRow, gc);
                        }

                    // Nested in the FloatAxis test by its braces; without a FloatAxis the total
                    // keeps its plain sum expression.
                    if ( zbList.getZb(i).getStatisticType().getValue() == 2 ) {
                        cell.setExpression("[" + String.valueOf(firstRow) + ", " +
                            
                            String.valueOf( colIdx  ) + ", SUM]");
                            condition = "";
                    } else if (zbList.getZb(i).getStatisticType().getValue() == 4 ) {
                        cell.setExpression("[" + String.valueOf(firstRow) + ", " +
                            
                            String.valueOf( colIdx ) + ", AVG]");
                            condition = "";
                    }
                }
                // Next ZB's total column; _row stays fixed, so all ZB totals share one row.
                colIdx++;
                }
            }
        }
    }

}
