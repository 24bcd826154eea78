/*
 * Adds report formula functions for string replacement, date arithmetic, hyperlink encoding and
 * decoding, key lookup, month names, month lengths, substring counting and string repetition. The
 * constructor registers each function's name, descriptions, a type code and its parameter list
 * with the inherited function registry. callFunction later dispatches on that name, ignoring case,
 * reads the arguments by position from params and writes the value, type code and null flag into
 * result. It returns 0 when a function is handled, 201 for a name it does not handle, and 202 when
 * MakeLink gets other than three arguments.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.grid.GridCell;
import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.CommonDatas;
import com.cyvonia.syntax.CustomFunctionListener;
import com.cyvonia.syntax.Function;
import com.cyvonia.util.DateUtil;
import com.cyvonia.util.StringList;
import com.cyvonia.util.StringUtils;

import java.util.Calendar;

/**
 * 公式自定义函数触发器。<br/>
 * 提供报表中自定义函数的支持，包括以下函数：
 * <li>Replace          字符串查找替换函数
 * <li>DateAdd          加日期函数<br/>
 * <li>MakeLink         生成链接<br/>
 * <li>FindByKey        按键值查找<br/>
 * <li>MonthStr         月份转换<br/>
 * <li>ParseLink        解析超链接<br/>
 * <li>DaysInAMonth     计算月份天数<br/>
 * <li>CountMatches     统计字符串出现次数<br/>
 * <li>RepeatStr        重复字符串
 *
 */

public class FmlFunctionListener extends CustomFunctionListener {
	/**
	 * Month name tables indexed by month minus one, so month 1 maps to element 0 of each table.
	 */
	private final String[] zhMonth = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
	private final String[] enMonth = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	private final String[] en_sMonth = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	
	/**
	 * The parameter order registered here fixes the positions callFunction reads with getItem, so
	 * reordering a parameter list means changing the matching branch below as well.
	 */
	public FmlFunctionListener() {
		Function f;
		f = functions.addFunc("Replace", "字符串替换函数", "将文本中的字符串替换为指定字符串", 3);
		f.params.addParam("text", "文本内容", 3);
		f.params.addParam("fromStr", "被替换文本", 3);
		f.params.addParam("toStr", "替换文本", 3);
		
		f = functions.addFunc("DateAdd", "加日期", "将指定的日期增加一定时间", 6);
		f.params.addParam("date", "日期", 6);
		f.params.addParam("day", "加日", 1);
		f.params.addParam("month", "加月", 1, true);
		f.params.addParam("year", "加年", 1, true);
		
		f = functions.addFunc("MakeLink", "生成超级链接", "生成超级链接存储编码字符串", 3);
		f.params.addParam("url", "链接地址", 3);
		f.params.addParam("text", "显示文本", 3, true);
		f.params.addParam("target", "目标窗口", 3, true);
		
		f = functions.addFunc("FindByKey", "查找字符串值", "按键值名称查找字符串值", 3);
		f.params.addParam("text", "键值列表，用<key>=<value>;<key>=<value>;...的格式传入", 3);
		f.params.addParam("key", "键值名称", 3);
		f.params.addParam("delim", "分隔符，默认为“" + ';' + "”（分号）", 3, true);
		
		f = functions.addFunc("MonthStr", "月份转换", "将月份数值转换成月份字符串", 3);
		f.params.addParam("month", "月份数值，1~12", 1);
		f.params.addParam("lang", "月份显示的语言，包括zh 中文, en 英文, en-s 英文简写， 默认为zh" , 3, true);
		
		f = functions.addFunc("ParseLink", "解析超链接", "从超链接中解析出需要的信息", 3);
		f.params.addParam("data", "单元格编码字符串", 3, false);
		f.params.addParam("type", "信息类型，包括url, text, target,\u3000默认为text", 3, true, true);
		
		f = functions.addFunc("DaysInAMonth", "计算某个月中的日期天数", "计算指定月份内的日期天数", 1);
		f.params.addParam("year", "年份数值", 1);
		f.params.addParam("month", "月份数值，1~12", 1);
		
		f = functions.addFunc("CountMatches", "统计字符串出现的次数", "统计一个字符串subText在字符串text中出现的次数", 1);
		f.params.addParam("text", "搜索字符串", 3);
		f.params.addParam("subText", "子串", 3);
		
		f = functions.addFunc("RepeatStr", "重复字符串", "将字符串重复指定次数后组成新字符串", 3);
		f.params.addParam("text", "重复的字符串", 3);
		f.params.addParam("count", "重复的次数", 1);
	}
	
	public int callFunction(String funcName, CommonDatas params, CommonData result, boolean isSyntaxChecking) {
		if (funcName.equalsIgnoreCase("Replace")) {
			String text, fromStr, toStr;
			text = params.getItem(0).cdString;
			fromStr = params.getItem(1).cdString;
			toStr = params.getItem(2).cdString;
			result.type = 3;
			result.cdString = StringUtils.replace(text, fromStr, toStr);
			result.isNull = result.cdString == null;
		} else if (funcName.equalsIgnoreCase("DateAdd")) {
			// A null or absent date yields a null date result instead of reaching the Calendar
			// calls below.
			if (params.getItem(0).isNull || params.getItem(0).cdDate == null) {
				result.type = 6;
				result.cdDate = null;
				result.isNull = true;
			} else {
				Calendar date = params.getItem(0).cdDate;
				int day = params.getItem(1).cdInt;
				int month = params.getItem(2).cdInt;
				int year = params.getItem(3).cdInt;
				// Adds all three offsets in one set call, relying on Calendar's default lenient
				// mode to carry overflow, so adding 1 day to the 31st of a 31-day month lands on
				// the 1st of the next month. The result holds the same Calendar object as the
				// argument, now changed.
				date.set(date.get(Calendar.YEAR) + year, date.get(Calendar.MONTH) + month, date.get(Calendar.DATE) + day);
				result.type = 6;
				result.cdDate = date;
				result.isNull = false;
			}
		} else if (funcName.equalsIgnoreCase("MakeLink")) {
			// Any argument count other than three is rejected with code 202 before result is
			// touched.
			if (params.size() != 3) {
				return 202;
			}
			result.type = 3;
			String url, text, target;
			url = params.getItem(0).cdString;
			text = params.getItem(1).cdString;
			// A link needs both an address and display text; missing either gives a null string
			// result rather than an encoded link.
			if (url == null || url.length() == 0 || text == null || text.length() == 0) {
				result.isNull = true;
				result.cdString = null;
			} else {
				target = params.getItem(2).cdString;
				// An empty target defaults to _self; makeLinkInformation takes the text first and
				// the url second.
				if (target == null || target.length() == 0) target = "_self";				
				result.cdString = GridCell.makeLinkInformation(text, url, target);
				result.isNull = false;
			}
		} else if (funcName.equalsIgnoreCase("FindByKey")) {
			result.type = 3;
			
			// A null or empty key list gives a null result; otherwise the list is split on the
			// delimiter and the value for the key is looked up.
			if (!params.getItem(0).isNull && !StringUtils.isEmpty(params.getItem(0).cdString)) {
				StringList sl = new StringList();
				if (!params.getItem(2).isNull && !StringUtils.isEmpty(params.getItem(2).cdString)) {
					// Only the first character of the delim argument is used, so ";;" behaves like
					// ";", and with no delimiter given ";" applies.
					sl.setDelimiter(params.getItem(2).cdString.charAt (0));
				} else {
					sl.setDelimiter(';');
				}
				sl.setDelimitedText(params.getItem(0).cdString);
				result.cdString = sl.getValue(params.getItem(1).cdString);
				result.isNull = false;			
			} else {
				result.isNull = true;
			}
		} else if (funcName.equalsIgnoreCase("MonthStr")) {
			result.type = 3;
			// The month value is cast to int, and anything outside 1 to 12 gives a null result
			// before any table is indexed.
			int month = (int) params.getItem(0).getIntRealValue();
			if (month < 1 || month > 12) {
				result.cdString = null;
				result.isNull = true;
			} else if (!params.getItem(1).isNull && !StringUtils.isEmpty(params.getItem(1).cdString)) {
				String lang = params.getItem(1).cdString;
				if (lang.equalsIgnoreCase("zh")) {
					result.cdString = zhMonth[month - 1];
					result.isNull = false;
				} else if (lang.equalsIgnoreCase("en")) {
					result.cdString = enMonth[month - 1];
					result.isNull = false;
				} else if (lang.equalsIgnoreCase("en-s")) {
					result.cdString = en_sMonth[month - 1];
					result.isNull = false;
				} else {
					result.cdString = null;
					result.isNull = true;
				}
			} else {
				result.cdString = zhMonth[month - 1];
				result.isNull = false;
			}
		} else if (funcName.equalsIgnoreCase("ParseLink")) {
			result.type = 3;
			String link = params.getItem(0).cdString;
			// An empty link returns at once with a null result, skipping the parse.
			if (link == null || link.length() == 0) {
				result.cdString = null;
				result.isNull = true;
				return 0;
			}
			String[] attrs = GridCell.parserLinkInformation(link);
			String parm = params.getItem(1).cdString;
			// attrs holds text, url and target at indexes 0, 1 and 2; a missing or empty type
			// selects text, and an unknown type gives null.
			if (parm == null || parm.length() == 0 || parm.equalsIgnoreCase("text")) {
				result.cdString = attrs[0];
				result.isNull = false;
			} else if (parm.equalsIgnoreCase("url")) {
				result.cdString = attrs[1];
				result.isNull = false;
			} else if (parm.equalsIgnoreCase("target")) {
				result.cdString = attrs[2];
				result.isNull = false;
			} else {
				result.cdString = null;
				result.isNull = true;
			}			
		} else if (funcName.equalsIgnoreCase("DaysInAMonth")) {
			int year = (int)params.getItem(0).getIntRealValue();
			int month = (int)params.getItem(1).getIntRealValue();
			// Converts to the zero-based month passed to DateUtil.getDaysInAMonth; an input
			// outside 1 to 12, e.g. 13 becoming 12, is replaced by the current month, so this
			// result is never marked null.
			month--;
			if (month < 0 || month > 11) month = Calendar.getInstance().get(Calendar.MONTH);
			result.type = 1;
			result.cdInt = DateUtil.getDaysInAMonth(year, month);
			result.isNull = false;
		} else if (funcName.equalsIgnoreCase("CountMatches")) {
			String text = params.getItem(0).cdString;
			String subText = params.getItem(1).cdString;
			result.type = 1;
			result.isNull = false;
			// Both strings go straight to StringUtils.countMatches, and the result is always
			// marked non-null.
			result.cdInt = StringUtils.countMatches(text, subText);			
		} else if (funcName.equalsIgnoreCase("RepeatStr")) {
			String text = params.getItem(0).cdString;
			int count = (int)params.getItem(1).getIntRealValue();
			result.type = 3;
			// Null text or a count of zero or less gives null; otherwise text is appended count
			// times, e.g. ab with 3 gives ababab.
			if (text == null || count <= 0) {
				result.isNull = true;
				result.cdString = null;
			} else {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < count; i++) {
					sb.append(text);
				}
				result.isNull = false;
				result.cdString = sb.toString();
			}
		} else {
			// Unhandled names return 201 and leave result unchanged.
			return 201;
		}
		return 0;
	}
}
