/*
 * Holds one node of the table group tree: its guid, name, title, description, the guid of its
 * parent group and a hidden flag. Groups form a tree only because a parentGuid matches another
 * group's guid. The class keeps no child list and makes no checks.
 */
package com.cyvonia.ezReport.data.dict;

/**
 * 数据表分组。
 * Top-level groups carry the all-zero parent guid; hidden groups are skipped unless asked for.
 */
public class TableGroupItem {

    private String guid;
    /**
     * 分组名称，分组的标识。
     */
    private String name;
    /**
     * 分组标题。
     */
    private String title;
    private String description;
    /**
     * 上级分组的GUID。
     */
    private String parentGuid;
    /**
     * 是否隐藏。
     */
    private boolean isHidden;

    public TableGroupItem() {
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

    public String getParentGuid() {
        return parentGuid;
    }

    /**
     * The value is stored as given, with no check that the guid exists or that it avoids a cycle.
     */
    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }
}
