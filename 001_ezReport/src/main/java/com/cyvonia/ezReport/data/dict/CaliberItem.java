/*
 * Plain holder for one caliber's header row (guid, name, title, description); each value is stored
 * and returned as given, and there is no null handling.
 */
package com.cyvonia.ezReport.data.dict;

/**
 * 口径项目：口径的表头。
 * Its entries are CaliberEntryItem objects linked to it by the caliber name.
 */
public class CaliberItem {

    private String guid;
    /**
     * 口径名称，口径的标识。
     */
    private String name;
    /**
     * 口径标题。
     */
    private String title;
    private String description;

    /**
     * Every field starts null, and the setters store whatever they receive, null included, so
     * callers must check before use.
     */
    public CaliberItem() {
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
}
