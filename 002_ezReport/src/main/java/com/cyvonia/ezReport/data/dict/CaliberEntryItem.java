/*
 * Holds one caliber entry as a key, a title and a formula text, and can draw its title into a
 * report grid. createMap writes into a given cell range of the report, and clone copies the entry
 * field by field.
 */
package com.cyvonia.ezReport.data.dict;

import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;

/**
 * <p>Title: ezWork/ReportModel</p>
 *
 * <p>Description: 报表数据模型之口径项目条目</p>
 *
 */
public class CaliberEntryItem implements Cloneable {

	/**
	 * 主键GUID
	 */
	private String guid;
	/**
	 * 条目标题
	 */
	private String title;
	/**
	 * 条目内容
	 */
	private String formula;

	public CaliberEntryItem() {
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Puts the title into the top-left cell of cr, merges the whole range, marks that cell as a
	 * head, then stores the edited cell back at the top-left position.
	 */
	public void createMap(Report rpt, CellRange cr) {
		GridData gd = rpt.getGrid();
		GridCell gc = gd.getCellEx(cr.left, cr.top);
		gc.setString(getTitle());
		gc.setHorzAlign(3);
		gd.mergeCells(cr.left, cr.top, cr.right, cr.bottom);
		gc.setSilverHead(true);
		gd.setCell(cr.left, cr.top, gc);
	}

	/**
	 * A shallow copy, but all three fields are Strings, so setters on the copy leave the original
	 * as it was. The catch cannot run because the class implements Cloneable.
	 */
	protected Object clone() {
		CaliberEntryItem o = null;
		try {
			o = (CaliberEntryItem) super.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return o;
	}

}
