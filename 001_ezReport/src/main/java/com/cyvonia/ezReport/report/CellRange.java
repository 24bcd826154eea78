/*
 * Describes a rectangular block of grid cells by inclusive column and row bounds, and classifies
 * two blocks as equal, nested, overlapping or disjoint.
 */
package com.cyvonia.ezReport.report;

import java.io.Serializable;

/**
 * 单元格区域
 */
public class CellRange implements Serializable, Cloneable {
	public int left; // 片段左边界列号
	public int top; // 片段上边界行号
	public int right; // 片段右边界列号
	public int bottom; // 片段下边界行号
	
	public static final int RANGES_EQUAL = 0; // 区域相同
	public static final int RANGES_CONTAIN = 1; // 大区域包含小区域
	public static final int RANGES_INSIDE = -1; // 小区域包含于大区域
	public static final int RANGES_EXCLUDE = 2; // 区域独立没有交集
	public static final int RANGES_CROSS = -2; // 区域部分相交

	public CellRange() {
	};

	public CellRange(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void assign(CellRange value) {
		left = value.left;
		top = value.top;
		right = value.right;
		bottom = value.bottom;
	}

	/**
	 * Bounds are inclusive, so left 2 and right 4 give 3 columns.
	 */
	public int getColCount() {
		return right - left + 1;
	}

	public int getRowCount() {
		return bottom - top + 1;
	}

	/**
	 * 判断指定坐标是否在区域内
	 * 
	 * @param c
	 *            列号
	 * @param r
	 *            行号
	 * @return 指定坐标在区域内，返回为true，否则返回false
	 */
	public boolean inRange(int c, int r) {
		return ((c >= left) && (c <= right) && (r >= top) && (r <= bottom));
	}

	public boolean equals(Object other) {
		CellRange otherRange = (CellRange) other;
		return ((left == otherRange.left) && (top == otherRange.top) && (bottom == otherRange.bottom) && (right == otherRange.right));
	}

	/**
	 * Also true when the ranges are equal, which is why compareRange tests equality first.
	 */
	public boolean containRange(CellRange r2) {
		return ((left <= r2.left) && (top <= r2.top) && (right >= r2.right) && (bottom >= r2.bottom));
	}

	public static int compareRange(CellRange r1, CellRange r2) {
		if (r1.equals(r2)) {
			return RANGES_EQUAL;
		} else if (r1.containRange(r2)) {
			return RANGES_CONTAIN;
		} else if (r2.containRange(r1)) {
			return RANGES_INSIDE;
		} else if ((r1.left <= r2.right) && (r2.left <= r1.right) && (r1.top <= r2.bottom) && (r2.top <= r1.bottom)) {
			return RANGES_CROSS;
		}
		return RANGES_EXCLUDE;
	}

	/**
	 * A shallow copy is a full copy here because every field is an int.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
