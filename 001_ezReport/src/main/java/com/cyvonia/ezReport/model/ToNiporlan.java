/*
 * Handles syntax callbacks for ZB cells. getValue sets the cell's syntax data type from the data
 * dictionary, setValue only rejects non-ZB cells, and the remaining callbacks do nothing,
 * returning 0 where they return a value.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.syntax.DictMeaningEvent;
import com.cyvonia.syntax.FloatCopyEvent;
import com.cyvonia.syntax.FloatStatEvent;
import com.cyvonia.syntax.LinkPlusEvent;
import com.cyvonia.syntax.SyntaxCellTitleEvent;
import com.cyvonia.syntax.SyntaxEvent;
import com.cyvonia.syntax.SyntaxListener;
import com.cyvonia.syntax.UnitStateEvent;
import com.cyvonia.syntax.WildcardAreasEvent;

public class ToNiporlan implements SyntaxListener {
	private IDataDict dataDict;

	public ToNiporlan(IDataDict dataDict) {
		this.dataDict = dataDict;
	}

	public int execFloatCopy(FloatCopyEvent event) {
		return 0;
	}

	/**
	 * Returns 1 for non-ZB cells and 1005 when the field lookup or type mapping throws. Otherwise
	 * it stores the type mapped by TransDataType.toSyntaxDT and returns 0; only the type is set,
	 * no value is read.
	 */
	public int getValue(SyntaxEvent value) {
		if (!value.dataCell.isZB)
			return 1;

		String tableName = value.dataCell.tableName;
		String fieldName = value.dataCell.zbName;

		try {
			TableFieldItem field = dataDict.getTableField(tableName, fieldName);
			value.value.type = TransDataType.toSyntaxDT(field.getDataType());
		} catch (Exception e) {
			e.printStackTrace();
			return 1005;
		}

		return 0;
	}

	public int setValue(SyntaxEvent event) {
		if (!event.dataCell.isZB)
			return 1;
		return 0;
	}

	public void finishOneExpress(boolean finished) {
	}

	public void getCellTitle(SyntaxCellTitleEvent event) {
	}

	public int getDictMeaning(DictMeaningEvent event) {
		return 0;
	}

	public int getFloatStat(FloatStatEvent event) {
		return 0;
	}

	public int getLinkPlus(LinkPlusEvent event) {
		return 0;
	}

	public void getNiValue(SyntaxEvent event) {
	}

	public int getStatValue(SyntaxEvent event) {
		return 0;
	}

	public int getUnitState(UnitStateEvent event) {
		return 0;
	}

	public void getWildcardAreas(WildcardAreasEvent event) {
	}

	public void setNiValue(SyntaxEvent event) {
	}
}
