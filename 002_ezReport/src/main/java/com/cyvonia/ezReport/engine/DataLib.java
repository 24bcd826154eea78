/*
 * Converts report values between text, Java objects and JDBC columns, keyed by the integer type
 * codes listed in the class comment. stringToValue and valueToString round-trip with fixed default
 * patterns. formatValue and parseValue apply a caller's format string, which is either a plain
 * pattern or an "@" code indexing one of the static format tables. The create*Format factories
 * resolve those strings and hand back clones of the shared instances. getFieldData and
 * setFieldData move the same type codes in and out of a ResultSet or PreparedStatement.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.DateUtil;
import com.cyvonia.util.JqLib;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * Description: 数据兼容库
 * </p>
 * 数据类型代码：0 任意；1 布尔；2 时间；3 数值；5 整数；6 字符串；1111 日期
 */
public final class DataLib
{

    public static final String ZB_NOT_EXIST = "指定指标不存在！";
    public static final String FIELD_NOT_EXIST = "数据库对应字段不存在！";
    public static final String NONE_EXIST_TABLE = "0";

    //读取双精度
    private static DecimalFormat doubleFormat =
        null;
    /**
     * Shared by stringToDouble and valueToString, in the default locale: grouping on and 0 to 8
     * fraction digits, so 1234.123456789 prints as "1,234.12345679" where ',' groups and '.' is
     * the decimal mark.
     */
    static
    {
        doubleFormat = new DecimalFormat();
        doubleFormat.setGroupingUsed(true);
        doubleFormat.setMinimumFractionDigits(0);
        doubleFormat.setMaximumFractionDigits(8);
    }

    /**
     * 选取小值
     * @param v1 Object
     * @param v2 Object
     * @return Object
     */
    public static Object minValue(Object v1, Object v2)
    {
        // A null argument loses to the other. Otherwise v1's compareTo decides, and on a tie v2 is
        // returned.
        if (v1 == null)
            return v2;
        if (v2 == null)
            return v1;
        if (v1 instanceof Comparable)
        {
            return ( (Comparable) v1).compareTo(v2) < 0 ? v1 : v2;
        }
        else if (v1 instanceof Boolean)
        {
            return ( (Boolean) v1).equals(Boolean.FALSE) ? v1 : v2;
        }
        else
        {
            return v1;
        }
    }

    /**
     * 选取大值
     * @param v1 Object
     * @param v2 Object
     * @return Object
     */
    public static Object maxValue(Object v1, Object v2)
    {
        // Mirrors minValue: a null loses, v1's compareTo decides, and a tie returns v2.
        if (v1 == null)
            return v2;
        if (v2 == null)
            return v1;
        if (v1 instanceof Comparable)
        {
            return ( (Comparable) v1).compareTo(v2) > 0 ? v1 : v2;
        }
        else if (v1 instanceof Boolean)
        {
            return ( (Boolean) v1).equals(Boolean.TRUE) ? v1 : v2;
        }
        else
        {
            return v2;
        }
    }

    /**
     * 文本转双精度数
     * @param str String
     * @return Double
     */
    public static Double stringToDouble(String str)
    {
        try
        {
            // DecimalFormat.parse reads the leading number and accepts grouping separators, e.g.
            // "1,234.5" gives 1234.5. Only when that throws does Double.valueOf get a try, and if
            // both fail the result is null.
            return new Double(doubleFormat.parse(str).doubleValue());
        }
        catch (ParseException ex)
        {
            try
            {
                return Double.valueOf(str);
            }
            catch (NumberFormatException ex1)
            {
                ex1.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 对象转文本
     * @param value Object
     * @param quoteStr boolean
     * @return String
     */
    public static String valueToString(Object value, boolean quoteStr)
    {
        // Grouping defaults to on.
        return valueToString(value, quoteStr, true);
    }

    /**
     * 对象转文本
     * @param value Object
     * @param quoteStr boolean
     * @param grouping boolean
     * @return String
     */
    public static String valueToString(Object value,
                                       boolean quoteStr,
                                       boolean grouping)
    {
        if (value == null)
            return null;
        if (value instanceof Double)
        {
            // This works on a copy of the shared format, so the grouping set here applies to this
            // call only. Example: 1234.5 gives "1,234.5" with grouping and
            // "1234.5" without, in a locale that groups with ','.
            DecimalFormat format = (DecimalFormat) doubleFormat.clone();
            format.setGroupingUsed(grouping);
            return format.format( ( (Double) value).doubleValue());
        }
        else if (value instanceof Integer)
        {
            // Uses the "#,##0" pattern, so 12345 gives "12,345" with grouping and "12345" without.
            return (grouping) ? number_formats[0].format( ( (Integer) value).
                intValue())
                : value.toString();
        }
        else if (value instanceof Boolean)
        {
            // Written as "1"/"0", which stringToBool reads back, since "1" is one of the true
            // captions.
            return ( (Boolean) value).booleanValue() ? "1" : "0";
        }
        else if (value instanceof String)
        {
            return (!quoteStr) ? ( (String) value) :
                JqLib.quoteString( ( (String) value));
        }
        else if (value instanceof Time)
        {
            // Time and Timestamp are tested before Date because both extend it; they print with
            // the full "yyyy-MM-dd HH:mm:ss" pattern.
            return default_time_format.format( (Time) value);
        }
        else if (value instanceof Timestamp)
        {
            return default_time_format.format( (Timestamp) value);
        }
        else if (value instanceof Date)
        {
            // A plain Date or a Calendar prints only as yyyy-MM-dd, so its time of day is dropped.
            return default_date_format.format( (Date) value);
        }
        else if (value instanceof Calendar)
        {
            return default_date_format.format( ( (Calendar) value).getTime());
        }
        else
        {
            return value.toString();
        }
    }

    /**
     * 对象数组转文本（每项的结尾加';'）
     * @param value Object
     * @param quoteStr boolean
     * @return String
     */
    public static String valuesToString(Object value, boolean quoteStr)
    {
        if (value == null)
            return null;
        // Each element is followed by ';', e.g. {1, "a"} with quoteStr false gives "1;a;", and an
        // empty array gives "".
        if (value instanceof Object[])
        {
            Object[] values = (Object[]) value;
            String s = "";
            for (int i = 0; i < values.length; i++)
            {
                s = s + valueToString(values[i], quoteStr) + ';';
            }
            return s;
        }
        else
        {
            return valueToString(value, quoteStr);
        }
    }

    /**
     * 取对象的数据类型
     * @param value Object
     * @return int
     */
    public static int judgeValueType(Object value)
    {
        // Every Date subclass maps to 2, so 1111 is never returned here; an unlisted class gives
        // 0.
        if (value == null)
            return 0;
        else if (value instanceof Double)
            return 3;
        else if (value instanceof Integer)
            return 5;
        else if (value instanceof Boolean)
            return 1;
        else if (value instanceof String)
            return 6;
        else if (value instanceof Time)
            return 2;
        else if (value instanceof Timestamp)
            return 2;
        else if (value instanceof Date)
            return 2;
        else if (value instanceof Calendar)
            return 2;
        else
            return 0;
    }

    /**
     * 文本转对象
     * @param value String
     * @param dataType int
     * @return Object
     */
    public static Object stringToValue(String value, int dataType)
    {
        // Only codes 1, 2, 3, 5, 6 and 1111 produce a value; the rest give null.
        if (value == null)
            return null;
        try
        {
            Object result;
            switch (dataType)
            {
                case 1:
                    // Matches the true captions ignoring case; any other text becomes FALSE, not
                    // null.
                    result = (stringToBool(value)) ? Boolean.TRUE : Boolean.FALSE;
                    break;
                case 3:
                    result = (value.equals("")) ? null : stringToDouble(value);
                    break;
                case 6:
                    result = value;
                    break;
                case 1111:
                    // Reads yyyy-MM-dd from the start of the text; DateFormat.parse(String)
                    // ignores anything after the date.
                    result = default_date_format.parse(value);
                    break;
                case 2:
                    // Needs the full "yyyy-MM-dd HH:mm:ss" form; date-only text raises
                    // ParseException and ends as null.
                    result = new Timestamp(default_time_format.parse(value).
                                           getTime());
                    break;
                case 5:
                    try
                    {
                        // "12" gives 12 directly. "12.7" fails here and goes through
                        // stringToDouble, giving 12 by truncation, and "1,234" gives 1234.
                        result = value.equals("") ? null : Integer.valueOf(value);
                    }
                    catch (NumberFormatException e)
                    {
                        final Double d = stringToDouble(value);
                        if (d == null)
                        {
                            result = null;
                        }
                        else
                        {
                            result = new Integer(d.intValue());
                        }
                    }
                    break;
                default:
                    result = null;
                    break;
            }
            return result;
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
        catch (ParseException ex)
        {
            return null;
        }
    }

    /**
     * 格式化值(不支持公式)
     *
     * @param value Object
     * @param valueType int
     * @param formatStr String
     * @param decimals int
     * @param grouping boolean
     * @return String
     */
    public static String formatValue(Object value,
                                     int valueType,
                                     String formatStr,
                                     int decimals,
                                     boolean grouping)
    {
        // Option 0: zero and null are shown as they are.
        return formatValue(value, valueType, formatStr, decimals, grouping, 0);
    }

    /**
     * 格式化值(不支持公式)
     *
     * @param value Object
     * @param valueType int
     * @param formatStr String
     * @param decimals int
     * @param grouping boolean
     * @param option 显示选项 0:无选项; 1:零值显示为空; 2:空值显示为零
     * @return String
     */
    public static String formatValue(Object value,
                                     int valueType,
                                     String formatStr,
                                     int decimals,
                                     boolean grouping,
                                     int option)
    {
        // With option 2 a null becomes "0" for code 5, or zero in the given format for code 3,
        // e.g. "0.00" with decimals 2. Every other null gives null.
        if (value == null)
        {
            if (option == 2)
            {
                if (valueType == 5)
                {
                    return "0";
                } else if (valueType == 3)
                {
                    return createNumberFormat(formatStr, decimals, grouping).format(0);
                }
            }
            return null;
        }

        // An empty format string is treated the same as no format.
        if ( (formatStr != null) && (formatStr.equals("")))
            formatStr = null;

        String result = null;
        // The value must be of the class its code implies: Boolean for 1, Double for 3, Integer
        // for 5, and Date for 2 and 1111, or the cast fails.
        switch (valueType)
        {
            case 1:
                result = boolToString( ( (Boolean) value).booleanValue(), formatStr);
                break;
            case 6:
                if (value instanceof StringBuffer)
                    value = new String( ( (StringBuffer) value));
                result = value.toString();
                break;
            case 3:
                // Option 1 blanks an exact zero.
                if (option == 1 && ((Double)value).doubleValue() == 0)
                    result = null;
                else
                    result = createNumberFormat(formatStr, decimals, grouping).format( ( (Double) value).doubleValue());
                break;
            case 5:
                if (option == 1 && ((Integer)value).intValue() == 0)
                    result = null;
                else
                    result = createNumberFormat(formatStr, 0, grouping).format( ((Integer)value).longValue() );
                break;
            case 1111:
                // Both date codes go through createDateTimeFormat, so "@3n" picks from the date
                // table and "@4n" from the time table.
                result = createDateTimeFormat(formatStr).format( (Date) value);
                break;
            case 2:
                result = createDateTimeFormat(formatStr).format( (Date) value);
                break;
            default:
                result = value.toString();
                break;
        }
        return result;
    }

    /**
     * 解析值
     * @param value String
     * @param valueType int
     * @param formatStr String
     * @param grouping boolean
     * @throws ParseException
     * @return Object
     */
    public static Object parseValue(String value,
                                    int valueType,
                                    String formatStr,
                                    boolean grouping) throws ParseException
    {
        // Empty text gives null for every code except 6, where it stays "".
        if (value == null)
            return null;
        if (value.equals("") && valueType != 6)
            return null;

        if ( (formatStr != null) && (formatStr.equals("")))
            formatStr = null;

        Object result = null;
        switch (valueType)
        {
            case 1:
                result = new Boolean(stringToBool(value));
                break;
            case 6:
                result = value;
                break;
            case 3:
                {
                    // basePrec -1 allows 0 to 10 fraction digits.
                    NumberFormat format = createNumberFormat(formatStr, -1, grouping);
                    result = new Double(format.parse(value).doubleValue());
                }
                break;
            case 5:
                {
                    NumberFormat format = createNumberFormat(formatStr, 0, grouping);
                    // intValue truncates, so "12.9" gives 12.
                    result = new Integer(format.parse(value).intValue());
                }
                break;
            case 1111:
                {
                    Date theTime = null;
                    // Without a format, DateUtil guesses the layout. With one, createTimeFormat
                    // resolves it, so "@" indices point into time_formats for both date codes.
                    if (formatStr == null)
                    {
                        theTime = DateUtil.tryParserDateString(value);
                    } else
                    {
                        SimpleDateFormat format = createTimeFormat(formatStr);
                        theTime = format.parse(value);
                    }
                    if (theTime == null)
                    {
                        result = null;
                    }else
                    {
                        // Both date codes yield a Timestamp, never a plain Date.
                        result = new Timestamp(theTime.getTime());
                    }
                }
                break;
            case 2:
                {
                    Date theTime = null;
                    if (formatStr == null)
                    {
                        theTime = DateUtil.tryParserDateString(value);
                    } else
                    {
                        SimpleDateFormat format = createTimeFormat(formatStr);
                        theTime = format.parse(value);
                    }
                    if (theTime == null)
                    {
                        result = null;
                    }else
                    {
                        result = new Timestamp(theTime.getTime());
                    }
                }
                break;
            default:
                // Code 0 and every unlisted code throw.
                throw new ParseException("不支持的数据类型", 0);
        }
        return result;
    }

    /**
     * 安全取值类型，不匹配则返回null
     * @param valueType
     * @param value
     * @return
     */
    public static Object safeValueType(int valueType, Object value)
    {
        // Never parses text: it returns the value only when its class matches the code, after a
        // direct numeric widening or rounding.
        if (value == null)
            return null;
        switch (valueType)
        {
            case 1:
                if (value instanceof Boolean)
                    return value;
                break;
            case 1111:
            case 2:
                // Any Date subclass is accepted for both date codes.
                if (value instanceof Date)
                    return value;
                break;
            case 3:
                if (value instanceof Double)
                    return value;
                else if (value instanceof Integer)
                    return new Double( ( (Integer) value).intValue());
                break;
            case 5:
                if (value instanceof Integer)
                    return value;
                else if (value instanceof Double)
                    return new Integer( (int) Math.round( ( (Double) value).doubleValue()));
                break;
            case 6:
                if (value instanceof String)
                    return value;
                else if (value instanceof StringBuffer)
                    return new String( ( (StringBuffer) value));
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * 强制转换类型
     * @param valueType int
     * @param value Object
     * @return Object
     */
    public static Object convertValueType(int valueType, Object value)
    {
        // Conversion goes through text. Example: Double 1234.5 to type 5 becomes "1,234.5", then
        // 1234. A Date converted to type 2 is written out with its time of
        // day.
        if (valueType == 2 && value instanceof Date)
            return stringToValue(default_time_format.format( (Date) value), valueType);
        return stringToValue(valueToString(value, false), valueType);
    }

    /**
     * 从记录集中取字段数据
     * @param rs ResultSet
     * @param valueType int
     * @param fieldName String
     * @throws SQLException
     * @return Object
     */
    public static Object getFieldData(ResultSet rs, int valueType,
                                      String fieldName) throws SQLException
    {
        // The column is looked up by name once, and its position is used for the read.
        int fieldPos = rs.findColumn(fieldName);
        if (fieldPos < 0)
        {
            throw new SQLException("field not found:" + fieldName);
        }
        switch (valueType)
        {
            case 1:
            {
                // wasNull must be checked after primitive getters, because SQL NULL reads as
                // false, 0 or 0.0.
                boolean value = rs.getBoolean(fieldPos);
                return rs.wasNull() ? null : new Boolean(value);
            }

            case 6:
                return rs.getString(fieldPos);

            case 3:
            {
                double value = rs.getDouble(fieldPos);
                return rs.wasNull() ? null : new Double(value);
            }

            case 5:
            {
                int value = rs.getInt(fieldPos);
                return rs.wasNull() ? null : new Integer(value);
            }

            case 1111:
                // Code 1111 returns a java.sql.Date and code 2 a Timestamp; a SQL NULL stays null
                // for both, and for strings.
                return rs.getDate(fieldPos);
            case 2:
            {
                return rs.getTimestamp(fieldPos);
            }

            // An unknown code reads nothing and returns null.
            default:
                return null;
        }
    }

    /**
     * 向数据库中设置值
     * @param ps PreparedStatement
     * @param fieldPos int
     * @param dataType int
     * @param value Object
     */
    public static void setFieldData(PreparedStatement ps, int fieldPos,
                                    int dataType, Object value) throws SQLException
    {
        if (value == null)
        {
            // dataType is mapped to the matching JDBC SQL type code.
            ps.setNull(fieldPos, toSqlType(dataType));
            return;
        }
        // A non-null value must match its code's class. A non-null value with an unlisted code
        // binds nothing.
        switch (dataType)
        {
            case 1:
                ps.setBoolean(fieldPos, ( (Boolean) value).booleanValue());
                break;

            case 6:
                {
                    if (value instanceof StringBuffer)
                        value = new String( ( (StringBuffer) value));
                    ps.setString(fieldPos, (String) value);
                }
                break;

            case 3:
                ps.setDouble(fieldPos, ( (Double) value).doubleValue());
                break;

            case 5:
                ps.setInt(fieldPos, ( (Integer) value).intValue());
                break;

            case 1111:
                {
                    Date tmp = (Date) value;
                    // Any java.util.Date is accepted and rebuilt from its milliseconds.
                    ps.setDate(fieldPos, new java.sql.Date(tmp.getTime()));
                }
                break;

            case 2:
                {
                    Date tmp = (Date) value;
                    ps.setTimestamp(fieldPos, new java.sql.Timestamp(tmp.getTime()));
                }
                break;
        }
    }

    /**
     * Unlisted codes are returned unchanged as the SQL type.
     */
    private static int toSqlType(int dataType)
    {
        switch (dataType)
        {
            case 1:
                return Types.BIT;
            case 6:
                return Types.VARCHAR;
            case 3:
                return Types.DOUBLE;
            case 5:
                return Types.INTEGER;
            case 1111:
                return Types.DATE;
            case 2:
                return Types.TIMESTAMP;
            default:
                return dataType;
        }
    }

    /**
     * Names for option codes 1 and 2 of formatValue, which tests them as literals.
     */
    private static final int NUMBER_DISP_OPTION_ZERO2NULL = 1;
    private static final int NUMBER_DISP_OPTION_NULL2ZERO = 2;

    public static final DecimalFormat default_number_format =
        new DecimalFormat();
    /**
     * The '%' is quoted, so this pattern alone does not scale; createNumberFormat sets the
     * multiplier of 100.
     */
    public static final DecimalFormat percent_number_format =
        new DecimalFormat("#'%'");
    public static final DecimalFormat[] number_formats = new DecimalFormat[]
        {
        new DecimalFormat("#,##0"),
        new DecimalFormat("#0"),
        new DecimalFormat("'\uFFE5'#0"), //人民币符号
        new DecimalFormat("'\uFFE5'#,##0"), //人民币符号
        new DecimalFormat("'$'#0"), //美元符号$
        new DecimalFormat("'$'#,##0") //美元符号$
    };

    /**
     * True and false captions pair up by index. boolToString uses one index in both arrays, while
     * stringToBool matches only the true list.
     */
    public static final String[] BoolTrueCaptions = new String[]
        {"\u662F", "\u771F", "True", "T", "1" };
    public static final String[] BoolFalseCaptions = new String[]
        {"\u5426", "\u5047", "False", "F", "0" };

    public static DecimalFormat createNumberFormat(String formatStr,
        int basePrec, boolean grouping)
    {
        DecimalFormat format = null;
        if (formatStr != null && formatStr.length() > 1 && formatStr.charAt(0) == '@')
        {
            if ("@501".equals(formatStr) || "@502".equals(formatStr))
            {
                // "@502" gives two decimals and "@501" none, so 0.1234 prints "12.34%" or "12%".
                // This branch returns early, so basePrec and grouping do not apply.
                int basePrec2 = "@502".equals(formatStr) ? 2 : 0;
                // 百分比数
                format = percent_number_format;
                format.setGroupingUsed(false);
                format.setMultiplier(100);
                format.setMinimumIntegerDigits(1);
                if (basePrec2 >= 0)
                {
                    format.setMinimumFractionDigits(basePrec2);
                    format.setMaximumFractionDigits(basePrec2);
                }
                else
                {
                    format.setMinimumFractionDigits(0);
                    format.setMaximumFractionDigits(4);
                }
                return (DecimalFormat)format.clone();
            }
            try
            {
                // The index is read from the third character on, e.g. "@05" gives 5; an
                // out-of-range or non-numeric index falls through to the default format.
                int formatNum = Integer.parseInt(formatStr.substring(2));
                if (formatNum >= 0 && formatNum < number_formats.length)
                    format = number_formats[formatNum];
            }
            catch (NumberFormatException e)
            {
                ;
            }
        }
        else if (formatStr != null)
        {
            try
            {
                // Any string not starting with "@" is a DecimalFormat pattern; an invalid pattern
                // falls back to the default.
                format = new DecimalFormat(formatStr);
            }
            catch (IllegalArgumentException e)
            {
                format = null;
            }
        }
        // The grouping argument only reaches this fallback; "@" and pattern formats keep their own
        // grouping.
        if (format == null)
        {
            format = default_number_format;
            format.setGroupingUsed(grouping);
        }
        format = (DecimalFormat) format.clone();
        // basePrec 0 or more fixes the decimals, e.g. "@00" with basePrec 2 prints 1234.5 as
        // "1,234.50"; a negative basePrec allows 0 to 10.
        if (basePrec >= 0)
        {
            format.setMinimumFractionDigits(basePrec);
            format.setMaximumFractionDigits(basePrec);
        } else
        {
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(10);
        }
        // The decimal settings were applied to a copy, so the shared instance keeps its own.
        // Returning a clone keeps callers' later changes out of it.
        return (DecimalFormat) format.clone();
    }

    public static String boolToString(boolean value, String formatStr)
    {
        // "@02" gives "True"/"False", for example; a missing or unusable code gives "1"/"0".
        if (formatStr != null && formatStr.length() > 1 && formatStr.charAt(0) == '@')
        {
            try
            {
                int formatNum = Integer.parseInt(formatStr.substring(2));
                if (formatNum >= 0 && formatNum < BoolTrueCaptions.length)
                    return value ? BoolTrueCaptions[formatNum] : BoolFalseCaptions[formatNum];
            }
            catch (NumberFormatException e)
            {
                ;
            }
        }
        return value ? "1" : "0";
    }

    public static boolean stringToBool(String value)
    {
        // "t" or "TRUE" gives true; anything not in the true captions, such as "yes", gives false.
        if (value == null)
            return false;
        for (int i = 0; i < BoolTrueCaptions.length; i++)
            if (value.equalsIgnoreCase(BoolTrueCaptions[i]))
                return true;
        return false;
    }

    /**
     * Used directly by stringToValue and valueToString; the factory methods hand out clones of it.
     */
    public static final SimpleDateFormat default_date_format =
        new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat[] date_formats = new SimpleDateFormat[]
        {
        new SimpleDateFormat("yyyy\u5E74M\u6708d\u65E5"),
        new SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5"),
        new SimpleDateFormat("yyyy-M-d"),
        new SimpleDateFormat("yyyy-MM-dd"),
        new SimpleDateFormat("M\u6708d\u65E5"),
        new SimpleDateFormat("MM\u6708dd\u65E5"),
        new SimpleDateFormat("M-d"),
        new SimpleDateFormat("MM-dd")
    };

    public static final SimpleDateFormat default_time_format =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat[] time_formats = new SimpleDateFormat[]
        {
        new SimpleDateFormat("yyyy\u5E74M\u6708d\u65E5 H\u70B9m\u5206"),
        new SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5 HH\u70B9mm\u5206"),
        new SimpleDateFormat("yyyy\u5E74M\u6708d\u65E5 h\u70B9m\u5206 a"),
        new SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5 hh\u70B9mm\u5206 a"),
        new SimpleDateFormat("yyyy-M-d H:m"),
        new SimpleDateFormat("yyyy-MM-dd HH:mm"),
        new SimpleDateFormat("yyyy-M-d h:m a"),
        new SimpleDateFormat("yyyy-MM-dd hh:mm a"),
        new SimpleDateFormat("M\u6708d\u65E5 H\u70B9m\u5206"),
        new SimpleDateFormat("MM\u6708dd\u65E5 HH\u70B9mm\u5206"),
        new SimpleDateFormat("M\u6708d\u65E5 h\u70B9m\u5206 a"),
        new SimpleDateFormat("MM\u6708dd\u65E5 hh\u70B9mm\u5206 a"),
        new SimpleDateFormat("M-d H:m"),
        new SimpleDateFormat("MM-dd HH:mm"),
        new SimpleDateFormat("M-d h:m a"),
        new SimpleDateFormat("MM-dd hh:mm a"),
        new SimpleDateFormat("yyyy\u5E74M\u6708d\u65E5 H\u70B9m\u5206s\u79D2"),
        new SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5 HH\u70B9mm\u5206ss\u79D2"),
        new SimpleDateFormat("yyyy\u5E74M\u6708d\u65E5 h\u70B9m\u5206s\u79D2 a"),
        new SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5 hh\u70B9mm\u5206ss\u79D2 a"),
        new SimpleDateFormat("yyyy-M-d H:m:s"),
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
        new SimpleDateFormat("yyyy-M-d h:m:s a"),
        new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a"),
        new SimpleDateFormat("M\u6708d\u65E5 H\u70B9m\u5206s\u79D2"),
        new SimpleDateFormat("MM\u6708dd\u65E5 HH\u70B9mm\u5206ss\u79D2"),
        new SimpleDateFormat("M\u6708d\u65E5 h\u70B9m\u5206s\u79D2 a"),
        new SimpleDateFormat("MM\u6708dd\u65E5 hh\u70B9mm\u5206ss\u79D2 a"),
        new SimpleDateFormat("M-d H:m:s"),
        new SimpleDateFormat("MM-dd HH:mm:ss"),
        new SimpleDateFormat("M-d h:m:s a"),
        new SimpleDateFormat("MM-dd hh:mm:ss a")
    };

    /**
     * Resolves the format string like createNumberFormat, but against date_formats, with
     * yyyy-MM-dd as the fallback.
     */
    public static SimpleDateFormat createDateFormat(String formatStr)
    {
        SimpleDateFormat format = null;
        if (formatStr != null && formatStr.length() > 1 && formatStr.charAt(0) == '@')
        {
            try
            {
                int formatNum = Integer.parseInt(formatStr.substring(2));
                if (formatNum >= 0 && formatNum < date_formats.length)
                    format = date_formats[formatNum];
            }
            catch (NumberFormatException e)
            {
                ;
            }
        }
        else if (formatStr != null)
        {
            try
            {
                format = new SimpleDateFormat(formatStr);
            }
            catch (IllegalArgumentException e)
            {
                format = null;
            }
        }
        if (format == null)
            format = default_date_format;
        // The clone lets a caller change its format without touching the shared table entry.
        return (SimpleDateFormat) format.clone();
    }

    /**
     * Same resolution against time_formats, falling back to "yyyy-MM-dd HH:mm:ss".
     */
    public static SimpleDateFormat createTimeFormat(String formatStr)
    {
        SimpleDateFormat format = null;
        if (formatStr != null && formatStr.length() > 1 && formatStr.charAt(0) == '@')
        {
            try
            {
                int formatNum = Integer.parseInt(formatStr.substring(2));
                if (formatNum >= 0 && formatNum < time_formats.length)
                    format = time_formats[formatNum];
            }
            catch (NumberFormatException e)
            {
                ;
            }
        }
        else if (formatStr != null)
        {
            try
            {
                format = new SimpleDateFormat(formatStr);
            }
            catch (IllegalArgumentException e)
            {
                format = null;
            }
        }
        if (format == null)
            format = default_time_format;
        return (SimpleDateFormat) format.clone();
    }

    public static SimpleDateFormat createDateTimeFormat(String formatStr)
    {
        SimpleDateFormat format = null;
        if (formatStr != null && formatStr.length() > 1 && formatStr.charAt(0) == '@')
        {
            SimpleDateFormat[] formatArray = null;
            SimpleDateFormat defaultFormat = null;

            // The second character picks the table, '3' for dates and '4' for times, so "@41"
            // gives time_formats[1]. A bad or out-of-range index gives that table's default, and
            // any other second character, or a bare two-character code, ends at
            // default_date_format.
            if (formatStr.length() > 2)
            {
                switch (formatStr.charAt(1))
                {
                    case '3': //date
                        formatArray = date_formats;
                        defaultFormat = default_date_format;
                        break;
                    case '4': //time
                        formatArray = time_formats;
                        defaultFormat = default_time_format;
                        break;
                }
            }

            if (formatArray != null)
            {
                try
                {
                    int formatNum = Integer.parseInt(formatStr.substring(2));
                    if (formatNum >= 0 && formatNum < formatArray.length)
                        format = formatArray[formatNum];
                    else
                        format = defaultFormat;
                }
                catch (NumberFormatException e)
                {
                    format = defaultFormat;
                }
            }
        }
        else if (formatStr != null)
        {
            try
            {
                // An invalid pattern leaves format null, so it falls back to yyyy-MM-dd below.
                format = new SimpleDateFormat(formatStr);
            }
            catch (IllegalArgumentException e)
            {
            }
        }
        if (format == null)
            format = default_date_format;
        return (SimpleDateFormat) format.clone();
    }
}
