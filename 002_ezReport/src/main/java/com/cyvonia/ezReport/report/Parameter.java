/*
 * Holds one report parameter's definition: name, title, data type, enum entries or an external
 * enum dictionary, min/max/default bounds and the current value, and reads and writes it in one
 * section of a BufferIni. The value, bounds and default are all kept as strings. Typed getters and
 * setters convert them through the private safeParse helpers and safeFormatDate, which return 0,
 * false or null on bad text instead of throwing. Dates are stored as 14-digit yyyyMMddHHmmss text.
 * The dict type decides whether loadFromIni and saveToIni handle the parallel codes/means lists or
 * the nested EnumDictDef, and clone deep-copies both.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.StringList;
import com.cyvonia.util.inifile.BufferIni;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>Title: 报表参数定义</p>
 *
 * <p>Description: 报表参数定义</p>
 */
public class Parameter
    implements Cloneable, Serializable {
    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so null, ""
     * and "abc" all yield 0, the same as a real "0".
     */
    private static int safeParseInt(String num) {
        int ret = 0;
        try {
            ret = Integer.parseInt(num);
        } catch (NumberFormatException ex) {
        }
        return ret;
    }

    /**
     * Long.parseLong also throws NumberFormatException on null, so null or unparsable text returns
     * 0 rather than failing.
     */
    private static long safeParseLong(String num) {
        try {
            return Long.parseLong(num);
        } catch (NumberFormatException ex) {
        }
        return 0;
    }

    /**
     * Double.parseDouble throws NullPointerException on null rather than NumberFormatException, so
     * null is handled first; other unparsable text falls back to 0.0.
     */
    private static double safeParseDouble(String num) {
        if (num == null) {
            return 0.0;
        }
        double ret = 0;
        try {
            ret = Double.parseDouble(num);
        } catch (NumberFormatException ex) {
        }
        return ret;
    }

    /**
     * Only "1" or a case-insensitive "true" count as true; null, "0", "yes" and everything else
     * give false. setBoolean writes "1"/"0", so the two round-trip.
     */
    private static boolean safeParseBool(String num) {
        return "1".equals(num) || "true".equalsIgnoreCase(num);
    }

    /**
     * 安全转换字符串为日期
     * @param dateStr 日期值
     * @return 日期
     */
    private static java.util.Date safeParseDate(String dateStr) {
        // Returns null when the text is null, shorter than 8 characters, or has a non-digit in a
        // parsed field; it never throws NumberFormatException.
        java.util.Date ret = null;
        try {
            // Characters 0-3 are the year, 4-5 the month and 6-7 the day; a string of 8 to 13
            // characters uses only these, and anything past 14 characters is ignored.
            if (dateStr != null && dateStr.length() >= 8) {
                GregorianCalendar cal = new GregorianCalendar();
                // Starting from millisecond 0 clears the millisecond field, so the same text
                // always parses to the same instant and compares equal.
                cal.setTimeInMillis(0);
                int year = Integer.parseInt(dateStr.substring(0, 4));
                // Calendar months are zero-based, so text month "01" becomes 0 and "12" becomes
                // 11.
                int month = Integer.parseInt(dateStr.substring(4, 6)) - 1;
                int day = Integer.parseInt(dateStr.substring(6, 8));
                // Only with at least 14 characters are characters 8-9, 10-11 and 12-13 read as
                // hour, minute and second.
                if (dateStr.length() >= 14) {
                    int hour = Integer.parseInt(dateStr.substring(8, 10));
                    int min = Integer.parseInt(dateStr.substring(10, 12));
                    int sec = Integer.parseInt(dateStr.substring(12, 14));
                    cal.set(year, month, day, hour, min, sec);
                } else {
                    cal.set(year, month, day);
                }
                ret = cal.getTime();
            }
        } catch (NumberFormatException ex) {
        }
        return (ret);
    }

    /**
     * 安全转换日期为字符串
     * @param date 日期值
     * @return String
     */
    private static String safeFormatDate(java.util.Date date) {
        if (date == null) {
            return null;
        }
        // The pattern gives exactly 14 digits, the long form safeParseDate reads back, so a date
        // set here and read with getDate keeps its seconds but drops milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }

    //INI文件相关项定义
    private static final String idt_name = "name";
    /**
     * These constants are the key names within a parameter's INI section, shared by loadFromIni
     * and saveToIni so both sides use the same keys.
     */
    private static final String idt_title = "title";
    private static final String idt_datatype = "datatype";
    private static final String idt_maxvalue = "max";
    private static final String idt_minvalue = "min";
    private static final String idt_enumcodes = "enumcodes";
    private static final String idt_enummeans = "enummeans";
    private static final String idt_defaultvalue = "default";
    private static final String idt_tag = "tag";

    /**
     * 枚举字典类型
     */
    private static final String idt_dicttype = "dicttype";

    /**
     * 枚举字典信息
     */
    private static final String idt_dictinfo = "dictinfo";
    private static final String idt_cannull = "cannull";

    ///////////////成员变量定义/////////////////
    private String name; //名称
    private String title; //标题
    /**
     * Compared against 2 in loadFromIni, where type 2 bounds are parsed as dates; a stored 1111 is
     * also mapped to 2 on load.
     */
    private int dataType; //数据类型
    /**
     * Parallel to means: entry i of codes pairs with entry i of means. Both lists are created
     * together and are null until the first enum is added or loaded.
     */
    private StringList codes; //枚举代码列表
    private StringList means; //枚举含义列表
    private String maxValue; //最大值
    private String minValue; //最小值
    private String defaultValue; //默认值
    /**
     * Held as text like the bounds; the typed accessors below convert on every call rather than
     * caching a parsed value.
     */
    private String parameterValue; //实际值
    private String tag;
    /**
     * 0 (ENUMDICT_TYPE_BUILDIN) selects the codes/means lists; any other value selects enumDictDef
     * when loading and saving.
     */
    private int dictType;
    private EnumDictDef enumDictDef;

    /**
     * 是否可空
     */
    private boolean canNull = true;

    /**
     * yyyyMMddhhmmss:19001201000000
     */
    private static final String DATE0 = "19001201000000";

    /**
     * 数据类型：数据源列表(5001)
     */
    public static final int DATATYPE_DATASOURCE = 5001;

    ///////////////枚举字典类型/////////////////
    /**
     * 内置枚举字典
     */
    public static final int ENUMDICT_TYPE_BUILDIN = 0;

    /**
     * 数据集枚举字典
     */
    public static final int ENUMDICT_TYPE_DATASET = 1;

    /**
     * 构造方法
     */
    public Parameter() {
    }

    /**
     * 获取名称
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置名称
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取标题
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter for property cannull.
     * @return Value of property cannull.
     */
    public boolean getCanNull() {
        return canNull;
    }

    /**
     * Setter for property cannull.
     * @param cannull New value of property cannull.
     */
    public void setCanNull(boolean cannull) {
        this.canNull = cannull;
    }

    /**
     * 获取数据类型
     * @return 数据类型
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * 设置数据类型
     * @param dataType 数据类型
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * 是否空值
     * @return 是否空
     */
    public boolean isNull() {
        // An empty string counts as null here, so a value set to "" is reported as absent.
        return (parameterValue == null || parameterValue.length() == 0);
    }

    /**
     * 获取实际值
     * @return 实际值
     */
    public String getValue() {
        return parameterValue;
    }

    /**
     * 获取整型实际值
     * @return 实际值
     */
    public int getInt() {
        // Unparsable or null text gives 0, so callers cannot tell a missing value from a real zero
        // without checking isNull first.
        return safeParseInt(parameterValue);
    }

    /**
     * 获取长整型实际值
     * @return 实际值
     */
    public long getLong() {
        return safeParseLong(parameterValue);
    }

    /**
     * 获取布尔型实际值
     * @return 实际值
     */
    public boolean getBoolean() {
        return safeParseBool(parameterValue);
    }

    /**
     * 获取数值型实际值
     * @return 实际值
     */
    public double getDouble() {
        return safeParseDouble(parameterValue);
    }

    /**
     * 获取日期型实际值
     * @return 实际值
     */
    public Date getDate() {
        // Returns null when the value is null or not in yyyyMMdd[HHmmss] form.
        return safeParseDate(parameterValue);
    }

    /**
     * 设置实际值
     * @param value 新值
     */
    public void setValue(String value) {
        parameterValue = value;
    }

    /**
     * 设置整型实际值
     * @param value 新值
     */
    public void setInt(int value) {
        parameterValue = Integer.toString(value);
    }

    /**
     * 设置长整型实际值
     * @param value 新值
     */
    public void setLong(long value) {
        parameterValue = Long.toString(value);
    }

    /**
     * 设置布尔型实际值
     * @param value 新值
     */
    public void setBoolean(boolean value) {
        parameterValue = value ? "1" : "0";
    }

    /**
     * 设置数值型实际值
     * @param value 新值
     */
    public void setDouble(double value) {
        parameterValue = Double.toString(value);
    }

    /**
     * 设置时间型实际值
     * @param date 新值
     */
    public void setDate(Date date) {
        // A null date stores a null value, which isNull then reports as true.
        parameterValue = safeFormatDate(date);
    }

    ///////////////枚举相关///////////////////
    /**
     * 获取枚举个数
     * @return 个数
     */
    public int enumCount() {
        // Safe to call before any enum exists; getCode and getMean also return null out of range,
        // so toString can loop over this count.
        return codes == null ? 0 : codes.size();
    }

    /**
     * 获取指定枚举代码
     * @param index 索引
     * @return 枚举代码
     */
    public String getCode(int index) {
        if (index >= 0 && this.codes != null && index < codes.size()) {
            return codes.get(index);
        }
        return null;
    }

    /**
     * 设置指定枚举代码
     * @param index 索引
     * @param code 枚举代码
     */
    public void setCode(int index, String code) {
        codes.set(index, code);
    }

    /**
     * 获取指定枚举含义
     * @param index 索引
     * @return 枚举含义
     */
    public String getMean(int index) {
        if (index >= 0 && this.means != null && index < means.size()) {
            return means.get(index);
        }
        return null;
    }

    /**
     * 设置指定枚举含义
     * @param index 索引
     * @param mean 枚举含义
     */
    public void setMean(int index, String mean) {
        means.set(index, mean);
    }

    public int getDictType() {
        return dictType;
    }

    /**
     * 设置字典类型
     * @param type 类型
     */
    public void setDictType(int type) {
        this.dictType = type;
    }

    /**
     * 增加枚举
     * @param code 代码
     * @param mean 含义
     */
    public void addEnum(String code, String mean) {
        // Inserts at position 0, so each call puts the new pair in front and repeated calls leave
        // the pairs in reverse calling order.
        addEnum(0, code, mean);
    }

    /**
     * 插入枚举
     * @param index 索引
     * @param code 代码
     * @param mean 含义
     */
    public void addEnum(int index, String code, String mean) {
        // Creating both lists together keeps means non-null whenever codes is, which removeEnum
        // and the getters rely on.
        if (codes == null) {
            codes = new StringList();
            means = new StringList();
        }
        // The same index is used for both lists so code/meaning pairs stay aligned.
        codes.add(index, code);
        means.add(index, mean);
    }

    /**
     * 删除枚举
     * @param index 索引
     */
    public void removeEnum(int index) {
        // Removes from both lists by the same index to keep the pairing intact; with no lists it
        // does nothing.
        if (this.codes != null) {
            codes.remove(index);
            means.remove(index);
        }
    }

    /**
     * 获取枚举字典定义
     * @return EnumDictDef
     */
    public EnumDictDef getEnumDictDef() {
        return enumDictDef;
    }

    /**
     * 设置枚举字典定义
     * @param enumDictDef EnumDictDef
     */
    public void setEnumDictDef(EnumDictDef enumDictDef) {
        // Stores a clone so later changes to the caller's object do not reach this parameter; the
        // argument must not be null.
        this.enumDictDef = (EnumDictDef) enumDictDef.clone();
    }

    ///////////////最大最小默认值相关操作/////////////////
    //最大值相关
    /**
     * 判断最大值是否为空
     * @return 是否为空
     */
    public boolean maxIsNull() {
        // Returns true for an empty string as well; loadFromIni relies on this by blanking date
        // bounds earlier than DATE0.
        return (maxValue == null || maxValue.length() == 0);
    }

    /**
     * 判断最小值是否为空
     * @return 是否为空
     */
    public boolean minIsNull() {
        return (minValue == null || minValue.length() == 0);
    }

    /**
     * 获取最大值
     * @return 最大值
     */
    public String getMaxValue() {
        return maxValue;
    }

    /**
     * 设置最大值
     * @param value 新值
     */
    public void setMaxValue(String value) {
        maxValue = value;
    }

    /**
     * 获取最小值
     * @return 最小值
     */
    public String getMinValue() {
        return minValue;
    }

    /**
     * 设置最小值
     * @param value 新值
     */
    public void setMinValue(String value) {
        minValue = value;
    }

    /**
     * 获取整型最大值
     * @return 最大值
     */
    public int getMaxInt() {
        return safeParseInt(maxValue);
    }

    /**
     * 设置整型最大值
     * @param value 新值
     */
    public void setMaxInt(int value) {
        maxValue = Integer.toString(value);
    }

    /**
     * 获取整型最小值
     * @return 最小值
     */
    public int getMinInt() {
        return safeParseInt(minValue);
    }

    /**
     * 设置整型最小值
     * @param value 新值
     */
    public void setMinInt(int value) {
        minValue = Integer.toString(value);
    }

    /**
     * 获取数值型最小值
     * @return 最小值
     */
    public double getMinDouble() {
        return safeParseDouble(minValue);
    }

    /**
     * 设置数值型最小值
     * @param value 新值
     */
    public void setMinDouble(double value) {
        minValue = Double.toString(value);
    }

    /**
     * 获取数值型最大值
     * @return 最大值
     */
    public double getMaxDouble() {
        return safeParseDouble(maxValue);
    }

    /**
     * 设置数值型最大值
     * @param value 新值
     */
    public void setMaxDouble(double value) {
        maxValue = Double.toString(value);
    }

    /**
     * 获取日期型最小值
     * @return 最小值
     */
    public Date getMinDate() {
        return safeParseDate(minValue);
    }

    /**
     * 设置日期型最小值
     * @param value 新值
     */
    public void setMinDate(Date value) {
        minValue = safeFormatDate(value);
    }

    /**
     * 获取日期型最大值
     * @return 最大值
     */
    public Date getMaxDate() {
        return safeParseDate(maxValue);
    }

    /**
     * 设置日期型最大值
     * @param value 新值
     */
    public void setMaxDate(Date value) {
        maxValue = safeFormatDate(value);
    }

    //默认值相关
    /**
     * 判断是否为空
     * @return 是否为空
     */
    public boolean defaultIsNull() {
        return (defaultValue == null || defaultValue.length() == 0);
    }

    /**
     * 获取默认值
     * @return 默认值
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * 设置默认值
     * @param value 新值
     */
    public void setDefaultValue(String value) {
        defaultValue = value;
    }

    /**
     * 获取整型默认值
     * @return 默认值
     */
    public int getDefaultInt() {
        return safeParseInt(defaultValue);
    }

    /**
     * 设置整型默认值
     * @param value 新值
     */
    public void setDefaultInt(int value) {
        defaultValue = Integer.toString(value);
    }

    /**
     * 获取数值型默认值
     * @return 默认值
     */
    public double getDefaultDouble() {
        return safeParseDouble(defaultValue);
    }

    /**
     * 设置数值型默认值
     * @param value 新值
     */
    public void setDefaultDouble(double value) {
        defaultValue = Double.toString(value);
    }

    /**
     * 获取日期型默认值
     * @return 默认值
     */
    public Date getDefaultDate() {
        return safeParseDate(defaultValue);
    }

    /**
     * 设置日期型默认值
     * @param value 新值
     */
    public void setDefaultDate(Date value) {
        defaultValue = safeFormatDate(value);
    }

    /**
     * 获取布尔型默认值
     * @return 默认值
     */
    public boolean getDefaultBoolean() {
        return safeParseBool(defaultValue);
    }

    /**
     * 设置布尔型默认值
     * @param value 新值
     */
    public void setDefaultBoolean(boolean value) {
        defaultValue = value ? "1" : "0";
    }

    ///////////////其他接口定义/////////////////
    /**
     * 获取标志
     * @return 标志
     */
    public String getTag() {
        return tag;
    }

    /**
     * 设置标志
     * @param tag 标志
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 从INI文件中加载
     * @param section 段名
     * @param ini INI文件
     */
    public void loadFromIni(String section, BufferIni ini) {
        // Missing keys read as null, except datatype and dicttype, which default to 0, and
        // cannull, which defaults to true.
        name = ini.readString(section, idt_name, null);
        title = ini.readString(section, idt_title, null);
        dataType = ini.readInteger(section, idt_datatype, 0);
        // A stored type of 1111 is treated as type 2 from here on, so it also gets the date-bound
        // check below and is saved back as 2.
        if (dataType == 1111) {
            dataType = 2;
        }
        defaultValue = ini.readString(section, idt_defaultvalue, null);
        maxValue = ini.readString(section, idt_maxvalue, null);
        minValue = ini.readString(section, idt_minvalue, null);

        //早于DATE0的最大、最小日期视为空
        if (dataType == 2) {
            // Bounds earlier than DATE0 are replaced by "" so maxIsNull/minIsNull report them as
            // unset; bounds that are not valid dates are kept as read.
            java.util.Date date0 = safeParseDate(Parameter.DATE0);
            java.util.Date d1 = safeParseDate(maxValue);
            java.util.Date d2 = safeParseDate(minValue);

            if (d1 != null && d1.before(date0)) {
                maxValue = "";
            }

            if (d2 != null && d2.before(date0)) {
                minValue = "";
            }

        }

        tag = ini.readString(section, idt_tag, null);
        // A missing dicttype key reads as 0, which equals ENUMDICT_TYPE_BUILDIN, so older sections
        // without it load as built-in lists.
        dictType = ini.readInteger(section, idt_dicttype, 0);

        if (dictType == ENUMDICT_TYPE_BUILDIN) {
            String codesValue = ini.readString(section, idt_enumcodes, null);
            String meansValue = ini.readString(section, idt_enummeans, null);

            // Clearing first means reloading into a reused object never mixes old entries with new
            // ones; if either key is missing the lists stay empty.
            if (this.codes != null) {
                this.codes.clear();
                this.means.clear();
            }

            if (codesValue != null && meansValue != null) {
                if (codes == null) {
                    codes = new StringList();
                    means = new StringList();
                }
                codes.setText(codesValue);
                means.setText(meansValue);
                // Trims or pads means to the length of codes, so every code has a meaning: with 3
                // codes and 5 means the last 2 means are dropped, and with 3 codes and 1 mean two
                // "" entries are added.
                while (means.size() > codes.size()) {
                    means.remove(means.size() - 1);
                }
                while (codes.size() > means.size()) {
                    means.add("");
                }
            }
        } else {
            // Replaces any previous dictionary with a fresh one loaded from the nested INI under
            // the dictinfo key; the codes/means lists are left untouched in this branch.
            this.enumDictDef = new EnumDictDef();
            BufferIni eddIni = ini.readIni(section, idt_dictinfo);
            this.enumDictDef.load(eddIni);
        }

        // A missing cannull key leaves the parameter nullable, matching the field's initial value.
        canNull = ini.readBoolean(section, idt_cannull, true);

    }

    /**
     * 保存到INI文件中
     * @param section 段名
     * @param ini INI文件
     */
    public void saveToIni(String section, BufferIni ini) {
        ini.writeString(section, idt_name, name);
        ini.writeString(section, idt_title, title);
        ini.writeInteger(section, idt_datatype, dataType);
        ini.writeString(section, idt_defaultvalue, defaultValue);
        ini.writeString(section, idt_maxvalue, maxValue);
        ini.writeString(section, idt_minvalue, minValue);

        if (dictType == ENUMDICT_TYPE_BUILDIN) {
            // Empty or null lists write no enumcodes/enummeans keys, which loadFromIni reads back
            // as null and turns into empty lists.
            String codesValue = codes != null && codes.size() > 0 ?
                codes.getText() : "";
            if (!"".equals(codesValue)) {
                ini.writeString(section, idt_enumcodes, codesValue);
            }

            String meansValue = means != null && means.size() > 0 ?
                means.getText() : "";
            if (!"".equals(meansValue)) {
                ini.writeString(section, idt_enummeans, meansValue);
            }

        } else {
            // The nested dictinfo INI is only written when a dictionary exists; otherwise the
            // section has no dictinfo for loadFromIni to read.
            if (this.enumDictDef != null) {
                BufferIni eddIni = ini.writeIni(section, idt_dictinfo);
                this.enumDictDef.save(eddIni);
            }
        }
        ini.writeInteger(section, idt_dicttype, dictType);
        ini.writeString(section, idt_name, name);
        ini.writeString(section, idt_tag, tag);
        ini.writeBoolean(section, idt_cannull, canNull);

    }

    /**
     * 返回字符串
     * @return 字符串
     */
    public String toString() {
        // Lines are separated by a bare carriage return, and null fields print as "null".
        StringBuffer sb = new StringBuffer(super.toString() + "\r");
        sb.append("name:\t" + name + ";" + "\t" + "title:\t" + title + "\r");
        sb.append("datatype:\t" + Integer.toString(getDataType()) + "\r");
        sb.append("default:\t" + defaultValue + "\r");
        sb.append("min:\t\t" + minValue + "\r");
        sb.append("max:\t\t" + maxValue + "\r");
        sb.append("value:\t\t" + parameterValue + "\r");
        sb.append("tag:\t\t" + tag + "\r");
        sb.append("enums:\r");
        for (int i = 0; i < enumCount(); i++) {
            sb.append("\tcode:\t" + getCode(i) + "\tmean:\t" + getMean(i) +
                      "\r");
        }
        return sb.toString();
    }

    /**
     * 克隆对象
     * @return 对象
     */
    public Object clone() {
        Parameter obj = null;
        try {
            // super.clone copies all fields shallowly; String fields can be shared because they
            // are immutable, but the lists and dictionary are mutable and are replaced by copies
            // below.
            obj = (Parameter) super.clone();
            obj.codes = this.codes == null ? null : (StringList) this.codes.
                clone();
            obj.means = this.means == null ? null : (StringList) this.means.
                clone();
            obj.enumDictDef = this.enumDictDef == null ? null :
                (EnumDictDef) this.enumDictDef.clone();
        } catch (CloneNotSupportedException ex) {
        }
        // Parameter implements Cloneable, so the catch is not reached in practice and a non-null
        // copy is returned.
        return obj;
    }

}
