/*
 * Holds one preset filter of a data table: its guid, title, formula text and description, each
 * stored and returned as given, null included.
 */
package com.cyvonia.ezReport.data.dict;

/**
 * 数据表的预置过滤条件。
 * The formula is written in the report formula syntax.
 */
public class TableFilterItem {

    private String guid;
    /**
     * 过滤条件标题。
     */
    private String title;
    /**
     * 过滤条件公式。
     */
    private String formula;
    private String description;

    public TableFilterItem() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the formula text unparsed; checking its syntax is left to whatever evaluates it.
     */
    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
