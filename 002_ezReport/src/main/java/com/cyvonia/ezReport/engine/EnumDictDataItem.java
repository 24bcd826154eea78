/*
 * Holds one node of a dictionary tree: a code, its meaning, a parent code, a parent link, child
 * nodes, an integer tag and a checked flag. The parent link and the child list are set separately,
 * so addChild does not set the child's parent.
 */
package com.cyvonia.ezReport.engine;

import java.util.ArrayList;
import java.util.List;

/*
 * 报表数据字典项
 */
public class EnumDictDataItem {
	private String code;
	private String mean;
	private String parentCode;
	private EnumDictDataItem parent;
	/**
	 * This list stays null until the first addChild call.
	 */
	private List childDataItems;
	private int tag;
	private boolean checked;

	public EnumDictDataItem() {
		parent = null;
		childDataItems = null;
		tag = 0;
		checked = false;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean pchecked) {
		this.checked = pchecked;
	}

	public void setCode(String pcode) {
		this.code = pcode;
	}

	public String getCode() {
		return code;
	}

	public void setMean(String pmean) {
		this.mean = pmean;
	}

	public String getMean() {
		return mean;
	}

	public void setParentCode(String pparentCode) {
		this.parentCode = pparentCode;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParent(EnumDictDataItem pparent) {
		this.parent = pparent;
	}

	public EnumDictDataItem getParent() {
		return parent;
	}

	/**
	 * The list is created on first use, and duplicates are not checked.
	 */
	public void addChild(EnumDictDataItem child) {
		if (this.childDataItems == null) {
			this.childDataItems = new ArrayList();
		}
		this.childDataItems.add(child);
	}

	/**
	 * Returns null for a node with no children, otherwise the stored list itself.
	 */
	public List getChilds() {
		return this.childDataItems;
	}
}
