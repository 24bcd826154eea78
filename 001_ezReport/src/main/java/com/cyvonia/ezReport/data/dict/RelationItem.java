/*
 * Plain data holder for a named link between two tables. It stores each side's table name and its
 * field names as single strings, plus a guid and a description. Nothing here validates or parses
 * the field-name strings; their format is left to consumers.
 */
package com.cyvonia.ezReport.data.dict;

public class RelationItem implements Cloneable {
	private String description;
    private String guid;
	private String name;
    private String table1Name;
    private String table2Name;
    private String table1FieldNames;
    private String table2FieldNames;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTable1FieldNames() {
		return table1FieldNames;
	}

	public void setTable1FieldNames(String table1FieldNames) {
		this.table1FieldNames = table1FieldNames;
	}

	public String getTable1Name() {
		return table1Name;
	}

	public void setTable1Name(String table1Name) {
		this.table1Name = table1Name;
	}

	public String getTable2FieldNames() {
		return table2FieldNames;
	}

	public void setTable2FieldNames(String table2FieldNames) {
		this.table2FieldNames = table2FieldNames;
	}

	public String getTable2Name() {
		return table2Name;
	}

	public void setTable2Name(String table2Name) {
		this.table2Name = table2Name;
	}
	/**
	 * Makes a shallow copy with Object.clone, so the copy shares the same String references, which
	 * is harmless because strings are immutable. Because the class implements Cloneable the catch
	 * should not run; if it did, null would be returned.
	 */
	protected Object clone(){
        RelationItem item = null;
        try {
            item = (RelationItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }
}
