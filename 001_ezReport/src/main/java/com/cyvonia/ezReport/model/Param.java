/*
 * Describes one extra report parameter built on a table field: which table and field, the title
 * shown, and a comparison type code. The fields are stored without checks.
 */
package com.cyvonia.ezReport.model;

/**
 * 附加查询参数：按某数据表字段生成的报表参数。
 */
public class Param {

    private String tableName;
    private String fieldName;
    /**
     * 参数标题。
     */
    private String title;
    /**
     * 参数类型：0 小于等于某个值，1 在两个值之间，2 大于等于某个值，3 等于某个值。
     */
    private int type;

    public Param() {
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    /**
     * Codes outside 0..3 are stored as given; type 1 needs two values, a lower and an upper bound.
     */
    public void setType(int type) {
        this.type = type;
    }
}
