/*
 * Lays out caliber areas along one edge of a report grid and has each area write its header and
 * indicator mappings into the Report. The sizing helpers feed createColMaps and createRowMaps. In
 * the flat case each area gets its own CellRange, offset by the summed widths of the areas before
 * it. In the nested case only the first area's first-child chain sets depth and span, and one call
 * on getArea(0) builds the whole tree. An OPTION_SUM area takes one extra slot, or one per
 * indicator along the ZB list's direction. calcLevelCount, calcRangeCount, calcZBMapCount and both
 * map builders read getArea(0), so they need at least one area.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.Report;

import java.util.ArrayList;

public class CaliberAxis extends ZBAxis {
	/**
	 * Holds CaliberArea objects in layout order; the list is raw, so getArea casts on each read.
	 */
	private ArrayList areaList = new ArrayList();

	public int getCount() {
		return areaList.size();
	}

	public CaliberArea getArea(int i) {
		return (CaliberArea) areaList.get(i);
	}

	public void add(CaliberArea area) {
		areaList.add(area);
	}

	public void remove(int index) {
		areaList.remove(index);
	}

	public void clear() {
		areaList.clear();
	}

	/**
	 * Span of a nested area along direction: a leaf gives its item count (plus 1 with OPTION_SUM),
	 * times the indicator count when direction matches the ZB list. A parent multiplies its own
	 * count (plus 1 with sum) by the first child's span. Example: a sum leaf of 3 with 2
	 * indicators in direction gives 4*2=8, and a parent of 2 without sum gives 16.
	 */
	private int calcNestedRangeCount(CaliberArea area, int direction) {
		if (area.getSubAreaCount() == 0) {
			int step = 0;
			step = (area.getOptions() == CaliberArea.OPTION_SUM ? area.getCount() + 1 : area.getCount());
			if (direction == zbList.getDirection())
				return step * zbList.getCount();
			else
				return step;
		}
		int range = 0;

		// 嵌套区域只按第一个子区域计算
		if (area.getSubAreaCount() > 0)
			range = (area.getOptions() == CaliberArea.OPTION_SUM ? area.getCount() + 1 : area.getCount())
					* calcNestedRangeCount(area.getSubArea(0), direction);

		return range;
	}

	/**
	 * Depth of the first-child chain, counting the leaf as 1, so a root with one level of children
	 * returns 2.
	 */
	private int calcNestedLevelCount(CaliberArea area) {
		if (area.getSubAreaCount() == 0) {
			return 1;
		}

		return 1 + calcNestedLevelCount(area.getSubArea(0));
	}

	/**
	 * Flat axes use 2 header levels, or 3 when option is set, and 0 when there are no indicators.
	 * Nested axes use the chain depth plus 1 for option. getArea(0) is read before the emptiness
	 * test.
	 */
	public int calcLevelCount(boolean option, int direction) {
		if (getArea(0).getSubAreaCount() == 0) {
			if (zbList.getCount() <= 0 || areaList.size() <= 0)
				return 0;

			return option ? 3 : 2;
		} else {
			int level = calcNestedLevelCount(getArea(0));
			return option ? level + 1 : level;
		}
	}

	/**
	 * range表示区域占用单元格范围:有汇总的时候要加1;
	 */
	private int calcRange(CaliberArea area, int direction) {
		// Along the ZB list's direction each item repeats per indicator: 3 items, 2 indicators and
		// OPTION_SUM give 3*2+2=8. Across it, the same area gives 3+1=4.
		if (direction == 0) {
			if (zbList.getDirection() == 0) {
				int range = area.getCount() * zbList.getCount();
				if (area.getOptions() == CaliberArea.OPTION_SUM)
					range += zbList.getCount();
				return range;
			}

			return (area.getOptions() == CaliberArea.OPTION_SUM ? area.getCount() + 1 : area.getCount());
		} else {
			if (zbList.getDirection() == 1) {
				int range = area.getCount() * zbList.getCount();
				if (area.getOptions() == CaliberArea.OPTION_SUM)
					range += zbList.getCount();
				return range;
			}

			return (area.getOptions() == CaliberArea.OPTION_SUM ? area.getCount() + 1 : area.getCount());
		}
	}

	/**
	 * Total span of all areas: in the flat case the same per-area formula as calcRange, summed; in
	 * the nested case each root's calcNestedRangeCount, summed.
	 */
	public int calcRangeCount(int direction) {
		int range = 0;

		if (getArea(0).getSubAreaCount() == 0) {
			for (int i = 0; i < areaList.size(); i++) {
				CaliberArea area = (CaliberArea) areaList.get(i);
				if (direction == zbList.getDirection()) {
					int step = area.getCount() * zbList.getCount();

					range += (area.getOptions() == CaliberArea.OPTION_SUM ? step + zbList.getCount() : step);
				} else {
					int step = area.getCount();

					range += (area.getOptions() == CaliberArea.OPTION_SUM ? step + 1 : step);
				}
			}
		} else {
			for (int i = 0; i < areaList.size(); i++) {
				range += calcNestedRangeCount(getArea(i), direction);
			}
		}

		return range;
	}

	/**
	 * Number of items in the deepest first-child area of the first area; direction is not read.
	 */
	protected int calcZBMapCount(int direction) {
		CaliberArea area = (CaliberArea) areaList.get(0);
		while (area.getSubAreaCount() != 0) {
			area = area.getSubArea(0);
		}

		return area.getCount();
	}

	/**
	 * 计算单元格口径区域占用的区域范围，第一个区域从0开始
	 */
	private int calcCaliberStepRange(ArrayList areaList, int curIndex, int direction) {
		// Offset of area curIndex from the axis start, summing the widths of areas 0..curIndex-1.
		// Example: off-direction areas of 2 with sum and 3 without give index 1 an offset of 3.
		int step = 0;
		for (int i = 0; i < curIndex; i++) {
			CaliberArea area = (CaliberArea) areaList.get(i);
			int tmpStep = direction == zbList.getDirection() ? area.getCount() * zbList.getCount() : area.getCount();
			// 需要考虑汇总选项
			if (area.getOptions() == CaliberArea.OPTION_SUM) {
				tmpStep = direction == zbList.getDirection() ? tmpStep + zbList.getCount() : tmpStep + 1;
			}
			step += tmpStep;
		}
		return step;
	}

	public void createColMaps(Report rpt, int left, int top, ZBAxis zbAxis, int zbAreaRange) throws ModelException, DictException {
		// Runs before the empty-list check, so that check sees the list after statistic indicators
		// are removed.
		zbList.removeStatisticZBs(rpt);

		this.zbAreaRange = zbAreaRange;
		if (zbList.getCount() == 0)
			throw new ModelException("没有选择显示指标！");

		if (areaList.size() == 0)
			throw new ModelException("没有选择口径！");

		// 没有嵌套
		if (getArea(0).getSubAreaCount() == 0) {
			for (int index = 0; index < areaList.size(); index++) {
				CaliberArea area = (CaliberArea) areaList.get(index);

				int range = calcRange(area, 0);

				// Each flat area spans two header rows (top and top+1) and range columns, starting
				// right after the previous areas.
				int areaLeft = left + calcCaliberStepRange(areaList, index, 0);
				int areaTop = top;
				CellRange areaRange = new CellRange(areaLeft, areaTop, areaLeft + range - 1, areaTop + 1);
				area.createColZBMaps(rpt, zbList, areaRange, zbAxis);
			}
		} else {
			int left1 = left;
			int top1 = top;
			// Nested layout: width is the summed span of all areas, height is the level count
			// without the option row.
			int right = left + calcRangeCount(0) - 1;
			//单元格口径占用的区域高度，包括了两行表头、统计区域。
			int statLevelCount = calcLevelCount(false, 0);
			int bottom = top + statLevelCount - 1;
			CellRange areaRange = new CellRange(left1, top1, right, bottom);
			//检查指标是否显式统计内容,判断统计内容是否占用一行
			boolean isStatExpItemUsedColumn = (zbList.getDirection() == 0 && zbList.getCount() > 1);
			//根据指标占用区域计算的左边行号
			int statItemStartRow = isStatExpItemUsedColumn ? bottom + 2 : bottom + 1;
			// Only the first root area is passed, receiving the whole computed range and the row
			// where statistic items start.
			getArea(0).createNestedColZBMap(rpt, zbList, areaRange, statItemStartRow, "" , isStatExpItemUsedColumn, 
					false, new ZBSumExpItem());
		}
	}

	public void createRowMaps(Report rpt, int left, int top, ZBAxis zbAxis, int zbAreaRange) throws ModelException, DictException {
		zbList.removeStatisticZBs(rpt);

		this.zbAreaRange = zbAreaRange;
		if (areaList.size() == 0)
			throw new ModelException("没有选择口径！");
		if (zbList.getCount() == 0)
			throw new ModelException("指标列表为空！");

		// Row mirror of createColMaps: flat areas stack downward, two columns wide, with offsets
		// from calcCaliberStepRange in direction 1.
		if (getArea(0).getSubAreaCount() == 0) {
			for (int index = 0; index < areaList.size(); index++) {
				CaliberArea area = (CaliberArea) areaList.get(index);
				int range = calcRange(area, 1);
				int areaLeft = left;
				int areaTop = top + calcCaliberStepRange(areaList, index, 1);
				CellRange areaRange = new CellRange(areaLeft, areaTop, areaLeft + 1, areaTop + range - 1);
				area.createRowZBMaps(rpt, zbList, areaRange, zbAxis);
			}
		} else {
			int left1 = left;
			int top1 = top;
			int right = left + calcLevelCount(false, 0) - 1;
			int bottom = top + calcRangeCount(1) - 1;
			boolean isStatExpItemUsedColumn = (zbList.getDirection() == 1 && zbList.getCount() > 1);
			// The statistic column starts right of the header block, skipping one more column when
			// the expression item takes a column.
			int statisticColumn = isStatExpItemUsedColumn ? right + 2 : right + 1;
			CellRange areaRange = new CellRange(left1, top1, right, bottom);
			getArea(0).createNestedRowZBMap(rpt, zbList, areaRange, statisticColumn, "", isStatExpItemUsedColumn, 
												false, new ZBSumExpItem());
		}
	}

}
