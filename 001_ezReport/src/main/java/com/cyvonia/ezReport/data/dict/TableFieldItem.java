/*
 * Describes one column of a dictionary table: its physical name, display text, type code, size and
 * decimals, format string and option bits, plus links to an enumeration dictionary, a caliber and
 * a category. Every text setter passes its argument through text(), so the text getters never
 * return null. The int and boolean members start at zero and false and are stored without checks.
 */
package com.cyvonia.ezReport.data.dict;

/**
 * 数据表字段项目。
 * Callers compare and split the text properties without null checks, so every String property
 * starts as "" and a null (e.g. SQL NULL) is stored as "".
 */
public class TableFieldItem {

    private String guid = "";
    /**
     * 物理字段名。
     */
    private String name = "";
    /**
     * 字段标题。
     */
    private String title = "";
    private String description = "";
    /**
     * 数据类型：1 布尔，2 日期/时间，3 浮点，5 整数，6 字符（同 FieldDataType）。
     */
    private int dataType;
    /**
     * 显示小数位数。
     */
    private int decimal;
    /**
     * 字符长度。
     */
    private int size;
    /**
     * 格式串：日期型为日期格式，无枚举字典的字符型为 "code=meaning;code=meaning"。
     */
    private String formatString = "";
    /**
     * 选项位：0x01 可用于筛选/分组。
     */
    private int option;
    /**
     * 枚举字典名称。
     */
    private String enumDictName = "";
    /**
     * 口径名称。
     */
    private String caliberName = "";
    /**
     * 字段类别，空为默认类别。
     */
    private String categroy = "";
    /**
     * 是否为数据表的计数字段。
     */
    private boolean calcField;

    public TableFieldItem() {
    }

    /**
     * Maps null to "" and leaves any other value as it is, whitespace included; for example,
     * setTitle(null) makes getTitle() return "".
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = text(guid);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = text(name);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = text(title);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = text(description);
    }

    /**
     * Returns the raw type code; values outside the listed ones are kept as given.
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * There is no range check: any int is accepted.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Never null, so a field without a format gives "" and callers should test length() rather
     * than null; how to read the text depends on getDataType().
     */
    public String getFormatString() {
        return formatString;
    }

    public void setFormatString(String formatString) {
        this.formatString = text(formatString);
    }

    /**
     * Test the bits with a mask, for example (getOption() & 0x01) != 0 for the filter/group flag;
     * other bits are stored unchanged.
     */
    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public String getEnumDictName() {
        return enumDictName;
    }

    public void setEnumDictName(String enumDictName) {
        this.enumDictName = text(enumDictName);
    }

    public String getCaliberName() {
        return caliberName;
    }

    public void setCaliberName(String caliberName) {
        this.caliberName = text(caliberName);
    }

    public String getCategroy() {
        return categroy;
    }

    public void setCategroy(String categroy) {
        this.categroy = text(categroy);
    }

    public void setCalcField(boolean calcField) {
        this.calcField = calcField;
    }
}
