/*
 * Describes one indicator: field and table names, display title, value, statistic and sort types,
 * an enum dictionary and several flags. Identity is table name plus field name compared without
 * regard to case, and hashCode folds case the same way, so lookups match regardless of letter
 * case. clone gives the copy its own statistic type and enum dictionary.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.util.StringUtils;

public class ZBItem implements Cloneable {
    /**
     * Together with tableName, this field is the only one that equals and hashCode look at.
     */
    private String fieldName;
    /**
     * 指标数据表名称,如果指标在多表模式下除了指标名称以外还需要指定数据表的名称,单表模式下只需要对fieldName进行设置即可
     */
    private String tableName;
    /**
     * 指标的显示名称
     */
    private String title;
    /**
     * 指标值类型
     */
    private int valueType;
    /**
     * 指标的统计类型
     */
    private StatisticType statisticType;
    /**
     * 排序类型
     */
    private int OrderType;
    /**
     * 指标对应的枚举字典
     */
    private EnumDictItem enumDictItem;
    /**
     * 是否统计项
     */
    private boolean isStatisticItem = false;
    /**
     * 是否是浮动表格的指标
     */
    private boolean isFloatCtrl = false;
    
    /**
     * 该指标是否为计算指标
     */
    private boolean isCalcZB = false;
    
    public boolean isCalcZB() {
        return isCalcZB;
    }
    
    public void setCalcZB(boolean isCalcZB) {
        this.isCalcZB = isCalcZB;
    }
    
    public void setIsFloatCtrl(boolean isFloatCtrl) {
        this.isFloatCtrl = isFloatCtrl;
    }

    public boolean getIsFloatCtrl() {
        return this.isFloatCtrl;
    }

    public void setIsStatisticItem(boolean isStatisticItem){
        this.isStatisticItem = isStatisticItem;
    }

    public boolean getIsStatisticItem() { return this.isStatisticItem; }

    public void setEnumDictItem(EnumDictItem enumDictItem) {
        this.enumDictItem = enumDictItem;
    }

    public EnumDictItem getEnumDictItem(){
        return this.enumDictItem;
    }

    /**
     * The constructor always creates a StatisticType, so getStatisticType returns non-null unless
     * the setter is given null.
     */
    public ZBItem() {
        statisticType = new StatisticType();
    }
    
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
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
     * super.clone copies the strings, ints and flags. The two mutable members are then cloned,
     * with nulls kept as null, so changing the copy's statistic type or dictionary does not touch
     * the original.
     */
    @Override
    public Object clone() {         //统计类型和枚举字典也一并复制
        ZBItem obj = null;
        try {
            obj = (ZBItem) super.clone();
            obj.statisticType = statisticType == null ? null :(StatisticType)statisticType.clone();
            obj.enumDictItem = enumDictItem == null ? null :(EnumDictItem)enumDictItem.clone();
        } catch (CloneNotSupportedException e) {

        }
        return obj;
    }

    
    //按表名和字段名比较,不区分大小写
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ZBItem))
            return false;
        ZBItem zbItem = (ZBItem) obj;
        return StringUtils.equalsIgnoreCase(tableName, zbItem.getTableName())
                && StringUtils.equalsIgnoreCase(fieldName, zbItem.fieldName);
    }

    @Override
    public int hashCode() {
        // A null table or field name contributes 0. Names that differ only in case give the same
        // hash, e.g. table "T" with field "ab" equals table "t" with field "AB".
        return 31 * caseFoldHash(tableName) + caseFoldHash(fieldName);
    }

    private static int caseFoldHash(String s) {
        if (s == null)
            return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        return h;
    }

}
