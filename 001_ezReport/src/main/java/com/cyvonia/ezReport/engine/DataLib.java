/*
 * Converts report values between Java objects, display text, SQL literals and JDBC columns or
 * parameters, all keyed by the integer value-type codes listed in the class comment. Text comes in
 * through stringToValue and parseValue and goes out through valueToString and formatValue, while
 * getFieldData and setFieldData move the same codes to and from JDBC. Display patterns come from
 * createNumberFormat, createDateFormat, createTimeFormat and createDateTimeFormat. Each accepts
 * either an explicit pattern or an '@' code that indexes one of the static format tables. Those
 * tables and the default formats are static and shared by every caller, and several factories
 * return a shared instance itself after changing its settings.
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
 * 
 * 数据库编程辅助工具类
 * 
 * 值类型编码: 0 空, 1 逻辑, 2 日期时间, 3 浮点数, 5 整数, 6 字符串, 1111 日期
 * 
 */
public final class DataLib
{

    /** 指定指标不存在 */
    public static final String ZB_NOT_EXIST = "指定指标不存在！";
    /** 数据库对应字段不存在 */
    public static final String FIELD_NOT_EXIST = "数据库对应字段不存在！";

    /** 不存在的表/视图语句特征串 */
    public static final String NONE_EXIST_TABLE = "0";

    /**
     * Parser and base formatter for Double values, set up below as grouped with at most eight
     * fraction digits. valueToString clones it before changing grouping, so these settings stay
     * fixed.
     */
    private static DecimalFormat doubleFormat = null;

    static
    {
        doubleFormat = new DecimalFormat();
        doubleFormat.setGroupingUsed(true);
        doubleFormat.setMinimumFractionDigits(0);
        doubleFormat.setMaximumFractionDigits(8);
    }

    /**
     * 返回较小值
     * 
     * @param value1
     * @param value2
     * @return
     */
    public static Object minValue(Object value1, Object value2)
    {
        // A null side loses, so the minimum of null and 5 is 5; when both are null the result is
        // null.
        if (value1 == null)
            return value2;
        if (value2 == null)
            return value1;

        if (value1 instanceof Comparable)
        {
            // On a tie the second argument is returned. Values of different classes, such as an
            // Integer and a Double, make compareTo throw ClassCastException.
            return ((Comparable) value1).compareTo(value2) < 0 ? value1
                    : value2;
        }
        else if (value1 instanceof Boolean)
        {
            return ((Boolean) value1).equals(Boolean.FALSE) ? value1 : value2;
        }
        else
        {
            // When neither value is comparable, the first argument is kept.
            return value1;
        }
    }

    /**
     * 返回较大值
     * 
     * @param value1
     * @param value2
     * @return
     */
    public static Object maxValue(Object value1, Object value2)
    {
        if (value1 == null)
            return value2;
        if (value2 == null)
            return value1;

        if (value1 instanceof Comparable)
        {
            // On a tie the second argument is returned, the same as in minValue.
            return ((Comparable) value1).compareTo(value2) > 0 ? value1
                    : value2;
        }
        else if (value1 instanceof Boolean)
        {
            return ((Boolean) value1).equals(Boolean.TRUE) ? value1 : value2;
        }
        else
        {
            // For non-comparable values maxValue keeps the second argument, the reverse of
            // minValue.
            return value2;
        }
    }

    /**
     * The grouped DecimalFormat is tried first, so "1,234.5" gives 1234.5. That parse stops at the
     * first character it cannot read, so "12abc" gives 12. Only when no leading number is found
     * does Double's own parser run, which trims spaces, so " 3.5" gives 3.5. If that also fails,
     * the stack trace is printed and null is returned.
     */
    public static Double stringToDouble(String text)
    {
        try
        {
            return new Double(doubleFormat.parse(text).doubleValue());
        }
        catch (ParseException ex)
        {
            try
            {
                return new Double(text);
            }
            catch (NumberFormatException ex1)
            {
                ex1.printStackTrace();
                return null;
            }
        }
    }

    public static String valueToString(Object value, boolean asSQLstr)
    {
        // Numbers are grouped by default, so Integer 12345 becomes "12,345".
        return valueToString(value, asSQLstr, true);
    }

    public static String valueToString(Object value, boolean asSQLstr,
            boolean groupUsed)
    {
        // Null stays null rather than becoming text. The Time and Timestamp tests below must come
        // before the java.util.Date test because both classes extend it. Those two print date and
        // time, while other Dates and Calendars print only yyyy-MM-dd.
        if (value == null)
            return null;
        if (value instanceof Double)
        {
            // The flag is set on a copy of the shared formatter, so it applies to this call only.
            DecimalFormat format = (DecimalFormat) doubleFormat.clone();
            format.setGroupingUsed(groupUsed);
            return format.format(((Double) value).doubleValue());
        }
        else if (value instanceof Integer)
        {
            // number_formats[0] is "#,##0"; without grouping the plain toString form is used.
            if (groupUsed)
                return number_formats[0]
                        .format(((Integer) value).intValue());
            else
                return value.toString();
        }
        else if (value instanceof Boolean)
        {
            // Booleans become "1" or "0"; stringToBool reads "1" back as true and "0" as false.
            return ((Boolean) value).booleanValue() ? "1" : "0";
        }
        else if (value instanceof String)
        {
            // asSQLstr affects only strings, which are then quoted by JqLib.quoteString.
            if (!asSQLstr)
                return (String) value;
            else
                return JqLib.quoteString((String) value);
        }
        else if (value instanceof java.sql.Time)
            return default_time_format.format((java.sql.Time) value);
        else if (value instanceof java.sql.Timestamp)
            return default_time_format.format((java.sql.Timestamp) value);
        else if (value instanceof java.util.Date)
            return default_date_format.format((java.util.Date) value);
        else if (value instanceof Calendar)
            return default_date_format.format(((Calendar) value).getTime());
        else
            return value.toString();
    }

    /**
     * Arrays become each element's text followed by ';', so {1, "a"} gives "1;a;" and an empty
     * array gives "". A null element contributes "null;" through string concatenation. Any other
     * value goes straight to valueToString.
     */
    public static String valuesToString(Object value, boolean asSQLstr)
    {
        if (value == null)
            return null;
        if (value instanceof Object[])
        {
            Object[] values = (Object[]) value;
            String result = "";

            for (int i = 0; i < values.length; i++)
            {
                result = result + valueToString(values[i], asSQLstr) + ';';
            }
            return result;
        }
        else
            return valueToString(value, asSQLstr);
    }

    /**
     * Null and unrecognised classes both map to 0. Every date or time class maps to 2, never to
     * 1111.
     */
    public static int judgeValueType(Object value)
    {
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
        else if (value instanceof java.sql.Time)
            return 2;
        else if (value instanceof java.sql.Timestamp)
            return 2;
        else if (value instanceof java.util.Date)
            return 2;
        else if (value instanceof Calendar)
            return 2;
        else
            return 0;
    }

    /**
     * Reads plain, unformatted text; null text and any parse failure give null instead of an
     * exception.
     */
    public static Object stringToValue(String text, int valueType)
    {
        if (text == null)
            return null;
        try
        {
            switch (valueType)
            {
            case 1: // 逻辑
                // Text that matches no true caption becomes FALSE, not null.
                return (stringToBool(text) ? Boolean.TRUE : Boolean.FALSE);
            case 5: // 整数
                try
                {
                    // Empty text means no value.
                    return text.equals("") ? null : Integer.valueOf(text);
                }
                catch (NumberFormatException ex)
                {
                    // Text that is not a plain integer, such as "12.7" or "1,234", is read as a
                    // Double and truncated toward zero: 12.7 becomes 12 and -12.7 becomes -12.
                    // Text with no number at all gives null.
                    Double value = stringToDouble(text);

                    return value == null
                            ? null
                            : new Integer(value.intValue());

                }
            case 3: // 浮点数
                return text.equals("") ? null : stringToDouble(text);
            case 6: // 字符串
                return text;
            case 2: // 日期时间
                // The text must match yyyy-MM-dd HH:mm:ss; date-only text fails to parse and gives
                // null.
                return (new Timestamp(default_time_format.parse(text)
                        .getTime()));
            case 1111: // 日期
                // Unlike code 2, the result is a java.util.Date, not a Timestamp.
                return (default_date_format.parse(text));
            default:
                return null;
            }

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

    /** 数字显示选项:0时正常转换(默认),1时0转为null,2时null转为0(但字符串类型不转) */
    private static final int NUMBER_DISP_OPTION_ZERO2NULL = 1;
    /**
     * Option 0 is the normal conversion used by default.
     */
    private static final int NUMBER_DISP_OPTION_NULL2ZERO = 2;

    /**
     * 数据转换为显示字符串(默认格式)
     * 
     * @param value
     *            值
     * @param valueType
     *            类型
     * @param format
     *            格式
     * @param digitnum
     *            小数位数
     * @param thousandSep
     *            数字是否用千分符分隔(千分位)
     * @return 显示字符串(为null时表示显示为空)
     */
    public static String formatValue(Object value,
            int valueType, String format, int digitnum, boolean thousandSep)
    {
        // Passing option 0 keeps null as null and zero as zero.
        return formatValue(value, valueType, format, digitnum, thousandSep, 0);
    }

    /**
     * 数据转换为显示字符串
     * 
     * @param value
     *            值
     * @param valueType
     *            类型
     * @param format
     *            格式
     * @param digitnum
     *            小数位数
     * @param thousandSep
     *            数字是否用千分符分隔(千分位)
     * @param dispOption
     *            显示选项
     * @return 显示字符串(为null时表示显示为空)
     */
    public static String formatValue(Object value,
            int valueType, String format, int digitnum, boolean thousandSep,
            int dispOption)
    {
        if (value == null)
        {
            // With option 2, a null integer shows "0", and a null float shows zero through the
            // same number format, for example "0.00" when digitnum is 2. Null values of other
            // types stay null.
            return (dispOption == NUMBER_DISP_OPTION_NULL2ZERO)
                    ? (valueType == 5 ? "0"
                            : valueType == 3
                                    ? createNumberFormat(format, digitnum,
                                            thousandSep).format(0L)
                                    : null)
                    : null;
        }
        else if (format != null && format.equals(""))
            format = null;
        // An empty format has been turned into null above, so every factory falls back to its
        // default pattern. Each case casts value to the class its code implies, so a mismatched
        // object throws ClassCastException.
        switch (valueType)
        {
        case 1: // 逻辑
            return boolToString(((Boolean) value).booleanValue(), format);
        case 1111: // 日期
            // With no format, createDateTimeFormat falls back to a date-only pattern.
            return createDateTimeFormat(format)
                    .format(((java.util.Date) value));
        case 3: // 浮点数
            // Option 1 hides exact zeros. Otherwise 1234.5 with digitnum 2, no format and
            // thousandSep true gives "1,234.50".
            return ((dispOption == NUMBER_DISP_OPTION_ZERO2NULL)
                    && (((Double) value).doubleValue() == 0.0) ? null
                            : (createNumberFormat(format,
                                    digitnum, thousandSep)).format(
                                            ((Double) value).doubleValue()));
        case 5: // 整数
            // Integers always use zero fraction digits and ignore digitnum.
            return ((dispOption == NUMBER_DISP_OPTION_ZERO2NULL)
                    && (((Integer) value).intValue() == 0) ? null
                            : (createNumberFormat(format, 0,
                                    thousandSep)).format(
                                            ((Integer) value).longValue()));
        case 6: // 字符串
            // A StringBuffer is turned into a String, then printed through toString after the
            // switch.
            if (value instanceof StringBuffer)
            {
                value = new String((StringBuffer) value);
            }
            break;
        case 2: // 日期时间
            // This shares the date formatter, so it shows only the date unless the format selects
            // a time pattern.
            return createDateTimeFormat(format)
                    .format(((java.util.Date) value));
        default:
            break;
        }

        return value.toString();
    }

    /**
     * 接收用户输入字符串格式转换为实际类型值
     * 
     * @param text
     *            字符串
     * @param valueType
     *            类型
     * @param format
     *            格式
     * @param thousandSep
     *            数字是否用千分符分隔(千分位)
     * @return 转换后的值(为null时表示空)
     * @throws ParseException
     */
    public static Object parseValue(String text, int valueType,
            String format, boolean thousandSep) throws ParseException
    {
        // Unlike stringToValue, this honours a display format and reports bad input with
        // ParseException instead of returning null.
        if (text == null)
            return null;
        // Empty text means no value, except for strings, which keep "".
        if (text.equals("") && (valueType != 6))
            return null;
        if (format != null && format.equals(""))
            format = null;

        switch (valueType)
        {
        case 1: // 逻辑
            return new Boolean(stringToBool(text));
        case 2: // 日期时间
        case 1111: // 日期
            Date d = null;
            // Without a format the text goes to DateUtil.tryParserDateString. With a format,
            // createTimeFormat is used, so '@' codes index the date-time table even for code 1111.
            if (format == null)
            {
                d = DateUtil.tryParserDateString(text);
            }
            else
            {
                d = createTimeFormat(format).parse(text);
            }
            // Both date codes produce a Timestamp.
            return d == null ? null : new Timestamp(d.getTime());
        case 3: // 浮点数
            // -1 leaves the fraction digits open. With "@502" the text "25.00%" parses to 0.25,
            // because the shared percent format divides by its multiplier of 100.
            NumberFormat nf = createNumberFormat(format, -1, thousandSep);

            return new Double(nf.parse(text).doubleValue());
        case 5: // 整数
            nf = createNumberFormat(format, 0, thousandSep);
            // The parsed number is truncated, so "12.7" gives 12.
            return new Integer(nf.parse(text).intValue());
        case 6: // 字符串
            return text;
        default:
            // Codes outside the five handled ones throw.
            throw new ParseException("不支持的数据类型", 0);
        }
    }

    /**
     * 转换到安全操作数类型,根据不同类型数据可自动转换
     * 
     * @param fieldType
     * @param theValue
     * @return 转换后的值，为null时表示空或无效
     */
    public static Object safeValueType(int fieldType, Object theValue)
    {
        // Text is never parsed here: a mismatched object, such as the String "5" for code 5, gives
        // null.
        if (theValue == null)
            return null;
        switch (fieldType)
        {
        case 1: // 逻辑
            if (theValue instanceof Boolean)
                return theValue;
            break;
        case 2: // 日期时间
        case 1111: // 日期
            if (theValue instanceof java.util.Date)
                return theValue;
            break;
        case 6: // 字符串
            if (theValue instanceof String)
                return theValue;
            else if (theValue instanceof StringBuffer)
                return new String((StringBuffer) theValue);
            break;
        case 3: // 浮点数
            if (theValue instanceof Double)
                return theValue;
            else if (theValue instanceof Integer)
                return new Double(((Integer) theValue).intValue());
            break;
        case 5: // 整数
            if (theValue instanceof Integer)
                return theValue;
            else if (theValue instanceof Double)
                return new Integer((int) Math
                        .round(((Double) theValue).doubleValue()));
            break;
        default:
            break;
        }
        return null;
    }

    /**
     * 转换值类型
     * 
     * @param newType
     *            新类型
     * @param value
     *            值
     * @return 转换后的值
     */
    public static Object convertValueType(int newType, Object value)
    {
        // Conversion goes through grouped text: Double 1234.5 becomes "1,234.5" and, as type 5,
        // the integer 1234. A Date converted to type 2 is written out with its time of day.
        if (newType == 2 && value instanceof java.util.Date)
            return stringToValue(default_time_format.format((java.util.Date) value), newType);
        // A value whose text cannot be read back as the new type gives null, as stringToValue
        // does.
        return stringToValue(valueToString(value, false), newType);
    }

    /**
     * Reads one column by name as the object class of the given type code; unknown codes give
     * null.
     */
    public static Object getFieldData(java.sql.ResultSet resultSet,
            int fieldType, String fieldName)
                    throws java.sql.SQLException
    {
        Object data = null;
        // ResultSet.findColumn throws SQLException itself when the label is not in the result.
        int index = resultSet.findColumn(fieldName);

        if (index < 0)
            throw new java.sql.SQLException(
                    "field not found:" + fieldName);
        switch (fieldType)
        {
        case 1: // 逻辑
            // wasNull is needed because getBoolean, getDouble and getInt return false or 0 for SQL
            // NULL. Without it, NULL would come back as FALSE or 0 instead of null.
            boolean b_value = resultSet.getBoolean(index);

            data = resultSet.wasNull() ? null
                    : new Boolean(b_value);
            break;
        case 1111: // 日期
            // getDate gives a date-only java.sql.Date; code 2 uses getTimestamp to keep the time.
            data = resultSet.getDate(index);
            break;
        case 3: // 浮点数
            double d_value = resultSet.getDouble(index);

            data = resultSet.wasNull() ? null : new Double(d_value);
            break;
        case 5: // 整数
            int i_value = resultSet.getInt(index);

            data = resultSet.wasNull() ? null
                    : new Integer(i_value);
            break;
        case 6: // 字符串
            data = resultSet.getString(index);
            break;
        case 2: // 日期时间
            data = resultSet.getTimestamp(index);
            break;
        default:
            break;
        }
        return data;
    }

    /**
     * Binds data to parameterIndex with the setter for sqlType, one of the value-type codes. Data
     * must be of that code's class, or the cast throws ClassCastException.
     */
    public static void setFieldData(PreparedStatement cmd, int parameterIndex,
            int sqlType, Object data) throws SQLException
    {
        if (data == null)
        {
            // Null is bound with setNull, using the JDBC type that toSqlType maps from the code.
            cmd.setNull(parameterIndex, toSqlType(sqlType));
        }
        else
        {
            switch (sqlType)
            {
            case 1: // 逻辑
                cmd.setBoolean(parameterIndex, ((Boolean) data).booleanValue());
                break;
            case 1111: // 日期
                // Any java.util.Date, including a Timestamp, is rewrapped so the driver receives
                // the JDBC class that matches the setter.
                cmd.setDate(parameterIndex,
                        new java.sql.Date(((java.util.Date) data).getTime()));
                break;
            case 3: // 浮点数
                cmd.setDouble(parameterIndex, ((Double) data).doubleValue());
                break;
            case 5: // 整数
                cmd.setInt(parameterIndex, ((Integer) data).intValue());
                break;
            case 6: // 字符串
                if (data instanceof StringBuffer)
                {
                    data = new String((StringBuffer) data);
                }
                cmd.setString(parameterIndex, (String) data);
                break;
            case 2: // 日期时间
                cmd.setTimestamp(parameterIndex, new java.sql.Timestamp(
                        ((java.util.Date) data).getTime()));
                break;
            // For an unknown code, nothing is bound and the parameter stays unset.
            default:
                break;
            }
        }
    }

    /**
     * Maps the six value-type codes to java.sql.Types constants; any other number is returned
     * unchanged.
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
     * Shared fallback for createNumberFormat, which returns this instance itself and resets its
     * grouping and fraction digits on each use, so those settings carry over between calls.
     */
    public static final DecimalFormat default_number_format = new DecimalFormat();
    /**
     * Percent pattern; createNumberFormat sets its multiplier to 100 and its fraction digits
     * before returning it.
     */
    public static final DecimalFormat percent_number_format = new DecimalFormat(
            "#'%'");
    public static final DecimalFormat[] number_formats = {
            new DecimalFormat("#,##0"), new DecimalFormat("#0"),
            new DecimalFormat("'￥'#0"), new DecimalFormat("'￥'#,##0"),
            new DecimalFormat("'$'#0"), new DecimalFormat("'$'#,##0")
    };

    /**
     * 创建数值数据显示格式
     * 
     * 
     * @param formatPattern
     *            显示格式
     * @param decimalDigitNum
     *            小数位数(负数时使用默认小数位数)
     * @param thousandSep
     *            是否使用千分位
     * @return 显示格式
     */
    public static DecimalFormat createNumberFormat(String formatPattern,
            int decimalDigitNum, boolean thousandSep)
    {
        DecimalFormat format = null;

        // Among '@' codes, "@501" and "@502" select the percent format. Other codes index
        // number_formats using the characters from the third onward, and the second character is
        // ignored.
        if (formatPattern != null && formatPattern.length() > 1
                && formatPattern.charAt(0) == '@')
        {
            if ("@501".equals(formatPattern) || "@502".equals(formatPattern))// 百分比
            {
                int decimal = "@502".equals(formatPattern) ? 2 : 0;
                DecimalFormat percentFormat = percent_number_format;

                // With "@502", 0.256 prints "25.60%". decimalDigitNum is ignored here because this
                // branch returns before the digit settings below.
                percentFormat.setGroupingUsed(false);
                percentFormat.setMultiplier(100);
                percentFormat.setMinimumIntegerDigits(1);
                if (decimal >= 0)
                {
                    percentFormat.setMinimumFractionDigits(decimal);
                    percentFormat.setMaximumFractionDigits(decimal);
                }
                else
                {
                    percentFormat.setMinimumFractionDigits(0);
                    percentFormat.setMaximumFractionDigits(4);
                }
                return percentFormat;
            }
            try
            {
                // A non-numeric or out-of-range index leaves format null, so the default is used.
                int i = Integer.parseInt(formatPattern.substring(2));
                if (i < 0 || i >= number_formats.length)
                    format = null;
                else
                    format = (DecimalFormat) number_formats[i].clone();
            }
            catch (NumberFormatException ex)
            {
            }

        }
        else if (formatPattern != null)
        {
            try
            {
                // A pattern DecimalFormat rejects also falls back to the default.
                format = new DecimalFormat(formatPattern);
            }
            catch (IllegalArgumentException ex)
            {
                format = null;
            }
        }

        // Only the default format takes thousandSep; table entries and explicit patterns keep the
        // grouping written in them.
        if (format == null)
        {
            format = default_number_format;
            format.setGroupingUsed(thousandSep);
        }

        // A non-negative count fixes both bounds: with 2, 3.14159 shows "3.14" and 3 shows "3.00".
        // A negative count allows 0 to 10 fraction digits.
        if (decimalDigitNum >= 0)
        {
            format.setMinimumFractionDigits(decimalDigitNum);
            format.setMaximumFractionDigits(decimalDigitNum);
        }
        else
        {
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(10);
        }

        return format;
    }

    /**
     * 逻辑数据显示成字符串
     * 
     * @param value
     *            逻辑值
     * @param formatPattern
     *            显示格式
     * @return 显示字符串
     * 
     */
    public static String boolToString(boolean value, String formatPattern)
    {
        if (formatPattern != null && formatPattern.length() > 1
                && formatPattern.charAt(0) == '@')
        {
            try
            {
                // The second character is skipped, so "@12" reads index 2 and shows "True" or
                // "False".
                int i = Integer.parseInt(formatPattern.substring(2));
                if (i >= 0 && i < BoolTrueCaptions.length)
                {
                    return (value ? BoolTrueCaptions[i]
                            : BoolFalseCaptions[i]);
                }
            }
            catch (NumberFormatException ex)
            {
            }
        }
        // A missing or unusable code shows "1" or "0".
        return (value ? "1" : "0");
    }

    /**
     * The true and false captions are parallel arrays that share an index. stringToBool checks
     * only the true captions.
     */
    public static final String[] BoolTrueCaptions = { "是", "真", "True", "T",
            "1" };
    public static final String[] BoolFalseCaptions = { "否", "假", "False", "F",
            "0" };

    /**
     * 用户输入的字符串转换为逻辑值
     * 
     * @param text
     *            字符串
     * @return 逻辑值
     * 
     */
    public static boolean stringToBool(String text)
    {
        if (text == null)
        {
            return false;
        }
        // Matching ignores case, so "true", "t", "是" and "1" all give true. Everything else,
        // including "False" and "", gives false.
        for (int i = 0; i < BoolTrueCaptions.length; i++)
        {
            if (text.equalsIgnoreCase(BoolTrueCaptions[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Date-only default, used by valueToString for Date and Calendar and as the fallback of
     * createDateFormat and createDateTimeFormat.
     */
    public static final SimpleDateFormat default_date_format = new SimpleDateFormat(
            "yyyy-MM-dd");
    public static final SimpleDateFormat[] date_formats = {
            // 日期样式
            new SimpleDateFormat("yyyy年M月d日"),
            new SimpleDateFormat("yyyy年MM月dd日"),
            new SimpleDateFormat("yyyy-M-d"),
            new SimpleDateFormat("yyyy-MM-dd"),
            new SimpleDateFormat("M月d日"),
            new SimpleDateFormat("MM月dd日"),
            new SimpleDateFormat("M-d"),
            new SimpleDateFormat("MM-dd")
    };

    /**
     * Uses the same '@' scheme as createNumberFormat, but returns the table instance itself, not a
     * copy. Unknown codes and rejected patterns give default_date_format.
     */
    public static SimpleDateFormat createDateFormat(String formatPattern)
    {
        SimpleDateFormat format = null;

        if (formatPattern != null && formatPattern.length() > 1
                && formatPattern.charAt(0) == '@')
        {
            try
            {
                int i = Integer.parseInt(formatPattern.substring(2));
                if (i < 0 || i >= date_formats.length)
                    format = null;
                else
                    format = date_formats[i];
            }
            catch (NumberFormatException ex)
            {
            }
        }
        else if (formatPattern != null)
        {
            try
            {
                format = new SimpleDateFormat(formatPattern);
            }
            catch (IllegalArgumentException ex)
            {
                format = null;
            }
        }
        if (format == null)
        {
            format = default_date_format;
        }
        return format;
    }

    /**
     * Used by valueToString for Time and Timestamp, by stringToValue and convertValueType for code
     * 2, and as the time fallback.
     */
    public static final SimpleDateFormat default_time_format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Thirty-two patterns: the first sixteen stop at minutes and the next sixteen add seconds.
     * Those ending in 'a' use 12-hour clocks.
     */
    public static final SimpleDateFormat[] time_formats = {
            new SimpleDateFormat("yyyy年M月d日 H点m分"),
            new SimpleDateFormat("yyyy年MM月dd日 HH点mm分"),
            new SimpleDateFormat("yyyy年M月d日 h点m分 a"),
            new SimpleDateFormat("yyyy年MM月dd日 hh点mm分 a"),
            new SimpleDateFormat("yyyy-M-d H:m"),
            new SimpleDateFormat("yyyy-MM-dd HH:mm"),
            new SimpleDateFormat("yyyy-M-d h:m a"),
            new SimpleDateFormat("yyyy-MM-dd hh:mm a"),
            new SimpleDateFormat("M月d日 H点m分"),
            new SimpleDateFormat("MM月dd日 HH点mm分"),
            new SimpleDateFormat("M月d日 h点m分 a"),
            new SimpleDateFormat("MM月dd日 hh点mm分 a"),
            new SimpleDateFormat("M-d H:m"),
            new SimpleDateFormat("MM-dd HH:mm"),
            new SimpleDateFormat("M-d h:m a"),
            new SimpleDateFormat("MM-dd hh:mm a"),

            new SimpleDateFormat("yyyy年M月d日 H点m分s秒"),
            new SimpleDateFormat("yyyy年MM月dd日 HH点mm分ss秒"),
            new SimpleDateFormat("yyyy年M月d日 h点m分s秒 a"),
            new SimpleDateFormat("yyyy年MM月dd日 hh点mm分ss秒 a"),
            new SimpleDateFormat("yyyy-M-d H:m:s"),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            new SimpleDateFormat("yyyy-M-d h:m:s a"),
            new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a"),
            new SimpleDateFormat("M月d日 H点m分s秒"),
            new SimpleDateFormat("MM月dd日 HH点mm分ss秒"),
            new SimpleDateFormat("M月d日 h点m分s秒 a"),
            new SimpleDateFormat("MM月dd日 hh点mm分ss秒 a"),
            new SimpleDateFormat("M-d H:m:s"),
            new SimpleDateFormat("MM-dd HH:mm:ss"),
            new SimpleDateFormat("M-d h:m:s a"),
            new SimpleDateFormat("MM-dd hh:mm:ss a")
    };

    /**
     * Uses the same '@' scheme over time_formats and falls back to default_time_format. parseValue
     * relies on it for formatted date input.
     */
    public static SimpleDateFormat createTimeFormat(String formatPattern)
    {
        SimpleDateFormat format = null;

        if (formatPattern != null && formatPattern.length() > 1
                && formatPattern.charAt(0) == '@')
        {
            try
            {
                int i = Integer.parseInt(formatPattern.substring(2));
                if (i < 0 || i >= time_formats.length)
                    format = null;
                else
                    format = time_formats[i];
            }
            catch (NumberFormatException ex)
            {
            }
        }
        else if (formatPattern != null)
        {
            try
            {
                format = new SimpleDateFormat(formatPattern);
            }
            catch (IllegalArgumentException ex)
            {
                format = null;
            }
        }
        if (format == null)
            format = default_time_format;
        return format;
    }

    /**
     * 根据指定日期显示格式字符串创建日期格式化对象
     * 
     * 
     * @param formatPattern
     *            指定日期显示格式字符串
     * @return 日期格式化对象
     */
    public static SimpleDateFormat createDateTimeFormat(String formatPattern)
    {
        SimpleDateFormat format = null;
        if (formatPattern != null && formatPattern.length() > 1
                && formatPattern.charAt(0) == '@')
        {
            SimpleDateFormat[] patterns = null;
            SimpleDateFormat defaultPattern = null;
            if (formatPattern.length() > 2)
            {
                // Here the second character chooses the table, '3' for date_formats or '4' for
                // time_formats, and the rest is the index: "@405" gives yyyy-MM-dd HH:mm.
                switch (formatPattern.charAt(1))
                {
                case '3': // date
                    patterns = date_formats;
                    defaultPattern = default_date_format;
                    break;
                case '4': // time
                    patterns = time_formats;
                    defaultPattern = default_time_format;
                    break;
                default:
                    break;
                }
            }
            if (patterns != null)
            {
                try
                {
                    int i = Integer.parseInt(formatPattern.substring(2));

                    // An out-of-range or non-numeric index falls back to that table's own default,
                    // so "@499" yields yyyy-MM-dd HH:mm:ss. "@3" alone, any other second
                    // character, or a rejected pattern ends at default_date_format.
                    if (i < 0 || i >= patterns.length)
                        format = defaultPattern;
                    else
                        format = patterns[i];
                }
                catch (NumberFormatException ex)
                {
                    format = defaultPattern;
                }
            }
        }
        else if (formatPattern != null)
        {
            try
            {
                format = new SimpleDateFormat(formatPattern);
            }
            catch (IllegalArgumentException ex)
            {
                format = null;
            }
        }
        if (format == null)
            format = default_date_format;
        return format;
    }

}
