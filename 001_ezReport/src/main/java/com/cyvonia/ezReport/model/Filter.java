package com.cyvonia.ezReport.model;

/**
 * 查询过滤条件。
 * The formulation is a condition in the report formula syntax; DataSetListBuilder turns it into
 * an SQL clause.
 */
public class Filter {

    /**
     * Set only when the filter is read from a saved model.
     */
    private String guid;
    /**
     * 过滤条件标题。
     */
    private String title;
    /**
     * 过滤条件公式。
     */
    private String formulation;

    public Filter() {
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

    public String getFormulation() {
        return formulation;
    }

    public void setFormulation(String formulation) {
        this.formulation = formulation;
    }
}
