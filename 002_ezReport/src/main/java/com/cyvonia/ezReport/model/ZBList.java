/*
 * Holds an ordered list of ZBItem indicators and lays them out into a Report, either one indicator
 * per column or one per row depending on direction. createZBMaps walks the items in order and
 * works out a title cell, a mapping cell and a neighbouring statistic cell for each one. It writes
 * expressions into the report's Cell list and formatting into its grid, and calls
 * createStatisticMap for items that need a sum or average. Both mapping methods read the data
 * dictionary, so setDataDict must be called first or they throw ModelException.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.ezReport.data.dict.TableItem;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.FieldDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.NumberCellProperty;
import com.cyvonia.util.StringUtils;

import java.util.ArrayList;

public class ZBList implements Cloneable {
    public final static int DIRECTION_COL = 0;//横向填列，每一个指标为一列
    public final static int DIRECTION_ROW = 1;//纵向填列，每一个指标为一行
    private ArrayList zbItems = null; //指标
    private IDataDict dataDict; //数据字典
    private int direction; //指标填列的方向
    public boolean isRapidMode = false; //快速显示模式
    /**
     * Format codes written to a date field's mapping cell; createZBMaps picks one according to the
     * field's format string.
     */
    private static final String DateFormateStr = "@302";
    private static final String DateTimeFormatStr = "@404";
    private static final String DateTimeSecondFormatStr = "@420";

    public ZBList() {
        zbItems = new ArrayList();
    }

    public int getCount() { return zbItems.size(); }

    public ZBItem getZb(int index) { return (ZBItem)zbItems.get(index); }
    /**
     * Returns true as soon as any item has a non-zero value type, and false for an empty list.
     */
    public boolean getHasVaueKind(){
      for(int i = 0; i < zbItems.size(); i ++){
        if(((ZBItem)zbItems.get(i)).getValueType() != 0)
          return true;
      }
      return false;
    }

    public boolean getHasStatistic(){
      for(int i = 0; i < zbItems.size(); i ++){
        if(((ZBItem)zbItems.get(i)).getStatisticType().getValue() != 0)
          return true;
      }
      return false;
    }

    /**
     * Removes every statistic item and deletes one grid line per removed item, always taken from
     * the end of the grid: the last column in column direction, otherwise the last row.
     */
    public void removeStatisticZBs(Report report){
      for(int i = 0; i < zbItems.size(); i++)
      {
        if(((ZBItem)zbItems.get(i)).getIsStatisticItem())
        {
          zbItems.remove(i);
          // Steps back because remove shifted the next item into slot i; without this, the second
          // of two adjacent statistic items would be skipped.
          i--;
          if(getDirection() == DIRECTION_COL)
            report.getGrid().deleteCol(report.getGrid().getColCount() - 1, 1);
          else
            report.getGrid().deleteRow(report.getGrid().getRowCount() - 1, 1);

        }
      }
    }

    public boolean getHasAddUpStatistic(){
      for(int i = 0; i < zbItems.size(); i ++){
        if(((ZBItem)zbItems.get(i)).getStatisticType().isAddup())
          return true;
      }
      return false;
    }

    public boolean getHasSumStatistic(){
      for(int i = 0; i < zbItems.size(); i ++){
        if(((ZBItem)zbItems.get(i)).getStatisticType().isSum())
          return true;
      }
      return false;
    }

    public boolean getHasAvgStatistic(){
      for(int i = 0; i < zbItems.size(); i ++){
        if(((ZBItem)zbItems.get(i)).getStatisticType().isAvg())
          return true;
      }
      return false;
    }

    public boolean getHasPercentStatistic(){
      for(int i = 0; i < zbItems.size(); i ++){
        if(((ZBItem)zbItems.get(i)).getStatisticType().isPercent())
          return true;
      }
      return false;
    }

    /**
     * Unlike getHasStatistic, this checks for items that are statistic items themselves, not for
     * items that carry a statistic type.
     */
    public boolean getHasStaZB(){
      for(int i =0; i < zbItems.size(); i ++){
        if(((ZBItem)zbItems.get(i)).getIsStatisticItem())
          return true;
      }
      return false;
    }

    public int getDirection() { return direction; }

    public void setDirection(int value) { direction = value; }

    public int calcColGridCount() {
      return direction == DIRECTION_COL ? 1 : zbItems.size();
    }

    public int calcRowGridCount() {
      return direction == DIRECTION_COL ? zbItems.size() : 1;
    }

    public boolean add(ZBItem zbItem) {
        return zbItems.add(zbItem);
    }

    public void add(int index, ZBItem zbItem) { zbItems.add(index, zbItem); }

    public void clear() { zbItems.clear(); }

    public Object remove(int index) { return zbItems.remove(index); }

    public boolean contains(ZBItem zbItem) { return zbItems.contains(zbItem); }

    public void setDataDict(IDataDict dataDict) { this.dataDict = dataDict; }

    public IDataDict getDataDict() { return this.dataDict; }

    //创建单行统计映射
    public void createStatisticMap(Report report, ZBItem zbItem, int startCol, int startRow) throws ModelException, DictException
    {
      // Fails with a clear error here, because getTableFieldItem would otherwise swallow the null
      // dictionary and just return null.
      if (dataDict == null) throw new ModelException("没有设置数据字典信息！");
      // May be null when the lookup fails; the decimal settings below are then skipped.
      TableFieldItem tableFieldItem = getTableFieldItem(zbItem.getTableName(), zbItem.getFieldName());

      int mapCol = 0;      //映射列
      int mapRow = 0;      //映射行
      int gridCol = 0;  //网格列
      int gridRow = 0;  //网格行
      int expCol = 0;   //计算公式列
      int expRow = 0;    //计算公式行



      // The expression points at the cell one row above the target in column direction, or one
      // column to its left in row direction. Example: startCol 3, startRow 5 in column direction
      // writes "[4, 3, SUM]" into cell (3,5); the expression lists the row before the column.
      if(this.getDirection() == ZBList.DIRECTION_COL)
      {
        mapCol = expCol = startCol;
        mapRow = startRow;
        expRow = startRow - 1;
        gridCol = startCol;
        gridRow = mapRow;

      }else
      {
        mapCol = startCol;
        mapRow = expRow = startRow;
        expCol = startCol - 1;
        gridCol = startCol;
        gridRow = startRow;
      }
      //取得网格单元格信息
      GridCell tmpGridCell = report.getGrid().getCellEx(gridCol, gridRow);
      //创建设置格式信息
      NumberCellProperty tmpNumberCellProperty = null;
      // The number property is built only when the grid has a cell there, so every formatting step
      // below checks for null.
      if(tmpGridCell != null)
      {
        tmpNumberCellProperty = new NumberCellProperty(tmpGridCell);
      }

      //设定合计
      if(zbItem.getStatisticType().isSum())
      {
        String sumExpression = new StringBuffer().append("[").append(expRow).append(", ").append(expCol).append(", SUM]").toString();
        Cell cell2 = report.getCells().find(mapCol, mapRow);
        // Reuses a mapping cell already at this position, so running again overwrites its
        // expression instead of adding a second cell.
        if (cell2 == null)
        {
          cell2 = report.getCells().add();
          cell2.setCol(mapCol);
          cell2.setRow(mapRow);
        }
        cell2.setExpression(sumExpression);

        if(tableFieldItem!=null && tmpNumberCellProperty!=null)
        {
          tmpNumberCellProperty.setDecimal(tableFieldItem.getDecimal());
        }
      }
      else if (zbItem.getStatisticType().isAvg()){
        StringBuffer avg = new StringBuffer();
        avg.append("[").append(expRow).append(", ").append(expCol).append(", AVG]");
        Cell tr = report.getCells().find(mapCol, mapRow);
        if(tr == null) {
          tr = report.getCells().add();
          tr.setCol(mapCol);
          tr.setRow(mapRow);
        }
        if(tableFieldItem!=null && tmpNumberCellProperty!=null)
        {
          // An average of a field with 0 decimals is shown with two decimals; any other field
          // keeps its own decimal count.
          if(tableFieldItem.getDecimal()==0)
          {
            tmpNumberCellProperty.setDecimal(2);
          }else
          {
             tmpNumberCellProperty.setDecimal(tableFieldItem.getDecimal());
          }
        }
        tr.setExpression(avg.toString());
      }

      // The edited grid cell is stored back through setCell so that its alignment and data type
      // take effect.
      if(tmpGridCell != null)
      {
        tmpGridCell.setHorzAlign(2);
        tmpGridCell.setDataType(2);
        report.getGrid().setCell(gridCol, gridRow, tmpGridCell);
      }

    }

    /**
     * Lays out every item from (startCol, startRow). With hasHeader, the titles go in the line
     * before the start. Each item gets a mapping Cell with its expression, value kind and optional
     * condition. isStatisticMap suppresses the per-item statistic cells and marks the mapping
     * cells as silver heads. The report needs at least one data set definition, because the first
     * one supplies the data set name.
     */
    public void createZBMaps(Report report, int startCol, int startRow, boolean hasHeader, String condition, boolean isStatisticMap)
    throws ModelException, DictException {
      if (dataDict == null) throw new ModelException("没有设置数据字典信息");
        int termCol = 0;  //指标名称的列
        int termRow = 0;  //指标名称的行
        int mapCol = 0;       //映射的列
        int mapRow = 0;       //映射的行
        int gridCol = 0;      //网格列
        int gridRow = 0;      //网格行
        int statisticCol = 0; //统计的列
        int statisticRow = 0; //统计的行

      EnumDictItem enumDictItem = null;
      TableFieldItem fieldItem = null;

      for (int i = 0; i < zbItems.size(); i++)
      {
        ZBItem zbItem = (ZBItem)zbItems.get(i);
        // Example with startCol 2 and startRow 1. In column direction, item 1 gets its title at
        // (3,0), its mapping at (3,1) and its statistic at (3,2). In row direction the same item's
        // title is at (1,2), its mapping at (2,2) and its statistic at (3,2).
        if(direction == DIRECTION_COL) {
          termCol = startCol + i;
          termRow = startRow - 1;
          mapCol = startCol + i;
          mapRow = startRow;
          gridCol = mapCol;
          gridRow = mapRow;
          statisticCol = mapCol;
          statisticRow = mapRow + 1;
        }
        else {
          termCol = startCol - 1;
          termRow = startRow + i;
          mapCol = startCol;
          mapRow = startRow + i;
          gridCol = mapCol;
          gridRow = mapRow;
          statisticCol = mapCol + 1;
          statisticRow = mapRow;
        }

        // Only ordinary items with statistic type value 4 or 2 get a statistic cell just past
        // their mapping cell; createStatisticMap then chooses SUM or AVG from the type.
        if(!isStatisticMap)
        {
            //创建单行统计映射
            if(!zbItem.getIsStatisticItem() &&
                    (zbItem.getStatisticType().getValue() == 4 ||
                            zbItem.getStatisticType().getValue() == 2))
            {
                createStatisticMap(report, zbItem, statisticCol, statisticRow);
            }
        }

        //取得网格单元格信息
        GridCell tmpGridCell = report.getGrid().getCellEx(gridCol, gridRow);
        //创建设置格式信息
        NumberCellProperty tmpNumberCellProperty = new NumberCellProperty(tmpGridCell);
        //千分位格式
        tmpNumberCellProperty.setThoundsMarks(true);


        // Ordinary items look up their field in the dictionary. A table's calc field, matched
        // case-insensitively, gets a synthetic entry of data type 5 carrying the item's title
        // instead.
        if(!zbItem.getIsStatisticItem())
        {
            TableItem tableItem = dataDict.getTable(zbItem.getTableName());
            if(!zbItem.getFieldName().equalsIgnoreCase(tableItem.getCalcField()))
            {
                fieldItem = dataDict.getTableField(zbItem.getTableName(), zbItem.getFieldName());
            }else
            {
                fieldItem = new TableFieldItem();
                fieldItem.setName(zbItem.getFieldName());
                fieldItem.setTitle(zbItem.getTitle());
                fieldItem.setDataType(5);
                fieldItem.setCalcField(true);
            }

        }
        // Rejects a statistic on an ordinary item unless its value type is 5 or its field has data
        // type 3 or 5; a null fieldItem passes.
        if(!zbItem.getIsStatisticItem() &&
           zbItem.getStatisticType().getValue() != 0 &&
           zbItem.getValueType() != 5  &&
           fieldItem!= null && fieldItem.getDataType()!= 3 &&
           fieldItem.getDataType()!= 5){
          throw new ModelException("非数值类型不能进行统计运算 ");
        }


        //如果需要指标名称
        if(hasHeader) {
            //取得网格单元格信息
            GridCell tmpTermGridCell = report.getGrid().getCellEx(termCol, termRow);
            //设置指标名称
            tmpTermGridCell.setString(((ZBItem)zbItems.get(i)).getTitle());
            tmpTermGridCell.setHorzAlign(3);
            tmpTermGridCell.setSilverHead(true);
            report.getGrid().setCell(termCol, termRow, tmpTermGridCell);
        }
        //设置单元格类型
        if(isStatisticMap) {
            tmpGridCell.setSilverHead(true);
            report.getGrid().setCell(gridCol, gridRow, tmpGridCell);
        }
        //取得映射信息
        Cell tr = report.getCells().find(mapCol, mapRow);
        if(tr == null) {
            tr = report.getCells().add();
            tr.setCol(mapCol);
            tr.setRow(mapRow);
        }

        //设置单元格类型
        if(isStatisticMap) {
            tmpGridCell.setSilverHead(true);
            report.getGrid().setCell(gridCol, gridRow, tmpGridCell);
        }
        //最后计算出来的表达式
        String endstr = "";

        //如果不是统计项
        if(!zbItem.getIsStatisticItem()) {
            // Every item reads from the first data set definition, and the base expression has the
            // form name[field].
            String dataSetName = report.getDataSetDefs().get(0).getName();
            //取得映射内容
            String expr =  new StringBuffer().append(dataSetName).append('[').append(zbItem.getFieldName()).append(']').toString();
            //查找对应的枚举项
            enumDictItem = zbItem.getEnumDictItem();
            //判断是否为枚举项
            if(enumDictItem != null)
            {
                // Value type 5 keeps the raw field reference. Other value types translate the code
                // through the enum table as ReadData(enum, codeField, meanField, name[field]).
                if (zbItem.getValueType() == 5) {
                    expr = new StringBuffer().append(dataSetName).append("[").append(zbItem.getFieldName()).append("]").toString();
                } else {
                    expr = new StringBuffer().append("ReadData(").append(enumDictItem.getName()).append(", ").append(
                            enumDictItem.getCodeField()).append(", ").append(enumDictItem.getMeanField()).append(", ").append(
                            dataSetName).append("[").append(zbItem.getFieldName()).append("])").toString();
                }
            }

            //修补日期类型的格式
            if(fieldItem!=null&&fieldItem.getDataType() == 2&&!fieldItem.getFormatString().equalsIgnoreCase("")){
                // Only date fields (data type 2) with a non-empty format get here. Value type 5
                // only changes the cell's type and alignment. Otherwise a display code is chosen,
                // with "ss" taking precedence over "hh", and the expression is wrapped as
                // DATEVALUE(expr, "format").
                String tmpFormatStr = fieldItem.getFormatString();
                if (zbItem.getValueType() == 5){
                    tmpGridCell.setDataType(2);
                    tmpGridCell.setHorzAlign(2);
                }else{
                    if(tmpFormatStr.indexOf("ss") != -1){
                        tr.setFormatStr(DateTimeSecondFormatStr);
                    }else if(tmpFormatStr.indexOf("hh") != -1){
                        tr.setFormatStr(DateTimeFormatStr);
                    }else{
                        tr.setFormatStr(DateFormateStr);
                    }
                    expr = new StringBuffer().append("DATEVALUE(").append(expr).append(", \"").append(fieldItem.getFormatString()).append("\")").toString();
                }
            }

            // Fields of data type 3 or 5, and any field with value type 5, get cell data type 2
            // and alignment 2. Only data type 3 outside value type 5 takes the dictionary's
            // decimal count.
            if(fieldItem!=null&&(fieldItem.getDataType() == 5 || fieldItem.getDataType() == 3||zbItem.getValueType() == 5)) {
                tmpGridCell.setDataType(2);
                tmpGridCell.setHorzAlign(2);
                if(fieldItem.getDataType() == 3 && zbItem.getValueType() != 5){
                    tmpNumberCellProperty.setDecimal(fieldItem.getDecimal());
                }
            }
            endstr = expr;
        }
        else
        {
            tmpGridCell.setDataType(2);
            tmpGridCell.setHorzAlign(2);
            //设定累加
            if(zbItem.getStatisticType().isAddup()) {
                int statisticMeasureCol;//统计的列
                int statisticMeasureRow;//统计的行
                // AddUp refers to the mapping cell just before this one: the previous column in
                // column direction, the previous row in row direction. Example: mapRow 1, mapCol 4
                // in column direction gives "AddUp([1, 3])".
                if(direction == DIRECTION_COL) {
                    statisticMeasureRow = mapRow;
                    statisticMeasureCol = mapCol - 1;
                }
                else {
                    statisticMeasureRow = mapRow - 1;
                    statisticMeasureCol = mapCol;
                }
                endstr = new StringBuffer().append("AddUp([").append(statisticMeasureRow).append(", ").append(statisticMeasureCol).append("])").toString();

                if(fieldItem!=null&&fieldItem.getDataType() == 3 && zbItem.getValueType() != 5) {
                    tmpNumberCellProperty.setDecimal(fieldItem.getDecimal());
                }
            }
            else {
                    //百分比
                    if(this.direction == ZBList.DIRECTION_COL) {
                        // In column direction, divides the previous column's mapping cell by the
                        // cell below it; for example, mapRow 1, mapCol 4 gives "[1, 3] /[2, 3]".
                        // Row direction divides the cell above by the cell to the right of that
                        // one.
                        endstr = new StringBuffer().append("[").append(mapRow).append(", ").append(mapCol - 1).append("] /").append("[").append(mapRow + 1).append(", ").append(mapCol - 1).append("]").toString();
                    }
                    else {
                        endstr = new StringBuffer().append("[").append(mapRow - 1).append(", ").append(mapCol).append("] /").append("[").append(mapRow - 1).append(", ").append(mapCol + 1).append("]").toString();
                    }
                    // Percentages show four decimals and no thousands marks.
                    tmpNumberCellProperty.setDecimal(4);
                    tmpNumberCellProperty.setThoundsMarks(false);
                    tmpNumberCellProperty.setIsPercent(true);
                    tmpGridCell.setDataType(2);
                }
        }
        // Value kind becomes 0 for data type 6 with value type 2, and for value type 5 in rapid
        // mode; otherwise it copies the item's value type.
        if(fieldItem!=null && fieldItem.getDataType() == 6 && zbItem.getValueType() == 2)
        {
            tr.setValueKind(0);
        }
        else if(isRapidMode && zbItem.getValueType() == 5)
        {
          tr.setValueKind(0);
        }
        else
        {
          tr.setValueKind(zbItem.getValueType());
        }

        // For date fields with a format this overrides the choice above: value types 1 and 2
        // become 0, and any other value type is copied.
        if(fieldItem!=null && fieldItem.getDataType() == 2&&!fieldItem.getFormatString().equalsIgnoreCase("")) {
          if(zbItem.getValueType() == 2  || zbItem.getValueType() == 1){
            tr.setValueKind(0);
          }
          else if(isStatisticMap && zbItem.getValueType() == 1){
            tr.setValueKind(0);
          }else{
            tr.setValueKind(zbItem.getValueType());
          }
        }

        //设置指标条件
        if(condition != null && condition.length() != 0) tr.setCondition(condition);
        //设置指标计算式
        FieldDef fieldDef = fieldItem == null ? null : report.getDataSetDefs().get(0).getFields().find(fieldItem.getName());
        // A data type 6 field with no enum dictionary but a format string is wrapped as
        // FindByKey("format", expr, ";"), provided the data set has no matching field or that
        // field is also type 6. A floating statistic map keeps the unwrapped expression as its
        // list expression first.
        if(fieldItem!=null&&StringUtils.isEmpty(fieldItem.getEnumDictName()) && fieldItem.getDataType() == 6) {
            if((fieldDef == null || fieldDef.getDataType() == 6) && !StringUtils.isEmpty(fieldItem.getFormatString())) {
              if(isStatisticMap && zbItem.getIsFloatCtrl()) {
                tr.setListExpression(endstr);
              }
              endstr = new StringBuffer().append("FindByKey(\"").append(fieldItem.getFormatString()).append("\", ").append(endstr).append(", \";\")").toString();
            }
        }
        // The grid cell is written back last, so all type, alignment and shading changes made
        // above are stored.
        tr.setExpression(endstr);
        //设置网格及网格样式
        report.getGrid().setCell(gridCol, gridRow, tmpGridCell);
      }
    }

  /**
   * Returns the dictionary field, or a placeholder of data type 5 for the table's calc field
   * (matched case-sensitively here). Any exception from the lookup is printed and turned into
   * null, so callers must handle null.
   */
  public TableFieldItem getTableFieldItem(String tableName, String fieldName) {
	  try {
          TableFieldItem ret = null;
          TableItem ti = dataDict.getTable(tableName);
          if(fieldName.equals(ti.getCalcField())) {
              ret = new TableFieldItem();
              ret.setName(fieldName);
              ret.setTitle("<计算字段>");
              ret.setDataType(5);
          }
          else
          ret = dataDict.getTableField(tableName, fieldName);
          return ret;
      }
      catch(Exception e) {
        e.printStackTrace();
      }
      return null;

  }

  /**
   * Clones each item into a new list, so changes to the copy's items do not reach the original.
   * dataDict is shared through super.clone. The null return cannot occur, because the class
   * implements Cloneable.
   */
  public Object clone() {
    try {
      ZBList obj = (ZBList)super.clone();
      obj.zbItems = new ArrayList(this.getCount());
      for(int i = 0; i < this.getCount(); i++) {
        obj.zbItems.add(this.getZb(i).clone());
      }
      return obj;
    }
    catch(CloneNotSupportedException e) {
      return null;
    }
  }

}
