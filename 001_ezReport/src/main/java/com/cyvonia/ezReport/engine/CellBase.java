/*
 * Runtime counterpart of a report Cell, moved through a life cycle of parsing, scheduling by data
 * source, calculation and output formatting. Dependencies are kept in two lists: readItems,
 * holding cells or CellSumReference wrappers that getCellItem unwraps, and parentItems, holding
 * enclosing areas. Both kinds must be finished, or calculating in the same round, before this cell
 * may calculate. queryExecInfo and setExecInfo advance the state against a SourceOptimizer,
 * execute guards against repeated and circular evaluation, and afterExecute or clearDataContents
 * close or reset the cycle. parseCell, doExecute and the value accessors are empty here.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.StringList;

import java.util.ArrayList;
import java.util.List;

public class CellBase {
  private String name;
  protected Cell cellInfo;
  protected boolean isClassify = false;
  public CellBase(Cell cell) {
    cellInfo = cell;
    // The default name is built from the template column and row; later column or row insertions
    // do not change it.
    name = JqLib.colRowToString(cell.getCol(), cell.getRow());
    newColNum = cell.getCol();
    newRowNum = cell.getRow();
  }

  public String getName() {
    return name;
  }
  
  public void setName(String name)
  {
      this.name=name;
  }

  /**
   * 获取单元格所在的报表
   * @return Report
   */
  public Report getReport() {
    // Null until a FmlProcessorManager is assigned; formatValue dereferences this result, so it
    // needs the manager set.
    return fmlProcessorManager == null ? null :
        fmlProcessorManager.getReport();
  }

  public Cell getCellInfo() {
    return cellInfo;
  }

  public int getCol() {
    return cellInfo.getCol();
  }

  public int getRow() {
    return cellInfo.getRow();
  }

  public boolean isClassify() {
    return isClassify;
  }

  /**
   * 返回是否为列方向树形。
   * @return boolean
   */
  public boolean isColList() {
    // Only classify cells have a list direction; for other cells both isColList and isRowList are
    // false.
    return isClassify && cellInfo.getListDirect() == 1;
  }

  /**
   * 返回是否为行方向树形。
   * @return boolean
   */
  public boolean isRowList() {
    return isClassify && cellInfo.getListDirect() == 0;
  }
  public boolean isDescendingSort() {
    return cellInfo.getOrderType() == 2;
  }

  /**
   * 获得当前单元对应的值类型。
   * @see Cell#getValueKind()
   * @return int
   */
  public int getValueKind() {
    return cellInfo.getValueKind();
  }

  /**
   * 获取公式作用域
   * @return CellRange
   */
  public CellRange getRange() {
    return cellInfo.getRange();
  }

  /**
   * Enclosing areas this cell depends on; addParent keeps the list free of duplicates, and
   * sortParents orders it so parents come first.
   */
  protected ArrayList parentItems = new ArrayList(0);
  protected int dataType;

  public boolean hasParent() {
    return parentItems.size() > 0;
  }

  public void addParent(CellBase parent) {
    if (parentItems.indexOf(parent) < 0) {
      parentItems.add(parent);
    }
  }

  public void sortParents() throws EngineException {
    sortParentList(parentItems);
  }

  public void buildChildren() throws EngineException {
  }

  /**
   * 数据小数位数。
   * <br>仅对浮点数有效。
   * <br>调用 getDataType() 前，本属性无效。
   */
  protected byte decimal = -1;

  /**
   * 当前单元获取数据的数据源名称。
   */
  protected String dataSourceName;

  /**
   * 该单元依赖的其它单元。
   * <br>这些单元应该比本单元先计算。
   */
  protected ArrayList readItems = new ArrayList(0);

  protected FmlProcessorManager fmlProcessorManager = null;

  /**
   * The codes rise with progress, so comparisons such as state < STATE_PARSED or state <
   * STATE_FINISHED mean an earlier phase.
   */
  protected static final int STATE_UNKNOWN      = 0x00;
  protected static final int STATE_PARSEING     = 0x01;
  protected static final int STATE_PARSED       = 0x02;
  protected static final int STATE_READY        = 0x04;
  protected static final int STATE_CALCUATING   = 0x08;
  protected static final int STATE_FINISHED     = 0x10;
  protected int state;
  /**
   * 分析单元数据类型。
   * @return int
   * @throws FmlException
   */
  public int getDataType() throws FmlException {
    // Parses lazily, only while the state is below parsed; the base parseCell does nothing, so
    // here dataType is returned as already set.
    if(state < STATE_PARSED) {
      parseCell();
    }
    return dataType;
  }

  /**
   * 返回数据小数位数。
   * <br>仅对浮点数有效。
   * <br>调用 getDataType() 前，本属性无效。
   * @return byte
   */
  public byte getDecimal() {
    return decimal;
  }

  /**
   * 根据传入的外部配置情况设置单元的decimal
   */
  public void setDecimal(byte decimal) {
    this.decimal = decimal;
  }

  /**
   * 格式化结果
   * @param val Object
   */
  public final String formatValue(Object val) {
    // For data type 5 a Double is truncated toward zero before the measure rate is applied, so 3.7
    // becomes 3.
    if ((this.dataType == 5) && (val instanceof Double)) {
      val = new Integer(((Double) val).intValue());
    }
    return DataLib.formatValue(this.getMeasuredValue(val), this.dataType, this.cellInfo.getFormatStr(), decimal, true, getReport().getNumberDisplayOption());
  }

  /**
   * 检查公式作用域的合法性
   */
  public void checkFormulaScope() throws EngineException {
  }

  public boolean dataSourceSame(CellBase cell2) {
    return JqLib.compareString(dataSourceName, cell2.dataSourceName) == 0;
  }

  /**
   * 根据数据源名称匹配当前数据源
   * @param myDataSourceName String
   * @return boolean
   */
  public boolean matchDataSource(String myDataSourceName) {
    return JqLib.compareString(dataSourceName, myDataSourceName) == 0;
  }

  /**
   * 解析本单元的数据表达式。
   */
  public void parseCell() throws FmlException {
  }

  /**
   * Decides whether this parsed cell can run in the current round. With no unfinished dependency
   * or parent, it becomes ready and its data source is offered to the optimizer. Otherwise the
   * data sources of the unfinished items are gathered.
   */
  public void queryExecInfo(SourceOptimizer optimizer) {
    if (state == STATE_PARSED) {
      StringList datasets = new StringList();
      for (int i = 0; i < readItems.size(); i++) {
        CellBase item = getCellItem(readItems.get(i));
        if (item.state < STATE_FINISHED) {
          datasets.addsort(item.dataSourceName);
        }
      }
      for (int i = 0; i < parentItems.size(); i++) {
        CellBase item = (CellBase) parentItems.get(i);
        if (item.state < STATE_FINISHED) {
          datasets.addsort(item.dataSourceName);
        }
      }
      // This cell's own source is delayed only when none of the unfinished items use it; if one
      // does, setExecInfo may still start them in the same round.
      if (datasets.size() == 0) {
        state = STATE_READY;
      }
      else if (datasets.indexOf(dataSourceName) < 0) {
        optimizer.delaySource(dataSourceName);
      }
    }
    if (state == STATE_READY) {//有可能在该步骤被改变了。
      optimizer.addSource(dataSourceName);
    }
  }

  /**
   * Called with the data source being run. A ready cell on that source starts calculating. A
   * parsed one starts only when every dependency and parent is already finished or calculating,
   * which depends on the order in which cells are visited.
   */
  public void setExecInfo(String dataSource) {
    if (state == STATE_READY && matchDataSource(dataSource)) {
      state = STATE_CALCUATING;
    }

    if (state == STATE_PARSED && matchDataSource(dataSource)) {
      boolean isAllFinished = true;
      for (int i = 0; i < readItems.size(); i++) {
        CellBase item = getCellItem(readItems.get(i));
        if (item.state != STATE_FINISHED && item.state != STATE_CALCUATING) {
          isAllFinished = false;
          break;
        }
      }
      if (!isAllFinished) { return; }
      for (int i = 0; i < parentItems.size(); i++) {
        CellBase item = (CellBase) parentItems.get(i);
        if (item.state != STATE_FINISHED && item.state != STATE_CALCUATING) {
          isAllFinished = false;
          break;
        }
      }
      if (!isAllFinished) { return; }
      state = STATE_CALCUATING;
    }
  }

  /**
   * Identity of the last pass this cell executed in, or WAIT_FOR_IDENTY while waitForExecute is
   * running its dependencies.
   */
  protected int execIdenty = 0;
  /**
   * 等待执行的标识。
   */
  private static final int WAIT_FOR_IDENTY = -12345;

  protected Object calculatingValue;


  /**
   * 执行计算前的初始化工作。
   */
  public void beforeExecute() {
    // Only cells chosen for this round reset their pass identity; 0 lets any positive identy run
    // once.
    if (state != STATE_CALCUATING) { return; }
    execIdenty = 0;
  }

  /**
   * 等待执行依赖的其它单元。
   * 执行后清除等待标志
   * @param identy int
   * @throws Exception
   */
  protected void waitForExecute(int identy) throws Exception {
    // Re-entry while already waiting means a dependency chain led back here, which is a circular
    // reference.
    if (execIdenty == WAIT_FOR_IDENTY) {
      throw new EngineException("单元格循环引用" + name);
    }
    // Saving and restoring the identity keeps execute's record of the current pass once the
    // dependencies have run.
    int savedIdenty = execIdenty;
    execIdenty = WAIT_FOR_IDENTY;

    try {
      for (int i = 0; i < readItems.size(); i++) {
        CellBase item = getCellItem(readItems.get(i));
        item.execute(identy);
      }
      for (int i = 0; i < parentItems.size(); i++) {
        CellBase item = (CellBase) parentItems.get(i);
        item.execute(identy);
      }
    } finally {
      // Restored even on failure, so a later pass does not report a false cycle.
      execIdenty = savedIdenty;
    }
  }

  /**
   * 执行计算。
   * @param identy int
   * @throws Exception
   */
  public void execute(int identy) throws Exception {
    if (state != STATE_CALCUATING) { return; }
    if (execIdenty == WAIT_FOR_IDENTY) {
      throw new EngineException("单元格循环引用" + name);
    }
    // Runs at most once per identy: with execIdenty 3, execute(3) returns at once while execute(4)
    // runs. After beforeExecute resets the identity to 0, identy must be positive for the cell to
    // run.
    if (execIdenty >= identy) { return; }
    execIdenty = identy;

    doExecute();
  }

  protected void doExecute() throws Exception {
  }

  /**
   * 完成计算后的操作。
   *
   */
  public void afterExecute() {
    if (state != STATE_CALCUATING) { return; }
    state = STATE_FINISHED;
  }

  /**
   * 检查该单元是否完成
   * @throws EngineException
   */
  public void checkIfFinished() throws EngineException {
    if (state != STATE_FINISHED) {
      throw new EngineException("数据处理没有完成！");
    }
  }

  /**
   * 本单元是否正在执行初始化。
   * @return boolean
   */
  public boolean isParsing() {
    return state == STATE_PARSEING;
  }

  public boolean isCalculating() {
    return state == STATE_CALCUATING;
  }

  /**
   * Returns the cell to parsed, with its template position and no value, so it can be scheduled
   * and calculated again.
   */
  public void clearDataContents() {
    state = STATE_PARSED;
    execIdenty = 0;
    calculatingValue = null;
    newColNum = cellInfo.getCol();
    newRowNum = cellInfo.getRow();
  }

  /**
   * 获取该单元格经过计算后的值。
   *
   * @return Object
   */
  public Object getCalculatingValue() throws FmlException {
    // Values are readable only while calculating; both before that and after, including once
    // finished, this throws.
    if (state != STATE_CALCUATING) {
      throw new FmlException("无效的相互数据引用：" + getName());
    }
    return calculatingValue;
  }

  /**
   * 本单元所包含单元中，是否存在列树形。
   * @return boolean
   */
  public boolean hasColParent() {
    return false;
  }

  /**
   * 本单元所包含单元中，是否存在行树形。
   * @return boolean
   */
  public boolean hasRowParent() {
    return false;
  }

  private CellSumReference sumReference;
  /**
   * Created once per cell and reused, so identity lookups in readItems find the same wrapper.
   */
  public CellSumReference getSumReference() {
    if (sumReference == null) {
      sumReference = new CellSumReference(this);
    }
    return sumReference;
  }

  /**
   * 获取该单元的值
   * @return Object
   * @throws FmlException
   */
  public Object getStatData(int infoIndex) throws FmlException {
    return null;
  }

  public Object getValue(ValueLocator val) throws FmlException {
    return null;
  }

  public Object getValue(ValueLocator val, int index, int offset) throws FmlException {
    return null;
  }

  public void setValue(ValueLocator val, Object newValue) {
  }

  /**
   * 当前单元的实际列号。
   * <br>实际列号会因为插入列而发生变化。
   */
  public int newColNum;
  /**
   * 当前单元的实际行号。
   * <br>实际行号会因为插入行而发生变化。
   */
  public int newRowNum;

  /**
   * The shift compares the template column, not newColNum, and accumulates: a cell at column 5
   * gets newColNum 7 after 2 columns are inserted at column 3.
   */
  public void notifyColInsert(int col, int colCount) {
    if (getCol() >= col) {
      newColNum += colCount;
    }
  }

  public void notifyRowInsert(int row, int rowCount) {
    if (getRow() >= row) {
      newRowNum += rowCount;
    }
  }

  public void showResultData(ResultGridData rsltGrid) throws FmlException {
  }


  final static protected void sortParentList(List parentList) throws EngineException {
    sortParentList(parentList, true);
  }
  /**
   * 按 ArrayList<CellBase> 的元素的包含关系，从小到大排序。
   * 如果元素a包含b，则a应该在b前。
   * @param parentList ArrayList
   */
  final static protected void sortParentList(List parentList, boolean checkError) throws EngineException {
    // Each pair must be related. When the earlier item lists the later one as a parent, they swap
    // so the parent comes first; for example, [B, A] with A among B's parents becomes [A, B]. If
    // neither lists the other and checkError is set, this throws.
    for (int i = 0; i < parentList.size() - 1; i++) {
      CellBase outter = (CellBase) parentList.get(i);
      for (int j = i + 1; j < parentList.size(); j++) {
        CellBase inner = (CellBase) parentList.get(j);
        if (outter.parentItems.indexOf(inner) >= 0) {
          parentList.set(i, inner);
          parentList.set(j, outter);
          outter = inner;
        }
        else if (checkError){
          if(inner.parentItems.indexOf(outter) < 0) {
            throw new EngineException("浮动区域包含/引用关系不正确：" + outter.getName() +
                                      "-" + inner.getName());
          }
        }
      }
    }
  }

  /**
   * 判断本统计区域是否包含在传入的参数区域内
   * @return boolean
   */
  public static boolean parentsMoreOrEqual(ArrayList des, ArrayList sour) {
    // A shorter des can never contain sour; otherwise sour must be a prefix of des, compared by
    // identity.
    if(des.size() < sour.size()) return false;
    else return parentsMatch(des, sour);
  }
  /**
   * 判断两个统计项的父列表是否相等。
   * @return boolean
   */
  public static boolean parentsMatch(ArrayList des, ArrayList sour) {
    // Only the common prefix is compared, so [A, B] and [A] match, and an empty list matches
    // anything.
    int maxIndex = des.size();
    if (maxIndex > sour.size()) {
      maxIndex = sour.size();
    }
    for (int k = 0; k < maxIndex; k++) {
      if (des.get(k) != sour.get(k)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * readItems may hold cells or CellSumReference wrappers; any other type fails the cast.
   */
  static public CellBase getCellItem(Object stat) {
    if(stat instanceof CellBase)
      return (CellBase)stat;
    else return ((CellSumReference)stat).sumCell;
  }

  static public boolean scopeSame(List scope1, List scope2) {
    if (scope1.size() != scope2.size()) { return false; }
    for (int i = 0; i < scope1.size(); i++) {
      if (scope1.get(i) != scope2.get(i)) { return false; }
    }
    return true;
  }

  /**
   * 脚本对象(用于脚本语言)
   */
  public  CellBase cellScriptObject = null;

  /**
   * 计量百分比
   */
  protected Double measureRate = null;

  public void setMeasureRate(Double measureRate) {
    this.measureRate = measureRate;
  }

  public Double getMeasureRate() {
    return this.measureRate;
  }

  /**
   * 根据计量控制设置计算计量结果。
   * @param result
   * @return
   */
  protected Object getMeasuredValue(Object result) {
    // A missing or zero rate leaves the value unchanged, which also avoids dividing by zero.
    if ((result == null) || (measureRate == null) || (measureRate.doubleValue() == 0)) {
      return result;
    } else {
      if (result instanceof Double) {
        return new Double(((Double) result).doubleValue() / measureRate.doubleValue());
      } else if (result instanceof Integer) {
        // Integers are divided and then rounded with Math.round on a float: 250 with rate 100
        // gives 2.5, which is returned as 3.
        double dd = ((Integer) result).intValue() / measureRate.doubleValue();
        return new Integer(Math.round((float) dd));
      } else {
        return result;
      }
    }
  }
}
