/*
 * Holds the column and row axes, a shared indicator list and the data dictionary, and lays them
 * out into a Report. generate wires the list and dictionary into both axes and their float areas,
 * then sizes the grid from each axis's level and range counts and marks the top-left header block.
 * It then lets each axis fill its maps and picks dataset or grid paging before saving.
 * setDataDict, isRapidMode and exchangeAxes take effect only through the next generate call.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;

public class ReportModel {

  /**
   * Created in the constructor and attached to both axes in generate, so both axes work on the
   * same list.
   */
  private ZBList zbList = null;
  private ZBAxis colAxis = null;
  private ZBAxis rowAxis = null;
  // 指标属性字典
  private IDataDict dataDict = null;

  public ReportModel(ZBAxis colAxis, ZBAxis rowAxis) {
    this.colAxis = colAxis;
    this.rowAxis = rowAxis;

    zbList = new ZBList();
  }

  /**
   * 获得报表的指标列表对象
   */
  public ZBList getZBList() {
    return zbList;
  }

  /**
   * 得到列轴对象
   */
  public ZBAxis getColAxis() {
    return colAxis;
  }

  /**
   * 得到行轴对象
   */
  public ZBAxis getRowAxis() {
    return rowAxis;
  }

  /**
   * 设置指标字典对象
   */
  public void setDataDict(IDataDict dataDict) {
    this.dataDict = dataDict;
  }

  /**
   * 得到指标字典对象
   */
  public IDataDict getDataDict() {
    return dataDict;
  }

  /**
   * 将行列对象互换
   */
  public void exchangeAxes() {
    // Swaps the references only; the grid is not touched until generate runs again.
    ZBAxis temp = colAxis;

    colAxis = rowAxis;
    rowAxis = temp;
  }

  /**
   * 将指定矩形范围内的所有单元格设置成银带凸起
   */
  private void silverHead(Report report, int top, int bottom, int left, int right) {
    GridData gridData = report.getGrid();

    // Both bounds are inclusive, and each cell is fetched with getCellEx, flagged and stored back.
    for (int y = top; y <= bottom; y++) {
      for (int x = left; x <= right; x++) {
        GridCell cell = gridData.getCellEx(y, x);
        cell.setSilverHead(true);
        gridData.setCell(y, x, cell);
      }
    }
  }

  /**
   * Copied into the indicator list during generate, so it must be set before that call.
   */
  public boolean isRapidMode = false;

  /**
   * 生成报表
   */
  public void generate(Report report) throws ModelException, DictException {
    int left = 1, top = 1;
    int rowHeadRight = 0, colHeadBottom = 0;

    // 建立与指标列表的连接
    colAxis.setZbList(zbList);
    rowAxis.setZbList(zbList);
    zbList.setDataDict(dataDict);

    // 为各自由域关联数据字典
    if (colAxis instanceof FloatAxis) {
      FloatAxis colFloatAxis = (FloatAxis) colAxis;
      for (int i = 0; i < colFloatAxis.getCount(); i++) {
        colFloatAxis.getArea(i).setDataDict(dataDict);
      }
    }

    if (rowAxis instanceof FloatAxis) {
      FloatAxis rowFloatAxis = (FloatAxis) rowAxis;
      for (int i = 0; i < rowFloatAxis.getCount(); i++) {
        rowFloatAxis.getArea(i).setDataDict(dataDict);
      }
    }
    // 传递快速模式标志
    zbList.isRapidMode = this.isRapidMode;

    // 首先计算轴的项目层数
    int colHeadLevelCount = colAxis.calcLevelCount((colAxis.getZbList().getCount() > 1) && (colAxis.zbList.getDirection() == 0), 0);
    int rowHeadLevelCount = rowAxis.calcLevelCount((rowAxis.getZbList().getCount() > 1) && (rowAxis.zbList.getDirection() == 1), 1);

    // 再根据指标数多少、排列方式、统计方式以及轴的项目数，计算范围个数
    int colRangeCount = colAxis.calcRangeCount(0);
    int rowRangeCount = rowAxis.calcRangeCount(1);

    // 简单轴与面积轴组合时，若只有普通统计，面积轴的范围数减1
    if ((colAxis instanceof SimpleAxis) && (rowAxis instanceof FloatAxis)) {
      // With a simple axis facing a float axis and only plain statistics (no percent, average or
      // sum), the float axis loses one range; a caliber axis facing a float axis drops one
      // whenever statistics include neither sum nor average.
      if (zbList.getHasStatistic() && !zbList.getHasPercentStatistic() && !zbList.getHasAvgStatistic() && !zbList.getHasSumStatistic()) {
        rowRangeCount = rowRangeCount - 1;
      }
    } else if ((rowAxis instanceof SimpleAxis) && (colAxis instanceof FloatAxis)) {
      if (zbList.getHasStatistic() && !zbList.getHasPercentStatistic() && !zbList.getHasAvgStatistic() && !zbList.getHasSumStatistic()) {
        colRangeCount = colRangeCount - 1;
      }
    }
    // 口径轴与面积轴组合的处理
    if ((colAxis instanceof CaliberAxis) && (rowAxis instanceof FloatAxis)) {
      if (zbList.getHasStatistic() && !zbList.getHasSumStatistic() && !zbList.getHasAvgStatistic()) {
        rowRangeCount = rowRangeCount - 1;
      }
    }
    if ((rowAxis instanceof CaliberAxis) && (colAxis instanceof FloatAxis)) {
      if (zbList.getHasStatistic() && !zbList.getHasSumStatistic() && !zbList.getHasAvgStatistic()) {
        colRangeCount = colRangeCount - 1;
      }
    }

    // 重设网格的行、列个数
    report.reset(rowHeadLevelCount + colRangeCount + 1, colHeadLevelCount + rowRangeCount + 1);

    // 设置标题域范围的单元格风格
    colHeadBottom = rowHeadLevelCount;
    rowHeadRight = colHeadLevelCount;

    silverHead(report, top, colHeadBottom, left, rowHeadRight);

    // 生成列轴指标带默认维
    colAxis.createColMaps(report, top + rowHeadLevelCount, left, rowAxis, rowRangeCount);
    // 生成行轴指标带默认维
    rowAxis.createRowMaps(report, top, left + colHeadLevelCount, colAxis, colRangeCount);

    // Dataset paging makes the first dataset definition the master, with 200 records a page;
    // otherwise the grid pages by 200 rows and 80 columns.
    if (needDataSetPage(rowAxis, colAxis)) {
      // 需要使用数据集的分页，设置主数据集
      report.getDataSetDefs().setMasterDataSet(report.getDataSetDefs().get(0).getName());
      report.getDataSetDefs().setPageRecordCount(200);
    } else {
      report.getGrid().setRowCountPerPage(200);
      report.getGrid().setColCountPerPage(80);
    }
    // 将生成后的报表保存到文件
    try {
      report.saveToFile("D:/rpt.rpt");
    } catch (Exception ex) {

    }
  }

  /**
   * 判断是否需要进行数据集级的分页
   */
  boolean needDataSetPage(ZBAxis rowAxis, ZBAxis colAxis) {
    // True only for a simple axis paired with a float axis, either way round, when the indicator
    // list has no statistics.
    if (((rowAxis instanceof SimpleAxis) && (colAxis instanceof FloatAxis))
            || ((rowAxis instanceof FloatAxis) && (colAxis instanceof SimpleAxis))) {
      // 简单轴与面积轴组合且没有统计时才使用数据集分页
      if (!zbList.getHasStatistic()) {
        return true;
      }
    }

    return false;
  }
}
