/*
 * Lists the tables in one table group as TableAdapter wrappers, optionally ordered by an analysis
 * theme. load fetches the group's tables by guid (empty when no group is set) and wraps each one
 * without loading it. When the theme has a non-empty table-name list, load sorts the tables to
 * follow that list. The dictionary, group and theme must be set before load; changing them
 * afterwards has no effect until load runs again.
 */
package com.cyvonia.ezReport.data.dict;

import com.cyvonia.util.StringList;
import com.cyvonia.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TableList {
    private IDataDict dataDict;
    private AnalysisTheme theme;
    private TableGroupItem groupItem;
    private List tables;
    private boolean isLoaded;

    // Orders tables by their position in the theme's ';'-separated table list; unlisted tables go last.
    private static class TableComprator implements Comparator {
        private StringList list = new StringList();

        /**
         * Both the theme list and, in compare, the table names are upper-cased, so matching
         * ignores case.
         */
        public TableComprator(String themeTables) {
            this.list.setDelimiter(';');
            this.list.setDelimitedText(themeTables.toUpperCase());
        }

        public int compare(Object o1, Object o2) {
            String table1 = ((TableAdapter) o1).getTable().getName();
            if (table1 != null) {
                table1 = table1.toUpperCase();
            }
            String table2 = ((TableAdapter) o2).getTable().getName();
            if (table2 != null) {
                table2 = table2.toUpperCase();
            }
            // Unlisted names get Integer.MAX_VALUE, and because real positions are never negative
            // the subtraction cannot overflow. Example: the list 'B;A' gives B position 0 and A
            // position 1, so comparing A with B returns 1 and B sorts first; two unlisted tables
            // compare equal.
            int index1 = this.list.indexOf(table1);
            if (index1 == -1) {
                index1 = Integer.MAX_VALUE;
            }
            int index2 = this.list.indexOf(table2);
            if (index2 == -1) {
                index2 = Integer.MAX_VALUE;
            }
            return index1 - index2;
        }
    }

    public TableList() {
        this.tables = new ArrayList();
        this.isLoaded = false;
    }

    public TableList(IDataDict dataDict) {
        this();
        this.dataDict = dataDict;
    }

    public TableList(IDataDict dataDict, AnalysisTheme theme) {
        this();
        this.dataDict = dataDict;
        this.theme = theme;
    }

    public void setDataDict(IDataDict dataDict) {
        this.dataDict = dataDict;
    }

    public IDataDict getDataDict() {
        return this.dataDict;
    }

    public void setTheme(AnalysisTheme theme) {
        this.theme = theme;
    }

    public void setTheme(String themeName) throws DictException {
        if (this.dataDict == null) {
            throw new DictException("没有指定数据字段接口");
        }
        setTheme(StringUtils.isEmpty(themeName) ? null : this.dataDict.getTheme(themeName));
    }

    public AnalysisTheme getTheme() {
        return this.theme;
    }

    public TableGroupItem getGroupItem() {
        return this.groupItem;
    }

    public void setGroupItem(TableGroupItem groupItem) {
        this.groupItem = groupItem;
    }

    /**
     * Looks up the group by name; a null or empty name clears the group, so load reads the top
     * level.
     */
    public void setGrouItem(String groupName) throws DictException {
        if (this.dataDict == null) {
            throw new DictException("没有指定数据字段接口");
        }
        setGroupItem(StringUtils.isEmpty(groupName) ? null : this.dataDict.getTableGroup(groupName));
    }

    public boolean isLoaded() {
        return this.isLoaded;
    }

    /**
     * Requires dataDict to be set. Collections.sort is stable, so tables that compare equal, such
     * as all unlisted ones, keep the dictionary's order.
     */
    public void load() throws DictException {
        this.tables.clear();
        String guid = this.groupItem == null ? "" : this.groupItem.getGuid();
        TableItem[] tablesByGroup = this.dataDict.getTablesByGroup(guid);
        if (tablesByGroup != null) {
            for (TableItem table : tablesByGroup) {
                this.tables.add(new TableAdapter(this.dataDict, table));
            }
        }
        if (!(this.theme == null || StringUtils.isEmpty(this.theme.getTableNames()))) {
            Collections.sort(this.tables, new TableComprator(this.theme.getTableNames()));
        }
        this.isLoaded = true;
    }

    public int size() {
        return this.tables.size();
    }

    public TableAdapter get(int index) {
        return (TableAdapter) this.tables.get(index);
    }

    public TableItem getTable(int index) {
        return get(index).getTable();
    }

    /**
     * Matches table names ignoring case and returns the first match, or -1 if there is none.
     */
    public int indexOf(String tableName) {
        for (int i = 0; i < size(); i++) {
            if (getTable(i).getName().equalsIgnoreCase(tableName)) {
                return i;
            }
        }
        return -1;
    }
}
