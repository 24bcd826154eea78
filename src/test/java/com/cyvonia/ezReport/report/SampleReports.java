package com.cyvonia.ezReport.report;

import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import com.cyvonia.grid.NumberCellProperty;
import java.io.File;

/**
 * Makes the sample reports of the web application (src/main/webapp/WEB-INF/reports) over the sample
 * database (src/main/resources/ezsample.sql) with the Report API, and saves them with saveToFile into
 * the folder given as argument. Each report is one method; add a method and a line in main for more.
 */
public final class SampleReports {
  static final String SOURCE = "ezsample";
  static final String[][] DEPTS = {{"D01", "Sales North"}, {"D02", "Sales East"}, {"D03", "Sales South"},
      {"D04", "Sales West"}, {"D05", "Online Shop"}, {"D06", "Outlet"}};

  public static void main(String[] args) throws Exception {
    File dir = new File(args.length > 0 ? args[0] : "src/main/webapp/WEB-INF/reports");
    dir.mkdirs();
    salesSummary().saveToFile(new File(dir, "salessummary.rpt").getPath());
    salesList().saveToFile(new File(dir, "saleslist.rpt").getPath());
    budgetInput().saveToFile(new File(dir, "budgetinput.rpt").getPath());
  }

  /** Fixed report: sales per department (sums with conditions), a total row of cell formulas, a check formula;
   *  its result is cached for ten minutes (CacheGridPageEngine). */
  public static Report salesSummary() {
    Report r = report("salessummary", "Sales by department", 5, 9);
    sqlDataSet(r, "SALES", "SELECT DEPT_CODE, QTY, AMOUNT FROM SALES");
    heading(r, 1, "Department", "Quantity", "Amount", "Average price");
    for (int i = 0; i < DEPTS.length; i++) {
      int row = i + 2;
      r.getGrid().setCellData(1, row, DEPTS[i][1]);
      String cond = "SALES[DEPT_CODE] = \"" + DEPTS[i][0] + "\"";
      cell(r, 2, row, "SALES[QTY]", Cell.VALUE_KIND_SUM, 0).setCondition(cond);
      cell(r, 3, row, "SALES[AMOUNT]", Cell.VALUE_KIND_SUM, 2).setCondition(cond);
      cell(r, 4, row, "C" + row + " / B" + row, Cell.VALUE_KIND_NONE, 2);
    }
    r.getGrid().setCellData(1, 8, "Total");
    cell(r, 2, 8, "B2 + B3 + B4 + B5 + B6 + B7", Cell.VALUE_KIND_NONE, 0);
    cell(r, 3, 8, "C2 + C3 + C4 + C5 + C6 + C7", Cell.VALUE_KIND_NONE, 2);
    cell(r, 4, 8, "C8 / B8", Cell.VALUE_KIND_NONE, 2);
    Formula check = r.getCheckFormulas().add();
    check.setExpression("C8 = C2 + C3 + C4 + C5 + C6 + C7");
    check.setDescription("The total amount is the sum of the departments");
    check.setLevel(Formula.CHECK_LEVEL_ERROR);
    r.setCanCached(true);
    r.setCacheExpiry(10 * 60 * 1000L);
    return r;
  }

  /** List report: one row per sale with at least ?MinQty pieces, a total row; SALESLIST is the master data set
   *  read 10 records a page (DataPageEngine). */
  public static Report salesList() {
    Report r = report("saleslist", "Sales list", 7, 4);
    Parameter p = r.getParameters().add();
    p.setName("MinQty");
    p.setTitle("Minimum quantity");
    p.setDataType(5);
    p.setDefaultValue("0");
    p.setCanNull(false);
    sqlDataSet(r, "SALESLIST", "SELECT S.SALE_ID, D.DEPT_NAME, S.SALE_MONTH, S.PRODUCT, S.QTY, S.AMOUNT FROM SALES S"
        + " JOIN DEPT D ON D.DEPT_CODE = S.DEPT_CODE WHERE S.QTY >= ?MinQty ORDER BY S.SALE_ID");
    heading(r, 1, "No.", "Department", "Month", "Product", "Quantity", "Amount");
    Cell list = cell(r, 1, 2, "SALESLIST[SALE_ID]", Cell.VALUE_KIND_FIRST, 0);
    list.setCellType(Cell.CELL_TYPE_LIST);
    list.setListDirect(Cell.LIST_DIR_ROW);
    list.setRange(new CellRange(1, 2, 6, 2));
    cell(r, 2, 2, "SALESLIST[DEPT_NAME]", Cell.VALUE_KIND_FIRST, -1);
    cell(r, 3, 2, "SALESLIST[SALE_MONTH]", Cell.VALUE_KIND_FIRST, -1).setFormatStr("yyyy-MM");
    cell(r, 4, 2, "SALESLIST[PRODUCT]", Cell.VALUE_KIND_FIRST, -1);
    cell(r, 5, 2, "SALESLIST[QTY]", Cell.VALUE_KIND_SUM, 0);
    cell(r, 6, 2, "SALESLIST[AMOUNT]", Cell.VALUE_KIND_SUM, 2);
    r.getGrid().setCellData(1, 3, "Total");
    cell(r, 5, 3, "SALESLIST[QTY]", Cell.VALUE_KIND_SUM, 0);
    cell(r, 6, 3, "SALESLIST[AMOUNT]", Cell.VALUE_KIND_SUM, 2);
    GridData g = r.getGrid();
    g.setScrollTopRow(2);
    g.setScrollBottomRow(3);
    g.setRowCountPerPage(10);
    r.getDataSetDefs().setMasterDataSet("SALESLIST");
    r.getDataSetDefs().setPageRecordCount(10);
    return r;
  }

  /** Input report: the 2026 budget of each department, amount and note bound to BUDGET's fields; below,
   *  a float area (list) of the earlier budgets, where rows can be changed, added and deleted. */
  public static Report budgetInput() {
    Report r = report("budgetinput", "Budget 2026", 4, 11);
    DataSetDef ds = sqlDataSet(r, "BUDGET", "SELECT DEPT_CODE, BUDGET_YEAR, AMOUNT, NOTE FROM BUDGET WHERE BUDGET_YEAR = 2026");
    field(ds, "DEPT_CODE", "Department code", 6, true, false);
    field(ds, "BUDGET_YEAR", "Year", 5, true, false);
    field(ds, "AMOUNT", "Budget", 3, false, true);
    field(ds, "NOTE", "Note", 6, false, true);
    heading(r, 1, "Department", "Budget", "Note");
    for (int i = 0; i < DEPTS.length; i++) {
      int row = i + 2;
      r.getGrid().setCellData(1, row, DEPTS[i][1]);
      String cond = "BUDGET[DEPT_CODE] = \"" + DEPTS[i][0] + "\" AND BUDGET[BUDGET_YEAR] = 2026";
      cell(r, 2, row, "BUDGET[AMOUNT]", Cell.VALUE_KIND_FIRST, 2).setCondition(cond);
      cell(r, 3, row, "BUDGET[NOTE]", Cell.VALUE_KIND_FIRST, -1).setCondition(cond);
    }
    r.getGrid().setCellData(1, 8, "Total");
    cell(r, 2, 8, "B2 + B3 + B4 + B5 + B6 + B7", Cell.VALUE_KIND_NONE, 2);
    Formula check = r.getCheckFormulas().add();
    check.setExpression("B8 <= 500000");
    check.setDescription("The budgets add up to at most 500000");
    check.setLevel(Formula.CHECK_LEVEL_ERROR);
    r.getCalcFormulas().add().setExpression("B8 = B2 + B3 + B4 + B5 + B6 + B7"); // the page's total follows edits
    DataSetDef old = sqlDataSet(r, "EARLIER", "SELECT DEPT_CODE, BUDGET_YEAR, AMOUNT FROM BUDGET WHERE BUDGET_YEAR < 2026"
        + " ORDER BY BUDGET_YEAR, DEPT_CODE");
    field(old, "DEPT_CODE", "Department code", 6, true, true).setTableName("BUDGET");
    field(old, "BUDGET_YEAR", "Year", 5, true, true).setTableName("BUDGET");
    field(old, "AMOUNT", "Budget", 3, false, true).setTableName("BUDGET");
    heading(r, 9, "Earlier: department code", "Year", "Budget");
    Cell list = cell(r, 1, 10, "EARLIER[DEPT_CODE]", Cell.VALUE_KIND_FIRST, -1);
    list.setCellType(Cell.CELL_TYPE_LIST);
    list.setListDirect(Cell.LIST_DIR_ROW);
    list.setRange(new CellRange(1, 10, 3, 10));
    cell(r, 2, 10, "EARLIER[BUDGET_YEAR]", Cell.VALUE_KIND_FIRST, 0);
    cell(r, 3, 10, "EARLIER[AMOUNT]", Cell.VALUE_KIND_FIRST, 2);
    return r;
  }

  /** A report of cols-1 columns and rows-1 rows (index 0 is the header line). */
  static Report report(String name, String title, int cols, int rows) {
    Report r = new Report();
    r.reset(cols, rows);
    r.setName(name);
    r.setTitle(title);
    for (int c = 1; c < cols; c++) r.getGrid().setColWidths(c, c == 1 ? 120 : 100);
    return r;
  }

  static DataSetDef sqlDataSet(Report r, String name, String sql) {
    DataSetDef ds = r.getDataSetDefs().add();
    ds.setName(name);
    ds.setDataSourceName(SOURCE);
    ds.setDataSetType(DataSetDef.DS_TYPE_SQL);
    ds.setDefineText(sql);
    return ds;
  }

  static FieldDef field(DataSetDef ds, String name, String title, int type, boolean key, boolean input) {
    FieldDef f = ds.getFields().add();
    f.setName(name);
    f.setTableName(ds.getName());
    f.setFieldName(name);
    f.setTitle(title);
    f.setDataType(type);
    f.setIsKey(key);
    f.setCaninput(input);
    return f;
  }

  static void heading(Report r, int row, String... titles) {
    GridData g = r.getGrid();
    for (int c = 1; c <= titles.length; c++) {
      GridCell gc = g.getCell(c, row);
      gc.setString(titles[c - 1]);
      gc.setFontBold(true);
      gc.setSilverHead(true);
      gc.setHorzAlign(3);
      g.setCell(c, row, gc);
    }
  }

  /** A cell with an expression; decimals >= 0 makes its grid cell a number with that many decimals. */
  static Cell cell(Report r, int col, int row, String expression, int valueKind, int decimals) {
    Cell c = r.getCells().add();
    c.setCol(col);
    c.setRow(row);
    c.setExpression(expression);
    c.setValueKind(valueKind);
    if (decimals >= 0) {
      GridCell gc = r.getGrid().getCell(col, row);
      gc.setDataType(2);
      new NumberCellProperty(gc).setDecimal(decimals);
      new NumberCellProperty(gc).setThoundsMarks(decimals > 0);
      r.getGrid().setCell(col, row, gc);
    }
    return c;
  }
}
