/*
 * Holds the state for filling in one report: the report definition, a data center, a matrix of
 * per-cell info indexed by original column and row, the list of float areas, and the runtime
 * result grid. initialize must run first. It builds the matrix from the report's cells, registers
 * the float areas, and then gives each area the cell infos its range covers. The later accessors
 * turn runtime grid positions into original ones through the result grid before reading the
 * matrix.
 */
package com.cyvonia.ezReport.input;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.engine.FmlManager;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import com.cyvonia.grid.GridFieldList;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.ObjectMatrix;

import java.util.HashMap;

/**
 * <p>Title: 填报时报表数据信息</p>
 *
 * <p>Description: 用于存储填报时报表数据、填报单元组等相关信息</p>
 *
 */
public class ReportInputInfo {
  private Report report; //对应的报表定义
  private DataCenter dataCenter = new DataCenter(); //数据中心对象
  private GridFieldList floatFields = new GridFieldList(); //浮动区域列表

  private ObjectMatrix cellMatrix = new ObjectMatrix(); //单元字段信息矩阵
  /**
   * Built with floatFields, so the result grid shifts the same float area objects when rows or
   * columns change. floatFields must stay declared above this field: otherwise it would still be
   * null here, and the result grid would make its own list.
   */
  private ResultGridData resultGridData = new ResultGridData(floatFields);


  public ReportInputInfo() {
  }


  /**
   * 初始化
 * @throws InputException
   */
  public void initialize(Report report, DataEnv env) throws InputException {
    this.report = report;

    dataCenter.initialize(report, env);

    // Sized from the report grid, with the column as the first coordinate, the same order every
    // get and set below uses.
    cellMatrix.reset(report.getGrid().getColCount(), report.getGrid().getRowCount()); //保存报表中的所有定义单元
    for (int i = 0; i < report.getCells().size(); i++) {
    	Cell cell = report.getCells().get(i);
    	// Every CellInfo is given the single result grid held by this object.
    	CellInfo cellInfo = new CellInfo(cell, resultGridData);
      cellMatrix.set(cell.getCol(), cell.getRow(), cellInfo);

      //如果是多维浮动表主区域 或 多维浮动表扩展区域
      if (cell.getCellType() == 2 || cell.getCellType() == 1) {
        FloatAreaInfo floatInfo = new FloatAreaInfo(cell);
        if (!floatFields.addMergeRect(floatInfo)) {
          throw new InputException(JqLib.colRowToString(cell.getCol(), cell.getRow()) + "的浮动区域与其他浮动区域交叉，该报表不能录入");
        }
      }
    }

    //将多维表的定义单元填入相应浮动区域单元
    for (int i = 0; i < floatFields.count(); i++) {
      FloatAreaInfo floatInfo = (FloatAreaInfo)floatFields.get(i);
      // Both ends of the defining cell's range are inclusive, and cells are added column by
      // column, top to bottom within each column.
      for (int x = floatInfo.getDefineCell().getRange().left; x <= floatInfo.getDefineCell().getRange().right; x++) {
        for (int y = floatInfo.getDefineCell().getRange().top; y <= floatInfo.getDefineCell().getRange().bottom; y++) {
          floatInfo.addCellInfo((CellInfo)cellMatrix.get(x, y));
        }
      }
    }
  }

//---------------------------------------------------------------------------------------------------

  public DataCenter getDataCenter() {
    return dataCenter;
  }

  public void setDataCenter(DataCenter dataCenter) {
    this.dataCenter = dataCenter;
  }

  public Report getReportDef() {
    return report;
  }

  public GridData getDefineGrid() {
    return report.getGrid();
  }

  public int getColCount() {
    return cellMatrix.getColCount();
  }

  public int getRowCount() {
    return cellMatrix.getRowCount();
  }

  public Cell getCellDef(int col, int row) {
    CellInfo cellInfo = (CellInfo)cellMatrix.get(col, row);
    return (cellInfo == null) ? null : cellInfo.getCellDef();
  }

  public CellInfo getCellInfo(int col, int row) {
    return (CellInfo)cellMatrix.get(col, row);
  }

  public FieldInfo getCellField(int col, int row) {
    CellInfo cellInfo = (CellInfo)cellMatrix.get(col, row);
    return (cellInfo == null) ? null : cellInfo.getFieldInfo();
  }

  /**
   * Does nothing when no cell is defined at the position. The field is looked up by data entry
   * name and field name, and the result is stored as returned.
   */
  public void setCellField(int col, int row, String dataEntryName, String fieldName) {
    CellInfo cellInfo = (CellInfo)cellMatrix.get(col, row);
    if (cellInfo != null) {
      cellInfo.setFieldInfo(dataCenter.findField(dataEntryName, fieldName));
    }
  }

  public HashMap getBindingKey(int col, int row) {
    CellInfo cellInfo = (CellInfo)cellMatrix.get(col, row);
    return (cellInfo == null) ? null : cellInfo.getBindingKey();
  }

  public void setBindingKey(int col, int row, HashMap bindingKey) {
    CellInfo cellInfo = (CellInfo)cellMatrix.get(col, row);
    if (cellInfo != null) {
      cellInfo.setBindingKey(bindingKey);
    }
  }

  public int getFloatAreaCount() {
    return floatFields.count();
  }

  public FloatAreaInfo getFloatAreaInfo(int index) {
    return (FloatAreaInfo)floatFields.get(index);
  }

  /**
   * Returns the first area whose name matches, or null for a null name or no match.
   */
  public FloatAreaInfo findFloatAreaInfo(String name) {
    if (name == null) {
      return null;
    }
    
    for (int i = 0; i < floatFields.count(); i++) {
      FloatAreaInfo area = (FloatAreaInfo)floatFields.get(i);
      if (name.equals(area.getName())) {
        return area;
      }
    }
    return null;
  }

  public ResultGridData getResultGrid() {
    return resultGridData;
  }

  public int newColNumberToOld(int newColNumber) {
    return resultGridData.getOldColNum(newColNumber);
  }

  public int newRowNumberToOld(int newRowNumber) {
    return resultGridData.getOldRowNum(newRowNumber);
  }

  /**
   * Maps each runtime coordinate to its original one and reads the definition matrix there. For
   * example, if runtime row 5 is a copy of original row 3, the info of original row 3 is returned.
   */
  public CellInfo getNewCellInfo(int newColNumber, int newRowNumber) {
    int oldColNumber = resultGridData.getOldColNum(newColNumber);
    int oldRowNumber = resultGridData.getOldRowNum(newRowNumber);
    return (CellInfo)cellMatrix.get(oldColNumber, oldRowNumber);
  }

  /**
   * The float index is the number of earlier copies of the same original row, or of the same
   * column when the row is not repeated.
   */
  public int calcFloatIndex(int newColNumber, int newRowNumber) {
    return resultGridData.calcFloatIndex(newColNumber, newRowNumber);
  }
  
  public FmlManager calcFmlManager = null; 
}
