/*
 * Describes one ZB item: its table and field, plus title, value type, statistic options, order
 * type, enum dictionary item and two flags. equals and hashCode use only the table and field names
 * and ignore letter case, so the two agree when items are kept in hash collections.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.util.StringUtils;

public class ZBItem implements Cloneable {
    private String fieldName;

    public ZBItem() {
        statisticType = new StatisticType(); //初始化防空
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }


    private String tableName;
    private String title;
    private int valueType;
    private StatisticType statisticType;
    private int OrderType;

    //枚举字典项
    private EnumDictItem enumDictItem;
    private boolean isStatisticItem = false;
    private boolean isFloatCtrl = false;

    //是否浮动区域控制字段
    public void setIsFloatCtrl(boolean isFloatCtrl) {
        this.isFloatCtrl = isFloatCtrl;
    }

    //是否浮动区域控制字段
    public boolean getIsFloatCtrl() {
        return this.isFloatCtrl;
    }

    //是否已添加到统计配置区
    public void setIsStatisticItem(boolean isStatisticItem) {
        this.isStatisticItem = isStatisticItem;
    }

    //是否已添加到统计配置区
    public boolean getIsStatisticItem() {
        return this.isStatisticItem;
    }

    public void setEnumDictItem(EnumDictItem enumDictItem) {
        this.enumDictItem = enumDictItem;
    }

    public EnumDictItem getEnumDictItem() {
        return this.enumDictItem;
    }


    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
    }

    public StatisticType getStatisticType() {
        return statisticType;
    }

    public void setStatisticType(StatisticType statisticType) {
        this.statisticType = statisticType;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getValueType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    /**
     * Shallow copy, then separate clones of the statistic type and enum dictionary item when
     * present, so changing statistic flags on the copy leaves the original alone. Since the class
     * implements Cloneable, the empty catch is not reached.
     */
    public Object clone() {
        ZBItem other = null;
        try {
            other = (ZBItem) super.clone();
            other.statisticType = this.statisticType == null ? null :
                    (StatisticType) this.statisticType.clone();
            other.enumDictItem = this.enumDictItem == null ? null :
                    (EnumDictItem) this.enumDictItem.clone();
        } catch (CloneNotSupportedException e) {
        }
        return other;
    }

    /**
     * 按表名和字段名（忽略大小写）判断两个指标是否等价
     *
     * @param other
     *            Object
     * @return boolean
     */
    public boolean equals(Object other) {
        // Only table name and field name are compared; title, value type, statistics, order type
        // and flags play no part.
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof ZBItem)) {
            return false;
        }
        ZBItem item = (ZBItem) other;

        return StringUtils.equalsIgnoreCase(this.tableName, item.getTableName())
                && StringUtils.equalsIgnoreCase(this.fieldName,
                item.fieldName);
    }

    public int hashCode() {
        // Combines the two name hashes as 31 * table + field; a null name counts as 0, so an item
        // with both names null hashes to 0.
        return 31 * ignoreCaseHash(this.tableName) + ignoreCaseHash(this.fieldName);
    }

    /**
     * Folds each character through toUpperCase and then toLowerCase, so names differing only in
     * case hash alike: "AB" and "ab" both give 31 * 97 + 98 = 3105.
     */
    private static int ignoreCaseHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
