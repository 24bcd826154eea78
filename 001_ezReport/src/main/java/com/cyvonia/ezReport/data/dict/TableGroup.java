/*
 * Represents one node of the table-group tree. load asks the dictionary for the child groups under
 * this node's guid (an empty guid for the root), wraps each in a new, unloaded TableGroup, and
 * prepares a TableList for the tables in this group. The theme is copied into the children and the
 * table list at load time, so it must be set before load; setting it afterwards does not reach
 * them. Neither the children nor the table list are loaded here; each needs its own load call.
 */
package com.cyvonia.ezReport.data.dict;

import com.cyvonia.util.StringUtils;

import java.util.ArrayList;

public class TableGroup {
    private IDataDict dataDict;
    private TableGroupItem groupItem;
    private AnalysisTheme theme;
    private boolean isLoaded;
    private ArrayList subTableGroups;
    private TableList tableList;

    public TableGroup() {
        this(null);
    }

    public TableGroup(IDataDict dict) {
        this(dict, null);
    }

    public TableGroup(IDataDict dataDict, TableGroupItem groupItem) {
        this.isLoaded = false;
        this.dataDict = dataDict;
        this.groupItem = groupItem;
        this.subTableGroups = new ArrayList();
    }

    public IDataDict getDataDict() {
        return dataDict;
    }

    public void setDataDict(IDataDict dataDict) {
        this.dataDict = dataDict;
    }

    public TableGroupItem getGroupItem() {
        return groupItem;
    }

    public void setGroupItem(TableGroupItem groupItem) {
        this.groupItem = groupItem;
    }

    public AnalysisTheme getTheme() {
        return theme;
    }

    public void setTheme(AnalysisTheme theme) {
        this.theme = theme;
    }

    /**
     * A null or empty name clears the theme instead of querying the dictionary.
     */
    public void setTheme(String name) throws DictException {
        if (this.dataDict == null) {
            throw new DictException("没有指定数据字段接口");
        }
        setTheme(StringUtils.isEmpty(name) ? null : this.dataDict.getTheme(name));
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void load() throws DictException {
        if (this.dataDict == null) {
            throw new DictException("没有指定数据字段接口");
        }
        String guid = this.groupItem == null ? "" : this.groupItem.getGuid();
        this.subTableGroups.clear();
        for (TableGroupItem childItem : this.dataDict.getTableGroups(guid)) {
            TableGroup group = new TableGroup(this.dataDict, childItem);
            group.setTheme(this.theme);
            this.subTableGroups.add(group);
        }
        this.tableList = new TableList(this.dataDict, this.theme);
        this.tableList.setGroupItem(this.groupItem);
        this.isLoaded = true;
    }

    public int size() {
        return this.subTableGroups.size();
    }

    /**
     * Only indices past the end raise DictException; a negative index goes straight to the list.
     */
    public TableGroup get(int index) throws DictException {
        if (index > this.subTableGroups.size() - 1) {
            throw new DictException("索引值超出表分组对象列表范围");
        }
        return (TableGroup)this.subTableGroups.get(index);
    }

    /**
     * Returns null until load runs, and the returned list still needs its own load.
     */
    public TableList getTables() {
        return this.tableList;
    }
}
