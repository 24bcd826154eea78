/*
 * Holds a floating area's own indicator list, a type code per entry and child areas, and writes
 * its headers, a "汇总" caption and per-indicator SUM/AVG cells into a Report. createRowZBMaps and
 * createColZBMaps first force a direction on both this area's list and the passed list, then build
 * headers. Next they either place only a summary caption (CaliberAxis for rows, any non-SimpleAxis
 * for columns) or generate one statistic cell per eligible passed indicator. Last, they repeat the
 * passed list's mappings once per point from axis.calcZBMapCount. Statistic checks and column
 * headers look fields up in dataDict, so setDataDict must run first for non-empty lists.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;

import java.util.ArrayList;

public class FloatArea {
	private ZBList zbList;
	/**
	 * Type codes read back as Integer by getZBType at the same index as the indicator.
	 */
	private ArrayList zbTypes;
	private ArrayList subAreas;

	private IDataDict dataDict;

	public FloatArea() {
		zbList = new ZBList();
		zbTypes = new ArrayList();
		subAreas = new ArrayList();
	}

	public void setDataDict(IDataDict dataDict) {
		this.dataDict = dataDict;
		// Also handing the dictionary to the own list lets createRowHeaders resolve fields through
		// zbList.getTableFieldItem.
		zbList.setDataDict(dataDict);
	}

	public int getCount() {
		return zbList.getCount();
	}

	public ZBItem getZB(int index) {
		return zbList.getZb(index);
	}

	public ZBList getZBList() {
		return zbList;
	}

	/**
	 * Only addZB and setZBType append to zbTypes; the remove and clear methods update it as well.
	 */
	public int getZBType(int index) {
		return ((Integer) zbTypes.get(index)).intValue();
	}

	public void setZBType(int type) {
		zbTypes.add(new Integer(type));
	}

	public void addZB(ZBItem zb, int type) {
		zbList.add(zb);
		zbTypes.add(new Integer(type));
	}

	public void removeZB(int index) {
		zbList.remove(index);
		// zbTypes can be shorter than zbList, so its entry is removed only when that index exists.
		if (index < zbTypes.size())
			zbTypes.remove(index);
	}

	public void clearZBs() {
		zbList.clear();
		zbTypes.clear();
	}

	public int getSubAreaCount() {
		return subAreas.size();
	}

	public FloatArea getSubArea(int i) {
		return (FloatArea) subAreas.get(i);
	}

	public void addSubArea(FloatArea area) {
		subAreas.add(area);
	}

	public void removeArea(int index) {
		subAreas.remove(index);
	}

	public void clearAreas() {
		subAreas.clear();
	}

	/**
	 * Cells the indicators occupy along direction. On the list's own direction this is 1 or 2: 2
	 * in direction 0 needs more than one indicator plus a statistic, while in direction 1 a
	 * statistic alone suffices. Across the list's direction it is the indicator count, e.g. 3.
	 */
	public int calcRange(ZBList zbList, int direction) {
		if (direction == 0) {
			if (zbList.getDirection() == 0) {
				return (zbList.getCount() > 1 && zbList.getHasStatistic()) ? 2 : 1;
			} else
				return zbList.getCount();
		} else {
			if (zbList.getDirection() == 0) {
				return zbList.getCount();
			} else
				return zbList.getHasStatistic() ? 2 : 1;
		}
	}

	public void createRowZBMaps(Report rpt, ZBList zbList, ZBAxis axis, CellRange range) throws ModelException,
			DictException {

		this.zbList.setDirection(0);
		// The direction set here is what the final loop tests before repeating the mappings.
		zbList.setDirection(0);

		createRowHeaders(rpt, range, zbList);
		if (axis instanceof CaliberAxis) {
			if (zbList.getCount() > 0
					&& (zbList.getHasSumStatistic() || zbList.getHasAvgStatistic())) {
				// Caption sits one row below top and is merged across as many columns as this area
				// has indicators.
				GridCell cell = rpt.getGrid().getCellEx(range.left, range.top + 1);
				cell.setString("汇总");
				cell.setSilverHead(true);
				cell.setHorzAlign(3);
				rpt.getGrid().mergeCells(range.left, range.top + 1, range.left + this.zbList.getCount() - 1, range.top + 1);
				rpt.getGrid().setCell(range.left, range.top + 1, cell);
			}
		} else {
			if (zbList.getHasAvgStatistic() || zbList.getHasPercentStatistic()
					|| zbList.getHasSumStatistic()) {
				int statLeftCol = range.left;
				//统计行占用了外层表头的一行，因此加1
				int statRowIndex = range.bottom + 1;
				GridCell cell = rpt.getGrid().getCellEx(statLeftCol, statRowIndex);
				cell.setString("汇总");
				cell.setHorzAlign(3);
				int mergeStatTitleCellRight = statLeftCol + this.zbList.getCount() - 1;
				rpt.getGrid().mergeCells(statLeftCol, statRowIndex, mergeStatTitleCellRight, statRowIndex);
				cell.setSilverHead(true);
				rpt.getGrid().setCell(statLeftCol, statRowIndex, cell);

				// Statistic cells start after this area's own columns: left 2, own count 3 and j=1
				// give column 6. Indicators already marked as statistic items are skipped.
				for (int j = 0; j < zbList.getCount(); j++) {
					ZBItem zb = zbList.getZb(j);
					int col = range.left + this.zbList.getCount() + j;
					if(zb.getIsStatisticItem()){//如果指标本身就是统计选项，不自动生成统计项
						continue;
					}
					
					// Value types other than 0 and 5 must map to a dictionary field of data type 3
					// or 5; a field the dictionary does not return is let through.
					if (zb.getValueType() != 5
							&& zb.getValueType() != 0) {
						if (dataDict == null) {
							throw new ModelException("没有设置数据字典信息");
						}
						TableFieldItem tableFieldItem = dataDict.getTableField(zb.getTableName(),
								zb.getFieldName());
						if (tableFieldItem != null && 
								tableFieldItem.getDataType() != 3 &&
								tableFieldItem.getDataType() != 5) {
							throw new ModelException("非数值类型不能进行统计运算");
						}
					}

					if (zb.getStatisticType().isAvg() || zb.getStatisticType().isPercent()
							|| zb.getStatisticType().isSum()) {
						// An existing cell at the target position is reused, so rerunning
						// overwrites its expression instead of adding a duplicate.
						Cell stat = rpt.getCells().find(col, statRowIndex);
						if (stat == null) {
							stat = rpt.getCells().add();
							stat.setCol(col);
							stat.setRow(statRowIndex);
						}

						// 计算指标位置应该数据所在正确行号，由于统计行占用外层表头行号需要减去
						int zbStartRow = statRowIndex - 1;
						String exp = "";
						if (zb.getStatisticType().isPercent() || zb.getStatisticType().isSum()) {
							// Percent and sum both use SUM; statRowIndex 5 and column 6 give "[4,
							// 6, SUM]".
							exp = "[" + zbStartRow + ", " + col + ", SUM]";
						} else if (zb.getStatisticType().isAvg()) {
							exp = "[" + zbStartRow + ", " + col + ", AVG]";
						}
						stat.setExpression(exp);
						stat.setValueKind(zb.getValueType());
					}
				}
			}
		}
		// Each point repeats the passed list's mappings, shifted by its indicator count: left 0,
		// own count 2 and passed count 3 give columns 2, 5, 8.
		int pointCount = axis.calcZBMapCount(0);
		if (zbList.getDirection() == 0) {
			boolean showTitle = false;

			for (int i = 0; i < pointCount; i++) {
				int col = range.left + this.zbList.getCount() + i * zbList.getCount();
				zbList.createZBMaps(rpt, col, range.top, showTitle, "",false);
				if (axis instanceof CaliberAxis) {
				}
			}
		}
	}

	public void createColZBMaps(Report rpt, ZBList zbList, ZBAxis axis, CellRange range) throws ModelException,
			DictException {

		this.zbList.setDirection(1);
		zbList.setDirection(1);

		createColHeaders(rpt, range, zbList);
		if (!(axis instanceof SimpleAxis)) {
			if (zbList.getCount() > 0 && zbList.getHasStatistic()) {
				// Column mirror: the caption goes in the column right of range and is merged down
				// as many rows as this area has indicators.
				GridCell cell = rpt.getGrid().getCellEx(range.right + 1, range.top);
				cell.setString("汇总");
				cell.setSilverHead(true);
				cell.setHorzAlign(3);
				rpt.getGrid().mergeCells(range.right + 1, range.top, range.right + 1, range.top + this.zbList.getCount() - 1);
				rpt.getGrid().setCell(range.right + 1, range.top, cell);
			}
		} else {
			if (zbList.getHasAvgStatistic() || zbList.getHasPercentStatistic()
					|| zbList.getHasSumStatistic()) {
				int statLeftCol = range.right + 1;
				int statRowIndex = range.top;
				GridCell cell = rpt.getGrid().getCellEx(statLeftCol, statRowIndex);
				cell.setString("汇总");
				cell.setHorzAlign(3);
				int mergeStatTitleCellBottom = statRowIndex + this.zbList.getCount() - 1;
				rpt.getGrid().mergeCells(statLeftCol, statRowIndex, statLeftCol, mergeStatTitleCellBottom);
				cell.setSilverHead(true);
				rpt.getGrid().setCell(statLeftCol, statRowIndex, cell);

				for (int j = 0; j < zbList.getCount(); j++) {
					ZBItem zb = zbList.getZb(j);
					// Statistic cells sit in the column right of range, on rows after this area's
					// own rows, and refer to the column just left of it.
					int row = range.top + this.zbList.getCount() + j;
					if(zb.getIsStatisticItem()){//如果指标本身就是统计选项，不自动生成统计项
						continue;
					}
					
					if (zb.getValueType() != 0
							&& zb.getValueType() != 5) {
						if (dataDict == null) {
							throw new ModelException("没有设置数据字典信息");
						}
						TableFieldItem tableFieldItem = dataDict.getTableField(zb.getTableName(),
								zb.getFieldName());
						if (tableFieldItem != null && 
								tableFieldItem.getDataType() != 3 &&
								tableFieldItem.getDataType() != 5) {
							throw new ModelException("非数值类型不能进行统计运算");
						}
					}

					if (zb.getStatisticType().isAvg() || zb.getStatisticType().isPercent()
							|| zb.getStatisticType().isSum()) {
						Cell stat = rpt.getCells().find(statLeftCol, row);
						if (stat == null) {
							stat = rpt.getCells().add();
							stat.setCol(statLeftCol);
							stat.setRow(row);
						}
						String exp = "";
						if (zb.getStatisticType().isPercent() || zb.getStatisticType().isSum()) {
							exp = "[" + row + ", " + (statLeftCol - 1) + ", SUM]";
						} else if (zb.getStatisticType().isAvg()) {
							exp = "[" + row + ", " + (statLeftCol - 1) + ", AVG]";
						}
						stat.setExpression(exp);
						stat.setValueKind(zb.getValueType());
					}
				}
			}
		}
		int pointCount = axis.calcZBMapCount(0);
		if (this.zbList.getDirection() == 1) {
			boolean showTitle = false;
			if (!(axis instanceof SimpleAxis) && this.zbList.getDirection() == 1
					&& this.zbList.getCount() > 1)
				showTitle = true;

			for (int i = 0; i < pointCount; i++) {
				// Repeats shift downward by the passed list's count per point, starting below this
				// area's own rows.
				int row = range.top + this.zbList.getCount() + i * zbList.getCount();
				zbList.createZBMaps(rpt, range.left, row, false, "", false);
			}
		}
	}

	/** 为行方向的浮动区域创建表头 */
	public void createRowHeaders(Report rpt, CellRange range, ZBList paramZbList) throws ModelException,
			DictException {
		// The own list's mappings are written first; the loop then finds each resulting header
		// cell at left+i on the top row and adjusts it.
		zbList.createZBMaps(rpt, range.left, range.top, false, null, true);
		for (int i = 0; i < zbList.getCount(); i++) {
			ZBItem zb = zbList.getZb(i);
			Cell cell = rpt.getCells().find(range.left + i, range.top);
			if (cell != null) {
				// Every found cell of type 2 gets list direction 1; float-controlled cells then
				// override direction, range, value kind and cell type.
				if (cell.getCellType() == 2)
					cell.setListDirect(1);
				if (zb.getIsFloatCtrl()) {
					cell.setRange(range);
					TableFieldItem tableFieldItem = zbList.getTableFieldItem(zb.getTableName(),
							zb.getFieldName());
					// Value kind becomes 6 for value type 0, or for value type 1 whose dictionary
					// field is neither data type 3 nor 5.
					if (zb.getValueType() == 0) {
						cell.setValueKind(6);
					} else if (tableFieldItem != null
							&& tableFieldItem.getDataType() != 3 
							&& tableFieldItem.getDataType() != 5
							&& zb.getValueType() == 1) {
						cell.setValueKind(6);
					} else
						cell.setValueKind(zb.getValueType());

					cell.setListDirect(0);

					if (this.zbList.getHasVaueKind() || paramZbList.getHasVaueKind()) {
						// The sort expression uses the first dataset's name, e.g. dataset D1 and
						// field AMOUNT give "D1[AMOUNT]", so at least one dataset definition is
						// needed.
						String subDSName = rpt.getDataSetDefs().get(0).getName();
						String expr = subDSName + "[" + zb.getFieldName() + "]";

						cell.setCellType(1);
						cell.setOrderType(zb.getOrderType());
						cell.setOrderExpression(expr);
					} else {
						cell.setCellType(2);
					}
				}
			}
		}
	}

	/** 为列方向的浮动区域创建表头 */
	public void createColHeaders(Report rpt, CellRange range, ZBList paramZbList) throws ModelException,
			DictException {
		zbList.createZBMaps(rpt, range.left, range.top, false, null, true);
		for (int i = 0; i < zbList.getCount(); i++) {
			ZBItem zb = zbList.getZb(i);
			// Same adjustment as createRowHeaders, but cells are stacked down the left column, and
			// fields are looked up in dataDict directly, which must be set.
			Cell cell = rpt.getCells().find(range.left, range.top + i);
			if (cell != null) {
				if (cell.getCellType() == 2)
					cell.setListDirect(1);
				if (zb.getIsFloatCtrl()) {
					cell.setRange(range);
					TableFieldItem tableFieldItem = dataDict.getTableField(zb.getTableName(),
							zb.getFieldName());
					if (zb.getValueType() == 0) {
						cell.setValueKind(6);
					} else if (tableFieldItem != null
							&& tableFieldItem.getDataType() != 3 
							&& tableFieldItem.getDataType() != 5 
							&& zb.getValueType() == 1) {
						cell.setValueKind(6);
					} else
						cell.setValueKind(zb.getValueType());

					// Column headers keep list direction 1 where row headers switch to 0.
					cell.setListDirect(1);
					if (this.zbList.getHasVaueKind() || paramZbList.getHasVaueKind()) {
						String subDSName = rpt.getDataSetDefs().get(0).getName();
						String expr = subDSName + "[" + zb.getFieldName() + "]";

						cell.setCellType(1);
						cell.setOrderType(zb.getOrderType());
						cell.setOrderExpression(expr);
					} else {
						cell.setCellType(2);
					}
				}
			}
		}
	}

}
