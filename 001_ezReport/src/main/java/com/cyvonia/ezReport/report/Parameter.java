/*
 * Holds one query parameter: its definition (name, title, data type code, minimum, maximum,
 * default, tag, nullability, and either built-in enum codes with matching meanings or an external
 * dictionary definition) plus its current value. Values, bounds and defaults are all kept as
 * strings, and the typed getters and setters convert through the private safe helpers, which yield
 * 0, false or null on bad input instead of throwing. loadFromIni and saveToIni move the
 * definition, not the current value, through one INI section, and clone copies the enum lists and
 * dictionary.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.StringList;
import com.cyvonia.util.inifile.BufferIni;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 *
 * <p>Title: 查询参数</p>
 *
 * <p>Description: 包含所有与查询参数有关的数据存放于此类中</p>
 *
 */
public class Parameter implements Serializable, Cloneable {

	/**
	 * Key names inside a parameter's INI section; loadFromIni and saveToIni must use the same set
	 * for a saved parameter to load back.
	 */
	private static final String idt_name = "name";

	private static final String idt_title = "title";

	private static final String idt_datatype = "datatype";

	private static final String idt_maxvalue = "max";

	private static final String idt_minvalue = "min";

	private static final String idt_enumcodes = "enumcodes";

	private static final String idt_enummeans = "enummeans";

	private static final String idt_defaultvalue = "default";

	private static final String idt_tag = "tag";

	private static final String idt_dicttype = "dicttype";

	private static final String idt_dictinfo = "dictinfo";

	private static final String idt_cannull = "cannull";

	//查询参数名
	private String name;

	//查询参数标题
	private String title;

	//查询参数的数据类型
	private int dataType;

	//所有枚举数据中编码的集合
	private StringList codes;

	//所有枚举数据中含义的集合
	private StringList means;

	//参数的最大值
	private String maxValue;

	//参数的最小值
	private String minValue;

	//参数的默认值
	private String defaultValue;

	/**
	 * 参数赋值，值存放在这里，
	 * 其他的此类存放的都是参数属性的定义。
	 */
	private String parameterValue;

	//查询参数的标记
	private String tag;

	//查询参数的字典类型(外部字典/内部字典)
	private int dictType;

	//查询参数的外部字典
	private EnumDictDef enumDictDef;

	//查询参数是否可以为空
	private boolean canNull = true;

	//系统内置字典
	public static final int ENUMDICT_TYPE_BUILDIN = 0;

	//数据集字典
	public static final int ENUMDICT_TYPE_DATASET = 1;

	//数据源类型
	public static final int DATATYPE_DATASOURCE	= 5001;

	/**
	 * safeParseInt
	 */
	private static int safeParseInt(String pValue) {
		// Integer.parseInt throws NumberFormatException for null, empty, non-numeric and
		// out-of-range text, so all of these give 0: "42" gives 42, while "4.2" and "3000000000"
		// give 0.
		int result = 0;
		try {
			result = Integer.parseInt(pValue);
		} catch (NumberFormatException ex) {
			result = 0;
		}
		return result;
	}

	/**
	 * safeParseLong
	 */
	private static long safeParseLong(String pValue) {
		// Same rule as safeParseInt over the long range: null or unparsable text yields 0.
		try {
			return Long.parseLong(pValue);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * safeParseDouble
	 */
	private static double safeParseDouble(String pValue) {
		// The explicit null check is needed because Double.parseDouble(null) throws
		// NullPointerException, which the catch below would not handle.
		if (pValue == null) {
			return 0;
		}
		double result = 0;
		try {
			result = Double.parseDouble(pValue);
		} catch (NumberFormatException ex) {
			result = 0;
		}
		return result;
	}

	/**
	 * safeParseBool
	 */
	private static boolean safeParseBool(String pValue) {
		// Only "1" or "true" in any letter case count as true; null, "0", "yes" and anything else
		// are false. This reads back what setBoolean and setDefaultBoolean write.
		return "1".equals(pValue) || "true".equalsIgnoreCase(pValue);
	}

	/**
	 * safeParseDate
	 */
	private static Date safeParseDate(String pValue) {
		Date result = null;
		// Expects digits laid out as yyyyMMdd, optionally followed by HHmmss; text shorter than 8
		// characters or with non-digit fields gives null, and a length from 9 to 13 uses only the
		// date part. The calendar is lenient by default, so a month field of 13 rolls into the
		// next year instead of failing.
		if (pValue != null && pValue.length() >= 8) {
			try {
				GregorianCalendar calendar = new GregorianCalendar();
				// Starting from time zero leaves the millisecond field at 0, so equal strings
				// produce equal Date values.
				calendar.setTimeInMillis(0);
				int year = Integer.parseInt(pValue.substring(0, 4));
				// Calendar months are zero-based, hence the minus one.
				int month = Integer.parseInt(pValue.substring(4, 6)) - 1;
				int day = Integer.parseInt(pValue.substring(6, 8));
				if (pValue.length() >= 14) {
					calendar.set(year, month, day, Integer.parseInt(pValue
							.substring(8, 10)), Integer.parseInt(pValue
							.substring(10, 12)), Integer.parseInt(pValue
							.substring(12, 14)));
				} else {
					calendar.set(year, month, day);
				}
				result = calendar.getTime();
			} catch (NumberFormatException ex) {
			}
		}
		return result;
	}

	/**
	 * safeFormatDate
	 */
	private static String safeFormatDate(Date value) {
		if (value == null) {
			return null;
		}
		// The 14-digit pattern is the layout safeParseDate reads, so a Date stored by a setter
		// reads back to the second, with milliseconds dropped. A new formatter per call avoids
		// sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		return fmt.format(value);
	}

	/**
	 * 获得参数名
	 *
	 * @return String 返回参数名
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置参数名
	 *
	 * @param name
	 *            String 参数名
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获得参数标题
	 *
	 * @return String 返回参数标题
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置参数标题
	 *
	 * @param title
	 *            String 参数标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获得参数是否可以为空的属性
	 *
	 * @return boolean 可以为空为true 否则为false
	 */

	public boolean getCanNull() {
		return canNull;
	}

	/**
	 * 设置参数是否可以为空的标记
	 *
	 * @param canNull
	 *            boolean 可以为空为true 否则为false
	 */

	public void setCanNull(boolean canNull) {
		this.canNull = canNull;
	}

	/**
	 * 获得参数的数据类型
	 *
	 * @return int 返回参数的数据类型
	 */
	public int getDataType() {
		return dataType;
	}

	/**
	 * 设置参数的数据类型
	 *
	 * @param dataType 参数的数据类型
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * 以布尔值的形式返回parameterValue是否为空。
	 *
	 * @return 如果parameterValue为空返回true，否则返回false
	 */
	public boolean isNull() {
		// Both null and the empty string count as no value; Parameters.getValue returns null for
		// either.
		return parameterValue == null || parameterValue.length() == 0;
	}

	/**
	 * 获得值
	 */
	public String getValue() {
		return parameterValue;
	}

	/**
	 * 以整型值的形式获得参数值
	 */
	public int getInt() {
		return safeParseInt(parameterValue);
	}

	/**
	 * 以Long值的形式获得参数值
	 */
	public long getLong() {
		return safeParseLong(parameterValue);
	}

	/**
	 * 以Boolean值的形式获得参数值
	 */
	public boolean getBoolean() {
		return safeParseBool(parameterValue);
	}

	/**
	 * 以双精度浮点值的形式获得参数值
	 */
	public double getDouble() {
		return safeParseDouble(parameterValue);
	}

	/**
	 * 以日期值的形式获得参数值
	 */
	public Date getDate() {
		return safeParseDate(parameterValue);
	}

	/**
	 * 将参数值设为串（变向设值）
	 */
	public void setValue(String value) {
		// The text is stored as given; nothing here checks it against min, max, canNull or the
		// enum codes.
		parameterValue = value;
	}

	/**
	 * 以整型值的形式设置参数值
	 */
	public void setInt(int value) {
		parameterValue = Integer.toString(value);
	}

	/**
	 * 以Long值的形式设置参数值
	 */
	public void setLong(long value) {
		parameterValue = Long.toString(value);
	}

	/**
	 * 以Boolean值的形式设置参数值
	 */
	public void setBoolean(boolean value) {
		// Stored as "1" or "0", the forms safeParseBool recognises.
		parameterValue = value ? "1" : "0";
	}

	/**
	 * 以双精度浮点值的形式设置参数值
	 */
	public void setDouble(double value) {
		// Double.toString can give scientific notation such as "1.0E10", which safeParseDouble
		// reads back but safeParseInt turns into 0.
		parameterValue = Double.toString(value);
	}

	/**
	 * 以日期值的形式设置参数值
	 */
	public void setDate(Date value) {
		// A null date stores a null value, which isNull then reports as empty.
		parameterValue = safeFormatDate(value);
	}

	/**
	 * 获得枚举的个数
	 *
	 * @return int 枚举数据的个数
	 */
	public int enumCount() {
		// The code list stays null until addEnum or loadFromIni creates it, so zero is reported
		// for a parameter that never had enums.
		return codes == null ? 0 : codes.size();
	}

	/**
	 * 返回指定位置的枚举数据中编码
	 *
	 * @param index
	 *            int 指定的位置
	 * @return String 返回枚举中指定位置的编码
	 */
	public String getCode(int index) {
		return index >= 0 && codes != null && index < codes.size() ? codes
				.get(index) : null;
	}

	/**
	 * 设置指定位置的枚举数据中编码
	 *
	 * @param index
	 *            int 指定的位置
	 * @param code
	 *            String 设置枚举中指定位置的编码
	 */
	public void setCode(int index, String code) {
		// Unlike getCode there is no null or range check: enums must already exist and index must
		// be below enumCount().
		codes.set(index, code);
	}

	/**
	 * 返回指定位置的枚举数据中含义
	 *
	 * @param index
	 *            int 指定的位置
	 * @return String 返回枚举中指定位置的含义
	 */
	public String getMean(int index) {
		return index >= 0 && means != null && index < means.size() ? means
				.get(index) : null;
	}

	/**
	 * 设置指定位置的枚举数据中含义
	 *
	 * @param index
	 *            int 指定的位置
	 * @param means
	 *            String 设置枚举中指定位置的含义
	 */
	public void setMean(int index, String means) {
		this.means.set(index, means);
	}

	/**
	 * 返回枚举的字典类型
	 *
	 * @return int 返回枚举字典类型
	 */

	public int getDictType() {
		return dictType;
	}

	/**
	 * 设置枚举的字典类型
	 *
	 * @param value
	 *            int 枚举的字典类型
	 */

	public void setDictType(int value) {
		dictType = value;
	}

	/**
	 * 添加一个枚举类型的数据
	 *
	 * @param code
	 *            String 编码
	 * @param means
	 *            String 含义
	 */
	public void addEnum(String code, String means) {
		// Inserts at the front, so successive calls list the newest entry first: adding A then B
		// gives codes B, A.
		addEnum(0, code, means);
	}

	/**
	 * 在指定的位置添加一个枚举类型的数据
	 *
	 * @param index
	 *            int 添加到的位置
	 * @param code
	 *            String 编码
	 * @param means
	 *            String 含义
	 */
	public void addEnum(int index, String code, String means) {
		// Both lists are created together, and every add and remove touches both, which keeps a
		// code and its meaning at the same index.
		if (codes == null) {
			codes = new StringList();
			this.means = new StringList();
		}
		codes.add(index, code);
		this.means.add(index, means);
	}

	/**
	 * 删除指定位置的枚举
	 *
	 * @param index
	 *            int 删除的位置
	 */
	public void removeEnum(int index) {
		if (codes != null) {
			codes.remove(index);
			means.remove(index);
		}
	}

	/**
	 * 获得外部字典
	 */
	public EnumDictDef getEnumDictDef() {
		return enumDictDef;
	}

	/**
	 * 设置外部字典
	 */
	public void setEnumDictDef(EnumDictDef edd) {
		// Keeps a clone, so later changes to the caller's object do not reach this parameter; edd
		// must not be null.
		enumDictDef = (EnumDictDef) edd.clone();
	}

	/**
	 * 最大值是否为空
	 */
	public boolean maxIsNull() {
		return maxValue == null || maxValue.length() == 0;
	}

	/**
	 * 最小值是否为空
	 */
	public boolean minIsNull() {
		return minValue == null || minValue.length() == 0;
	}

	/**
	 * 获得参数的最大值
	 *
	 * @return String 返回参数的最大值
	 */
	public String getMaxValue() {
		return maxValue;
	}

	/**
	 * 设置参数的最大值
	 *
	 * @param max
	 *            String 参数的最大值
	 */
	public void setMaxValue(String max) {
		this.maxValue = max;
	}

	/**
	 * 获得参数的最小值
	 *
	 * @return String 返回参数的最小值
	 */
	public String getMinValue() {
		return minValue;
	}

	/**
	 * 设置参数的最小值
	 *
	 * @param min
	 *            String 参数的最小值
	 */
	public void setMinValue(String min) {
		this.minValue = min;
	}

	/**
	 * 以整型值的形式返回参数的最大值
	 */
	public int getMaxInt() {
		return safeParseInt(maxValue);
	}

	/**
	 * 以整型值的形式设置参数的最大值
	 */
	public void setMaxInt(int value) {
		maxValue = Integer.toString(value);
	}

	/**
	 * 以整型值的形式返回参数的最小值
	 */
	public int getMinInt() {
		return safeParseInt(minValue);
	}

	/**
	 * 以整型值的形式设置参数的最小值
	 */
	public void setMinInt(int value) {
		minValue = Integer.toString(value);
	}

	/**
	 * 以双精度浮点值的形式返回参数的最小值
	 */
	public double getMinDouble() {
		return safeParseDouble(minValue);
	}

	/**
	 * 以双精度浮点值的形式设置参数的最小值
	 */
	public void setMinDouble(double value) {
		minValue = Double.toString(value);
	}

	/**
	 * 以双精度浮点值的形式返回参数的最大值
	 */
	public double getMaxDouble() {
		return safeParseDouble(maxValue);
	}

	/**
	 * 以双精度浮点值的形式设置参数的最大值
	 */
	public void setMaxDouble(double value) {
		maxValue = Double.toString(value);
	}

	/**
	 * 以日期值的形式返回参数的最小值
	 */
	public Date getMinDate() {
		return safeParseDate(minValue);
	}

	/**
	 * 以日期值的形式设置参数的最小值
	 */
	public void setMinDate(Date value) {
		minValue = safeFormatDate(value);
	}

	/**
	 * 以日期值的形式返回参数的最大值
	 */
	public Date getMaxDate() {
		return safeParseDate(maxValue);
	}

	/**
	 * 以日期值的形式设置参数的最大值
	 */
	public void setMaxDate(Date value) {
		maxValue = safeFormatDate(value);
	}

	/**
	 * 默认值是否为空
	 */
	public boolean defaultIsNull() {
		return defaultValue == null || defaultValue.length() == 0;
	}

	/**
	 * 获得参数的默认值
	 *
	 * @return String 返回参数的默认值
	 */

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * 设置参数的默认值
	 *
	 * @param defaultValue
	 *            String 参数的默认值
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * 以整型值的形式返回参数的默认值
	 */

	public int getDefaultInt() {
		return safeParseInt(defaultValue);
	}

	/**
	 * 以整型值的形式设置参数的默认值
	 */
	public void setDefaultInt(int value) {
		defaultValue = Integer.toString(value);
	}

	/**
	 * 以双精度浮点值的形式返回参数的默认值
	 */
	public double getDefaultDouble() {
		return safeParseDouble(defaultValue);
	}

	/**
	 * 以双精度浮点值的形式设置参数的默认值
	 */
	public void setDefaultDouble(double value) {
		defaultValue = Double.toString(value);
	}

	/**
	 * 以日期值的形式返回参数的默认值
	 */
	public Date getDefaultDate() {
		return safeParseDate(defaultValue);
	}

	/**
	 * 以日期值的形式设置参数的默认值
	 */
	public void setDefaultDate(Date value) {
		defaultValue = safeFormatDate(value);
	}

	/**
	 * 以布尔值的形式返回参数的默认值
	 *
	 * @return boolean 返回参数的默认值
	 */
	public boolean getDefaultBoolean() {
		return safeParseBool(defaultValue);
	}

	/**
	 * 以布尔值的形式设置参数的默认值
	 *
	 * @param value
	 *            boolean 参数的默认值
	 */
	public void setDefaultBoolean(boolean value) {
		defaultValue = value ? "1" : "0";
	}

	/**
	 * 获得参数的标记
	 *
	 * @return String 返回参数的标记
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * 设置参数的标记
	 *
	 * @param tag
	 *            String 参数的标记
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * 从初始化文件中去查找相关属性的值
	 *
	 * @param section
	 *            String 查询参数的节点名
	 * @param iniFile
	 *            BufferIni 查询参数的初始化文件
	 */
	public void loadFromIni(String section, BufferIni iniFile) {
		name = iniFile.readString(section, idt_name, null);
		title = iniFile.readString(section, idt_title, null);
		dataType = iniFile.readInteger(section, idt_datatype, 0);
		// A stored type of 1111 is loaded as 2, so Parameters.getValue returns it through getDate,
		// and a later saveToIni writes 2.
		if (dataType == 1111) { // 数据源type
			dataType = 2;
		}
		defaultValue = iniFile.readString(section, idt_defaultvalue, null);
		maxValue = iniFile.readString(section, idt_maxvalue, null);
		minValue = iniFile.readString(section, idt_minvalue, null);
		tag = iniFile.readString(section, idt_tag, null);
		dictType = iniFile.readInteger(section, idt_dicttype, 0);

		if (dictType == ENUMDICT_TYPE_BUILDIN) { // 系统内置枚举
			String strCodes = iniFile.readString(section, idt_enumcodes, null);
			String strMeans = iniFile.readString(section, idt_enummeans, null);
			// Existing lists are emptied first so that a section without enum keys leaves no stale
			// codes from an earlier load.
			if (codes != null) {
				codes.clear();
				means.clear();
			}
			if (strCodes != null && strMeans != null) {
				if (codes == null) {
					codes = new StringList();
					means = new StringList();
				}
				codes.setText(strCodes);
				means.setText(strMeans);
				// Meanings are trimmed or padded with empty strings to match the code count: 3
				// codes with 1 meaning gain two empty meanings, and 2 codes with 4 meanings lose
				// the last two.
				while (means.size() > codes.size()) { // 保证含义的个数不多于编码的个数
					means.remove(means.size() - 1);
				}
				while (codes.size() > means.size()) { // 保证含义的个数不少于编码的个数
					means.add("");
				}
			}
		} else { // 外部枚举
			// For any other dictType a fresh dictionary definition is loaded from the nested INI
			// under the dictinfo key; the code and meaning lists keep whatever they held.
			enumDictDef = new EnumDictDef();
			BufferIni dicIni = iniFile.readIni(section, idt_dictinfo);
			enumDictDef.load(dicIni);
		}
		// 没有该属性值时缺省为true
		canNull = iniFile.readBoolean(section, idt_cannull, true);
	}

	/**
	 * 将相关属性的值存入对应的初始化文件中
	 *
	 * @param section
	 *            String 查询参数的节点名
	 * @param iniFile
	 *            BufferIni 查询参数的初始化文件
	 */
	public void saveToIni(String section, BufferIni iniFile) {
		String strCodes;
		String strMeans;

		// Writes the definition only; parameterValue is not saved, so a reloaded parameter starts
		// without a value.
		iniFile.writeString(section, idt_name, name);
		iniFile.writeString(section, idt_title, title);
		iniFile.writeInteger(section, idt_datatype, dataType);
		iniFile.writeString(section, idt_defaultvalue, defaultValue);
		iniFile.writeString(section, idt_maxvalue, maxValue);
		iniFile.writeString(section, idt_minvalue, minValue);
		if (dictType == ENUMDICT_TYPE_BUILDIN) { // 系统内置枚举
			// Enum keys are written only when non-empty, so a parameter without enums gets no
			// enumcodes or enummeans key rather than an empty one.
			strCodes = codes == null || codes.size() <= 0 ? "" : codes.getText();
			if (!"".equals(strCodes)) {
				iniFile.writeString(section, idt_enumcodes, strCodes);
			}
			strMeans = means == null || means.size() <= 0 ? "" : means.getText();
			if (!"".equals(strMeans)) {
				iniFile.writeString(section, idt_enummeans, strMeans);
			}
		} else { // 外部枚举
			// Without an enumDictDef nothing is written under dictinfo, while dictType is still
			// saved below.
			if (enumDictDef != null) {
				BufferIni dicIni = iniFile.writeIni(section, idt_dictinfo);
				enumDictDef.save(dicIni);
			}
		}
		iniFile.writeInteger(section, idt_dicttype, dictType);
		iniFile.writeString(section, idt_name, name);
		iniFile.writeString(section, idt_tag, tag);
		// 查询参数可以为空属性
		iniFile.writeBoolean(section, idt_cannull, canNull);
	}

	/**
	 * 用于调试目的
	 *
	 * @return String 返回参数的信息
	 */
	public String toString() {

		// Debug output, one field per line separated by carriage returns, followed by each code
		// and meaning pair.
		StringBuffer result = new StringBuffer(super.toString() + "\r");

		result.append("name:\t" + name + ";\t" + "title:\t" + title + "\r");
		result.append("datatype:\t" + Integer.toString(getDataType()) + "\r");
		result.append("default:\t" + defaultValue + "\r");
		result.append("min:\t\t" + minValue + "\r");
		result.append("max:\t\t" + maxValue + "\r");
		result.append("value:\t\t" + parameterValue + "\r");
		result.append("tag:\t\t" + tag + "\r");
		result.append("enums:\r");

		for (int i = 0; i < enumCount(); i++) {
			result.append("\tcode:\t" + getCode(i) + "\t" + "mean:\t"
					+ getMean(i) + "\r");
		}
		return result.toString();
	}

	/**
	 * 克隆此类
	 *
	 * @return Object 返回已经克隆的参数类
	 */
	public Object clone() {
		Parameter result;
		try {
			// super.clone copies the strings and primitives, including the current value; the enum
			// lists and dictionary are cloned so the copy can be edited independently. The catch
			// cannot run because the class implements Cloneable.
			result = (Parameter) super.clone();
			result.codes = codes == null ? null : (StringList) codes.clone();
			result.means = means == null ? null : (StringList) means.clone();
			result.enumDictDef = enumDictDef == null ? null
					: (EnumDictDef) enumDictDef.clone();
		} catch (CloneNotSupportedException ex) {
			result = null;
		}
		return result;
	}

}
