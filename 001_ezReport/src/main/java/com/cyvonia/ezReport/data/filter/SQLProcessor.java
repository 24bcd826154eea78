/*
 * Finds table names in the FROM and JOIN clauses of a SELECT and rewrites them to other names, by
 * text scanning rather than full parsing. parseTableNames and replace walk the SQL the same way:
 * find a FROM, cut the following text at the earliest reserved word, treat that piece as a
 * comma-separated table list, follow any JOIN clauses that start the remainder, then repeat from
 * the next FROM. replace adds a second pass that renames table names used as qualifiers before a
 * dot. All keyword and name matching goes through indexOfToken, which is case-sensitive and treats
 * only letters and underscore as part of a word.
 */
package com.cyvonia.ezReport.data.filter;

import com.cyvonia.util.StringList;
import com.cyvonia.util.StringUtils;

/**
 * SQL语句处理类
 * <p>
 * <ul>
 * <li>解析SQL语句，得到SQL的From部分的表名</li>
 * <li>替换SQL中的数据表名</li>
 * </ul>
 *
 */
public class SQLProcessor {
	/**
	 * All words are tried, and the word found at the earliest position wins.
	 * Matching is case-sensitive, so keywords must be upper case.
	 */
	private static final String[] RESERVED_SQL_WORDS = new String[]{"WHERE", "ORDER", "GROUP", "SELECT", "JOIN"};
	private String originalSQL = null;
	
	public SQLProcessor(String originalSQL) {
		super(); this.originalSQL = originalSQL;
	}
	/**
	 * Helper method, try to find reserved words.
	 * @param sql
	 */
	private static int indexOfReservedWord(String sql) {
		int i;
		int found = -1;
		for (i = 0; i < RESERVED_SQL_WORDS.length; i++) {
			int tmp = indexOfToken(sql, RESERVED_SQL_WORDS[i]);
			if (tmp >= 0 && (found < 0 || tmp < found)) {
				found = tmp;
			}
		}
		return found;
	}
	/**
	 * 解析SQL语句，得到此SQL语句中的表名
	 * 假定：SQL中没有联合查询
	 * @return 表名列表（如果没有找到，则为空）
	 */
	public String[] parseTableNames() {
		StringList tableNames = new StringList();
		String restSQL = originalSQL;
		//初始状态，查找第一个FROM
		int offset = indexOfToken(restSQL, "FROM");
		//没有找到FROM，结束编译
		while (offset >= 0) {
			//得到FROM之后的字句（不包括FROM）
			restSQL = restSQL.substring(offset + 4);
			// Reached when FROM is the last text of the statement.
			if (restSQL == null || restSQL.length() == 0) {
				//FROM之后没有内容，返回已得到的表名
				return tableNames.toStringArray();

			}
			//以保留字作为分隔符，处理每一个子句
			String token = restSQL;
			//预设没有下一个子句
			restSQL = "";
			//如果找不到第二个子句的开始关键字（WHERE或其他），unkw则置为-1
			int unkw = indexOfReservedWord(token);
			if (unkw == -1) {
				//需要处理的是token整体
			} else {
				//需要处理的是整个token的一部分
				restSQL = token.substring(unkw);
				token = token.substring(0, unkw);
			}
			//处理每个Token,得到表名数组
			parseTableNameArea(token, tableNames);
			if (unkw >= 0) {
				//处理FROM子句的JOIN从句
				offset = startToken(restSQL, "JOIN");
				while (offset != -1) {
					//得到JOIN子句之后所有的SQL字句
					String joinSta = restSQL.substring(offset + 4);
					//找到第一个保留字所在位置
					unkw = indexOfReservedWord(joinSta);
					//需要处理的是joinSta整体
					if (unkw == -1) {
						token = joinSta;
						restSQL = "";
					} else {
						//否则
						token = joinSta.substring(0, unkw);
						restSQL = joinSta.substring(unkw);
					}
					//处理每个Token,得到表名数组
					parseTableNameArea(token, tableNames);
					//检查是否还有下一个JOIN子句
					offset = startToken(restSQL, "JOIN");
				}
			}
			// Searches the remainder for another FROM, such as one in a subquery after WHERE.
			offset = indexOfToken(restSQL, "FROM");
		}
		//返回解析到的表名数组
		return tableNames.toStringArray();
	}

	/**
	 * 判断一个字符串是否以给定的Token开始，允许前面有若干个空格
	 * @param s 字符串
	 * @param token token
	 * @return token在s中的位置
	 */
	private static int startToken(String s, String token) {
		int find = indexOfToken(s, token);
		if (find >= 0) {
			String tmp = s.substring(0, find);
			if (StringUtils.isEmpty(tmp)) {
				return find;
			}
		}
		return -1;
	}
	/**
	 * Helper method, parse table name area , put the table names to the list.
	 * @param tableNameArea
	 */
	private void parseTableNameArea(String tableNameArea, StringList tableNames) {
		//解析一个From子句，得到From子句中包括的所有表名
		//首先以逗号为分隔符分解子From句
		String[] fromTables = StringUtils.split(tableNameArea, ",");
		if (fromTables == null || fromTables.length == 0) {
			//各种原因导致的解析不能
			return;
		}
		for (int i = 0; i < fromTables.length; i++) {
			// Example: "ORDERS o" is cut at the first blank to give ORDERS; a part with no blank
			// is checked for a whole-word AS before being taken as it is.
			String s = fromTables[i].trim();
			//到空格处是表名，如果没有空格则到AS处结束
			int index = indexOfBlank(s);
			if (index >= 0) {
				addTableName(s.substring(0, index), tableNames);
			} else {
				//子句中没有空格，检查有无AS子句
				index = indexOfToken(s, "AS");
				if (index >= 0) {
					addTableName(s.substring(0, index), tableNames);
				} else {
					addTableName(s, tableNames);
				}
			}
		}
	}
	/**
	 * Only space, tab, carriage return and line feed count as blanks.
	 */
	private static int indexOfBlank(String s) {
		for (int i = 0; i < s.length(); i++) {
			switch (s.charAt(i)) {
				case ' ' :
				case '\t' :
				case '\r' :
				case '\n' :
					return i;
			}
		}
		return -1;
	}
	/**
	 * Keeps first-seen order and skips names the list already holds.
	 */
	private void addTableName(String name, StringList tableNames) {
		if (tableNames.indexOf(name) == -1) {
			tableNames.add(name);
		}
	}

	/**
	 * Only ASCII letters and underscore count; digits, dots, spaces and punctuation all act as
	 * word boundaries.
	 */
	private static boolean isTokenChar(char c) {
		return (c >= 'a' && c <= 'z')
			|| (c >= 'A' && c <= 'Z')
			|| (c == '_');
	}
	private static boolean isToken(String txt, String token, int tokenIndex) {
		if (tokenIndex > 0) {
			char ch = txt.charAt(tokenIndex - 1);
			if (isTokenChar(ch)) {
				return false;
			}
		}
		// Both neighbours are checked, and a token at the very start or end of the text has no
		// neighbour on that side.
		if (tokenIndex + token.length() < txt.length()) {
			char ch = txt.charAt(tokenIndex + token.length());
			if (isTokenChar(ch)) {
				return false;
			}
		}
		return true;
	}
	//Find a token in a text
	private static int indexOfToken(String txt, String token) {
		if (txt == null || token == null) {
			return -1;
		}
		int offset = txt.indexOf(token);
		while (offset >= 0) {
			//检查前面后面都不能有"Token字符"
			//Token应该以非"Token字符"开始，以非"Token字符"结尾。
			if (isToken(txt, token, offset)) {
				//找到Token
				break;
			}
			// Searching resumes after the rejected hit. Example: for "FROM" in "FROMAGE FROM T",
			// the hit at 0 fails because 'A' follows, and the next search finds index 8.
			offset = txt.indexOf(token, offset + token.length());
		}
		return offset;
	}
	
	/**
	 * 给定一组表名，替换SQL中的表名为另一组表名
	 * @param oriTableNames
	 * @param tmpViewNames
	 * @return the replated sql
	 */
	public String replace(String[] oriTableNames, String[] tmpViewNames) {
		// Mismatched or missing arrays return the SQL unchanged, since names and views are paired
		// by index.
		if (oriTableNames == null
			|| tmpViewNames == null
			|| oriTableNames.length != tmpViewNames.length) {
			return this.originalSQL;
		}

		//由于SQL 90可能有from多个表的情况：
		//该过程分成两步：首先，替换所有FROM子句中的表名；然后，替换其他部分的表名。
		String find;
		// 第一步：替换所有FROM子句中的表名。

		find = originalSQL;

		//把填写好的SQL语句放在result中，最后作为结果返回
		StringBuffer result = new StringBuffer();
		//以保留字作为分隔符，处理每一个子句
		//当前子句（也就是要处理的）
		String token;
		//假定没有下一个子句
		String restSQL = "";

		//初始状态，查找第一个FROM
		int offset = indexOfToken(find, "FROM");
		//如果没有找到FROM，结束编译
		while(offset >= 0){
			//得到子句
			result.append(find.substring(0, offset + 4));
			token = find.substring(offset + 4);
			//如果找不到第二个子句的开始关键字（WHERE或其他），unkw则置为-1
			int unkw = indexOfReservedWord(token);
			if (unkw == -1) {
				//需要处理的是head整体
				restSQL = "";
			} else {
				//需要处理的是整个head的一部分
				restSQL = token.substring(unkw);
				token = token.substring(0, unkw);
			}
			//处理每个Token
			String fixed = this.replaceTableNameArea(token, oriTableNames, tmpViewNames);
			result.append(fixed);

			if (unkw >= 0){
				//检查是否有JOIN子句
				offset = startToken(restSQL, "JOIN");
				while(offset != -1){
					// Keeps the JOIN keyword and the text before it unchanged, mirroring the FROM
					// step.
					result.append(restSQL.substring(0, offset + 4));
					//得到JOIN子句之后所有的SQL字句
					String joinSta = restSQL.substring(offset + 4);
					//找到第一个保留字所在位置
					unkw = indexOfReservedWord(joinSta);
					//需要处理的是joinSta整体
					if(unkw == -1){
						token = joinSta;
						restSQL = "";
					}else{
						//否则
						token = joinSta.substring(0, unkw);
						restSQL = joinSta.substring(unkw);
					}
					//处理每个Token
					fixed = this.replaceTableNameArea(token, oriTableNames, tmpViewNames);
					result.append(fixed);
					//检查是否还有下一个JOIN子句
					offset = startToken(restSQL, "JOIN");
				}
			}
			find = restSQL;
			offset = indexOfToken(find, "FROM");
		}
		// Appends the tail after the last FROM area, which pass one leaves unchanged.
		result.append(find);

		// 第二步，替换其他地方的表名，主要是select子句中的表明表达式。
		//TODO 目前没有考虑括号嵌套中的FROM和替换
		find = result.toString();
		// Example with names [A] and views [V]: pass one turns "SELECT A.x FROM A WHERE A.y=1"
		// into "SELECT A.x FROM V WHERE A.y=1", and this pass turns both A. qualifiers into V. to
		// give "SELECT V.x FROM V WHERE V.y=1".
		for (int i = 0; i < oriTableNames.length; i++) {
			result.setLength(0);
			offset = indexOfToken(find, oriTableNames[i]);
			while (offset >= 0) {
				result.append(find.substring(0, offset));
				// The occurrence itself is dropped here and re-added below as either the view name
				// or the original name.
				find = find.substring(offset + oriTableNames[i].length());
				//表名后紧跟点号（如T.COL）时才替换
				if (startWithDot(find)) {
					result.append(tmpViewNames[i]);
				} else {
					result.append(oriTableNames[i]);
				}
				offset = indexOfToken(find, oriTableNames[i]);
			}
			result.append(find);
			// Each name's pass works on the output of the previous one.
			find = result.toString();
		}
		//处理结束，返回结果
		return find;
	}
	//Helper method, replace a element in the from part of the sql.
	private String replaceTableNameArea(String head, String[] tabNames, String[] tmpViews){
		//找到当前子句中的所有表名并替换，对于多个表的暂不支持。
		String result = head;

		// Names are applied in array order to the progressively updated string, and only the first
		// whole-word occurrence of each name in the area is rewritten.
		for (int i = 0; i < tabNames.length; i++) {
			//offset：当前表名在当前子句中的位置
			int offset = indexOfToken(result, tabNames[i]);
			//只有当前子句中的位置为第一（从0开始），或前面不是点号，才替换
			if (offset == 0 || (offset > 0 && result.charAt(offset - 1) != '.')) {
				result = result.substring(0, offset) + tmpViews[i] + result.substring(offset + tabNames[i].length());
			}
		}
		return result;
	}

	private boolean startWithDot(String s){
		if (s == null){
			return false;
		} else {
		  // Leading whitespace is trimmed first, so "A .x" also counts as qualified.
		  if (s.trim().startsWith(".")) {
			return true;
		  } else {
			return false;
		  }
		}
	}
}
