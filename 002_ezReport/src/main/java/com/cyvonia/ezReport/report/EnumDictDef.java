/*
 * Describes an enumeration dictionary built from a data set: which fields give the code, the
 * meaning and the parent code, whether the hierarchy comes from a structure string or a parent
 * field, and selection and display options. getKey reduces the fields that define the dictionary's
 * content to an MD5 hex string, so two definitions that differ only in multiselect, leafonly,
 * separator or quote produce the same key. save and load map every field to the "enumdictdef"
 * section of a BufferIni.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.JqLib;
import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 枚举字典定义
 */
public class EnumDictDef implements Serializable, Cloneable {
	private static final String sec_enumdictdef = "enumdictdef";

	private static final String idt_datasetname = "datasetname";

	private static final String idt_codefield = "codefield";

	private static final String idt_meanfield = "meanfield";

	private static final String idt_parentfield = "parentfield";

	private static final String idt_treetype = "treetype";

	private static final String idt_structstr = "structstr";

	private static final String idt_multiselect = "multiselect";

	private static final String idt_leafonly = "leafonly";

	private static final String idt_separator = "separator";

	private static final String idt_quote = "quote";

	/** 数据集名 */
	private String dataSetName;

	/** 代码字段名 */
	private String codeField;

	/** 值字段名 */
	private String meanField;

	/** 父代码字段名 */
	private String parentField;

	/** 字典类型 */
	private int treeType;

	/** 树型结构描述 */
	private String structStr;

	/** 多选 */
	private boolean multiselect;

	/** 只选叶子 */
	private boolean leafonly;

	/** 名称分隔符 */
	private String separator;

	/** 名称修饰符 */
	private String quote;

	/** 平面直观树, 由结构描述定义层次 */
	public static final int TREE_TYPE_STRUCT = 0;
	/** 树型层次结构, 由父代码字段定义层次 */
	public static final int TREE_TYPE_PARENT = 1;

	/**
	 * Joins data set, code field, meaning field, tree type and either parentField (when treeType
	 * is TREE_TYPE_PARENT) or structStr (otherwise) with underscores and upper-cases the result;
	 * e.g. "dept", "code", "name", 1, "pid" gives "DEPT_CODE_NAME_1_PID", so names that differ
	 * only in case share a key. A null field is appended as "null" and becomes "NULL".
	 */
	public String getKey() {
		StringBuffer sb;
		String data;

		sb = new StringBuffer();
		sb.append(dataSetName);
		sb.append('_');
		sb.append(codeField);
		sb.append('_');
		sb.append(meanField);
		sb.append('_');
		sb.append(treeType);
		sb.append('_');
		sb.append((treeType == TREE_TYPE_PARENT) ? parentField : structStr);
		data = sb.toString().toUpperCase();

		try {
			// The digest is taken over the string's bytes in the platform default charset and
			// returned as hex; if MD5 is unavailable the plain upper-cased string is returned
			// instead, so callers must not rely on a fixed key length.
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] digetData = messageDigest.digest(data.getBytes());
			return JqLib.bytesToHexString(digetData);
		}
		catch (NoSuchAlgorithmException e) {
			return data;
		}
	}

	public String getCodeField() {
		return codeField;
	}

	public void setCodeField(String codeField) {
		this.codeField = codeField;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public String getMeanField() {
		return meanField;
	}

	public void setMeanField(String meanField) {
		this.meanField = meanField;
	}

	public String getParentField() {
		return parentField;
	}

	public void setParentField(String parentField) {
		this.parentField = parentField;
	}

	public String getStructStr() {
		return structStr;
	}

	public void setStructStr(String structStr) {
		this.structStr = structStr;
	}

	public int getTreeType() {
		return treeType;
	}

	public void setTreeType(int treeType) {
		this.treeType = treeType;
	}

	/** 本对象是否描述一棵树? */
	public boolean hasTree() {
		// Any tree type other than TREE_TYPE_STRUCT counts as a tree; a struct-type dictionary
		// counts only when structStr is non-null and non-empty.
		return ((treeType != TREE_TYPE_STRUCT) || (structStr != null && structStr.length() != 0));
	}

	public Object clone() {
		try {
			// super.clone copies each field; all fields are Strings and primitives, so no member
			// needs a separate copy.
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public void save(BufferIni ini) {
		// Writes into one fixed section name, so a BufferIni holds the values of one definition.
		Section sec = ini.findCreateSection(sec_enumdictdef);
		sec.writeString(idt_datasetname, dataSetName);
		sec.writeString(idt_codefield, codeField);
		sec.writeString(idt_meanfield, meanField);
		sec.writeString(idt_parentfield, parentField);
		sec.writeInteger(idt_treetype, treeType);
		sec.writeString(idt_structstr, structStr);
		sec.writeBoolean(idt_multiselect, multiselect);
		sec.writeBoolean(idt_leafonly, leafonly);
		sec.writeString(idt_separator, separator);
		sec.writeString(idt_quote, quote);
	}

	public void load(BufferIni ini) {
		// Reads the section written by save; missing keys fall back to null names, tree type 0
		// (TREE_TYPE_STRUCT), false flags, and empty strings rather than null for separator and
		// quote.
		Section sec = ini.findSection(sec_enumdictdef);
		dataSetName = sec.readString(idt_datasetname, null);
		codeField = sec.readString(idt_codefield, null);
		meanField = sec.readString(idt_meanfield, null);
		parentField = sec.readString(idt_parentfield, null);
		treeType = sec.readInteger(idt_treetype, 0);
		structStr = sec.readString(idt_structstr, null);
		multiselect = sec.readBoolean(idt_multiselect, false);
		leafonly = sec.readBoolean(idt_leafonly, false);
		separator = sec.readString(idt_separator, "");
		quote = sec.readString(idt_quote, "");
	}

	public boolean isMultiselect() {
		return multiselect;
	}

	public void setMultiselect(boolean multiselect) {
		this.multiselect = multiselect;
	}

	public boolean isLeafonly() {
		return leafonly;
	}

	public void setLeafonly(boolean leafonly) {
		this.leafonly = leafonly;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}
}
