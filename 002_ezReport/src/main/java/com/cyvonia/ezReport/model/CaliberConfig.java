/*
 * Collects the ordered entry items of one caliber dimension for the indicator given at
 * construction, along with a sum flag, the dictionary caliber name and a table name. Entries are
 * appended one at a time, read back by index and counted. clear() empties them so they can be
 * refilled for the same indicator.
 */
package com.cyvonia.ezReport.model;

import java.util.ArrayList;

import com.cyvonia.ezReport.data.dict.CaliberEntryItem;

/**
 * 口径配置：一个口径分析维度。
 * The indicator is fixed when the config is made; the entries keep their order and become the
 * columns of one CaliberArea.
 */
public class CaliberConfig {

    /**
     * 口径指标，可为 null。
     */
    private ZBItem zbItem;
    /**
     * 口径条目列表。
     */
    private ArrayList entries = new ArrayList();
    /**
     * 是否合计。
     */
    private boolean hasSum;
    /**
     * 数据字典中的口径名称。
     */
    private String caliberName;
    private String tableName;

    public CaliberConfig(ZBItem zbItem) {
        this.zbItem = zbItem;
    }

    public ZBItem getZBItem() {
        return zbItem;
    }

    /**
     * Null and duplicate items are appended as given, without any check.
     */
    public void addCaliberEntryItem(CaliberEntryItem item) {
        entries.add(item);
    }

    /**
     * The index follows insertion order; an index outside 0..getCount()-1 makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public CaliberEntryItem getCaliberEntryItem(int index) {
        return (CaliberEntryItem) entries.get(index);
    }

    public int getCount() {
        return entries.size();
    }

    /**
     * 清除口径条目；指标、合计和名称不变。
     */
    public void clear() {
        entries.clear();
    }

    public boolean hasSum() {
        return hasSum;
    }

    public void setHasSum(boolean hasSum) {
        this.hasSum = hasSum;
    }

    public String getCaliberName() {
        return caliberName;
    }

    public void setCaliberName(String caliberName) {
        this.caliberName = caliberName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
