/*
 * Presents an MDEFieldSet as a list of FieldInfo objects: it stores each FieldInfo's fld and maps
 * back through MDEField.object. Name lookups upper-case their argument, so names must be stored
 * upper-cased to be found. complete is delegated to the set, and DatasetBuffer calls it after all
 * fields are added.
 */
package com.cyvonia.ezReport.input;

import com.cyvonia.mde.MDEField;
import com.cyvonia.mde.MDEFieldSet;

/**
 * 字段集合。
 */
class FieldList {
	MDEFieldSet fields;
	
	FieldList(MDEFieldSet fields) {
		this.fields = fields;
	}
	public int size() { return fields.size(); }

	public FieldInfo get(int index) {
		MDEField field = fields.get(index);
		// A null entry or a null back-reference gives null.
		return field!=null? (FieldInfo)field.object : null;
	}
	public void clear() {
		fields.clear();
	}
	public void add(FieldInfo fld) {
		fields.add(fld.fld);
	}
	public void add(int index, FieldInfo fld) {
		fields.add(index, fld.fld);
	}
	public void remove(int index) {
		fields.remove(index);
	}
	public void remove(FieldInfo fld) {
		fields.remove(fld.fld);
	}
	public FieldInfo find(String name) {
		MDEField field = fields.find(name.toUpperCase());
		return field!=null? (FieldInfo)field.object : null;
	}
	public int indexOf(FieldInfo fld) {
		return fields.indexOf(fld.fld);
	}
	public int indexOfFieldName(String fieldName) {
		return fields.indexOfFieldName(fieldName.toUpperCase());
	}
	public FieldInfo findByFieldName(String fieldName) {
		MDEField field = fields.findByFieldName(fieldName.toUpperCase());
		return field!=null? (FieldInfo)field.object : null;
	}
	void complete() {
		fields.complete();
	}
}
