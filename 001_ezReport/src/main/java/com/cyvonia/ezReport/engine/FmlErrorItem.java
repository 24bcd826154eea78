/*
 * Records one formula check failure. It keeps the FmlItem that failed, optional key and
 * floating-table key texts, and the computed value as text. Error cell positions, any number of
 * them, are kept as parallel column and row lists. Number, expression, description and level are
 * read through to the formula.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.IntList;

/**
 * 一个公式错误信息类
 */

public class FmlErrorItem {
  private FmlItem formula;

  public FmlErrorItem(FmlItem formula) {
    this.formula = formula;
  }

  /** 间隔错误结果
   */
  private String keyInfo;
  public String getKeyInfo() { return keyInfo; }
  public void setKeyInfo(String value) { this.keyInfo = value; }

  /** 浮动表间隔错误信息
   */
  private String floatKey;
  public String getFloatKey() {
      return floatKey;
  }
  public void setFloatKey(String floatKey) {
      this.floatKey = floatKey;
  }

  /** 实际计算的数据值
  */
 private String errorDataValue;
 public String getErrorDataValue() {
     return errorDataValue;
 }
 public void setErrorDataValue(String errorDataValue) {
     this.errorDataValue = errorDataValue;
 }

  public FmlItem getFormula() {
    return formula;
  }
  /**
   * These delegate to formula, so they need the non-null FmlItem given to the constructor.
   */
  public String getNumber() { return formula.getNumber(); }
  public String getExperession() { return formula.getExpression(); }
  public String getDescription() { return formula.getDescription(); }
  public int getLevel() { return formula.getLevel(); }


//以下支持多个错误格
  protected IntList errorCellColNums = null;
  protected IntList errorCellRowNums = null;

  /**
   * With no cells set, the count is 0 and both getters return 0 for any index.
   */
  public int getErrorCellCount() {
    return errorCellColNums==null? 0: errorCellColNums.size();
  }
  public int getErrorCellColNum(int i) {
    return errorCellColNums==null? 0: errorCellColNums.get(i);
  }
  public int getErrorCellRowNum(int i) {
    return errorCellRowNums==null? 0: errorCellRowNums.get(i);
  }

  /**
   * Lists are created once, sized from the first arguments, and later calls overwrite them through
   * assign; the count comes only from columns, so callers pass row and column lists of equal
   * length.
   */
  public void setErrorCells(IntList colnums, IntList rownums){
    if (errorCellColNums == null) {
      errorCellColNums = new IntList(colnums.size());
    }
    errorCellColNums.assign(colnums);
    if (errorCellRowNums == null) {
      errorCellRowNums = new IntList(rownums.size());
    }
    errorCellRowNums.assign(rownums);
  }
}
