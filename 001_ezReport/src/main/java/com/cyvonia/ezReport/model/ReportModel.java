/*
 * Builds the layout of a report from a column axis, a row axis and a list of indicators shared
 * with both axes. generate hands the list and data dictionary to the axes and their areas and asks
 * each axis for its header depth and cell span. It trims the span of a floating axis in some
 * statistic cases and resizes the report grid. It then shades the corner block and lets each axis
 * write its titles into the grid. setDataDict should be called before generate, because generate
 * passes the dictionary on as it is.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;

/**
 * 用于表示报表表样模型
 *
 */
public class ReportModel {
	/**
	 * 指标列表
	 */
	private ZBList zbList = null;
	/**
	 * 列轴
	 */
	private ZBAxis colAxis = null;
	/**
	 * 行轴
	 */
	private ZBAxis rowAxis = null;

	/**
	 * 数据字典
	 */
	private IDataDict dataDict = null;

	/**
	 * 构造报表模型
	 *
	 * @param colAxis
	 *                列轴
	 * @param rowAxis
	 *                行轴
	 */
	public ReportModel(ZBAxis colAxis, ZBAxis rowAxis) {
		// The indicator list is created empty here. The dictionary stays null until setDataDict is
		// called.
		this.colAxis = colAxis;
		this.rowAxis = rowAxis;

		zbList = new ZBList();
	}

	/**
	 * 获取指标列表
	 *
	 * @return ZBList
	 */
	public ZBList getZBList() {
		return zbList;
	}

	/**
	 * 获取列轴
	 *
	 * @return ZBAxis
	 */
	public ZBAxis getColAxis() {
		return this.colAxis;
	}

	/**
	 * 获取行轴
	 *
	 * @return ZBAxis
	 */
	public ZBAxis getRowAxis() {
		return this.rowAxis;
	}

	/**
	 * 设置数据字典
	 *
	 * @param dataDict
	 *                IDataDict
	 */
	public void setDataDict(IDataDict dataDict) {
		this.dataDict = dataDict;
	}

	/**
	 * 获取数据字典
	 *
	 * @return IDataDict
	 */
	public IDataDict getDataDict() {
		return dataDict;
	}

	/**
	 * 对调行列轴
	 */
	public void exchangeAxes() {
		// Swaps only the two references; the list and the dictionary handed to each axis are set
		// again by generate.
		ZBAxis ax = colAxis;
		colAxis = rowAxis;
		rowAxis = ax;
	}

	/**
	 * 
	 * 银色表头
	 *
	 * @param report
	 * @param row1
	 * @param row2
	 * @param col1
	 * @param col2
	 */
	private void silverHead(Report report, int row1, int row2, int col1, int col2) {
		// Marks every cell in the inclusive rectangle, fetching each cell with getCellEx and
		// storing it back with setCell.
		GridData data = report.getGrid();
		GridCell cell = null;
		for (int r = row1; r <= row2; r++) {
			for (int c = col1; c <= col2; c++) {
				cell = data.getCellEx(r, c);
				cell.setSilverHead(true);
				data.setCell(r, c, cell);
			}
		}
	}

	/**
	 * 生成报表表样
	 *
	 * @param report
	 * @throws ModelException
	 * @throws DictException 
	 */
	public void generate(Report report) throws ModelException, DictException {
		int rows = 0, cols = 0, cm = 0, rm = 0;

		// The axes get the model's list and the list gets the dictionary before any count is
		// computed, because the counts below read both.
		colAxis.setZbList(zbList);
		rowAxis.setZbList(zbList);

		zbList.setDataDict(dataDict);

		// Every area of a floating axis also needs the dictionary.
		if (colAxis instanceof FloatAxis) {// 多区域
			FloatAxis fa1 = (FloatAxis) colAxis;
			for (int i = 0; i < fa1.getCount(); i++) {
				fa1.getArea(i).setDataDict(dataDict);
			}
		}
		if (rowAxis instanceof FloatAxis) {// 多区域
			FloatAxis fa2 = (FloatAxis) rowAxis;
			for (int i = 0; i < fa2.getCount(); i++) {
				fa2.getArea(i).setDataDict(dataDict);
			}
		}

		boolean isMultiColAxis = false;
		// The column axis stacks its indicators as an extra level only when there are several and
		// direction is 0; the row axis needs direction 1.
		if (colAxis.getZbList().getCount() > 1
				&& colAxis.zbList.getDirection() == 0) {
			isMultiColAxis = true;
		}

		// The column axis's level count becomes the number of header rows, and the row axis's
		// level count becomes the number of header columns.
		cols = colAxis.calcLevelCount(isMultiColAxis, 0);

		boolean isMultiRowAxis = false;
		if (rowAxis.getZbList().getCount() > 1 && rowAxis.zbList.getDirection() == 1) {
			isMultiRowAxis = true;
		}
		rows = rowAxis.calcLevelCount(isMultiRowAxis, 1);

		cm = colAxis.calcRangeCount(0);
		rm = rowAxis.calcRangeCount(1);

		// 简单轴与浮动轴组合时，按统计情况减去一格
		if (colAxis instanceof SimpleAxis && rowAxis instanceof FloatAxis) {
			if (zbList.getHasStatistic() && !zbList.getHasPercentStatistic()
					&& !zbList.getHasAvgStatistic()
					&& !zbList.getHasSumStatistic()) {
				rm -= 1;
			}
		} else if (rowAxis instanceof SimpleAxis && colAxis instanceof FloatAxis) {
			if (zbList.getHasStatistic() && !zbList.getHasPercentStatistic()
					&& !zbList.getHasAvgStatistic()
					&& !zbList.getHasSumStatistic()) {
				cm -= 1;
			}
		}

		// 口径轴与浮动轴组合时，按统计情况减去一格
		if (colAxis instanceof CaliberAxis && rowAxis instanceof FloatAxis
				&& zbList.getHasStatistic() && !zbList.getHasSumStatistic()
				&& !zbList.getHasAvgStatistic()) {
			rm -= 1;
		}

		if (rowAxis instanceof CaliberAxis && colAxis instanceof FloatAxis
				&& zbList.getHasStatistic() && !zbList.getHasSumStatistic()
				&& !zbList.getHasAvgStatistic()) {
			cm -= 1;
		}

		// The grid is sized from the header depth plus the other axis's span plus one. For
		// example, 1 header row, a column span of 3, 1 header column and a row span of 2 reset it
		// to 5 rows by 4 columns.
		report.reset(rows + cm + 1, cols + rm + 1);

		silverHead(report, 1, rows, 1, cols);
		// Column-axis titles start just below the header rows, and row-axis titles start just
		// right of the header columns.
		colAxis.createColMaps(report, rows + 1, 1, rowAxis, rm);
		rowAxis.createRowMaps(report, 1, cols + 1, colAxis, cm);

		// Pagination is fixed at 200 rows and 80 columns per page.
		report.getGrid().setRowCountPerPage(200);
		report.getGrid().setColCountPerPage(80);
	}
}
