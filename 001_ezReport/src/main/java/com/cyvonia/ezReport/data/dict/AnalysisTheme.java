/*
 * Holds one analysis theme read from the data dictionary: its identifying name, title,
 * description, guid and ordered table list, with plain getters and setters and no checks.
 */
package com.cyvonia.ezReport.data.dict;

/**
 * 分析主题：一组相关数据表。
 * Saved models keep only the theme name and find the theme again through IDataDict.getTheme.
 */
public class AnalysisTheme {

    private String guid;
    /**
     * 主题名称，主题的标识。
     */
    private String name;
    /**
     * 主题标题。
     */
    private String title;
    private String description;
    /**
     * 主题包含的数据表名（TB_NAME），以 ";" 分隔，按此顺序排列。
     */
    private String tableNames;

    /**
     * The no-argument constructor leaves every field null until the setters fill it.
     */
    public AnalysisTheme() {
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

    /**
     * Returns the list as stored, still joined with ";"; splitting it and dropping empty parts are
     * left to the caller.
     */
    public String getTableNames() {
        return tableNames;
    }

    public void setTableNames(String tableNames) {
        this.tableNames = tableNames;
    }
}
