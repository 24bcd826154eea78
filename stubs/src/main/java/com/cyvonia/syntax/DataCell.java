/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import java.util.Map;

/**
 * A data reference in a formula: a cell [row, col], a named item [name] / name, or a field Table[Field], with
 * qualifiers (year, term, dimensions, condition, statistic mode). tableOffset, offset and statItem are left to
 * the listener, which fills them at parse time and reads them at run time.
 */
public class DataCell {
	/** Period signs indexed by termKind; 1 = year, 9 = row-relative, 10 = column-relative. */
	public static final String[] KindSigns = { "", "年", "半年", "季", "月", "旬", "周", "日", "期", "行", "列" };
	/** Statistic signs indexed by statMode; 9 = default mode, no sign. */
	public static final String[] StatSigns = { "", "SUM", "COUNT", "MAX", "MIN", "AVG", "FIRST", "LAST", "AUTOSUM", "" };

	public String taskName = "", tableName = "", zbName = "";
	public boolean isZB;
	public int row, col, year, term, termKind;
	public Map<String, String> dimens;
	public Object dimenInfos;
	public boolean hasCond;
	public String condition = "";
	public int statMode;
	public boolean fetchMean;
	public int tableOffset, offset;
	public Object statItem;

	public DataCell() {
	}

	/** Statistic mode of a sign, ignoring case ("" gives 0); -1 if unknown. */
	public static int statSignToInt(String sign) {
		for (int i = 0; i < StatSigns.length; i++)
			if (StatSigns[i].equalsIgnoreCase(sign))
				return i;
		return -1;
	}

	public static String statIntToSign(int mode) {
		return mode >= 0 && mode < StatSigns.length ? StatSigns[mode] : "";
	}

	public void assign(DataCell d) {
		taskName = d.taskName;
		tableName = d.tableName;
		zbName = d.zbName;
		isZB = d.isZB;
		row = d.row;
		col = d.col;
		year = d.year;
		term = d.term;
		termKind = d.termKind;
		dimens = d.dimens == null ? null : new java.util.LinkedHashMap<String, String>(d.dimens);
		dimenInfos = d.dimenInfos;
		hasCond = d.hasCond;
		condition = d.condition;
		statMode = d.statMode;
		fetchMean = d.fetchMean;
		tableOffset = d.tableOffset;
		offset = d.offset;
		statItem = d.statItem;
	}
}
