/*
 * Holds an ordered list of DataSetDef entries plus four report-wide settings (master data set
 * name, page record count, group field, match character count), and maps them to and from one
 * section of a BufferIni. loadFromIni and saveToIni use the same keys: the four settings, a count
 * under "datasetcount", and one nested ini per entry under "dataset_0", "dataset_1" and so on, so
 * entry order survives a save and load. Lookups by name ignore case, and clone copies the entries
 * as well as the list.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据集定义列表
 */

public class DataSetDefList implements Serializable, Cloneable {
	/**
	 * Key for the number of entries; loadFromIni creates exactly that many entries.
	 */
	private static final String idt_datasetcount = "datasetcount";

	/**
	 * Prefix joined with the zero-based entry index, e.g. "dataset_2" for the third entry.
	 */
	private static final String idt_dataset = "dataset_";

	private static final String idt_masterdataset = "masterdataset";

	private static final String idt_pagerecordcount = "pagerecordcount";

	private static final String idt_groupfield = "groupfield";

	private static final String idt_matchcharcount = "matchcharcount";

	// 数据集定义列表
	private List list;

	/** 主数据集名 */
	private String masterDataSet = null;

	/** 页面记录数 */
	private int pageRecordCount = 0;

	/** 分组字段名 */
	private String groupField = null;

	/** 匹配字符长度 */
	private int matchCharCount = 0;

	public DataSetDefList() {
		super();
		this.list = new ArrayList();
	}

	public void clear() {
		list.clear();
	}

	public DataSetDef add() {
		DataSetDef def = new DataSetDef();
		list.add(def);
		return def;
	}

	public int size() {
		return list.size();
	}

	public DataSetDef get(int index) {
		return (DataSetDef) list.get(index);
	}

	/**
	 * Returns false for a null name; otherwise scans the entries in order and stops at the first
	 * whose name matches ignoring case.
	 */
	public boolean exits(String name) {
		boolean ishave;
		if (name == null) {
			return false;
		}
		ishave = false;
		for (int p = 0; p < list.size(); p++) {
			if (((DataSetDef) list.get(p)).getName().equalsIgnoreCase(name)) {
				ishave = true;
				break;
			}
		}
		return ishave;
	}

	/**
	 * Returns the first entry whose name equals name ignoring case, or null when none matches; a
	 * null name also yields null because equalsIgnoreCase(null) is false.
	 */
	public DataSetDef find(String name) {
		DataSetDef result = null;
		for (int p = 0; p < list.size(); p++) {
			if (((DataSetDef) list.get(p)).getName().equalsIgnoreCase(name)) {
				result = get(p);
				break;
			}
		}
		return result;
	}

	public void loadFromIni(String sec, BufferIni ini) {
		DataSetDef dataSetDef;
		BufferIni tini;

		// Clearing first keeps a second load from appending to entries left by an earlier one.
		clear();
		masterDataSet = ini.readString(sec, idt_masterdataset, null);
		pageRecordCount = ini.readInteger(sec, idt_pagerecordcount, 0);
		groupField = ini.readString(sec, idt_groupfield, null);
		matchCharCount = ini.readInteger(sec, idt_matchcharcount, 0);

		int count = ini.readInteger(sec, idt_datasetcount, 0);
		for (int i = 0; i < count; i++) {
			dataSetDef = add();
			tini = ini.readIni(sec, idt_dataset + Integer.toString(i));
			// An entry is added even when its nested ini is missing, so the list length always
			// equals the stored count and later indices stay aligned.
			if (tini != null) {
				dataSetDef.loadFromIni(tini);
			}
		}
	}

	public void saveToIni(String sec, BufferIni ini) {
		ini.writeString(sec, idt_masterdataset, masterDataSet);
		ini.writeInteger(sec, idt_pagerecordcount, pageRecordCount);
		ini.writeString(sec, idt_groupfield, groupField);
		ini.writeInteger(sec, idt_matchcharcount, matchCharCount);
		ini.writeInteger(sec, idt_datasetcount, size()); // 记录数据集个数
		// Each entry writes into the nested ini created for its index, mirroring the "dataset_" +
		// i keys that loadFromIni reads.
		for (int i = 0; i < size(); i++) {
			get(i).saveToIni(ini.writeIni(sec, idt_dataset + Integer.toString(i)));
		}
	}

	public Object clone() {
		try {
			// super.clone copies the four settings but shares the list reference, so the list is
			// replaced with a new one holding a clone of each entry.
			DataSetDefList thisList = (DataSetDefList) super.clone();
			/* 深度拷贝 */
			thisList.list = new ArrayList(size());
			for (int i = 0; i < size(); i++) {
				thisList.list.add(get(i).clone());
			}

			return thisList;
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" count ");
		sb.append(size());
		for (int i = 0; i < size(); i++) {
			sb.append("\n");
			sb.append(get(i).toString());
		}
		return sb.toString();
	}

	public String getMasterDataSet() {
		return masterDataSet;
	}

	public void setMasterDataSet(String masterDataSet) {
		this.masterDataSet = masterDataSet;
	}

	public String getGroupField() {
		return groupField;
	}

	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}

	public int getMatchCharCount() {
		return matchCharCount;
	}

	public void setMatchCharCount(int matchCharCount) {
		this.matchCharCount = matchCharCount;
	}

	public int getPageRecordCount() {
		return pageRecordCount;
	}

	public void setPageRecordCount(int pageRecordCount) {
		this.pageRecordCount = pageRecordCount;
	}
}
