/*
 * Holds one table or view entry from the data dictionary: guid, physical name, title, description,
 * a type code and the name of its count field. All members are plain properties without defaults,
 * so the strings start null and tableType starts at 0, which means a data table.
 */
package com.cyvonia.ezReport.data.dict;

/**
 * 数据表（或视图）项目。
 */
public class TableItem {

    private String guid;
    /**
     * 物理表名。
     */
    private String name;
    /**
     * 数据表标题。
     */
    private String title;
    private String description;
    /**
     * 表类型：0 数据表，1 视图。
     */
    private int tableType;
    /**
     * 计数字段名。A synthetic record-count column under this name is offered with the table's
     * fields; null or empty means none.
     */
    private String calcField;

    public TableItem() {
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTableType() {
        return tableType;
    }

    /**
     * Any int is stored; codes other than 0 and 1 are not rejected.
     */
    public void setTableType(int tableType) {
        this.tableType = tableType;
    }

    public String getCalcField() {
        return calcField;
    }

    public void setCalcField(String calcField) {
        this.calcField = calcField;
    }
}
