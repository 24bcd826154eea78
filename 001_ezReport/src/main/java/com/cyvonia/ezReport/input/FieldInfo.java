/*
 * Links an MDEField used by the MDE table to the report's FieldDef, and some setters update both.
 * fld.object points back to this object, which lets FieldList turn an MDEField into its FieldInfo.
 * Name, title, field type, size, field name and dataset name are read from fld; data type, input
 * method, key flag, default value and enum dictionary are read from the definition. DatasetBuffer
 * overrides dataset name, field name and type after construction and then calls correctFieldInfo.
 */
package com.cyvonia.ezReport.input;

import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.ezReport.report.FieldDef;
import com.cyvonia.mde.MDEField;
import com.cyvonia.util.JqLib;

/**
 * 表示数据集字段数据信息的类，如字段名称、类型、数据库表等。
 */
public class FieldInfo {
	MDEField fld = new MDEField();
	FieldDef fieldDefine;

	/**
	 * 根据设计期字段定义建立实例，定义为null时使用空白定义。
	 */
	public FieldInfo(FieldDef fieldDef) {
		// Without this back-reference, FieldList.get and find would return null for this field.
		fld.object = this;

		// A null definition is replaced by a blank one so that later setters never hit null, and
		// fld keeps its defaults.
		if(fieldDef==null) fieldDefine = new FieldDef();
		else {
			fieldDefine = fieldDef;
			fld.title = fieldDef.getTitle();
			fld.tableName = quoteDBName( fieldDef.getTableName() );
			fld.fieldName = quoteDBName( fieldDef.getName() );
			fld.dataType = fieldDef.getDataType();
			fld.dataSize = fieldDef.getDataSize();
		}
	}
	/**
	 * 如果字段名称包含空格或其他无效字符，则在字段名称上加引号。
	 */
	private String quoteDBName(String name) {
		boolean quote = false;
		// Any space, whitespace or control character quotes the whole name with JqLib.quoteString:
		// "ORDER ID" is quoted, "ORDER_ID" is unchanged. name must be non-null.
		for(int i=0; i<name.length(); i++) {
			char c = name.charAt(i);
			if(Character.isSpaceChar(c) || Character.isWhitespace(c)
					|| Character.isISOControl(c)) quote=true;
		}
		return quote? JqLib.quoteString(name) : name;
	}
	/**
	 * 补全字段名称等属性。
	 */
	public void correctFieldInfo() {
		// Defaults are built from the dataset and field names, for example name "SALES.AMOUNT" and
		// title "SALES[AMOUNT]"; a type-6 field with no size gets 255.
		if(JqLib.isEmpty(fld.name))
			setName(fld.tableName+"."+fld.fieldName);
		if(JqLib.isEmpty(fld.title))
			setTitle(fld.tableName+"["+fld.fieldName+"]");
		if(fld.dataType==6 && fld.dataSize<=0)
			setDataSize(255);
	}
	
// -------- base info ---------
	public FieldDef getFieldDef() { return fieldDefine; }
	public String getName() { return fld.name; }
	public void setName(String name) { fld.name = name; fieldDefine.setName(name);}
	public String getTitle() { return fld.title; }
	public void setTitle(String title) { fld.title = title; fieldDefine.setTitle(title); }
	public int getFieldType() { return fld.dataType; }
	/**
	 * The definition's data type is set only while it is still 0, so a declared type is kept and a
	 * runtime type only fills a gap.
	 */
	public void setFieldType(int fieldType) { fld.dataType = fieldType; if(fieldDefine.getDataType()==0) fieldDefine.setDataType(fieldType);}
	public int getDataType() { return fieldDefine.getDataType(); }
	public void setDataType(int dataType) { fieldDefine.setDataType(dataType); }
	public int getDataSize() { return fld.dataSize; }
	public void setDataSize(int dataSize) { fld.dataSize=dataSize; fieldDefine.setDataSize(dataSize);}
	public String getFieldName() { return fld.fieldName; }
	/**
	 * Field name and dataset name are stored on fld only and never reach the definition.
	 */
	public void setFieldName(String fieldName) { fld.fieldName = fieldName; }
	public String getDatasetName() { return fld.tableName; }
	public void setDatasetName(String datasetName) { fld.tableName = datasetName; };

	public int getInputMethod() { return fieldDefine.getInputMethod(); }
	public void setInputMethod(int method) { fieldDefine.setInputMethod(method); }
	public boolean getIsKeyField() { return fieldDefine.getIsKey(); }
	public void setIsKeyField(boolean isKey) { fieldDefine.setIsKey(isKey); }
	public String getDefaultValue() {
		return fieldDefine.getDefaultValue();
	}

	public void setDefaultValue(String defaultValue) {
		fieldDefine.setDefaultValue(defaultValue);
	}
	
	/**
	 * 取字段绑定的枚举字典的关键字，未绑定时返回null。
	 */
	public String getEnumDictKey() {
		EnumDictDef enumDictDef = fieldDefine.getEnumDictDef();
		return enumDictDef==null ? null : enumDictDef.getKey();
	}
	
	
// -------- consts: input method ---------
	/**
	 * 输入方式-默认应该按照字段的数据类型操作
	 */
	public static final int INPUT_METHOD_DEFAULT = 0;
	/**
	 * 输入方式-直接按照用户输入显示
	 */
	public static final int INPUT_METHOD_EDITOR = 1;
	/**
	 * 输入方式-下拉列表
	 */
	public static final int INPUT_METHOD_DROPDOWN = 2;
	/**
	 * 输入方式-弹出窗口
	 */
	public static final int INPUT_METHOD_POPUP = 3;
	
	/**
	 * 输入方式-不能输入
	 */
	public static final int INPUT_METHOD_NONE = -1;
}
