/*
 * Supplies a set of built-in report formula functions. The constructor registers each function's
 * name, titles, return type and parameter types with the inherited function table. callFunction
 * later evaluates a call by matching the name case-insensitively and writing the type, value and
 * null flag into rtnData. Type codes follow the header comment: 1 integer, 3 string, 6 date.
 * callFunction returns 0 when it handled the name, 202 when MakeLink gets other than three
 * arguments, and 201 for a name it does not know. The month-name tables are the only state; they
 * are read-only and indexed by month minus one.
 */
package com.cyvonia.ezReport.engine.functions;

import com.cyvonia.grid.GridCell;
import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.CommonDatas;
import com.cyvonia.syntax.CustomFunctionListener;
import com.cyvonia.syntax.Function;
import com.cyvonia.util.DateUtil;
import com.cyvonia.util.StringList;
import com.cyvonia.util.StringUtils;

import java.util.Calendar;

/*
 * 部分系统自带函数解析器
 * 数据类型编码：1 整数，3 字符串，6 日期
 */
public class FmlFunctionListener extends CustomFunctionListener {
    /**
     * Chinese month names, indexed by month minus one, so MonthStr(1) reads element 0.
     */
    private final String[] zhMonth = { "一月", "二月", "三月", "四月",
            "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
    private final String[] enMonth = { "January", "February", "March",
            "April", "May", "June", "July", "August", "September", "October",
            "November", "December" };
    /**
     * Short English names used for lang "en-s"; month 3 gives "Mar".
     */
    private final String[] en_sMonth = { "Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    /**
     * Each addFunc call returns the Function whose parameter list the following addParam calls
     * fill, so f is reassigned before the next function's parameters are added. A fourth addParam
     * argument of true marks a parameter that may be left out, the same slot
     * ScriptFunctionListener fills from isCanOmit.
     */
    public FmlFunctionListener() {
        Function f;
        f = functions.addFunc("Replace", "字符串替换函数", "将文本中的字符串替换为指定字符串",
                3);
        f.params.addParam("text", "文本内容", 3);
        f.params.addParam("fromStr", "被替换文本", 3);
        f.params.addParam("toStr", "替换文本", 3);

        f = functions.addFunc("DateAdd", "加日期", "将指定的日期增加一定时间",
                6);
        f.params.addParam("date", "日期", 6);
        f.params.addParam("day", "加日", 1);
        // The month and year offsets may be left out; the day offset is required.
        f.params.addParam("month", "加月", 1, true);
        f.params.addParam("year", "加年", 1, true);

        f = functions.addFunc("MakeLink", "生成超级链接", "生成超级链接存储编码字符串",
                3);
        f.params.addParam("url", "链接地址", 3);
        f.params.addParam("text", "显示文本", 3, true);
        f.params.addParam("target", "目标窗口", 3, true);

        f = functions.addFunc("FindByKey", "查找字符串值", "按键值名称查找字符串值",
                3);
        f.params.addParam("text",
                "键值列表，用<key>=<value>;<key>=<value>;...的格式传入",
                3);
        f.params.addParam("key", "键值名称", 3);
        f.params.addParam("delim", "分隔符，默认为“;”（分号）",
                3, true);

        f = functions.addFunc("MonthStr", "月份转换", "将月份数值转换成月份字符串",
                3);
        f.params.addParam("month", "月份数值，1~12", 1);
        f.params.addParam("lang", "月份显示的语言，包括zh 中文, en 英文, en-s 英文简写，"
                + " 默认为zh", 3, true);

        f = functions.addFunc("ParseLink", "解析超链接", "从超链接中解析出需要的信息",
                3);
        f.params.addParam("data", "单元格编码字符串", 3, false);
        f.params.addParam("type", "信息类型，包括url, text, target,　默认为text",
                3, true, true);

        f = functions.addFunc("DaysInAMonth", "计算某个月中的日期天数",
                "计算指定月份内的日期天数", 1);
        f.params.addParam("year", "年份数值", 1);
        f.params.addParam("month", "月份数值，1~12", 1);

        f = functions.addFunc("CountMatches", "统计字符串出现的次数",
                "统计一个字符串subText在字符串text中出现的次数", 1);
        f.params.addParam("text", "搜索字符串", 3);
        f.params.addParam("subText", "子串", 3);

        f = functions.addFunc("RepeatStr", "重复字符串",
                "将字符串重复指定次数后组成新字符串", 3);
        f.params.addParam("text", "重复的字符串", 3);
        f.params.addParam("count", "重复的次数", 1);
    }

    /**
     * 处理内置函数，包括:
     * Replace(text:string, fromStr:string, toStr:string):string
     * 将text中所有fromstr字符串替换成toStr字符串
     * 
     * MakeLink(url:string, text:string, target:string="_self"):string
     * 生成超级链接字符串，包括url为链接地址，text为显示文本，
     * target为目标窗口，可以是_blank等
     * 
     * FindByKey(text:string, key:string, delim:string=";"):string
     * 用<key>=<value>;<key>2=<value2>;...的格式传入字符串text,
     * 查找出key的value
     * 
     * MonthStr(month:number, lang:string="zh"):string
     * 将一个月份的数值转换成月份字符串
     * 
     * ParseLink(data:string, type:string="text"):string
     * 从超链接编码字符串中解析出url、text或target
     */
    public int callFunction(String funcName, CommonDatas params,
            CommonData rtnData, boolean lbJZF) {
        // The three strings go straight to StringUtils.replace, and the null flag follows whatever
        // that call returns.
        if (funcName.equalsIgnoreCase("Replace")) {
            String text = params.getItem(0).cdString;
            String fromStr = params.getItem(1).cdString;
            String toStr = params.getItem(2).cdString;
            rtnData.type = 3;
            rtnData.cdString = StringUtils.replace(text, fromStr, toStr);
            rtnData.isNull = (rtnData.cdString == null);
            return 0;
        } else if (funcName.equalsIgnoreCase("DateAdd")) {
            // A null or absent date gives a null date result, and the offsets are never read.
            if (params.getItem(0).isNull
                    || params.getItem(0).cdDate == null) {
                rtnData.type = 6;
                rtnData.cdDate = null;
                rtnData.isNull = true;
            } else {
                Calendar cal = params.getItem(0).cdDate;
                int day = params.getItem(1).cdInt;
                int month = params.getItem(2).cdInt;
                int year = params.getItem(3).cdInt;
                // All three offsets go into one set call, so the Calendar normalizes them
                // together. With a lenient Calendar, the default, a day past the month's end or a
                // month of 12 or more carries into the next month or year. Time-of-day fields are
                // left as they were. The argument's own Calendar object is changed and returned,
                // so input and result are the same instance.
                cal.set(cal.get(Calendar.YEAR) + year, cal.get(Calendar.MONTH)
                        + month, cal.get(Calendar.DATE) + day);
                rtnData.type = 6;
                rtnData.cdDate = cal;
                rtnData.isNull = false;
            }
            return 0;
        } else if (funcName.equalsIgnoreCase("MakeLink")) {
            // Returns 202 unless the argument list holds exactly three items, the optional text
            // and target slots included.
            if (params.size() != 3) {
                return 202;
            }
            rtnData.type = 3;
            String url = params.getItem(0).cdString;
            String text = params.getItem(1).cdString;
            // An empty url or text gives a null string rather than an empty link.
            if (url == null || url.length() == 0 || text == null
                    || text.length() == 0) {
                rtnData.isNull = true;
                rtnData.cdString = null;
                return 0;
            }
            String target = params.getItem(2).cdString;
            if (target == null || target.length() == 0) {
                target = "_self";
            }
            // Arguments go in the order text, url, target, and ParseLink reads them back in that
            // order as indices 0, 1 and 2.
            rtnData.cdString = GridCell.makeLinkInformation(text, url,
                    target);
            rtnData.isNull = false;
            return 0;
        } else if (funcName.equalsIgnoreCase("FindByKey")) {
            rtnData.type = 3;
            // An empty key list gives a null result; cdString is left as it was.
            if (params.getItem(0).isNull
                    || StringUtils.isEmpty(params.getItem(0).cdString)) {
                rtnData.isNull = true;
                return 0;
            }
            StringList sl = new StringList();
            if (params.getItem(2).isNull
                    || StringUtils.isEmpty(params.getItem(2).cdString)) {
                sl.setDelimiter(';');
            } else {
                // Only the first character of delim is used, so "||" splits on a single '|'.
                sl.setDelimiter(params.getItem(2).cdString.charAt(0));
            }
            sl.setDelimitedText(params.getItem(0).cdString);
            // The second argument is looked up as a key in the list parsed from the text.
            rtnData.cdString = sl.getValue(params.getItem(1).cdString);
            rtnData.isNull = false;
            return 0;
        } else if (funcName.equalsIgnoreCase("MonthStr")) {
            rtnData.type = 3;
            // The month is read through getIntRealValue and truncated to int; anything outside 1
            // to 12, such as 0 or 13, gives null.
            int month = (int) params.getItem(0).getIntRealValue();
            if (month < 1 || month > 12) {
                rtnData.cdString = null;
                rtnData.isNull = true;
                return 0;
            }
            // A null or empty lang falls back to the Chinese names, the same as lang "zh".
            if (params.getItem(1).isNull
                    || StringUtils.isEmpty(params.getItem(1).cdString)) {
                rtnData.cdString = zhMonth[month - 1];
                rtnData.isNull = false;
                return 0;
            }
            String lang = params.getItem(1).cdString;
            // Language codes are compared ignoring case, so MonthStr(3, "EN-S") gives "Mar"; an
            // unknown code such as "fr" gives null.
            if (lang.equalsIgnoreCase("zh")) {
                rtnData.cdString = zhMonth[month - 1];
                rtnData.isNull = false;
            } else if (lang.equalsIgnoreCase("en")) {
                rtnData.cdString = enMonth[month - 1];
                rtnData.isNull = false;
            } else if (lang.equalsIgnoreCase("en-s")) {
                rtnData.cdString = en_sMonth[month - 1];
                rtnData.isNull = false;
            } else {
                rtnData.cdString = null;
                rtnData.isNull = true;
            }
            return 0;
        } else if (funcName.equalsIgnoreCase("ParseLink")) {
            rtnData.type = 3;
            String data = params.getItem(0).cdString;
            // An empty encoded string gives null before any parsing.
            if (data == null || data.length() == 0) {
                rtnData.cdString = null;
                rtnData.isNull = true;
                return 0;
            }
            // The parsed array holds the text at index 0, the url at 1 and the target at 2.
            String[] link = GridCell.parserLinkInformation(data);
            String code = params.getItem(1).cdString;
            // An empty type code means text; any code other than text, url or target falls through
            // to a null result.
            if (code == null || code.length() == 0
                    || code.equalsIgnoreCase("text")) {
                rtnData.cdString = link[0];
                rtnData.isNull = false;
                return 0;
            }
            if (code.equalsIgnoreCase("url")) {
                rtnData.cdString = link[1];
                rtnData.isNull = false;
                return 0;
            }
            if (code.equalsIgnoreCase("target")) {
                rtnData.cdString = link[2];
                rtnData.isNull = false;
                return 0;
            }
            rtnData.cdString = null;
            rtnData.isNull = true;
            return 0;
        } else if (funcName.equalsIgnoreCase("DaysInAMonth")) {
            int year = (int) params.getItem(0).getIntRealValue();
            // Shifted to Calendar's zero-based month before calling getDaysInAMonth, so an input
            // of 2 becomes 1.
            int month = (int) params.getItem(1).getIntRealValue() - 1;
            if (month < 0 || month > 11) {
                // An out-of-range month is replaced by the current month of the default calendar
                // while the given year is kept; input 13 becomes 12 above and is replaced here.
                month = Calendar.getInstance().get(Calendar.MONTH);
            }
            rtnData.type = 1;
            rtnData.cdInt = DateUtil.getDaysInAMonth(year, month);
            rtnData.isNull = false;
            return 0;
        } else if (funcName.equalsIgnoreCase("CountMatches")) {
            String text = params.getItem(0).cdString;
            String subText = params.getItem(1).cdString;
            rtnData.type = 1;
            rtnData.isNull = false;
            // The count comes straight from StringUtils.countMatches, and the result is never
            // flagged null.
            rtnData.cdInt = StringUtils.countMatches(text, subText);
            return 0;
        } else if (funcName.equalsIgnoreCase("RepeatStr")) {
            String subText = params.getItem(0).cdString;
            int count = (int) params.getItem(1).getIntRealValue();
            rtnData.type = 3;
            // A null text or a count of zero or less gives null. "ab" with count 3 gives "ababab",
            // and an empty text with a positive count gives an empty, non-null string.
            if (subText != null && count > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < count; i++) {
                    sb.append(subText);
                }
                rtnData.isNull = false;
                rtnData.cdString = sb.toString();
            } else {
                rtnData.isNull = true;
                rtnData.cdString = null;
            }
            return 0;
        }
        // 未知函数
        return 201;
    }
}
