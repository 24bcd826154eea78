/*
 * Script cell whose statistic expression is the cell's script text. Showing a result formats the
 * value at (valCol, valRow) and writes it into the result grid as the cell script.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Cell;

public class CellScript extends Statistic{
  public CellScript(Cell cell) {
    super(cell);
  }

  public String[] getFieldInfo()  {
    return null;
  }

  protected String getStatExpression() {
    return this.cellInfo.getCellScript();
  }

  
  public void doShowResult(ResultGridData rsltGrid, int row, int col,int valCol, int valRow) throws FmlException
  {
      Object value=this.getValue(valCol, valRow);
      rsltGrid.setCellScript(row, col, formatValue(value));
  }


  public void clearDataContents() {
    super.clearDataContents();
  }
}
