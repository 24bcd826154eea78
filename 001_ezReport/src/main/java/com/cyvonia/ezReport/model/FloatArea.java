/*
 * Describes one floating-indicator region of a report template and writes its cells into a Report.
 * The region owns its own indicator list (zbList) and a list of layout types beside it, plus
 * nested child regions and a data dictionary that setDataDict also hands to zbList.
 * createRowZBMaps and createColZBMaps mirror each other with rows and columns swapped. Each one
 * fixes the direction of both lists, writes header cells through createRowHeaders or
 * createColHeaders, and adds a merged "汇总" summary heading plus SUM or AVG formula cells for
 * statistic indicators. Each then repeats the template list's cells once per map count that the
 * axis returns. setDataDict has to run first whenever a statistic check or a float-control header
 * looks up a field.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;

/**
 * 描述：浮动指标展现区域
 */

public class FloatArea {
    private ZBList zbList = new ZBList(); //浮动指标列表
    /**
     * addZB keeps this aligned with zbList, but setZBType appends only here, so the two lists can
     * differ in length.
     */
    private java.util.ArrayList zbTypes = new java.util.ArrayList(); //浮动指标排列列表
    private java.util.ArrayList subAreas = new java.util.ArrayList(); //浮动区域嵌套的子区域列表
    /**
     * Null until setDataDict is called; the statistic checks in the map methods throw
     * ModelException while it is still null.
     */
    private IDataDict dataDict;

    public FloatArea() {
    }

    /**
     * 设置数据字典信息
     * @param value IDataDict
     */
    public void setDataDict(IDataDict value) {
        dataDict = value;
        // zbList gets the same dictionary, so the region and its indicator list resolve fields
        // against one source.
        zbList.setDataDict(value);
    }

    public int getCount() {
        return zbList.getCount();
    }

    public ZBItem getZB(int inx) {
        return zbList.getZb(inx);
    }

    /**
     * 获取浮动指标列表
     * @return ZBList
     */
    public ZBList getZBList() {
        return zbList;
    }

    /**
     * 获取指标布放方式
     * @param inx int
     * @return int
     */
    public int getZBType(int inx) {
        // Unboxes the Integer stored by addZB or setZBType; an index past the end throws
        // IndexOutOfBoundsException from ArrayList.
        return ( (Integer) zbTypes.get(inx)).intValue();
    }

    public void setZBType(int type) {
        zbTypes.add(new Integer(type));
    }

    /**
     * 增加浮动指标
     * @param zb ZBItem
     * @param type int
     */
    public void addZB(ZBItem zb, int type) {
        zbList.add(zb);
        zbTypes.add(new Integer(type));
    }

    public void removeZB(int inx) {
        zbList.remove(inx);
        // The guard skips the type removal when zbTypes is shorter than zbList, as happens when
        // indicators reach zbList through getZBList instead of addZB.
        if (inx < zbTypes.size()) {
            zbTypes.remove(inx);
        }
    }

    public void clearZBs() {
        zbList.clear();
        zbTypes.clear();
    }

    /**
     * 获取子区域个数
     * @return int
     */
    public int getSubAreaCount() {
        return subAreas.size();
    }

    public FloatArea getSubArea(int inx) {
        return (FloatArea) subAreas.get(inx);
    }

    public void addSubArea(FloatArea area) {
        subAreas.add(area);
    }

    public void removeArea(int inx) {
        subAreas.remove(inx);
    }

    public void clearAreas() {
        subAreas.clear();
    }

    /**
     * 从区域中列出指标展现占用的位置
     * @param axis ZBList 区域中的指标列表
     * @param AreaDir int  当前区域的方向
     * @return int
     */
    public int calcRange(ZBList axis, int AreaDir) {
        // Counts the cells an area needs along AreaDir. Example: AreaDir 0, direction 0, three
        // indicators with a statistic gives 2; AreaDir 0, direction 1 with three indicators gives
        // 3; AreaDir 1, direction 1 gives 2 with a statistic, else 1.
        if (AreaDir == 0) {
            if (axis.getDirection() == 0) {
                // A single indicator never gets the extra statistic cell here, while the AreaDir
                // 1, direction 1 branch checks getHasStatistic alone.
                if (axis.getCount() > 1 && axis.getHasStatistic()) {
                    return 2;
                }
                return 1;
            }
            else {
                return axis.getCount();
            }
        }
        else {
            if (axis.getDirection() == 0) {
                return axis.getCount();
            }
            else {
                if (axis.getHasStatistic()) {
                    return 2;
                }
                return 1;
            }
        }
    }

    /**
     * 生成浮动指标布局行方向的单元格
     * @param report Report 模板
     * @param axis ZBList	表样指标列表
     * @param zbAxis ZBAxis	指标轴
     * @param range CellRange	浮动指标布局区域的范围
     * @throws ModelException
     * @throws DictException
     */
    public void createRowZBMaps(Report report, ZBList axis, ZBAxis zbAxis,
                                CellRange range) throws ModelException, DictException {
        // Both lists switch to direction 0 before any cell is written, because the direction
        // checks later in this method read them.
        zbList.setDirection(0);
        axis.setDirection(0);
        //布放浮动指标头
        this.createRowHeaders(report, range, axis);
        //增加浮动指标的统计汇总项
        if (zbAxis instanceof CaliberAxis) {
            if (axis.getCount() > 0) {
                if (axis.getHasSumStatistic() || axis.getHasAvgStatistic()) {
                    // The fetched cell is edited, merged across zbList.getCount() columns from
                    // range.left, then written back with setCell at the merge's top-left corner;
                    // range.left 2 with three indicators merges columns 2 to 4.
                    GridCell cell = report.getGrid().getCellEx(range.left,
                        range.top + 1);
                    cell.setString("汇总");
                    cell.setSilverHead(true);
                    cell.setHorzAlign(3);

                    report.getGrid().mergeCells(range.left, range.top + 1,
                                                range.left + zbList.getCount() -
                                                1, range.top + 1);
                    report.getGrid().setCell(range.left, range.top + 1, cell);
                }
            }
        } else {
            if (axis.getHasAvgStatistic() || axis.getHasPercentStatistic() ||
                axis.getHasSumStatistic()) {
                // pos ends at the last column of the header block: range.left 1 with two floating
                // indicators gives 2, so columns 1 to 2 of row Row are merged.
                int pos = range.left;
                int Row = range.bottom + 1;
                //绘制汇总标志并合并，设置表头属性
                GridCell cell = report.getGrid().getCellEx(pos, Row);
                cell.setString("汇总");
                cell.setHorzAlign(3);
                pos = pos + zbList.getCount() - 1;
                report.getGrid().mergeCells(range.left, Row, pos, Row);
                cell.setSilverHead(true);
                report.getGrid().setCell(range.left, Row, cell);

                //分配每一个指标的区域、单元格
                for (int szbInx = 0; szbInx < axis.getCount(); szbInx++) {
                    ZBItem szbRec = axis.getZb(szbInx);
                    int col = range.left + zbList.getCount() + szbInx;
                    if (szbRec.getIsStatisticItem()) {
                        continue;
                    }
                    // Only value types other than 0 and 5 are checked; a dictionary field whose
                    // data type is neither 3 nor 5 is rejected as non-numeric, and a field the
                    // dictionary lacks passes.
                    if (szbRec.getValueType() != 5 &&
                        szbRec.getValueType() != 0) {
                        if (dataDict == null) {
                            throw new ModelException("没有设置数据字典信息");
                        }
                        TableFieldItem tbFld = dataDict.getTableField(szbRec.
                            getTableName(), szbRec.getFieldName());
                        if (tbFld != null) {
                            if ( (tbFld.getDataType() != 3) &&
                                (tbFld.getDataType() != 5)) {
                                throw new ModelException("非数值类型不能进行统计运算");
                            }
                        }
                    }
                    //增加计算公式
                    if (szbRec.getStatisticType().isAvg() ||
                        szbRec.getStatisticType().isPercent() ||
                        szbRec.getStatisticType().isSum()) {
                        // An existing cell at (col, Row) is reused instead of duplicated;
                        // otherwise a new cell is added and positioned.
                        Cell aCell = report.getCells().find(col, Row);
                        if (aCell == null) {
                            aCell = report.getCells().add();
                            aCell.setCol(col);
                            aCell.setRow(Row);
                        }
                        // The formula names the row above the summary row and the indicator's
                        // column, with percent and sum both mapped to SUM. Example: range.left 1,
                        // range.bottom 4, two floating indicators, szbInx 0 gives col 3, Row 5 and
                        // "[4, 3, SUM]".
                        String expr = "";
                        if (szbRec.getStatisticType().isPercent()
                            || szbRec.getStatisticType().isSum()) {
                            expr = "[" + (Row-1) + ", " + col +
                                   ", SUM]";
                        } else {
                            if (szbRec.getStatisticType().isAvg()) {
                                expr = "[" + (Row-1) + ", " + col +
                                       ", AVG]";
                            }
                        }
                        aCell.setExpression(expr);
                        // The result cell takes the indicator's value type as its value kind.
                        aCell.setValueKind(szbRec.getValueType());

                    }
                }
            }
        }
        // The axis decides how many times the template list repeats across the region.
        int mapCount = zbAxis.calcZBMapCount(0);
        // 布放浮动指标行
        if (axis.getDirection() == 0) {
            boolean noDict;
            // noDict is true only for a non-simple axis whose floating list, set to direction 0
            // above, holds more than one indicator.
            noDict = ! (zbAxis instanceof SimpleAxis)&&
                     zbList.getDirection() == 0;
            noDict = noDict && zbList.getCount() > 1; //加上是指标轴，或左侧浮动指标超过1个的时候，允许进入汇总层
            for (int zbMapInx = 0; zbMapInx < mapCount; zbMapInx++) {
                // Each repetition starts after the header block and is axis.getCount() columns
                // wide: range.left 1, two floating and three template indicators give columns 3, 6
                // and 9.
                int Col = range.left + zbList.getCount() +
                    (zbMapInx * axis.getCount());
                //布放表体与统计项
                //取对应指标行次的指标值
                axis.createZBMaps(report, Col, range.top,
                                  noDict, "", false);
                if (zbAxis instanceof CaliberAxis) {
                }
            }
        }
    }

    /**
     * 生成浮动指标布局列方向的单元格
     * @param report Report 报表模板
     * @param axis ZBList	表样指标列表
     * @param zbAxis ZBAxis	指标轴
     * @param range CellRange  浮动指标布局区域的范围
     * @throws ModelException
     * @throws DictException
     */
    public void createColZBMaps(Report report, ZBList axis, ZBAxis zbAxis,
                                CellRange range) throws
        ModelException, DictException {
        // Both lists switch to direction 1 first; the summary heading then goes in the column just
        // right of range.right and merges down zbList.getCount() rows from range.top.
        zbList.setDirection(1);
        axis.setDirection(1);
        //布放浮动指标列头
        this.createColHeaders(report, range, axis);
        //增加浮动指标的统计汇总项
        if ( !(zbAxis instanceof SimpleAxis)) {
           if (axis.getCount() > 0) {
               if (axis.getHasStatistic()) {
                   GridCell cell = report.getGrid().getCellEx(range.right + 1,
                       range.top);
                   cell.setString("汇总");
                   cell.setSilverHead(true);
                   cell.setHorzAlign(3);

                   report.getGrid().mergeCells(range.right + 1, range.top,
                                               range.right + 1,
                                               range.top + zbList.getCount() -
                                               1);
                   report.getGrid().setCell(range.right + 1, range.top, cell);
               }
           }
       } else {
           if (axis.getHasAvgStatistic() || axis.getHasPercentStatistic() ||
               axis.getHasSumStatistic()) {
               int pos = range.right + 1;
               // Despite its name Col holds a row number, range.top, where the vertical merge
               // begins.
               int Col = range.top;
               //绘制汇总标志并合并，设置表头属性
               GridCell cell = report.getGrid().getCellEx(pos, Col);
               cell.setString("汇总");
               cell.setHorzAlign(3);
               report.getGrid().mergeCells(pos, Col, pos, Col + zbList.getCount() - 1);
               cell.setSilverHead(true);
               report.getGrid().setCell(pos, Col, cell);

               //分配每一个指标的区域、单元格
               for (int szbInx = 0; szbInx < axis.getCount(); szbInx++) {
                   ZBItem szbRec = axis.getZb(szbInx);
                   // Formula rows start below the header block, all in summary column pos.
                   int row = range.top + zbList.getCount() + szbInx;
                   if (szbRec.getIsStatisticItem()) {
                       continue;
                   }
                   if (szbRec.getValueType() != 0 &&
                       szbRec.getValueType() != 5) {
                       if (dataDict == null) {
                           throw new ModelException(
                               "没有设置数据字典信息");
                       }
                       TableFieldItem tbFld = dataDict.getTableField(szbRec.
                           getTableName(), szbRec.getFieldName());
                       if (tbFld != null) {
                           if ( (tbFld.getDataType() != 3) &&
                               (tbFld.getDataType() != 5)) {
                               throw new ModelException(
                                   "非数值类型不能进行统计运算");
                           }
                       }
                   }
                   //增加计算公式
                   if (szbRec.getStatisticType().isAvg() ||
                       szbRec.getStatisticType().isPercent() ||
                       szbRec.getStatisticType().isSum()) {
                       Cell aCell = report.getCells().find(pos, row);
                       if (aCell == null) {
                           aCell = report.getCells().add();
                           aCell.setCol(pos);
                           aCell.setRow(row);
                       }
                       String expr = "";
                       if (szbRec.getStatisticType().isPercent()
                           || szbRec.getStatisticType().isSum()) {
                           // The formula points one column left of the summary column. Example:
                           // range.right 4, range.top 0, two floating indicators, szbInx 1 gives
                           // pos 5, row 3 and "[3, 4, SUM]"; avg indicators get AVG.
                           expr = "[" + row + ", " + (pos-1) + ", SUM]";
                       } else {
                           expr = "[" + row + ", " + (pos-1) + ", AVG]";
                       }
                       aCell.setExpression(expr);
                       aCell.setValueKind(szbRec.getValueType());
                   }
               }
           }
       }

       int mapCount = zbAxis.calcZBMapCount(0);
       // 布放浮动指标列
       if (zbList.getDirection() == 1) {
           boolean noDict;
           noDict = ! (zbAxis instanceof SimpleAxis) &&
                         zbList.getDirection() == 1;
           noDict = noDict && zbList.getCount() > 1; //加上是指标轴，或左侧浮动指标超过1个的时候，允许进入汇总层
           for (int zbMapInx = 0; zbMapInx < mapCount; zbMapInx++) {
               // Each repetition starts below the header block and is axis.getCount() rows tall:
               // range.top 0, two floating and three template indicators give rows 2, 5 and 8.
               int Row = range.top + zbList.getCount() +
                           (zbMapInx * axis.getCount());
               //布放表体与统计项
               //取对应指标行次的指标值
               axis.createZBMaps(report, range.left, Row,
                                 noDict, "", false);
           }
       }
   }

    /**
     * Writes the floating headers through zbList.createZBMaps from (range.left, range.top), then
     * revisits each at column range.left + sz of the top row to set list, range and value-kind
     * properties.
     */
    public void createRowHeaders(Report report, CellRange range, ZBList axis) throws ModelException,
        DictException {
        zbList.createZBMaps(report, range.left, range.top,
                        false,
                        null, true);
        for (int sz = 0; sz < zbList.getCount(); sz++) {
            ZBItem fltSZB = zbList.getZb(sz);

            Cell cell = report.getCells().find(range.left + sz, range.top);
            if (cell != null) {
                if (cell.getCellType() == 2) {
                    cell.setListDirect(1); //设置表头为列表方式
                }
                // Float-control headers take the whole region as their range and look up their
                // field in dataDict; value type 0, or value type 1 on a field with data type
                // neither 3 nor 5, becomes value kind 6.
                if (fltSZB.getIsFloatCtrl()) {
                    cell.setRange(range);
                    TableFieldItem fld = dataDict.getTableField(fltSZB.
                        getTableName(), fltSZB.getFieldName());
                    if (fltSZB.getValueType() == 0) {
                        cell.setValueKind(6);
                    } else if (fld != null &&
                               (fld.getDataType() != 3 &&
                                fld.getDataType() != 5) &&
                               fltSZB.getValueType() == 1) {
                        cell.setValueKind(6); //需要保持行结构字段类型与列表头字段类型一致
                    } else {
                        cell.setValueKind(fltSZB.getValueType());
                    }
                    cell.setListDirect(0); //最后设置表头为行列表方式
                    // 如果左侧浮动指标，表样指标没有自定义列表或列表方式，这默认为动态列表
                    if (zbList.getHasVaueKind() || axis.getHasVaueKind()) {
                        String expr = report.getDataSetDefs().get(0).
                            getName() + "[" + fltSZB.getFieldName() + "]";
                        cell.setCellType(1);
                        cell.setOrderType(fltSZB.getOrderType());
                        cell.setOrderExpression(expr);
                    } else {
                        cell.setCellType(2);
                    }
                }
            }
        }
    }

    /**
     * Same as createRowHeaders, but it walks down column range.left at row range.top + sz and
     * leaves float-control headers at list direction 1.
     */
    public void createColHeaders(Report report, CellRange range, ZBList axis) throws ModelException,
        DictException {
        //表头
        zbList.createZBMaps(report, range.left, range.top,
                        false,
                        null, true);
        for (int sz = 0; sz < zbList.getCount(); sz++) {
            ZBItem fltSZB = zbList.getZb(sz);

            Cell cell = report.getCells().find(range.left, range.top + sz);
            if (cell != null) {
                if (cell.getCellType() == 2) {
                    cell.setListDirect(1); //设置表头为列表方式
                }
                if (fltSZB.getIsFloatCtrl()) {
                    cell.setRange(range);
                    TableFieldItem fld = dataDict.getTableField(fltSZB.
                        getTableName(), fltSZB.getFieldName());
                    if (fltSZB.getValueType() == 0) {
                        cell.setValueKind(6);
                    } else if (fld != null &&
                               (fld.getDataType() != 3 &&
                                fld.getDataType() != 5) &&
                               fltSZB.getValueType() == 1) {
                        cell.setValueKind(6); //需要保持行结构字段类型与列表头字段类型一致
                    } else {
                        cell.setValueKind(fltSZB.getValueType());
                    }
                    cell.setListDirect(1); //最后设置表头为列表方式
                    // 如果左侧浮动指标，表样指标没有自定义列表或列表方式，这默认为动态列表
                    if (zbList.getHasVaueKind() || axis.getHasVaueKind()) {
                        String expr = report.getDataSetDefs().get(0).
                            getName() + "[" + fltSZB.getFieldName() + "]";
                        cell.setCellType(1);
                        cell.setOrderType(fltSZB.getOrderType());
                        cell.setOrderExpression(expr);
                    } else {
                        cell.setCellType(2);
                    }
                }
            }
        }
    }
}
