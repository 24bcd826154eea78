/*
 * Lays out an axis whose indicators sit in one flat level without grouping. On its first call,
 * calcRangeCount inserts a statistic entry after each indicator that has an add-up or percent
 * statistic, and every later count includes those entries. The two map builders write each title
 * into one column or one row of the report grid and shade it as a header. When the other axis is a
 * caliber axis, they first remove statistic entries, or do nothing if it has no entries.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;

/**
 * 表示简单轴，也就是未分类轴
 * 例如 企业报表的简单表头
 *
 */
public class SimpleAxis extends ZBAxis {
	/**
	 * Ensures the statistic entries are inserted only once, however often the span is requested.
	 */
	private boolean hasInit = false;

	public SimpleAxis() {
	}

	/**
	 * 计算轴的最大层数
	 *
	 * @param next
	 *            最后一轴指标是否作为集合项来排列
	 * @param rootIndex
	 *            此轴的根索引
	 * @return int
	 */
	public int calcLevelCount(boolean next, int rootIndex) {
		// One level whenever the list has any entries; both arguments are ignored.
		return (zbList.getCount() > 0) ? 1 : 0;
	}

	/**
	 * 计算项所占的最大格数
	 *
	 * @param index
	 *            项的编号
	 * @return int
	 */
	public int calcRangeCount(int index) {
		if (!hasInit) {
			// 加入统计
			for (int i = 0; i < zbList.getCount(); i++) {
				ZBItem zb = zbList.getZb(i);

				// The new entry is inserted at i+1, and the loop condition rereads the count, so
				// the next pass reaches that entry and skips it as a statistic item. For example,
				// A with add-up and B become A, A's statistic entry, B, and the count is 3.
				if (!zb.getIsStatisticItem()
						&& (zb.getStatisticType().isAddup() || zb
								.getStatisticType().isPercent())) {
					ZBItem z = new ZBItem();

					z.setTitle(zb.getStatisticType().getTitle());
					z.setStatisticType(zb.getStatisticType());
					z.setIsStatisticItem(true);

					zbList.add(i + 1, z);
				}
			}

			hasInit = true;
		}

		return zbList.getCount();
	}

	/**
	 * 生成正向映射(从指标定义到报表表样)
	 *
	 * @param report
	 *            报表
	 * @param top
	 *            顶边
	 * @param left
	 *            左边
	 * @param axis
	 *            正交轴
	 * @param sublay
	 *            子层
	 * @throws ModelException
	 */
	public void createColMaps(Report report, int top, int left, ZBAxis axis,
			int sublay) throws ModelException {
		// Stores the orthogonal axis's span in zbAreaRange before any early return.
		this.zbAreaRange = sublay;

		String code = "";

		if (axis instanceof CaliberAxis
				&& ((CaliberAxis) axis).getCount() == 0) {
			return;
		}

		if (axis instanceof CaliberAxis) {
			zbList.removeStatisticZBs(report);
		}

		// Titles go downward from top in the single column left, right-aligned by horizontal
		// alignment code 3 and shaded as header cells.
		for (int i = 0; i < zbList.getCount(); i++) {
			ZBItem zb = zbList.getZb(i);

			GridData grid = report.getGrid();
			GridCell cell = grid.getCellEx(top + i, left);

			cell.setString(zb.getTitle());
			cell.setSilverHead(true);
			cell.setHorzAlign(3);
			grid.setCell(top + i, left, cell);
		}
	}

	public void createRowMaps(Report report, int top, int left, ZBAxis axis,
			int sublay) throws ModelException {
		this.zbAreaRange = sublay;

		String code = "";

		if (axis instanceof CaliberAxis
				&& ((CaliberAxis) axis).getCount() == 0) {
			return;
		}

		if (axis instanceof CaliberAxis) {
			zbList.removeStatisticZBs(report);
		}

		// Same as createColMaps, but the titles run rightward along row top.
		for (int i = 0; i < zbList.getCount(); i++) {
			ZBItem zb = zbList.getZb(i);

			GridData grid = report.getGrid();
			GridCell cell = grid.getCellEx(top, left + i);

			cell.setString(zb.getTitle());
			cell.setSilverHead(true);
			cell.setHorzAlign(3);
			grid.setCell(top, left + i, cell);
		}
	}

	/**
	 * 计算指标映射区域格数
	 *
	 * @return 有指标时返回1，否则返回0
	 */
	protected int calcZBMapCount(int sublayRange) {
		// Returns 1 whenever the list has entries, ignoring sublayRange.
		return (zbList.getCount() > 0) ? 1 : 0;
	}
}
