/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import com.cyvonia.syntax.Lexer.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Formula parser. judge/attract/evaluate(String) parse text into a new Niporlan (getNiporlan), firing the
 * SyntaxListener's parse-time events, and return 0 or an error code (text: getErrorMessage). The Niporlan forms
 * run a Niporlan with the values the listener supplies through getNiValue/getStatValue and the functions of the
 * local function listeners (tried in list order after the built-ins; 201 passes to the next).
 *
 * Formula text: numbers, "text" or 'text', TRUE/FALSE; references [row, col], [name], name, Table[Field] (and
 * Table.Field with hasCellSyntax), with qualifiers after the head: [+]n年 (year), [+]n and a period sign of
 * DataCell.KindSigns, key="value", 'condition', a statistic sign (SUM, AVG, ...); a star for row or column with
 * hasStarSyntax; operators + - * / = &lt;&gt; &gt; &lt; &gt;= &lt;= AND OR NOT; if C then A else B; functions
 * NAME(args); statistic functions SUM/AVG/MAX/MIN/COUNT/FIRST/LAST/AUTOSUM(exprText[, condText]); // comments;
 * ';' between statements; in evaluate, "reference = expression" assigns.
 */
public class SyntaxParser {
	static final int E_SYNTAX = 101, E_UNCLOSED = 102, E_REFERENCE = 103, E_FUNCTION = 104, E_WILDCARD = 105,
			E_ARGUMENT = 106, E_ARGCOUNT = 202;
	private static final Map<Integer, String> TEXTS = new HashMap<Integer, String>();
	static {
		String[] t = { "1", "公式执行失败", "101", "公式语法错误", "102", "公式中的字符串或引用没有结束", "103", "无法识别的数据引用",
				"104", "未知的函数", "105", "通配符引用无法展开", "106", "函数参数不正确", "202", "函数参数个数不正确", "1003", "当前环境不能使用该数据项",
				"1005", "数据字典中没有该字段", "1011", "不能读取其他任务的数据", "1012", "没有此字段或变量", "1013", "数据集或数据环境不存在",
				"1015", "不支持取字典含义", "1022", "此处不能使用期间限定", "1032", "该数据项只读", "1036", "带条件、统计方式或维度的数据项不能赋值",
				"1037", "不能写入其他任务的数据", "1041", "单元格引用不支持条件", "1042", "不支持的功能", "1044", "汇总方式不正确", "1051",
				"不支持维度限定", "1063", "公式中不能使用该数据集" };
		for (int i = 0; i < t.length; i += 2)
			TEXTS.put(Integer.valueOf(t[i]), t[i + 1]);
	}

	/** Text of the last 9999 error, written by listeners before they return 9999. */
	public static String exceptionMessage;

	public boolean hasMakeNiporlan = true, hasStarSyntax, hasCellSyntax, hasExpDescription, hasExpVision,
			hasExpVisionBanlance;

	SyntaxListener listener;
	private final ArrayList<Object> localFunctionListeners = new ArrayList<Object>();
	private Niporlan niporlan;
	private String expDescription, expVision, defineExpVision, errorMessage;

	public SyntaxParser() {
	}

	public void setSyntaxListener(SyntaxListener l) {
		listener = l;
	}

	/** The live list of function listeners (FunctionListener objects). */
	@SuppressWarnings("rawtypes")
	public List getLocalFunctionListeners() {
		return localFunctionListeners;
	}

	List<FunctionListener> functionListeners() {
		List<FunctionListener> l = new ArrayList<FunctionListener>();
		for (Object o : localFunctionListeners.toArray())
			if (o instanceof FunctionListener)
				l.add((FunctionListener) o);
		return l;
	}

	public Niporlan getNiporlan() {
		return niporlan;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getExpDescription() {
		return expDescription;
	}

	public String getExpVision() {
		return defineExpVision != null ? defineExpVision : expVision;
	}

	/** Replaces the automatic getExpVision text; null restores it. */
	public void setDefineExpVision(String vision) {
		defineExpVision = vision;
	}

	private static final int CONDITION = 0, EXPRESSION = 1, STATEMENTS = 2;

	/** Parses a condition; result gets its type (and the parse-time value). */
	public int judge(String expr, CommonData result) {
		return parse(expr, CONDITION, result);
	}

	public int attract(String expr, CommonData result) {
		return parse(expr, EXPRESSION, result);
	}

	/** Parses statements; "reference = expression" is an assignment. */
	public int evaluate(String statements) {
		return parse(statements, STATEMENTS, null);
	}

	/** The truth of a condition; an empty one is true, a null value or an error false. */
	public boolean judge(Niporlan cond) {
		if (cond.isEmpty())
			return true;
		CommonData v = new CommonData();
		return run(cond, v) == 0 && Values.truth(v);
	}

	/** Runs expr into result (type and value); on failure result is left null and the code returned. */
	public int attract(Niporlan expr, CommonData result) {
		int code = run(expr, result);
		if (code != 0)
			result.isNull = true;
		return code;
	}

	/** Runs statements, writing assignments through setNiValue. */
	public int evaluate(Niporlan stmt) {
		return run(stmt, null);
	}

	private int run(Niporlan n, CommonData result) {
		try {
			CommonData v = new Evaluator(this, false).run(n);
			if (v != null && result != null)
				result.assign(v);
			return 0;
		} catch (ParseFault f) {
			return fail(f, null);
		} catch (RuntimeException e) {
			exceptionMessage = e.toString();
			return fail(new ParseFault(9999, -1, null), null);
		}
	}

	private int parse(String text, int mode, CommonData result) {
		niporlan = new Niporlan();
		expDescription = null;
		expVision = null;
		errorMessage = null;
		if (text == null)
			text = "";
		try {
			Compiler c = new Compiler(this, text, Lexer.scan(text));
			boolean[] needs = new boolean[2];
			WildcardInfo[] stars = c.stars(needs);
			if (stars == null) {
				statements(c, mode, result);
				return 0;
			}
			if (!hasStarSyntax)
				throw new ParseFault(E_WILDCARD, -1, "此处不能使用通配符");
			WildcardAreasEvent e = new WildcardAreasEvent(stars);
			if (listener != null)
				listener.getWildcardAreas(e);
			if (needs[0] && e.hangAreas == null || needs[1] && e.lanAreas == null)
				throw new ParseFault(E_WILDCARD, -1, null);
			for (int r : needs[0] ? e.hangAreas : new int[] { -1 })
				for (int col : needs[1] ? e.lanAreas : new int[] { -1 }) {
					c.pos = 0;
					c.starRow = r;
					c.starCol = col;
					statements(c, mode, result);
				}
			return 0;
		} catch (ParseFault f) {
			return fail(f, text);
		} catch (RuntimeException ex) {
			exceptionMessage = ex.toString();
			return fail(new ParseFault(9999, -1, null), text);
		}
	}

	/** Parses each statement, types it by a parse-time run, then reports it through finishOneExpress(false). */
	private void statements(Compiler c, int mode, CommonData result) throws ParseFault {
		while (c.peek().kind != Token.EOF) {
			if (c.peek().kind == Token.SEMI) {
				c.pos++;
				continue;
			}
			Niporlan n = c.statement(mode == STATEMENTS);
			Token t = c.peek();
			if (mode != STATEMENTS && t.kind != Token.EOF && t.kind != Token.SEMI)
				throw new ParseFault(E_SYNTAX, t.start, "意外的 " + t.text);
			CommonData v = new Evaluator(this, true).run(n);
			if (v != null && result != null)
				result.assign(v);
			if (hasMakeNiporlan)
				niporlan = n;
			if (hasExpDescription)
				expDescription = new Renderer(Renderer.TITLE, listener, null).niporlan(n);
			if (hasExpVision)
				expVision = Renderer.vision(listener, n, hasExpVisionBanlance);
			if (listener != null)
				listener.finishOneExpress(false);
		}
	}

	private int fail(ParseFault f, String text) {
		String m = message(f.code, f.source);
		if (f.detail != null && f.code != 9999)
			m += "：" + f.detail;
		if (f.pos >= 0)
			m += "（第 " + (f.pos + 1) + " 个字符）";
		if (text != null)
			m += "\n公式：" + text;
		errorMessage = m;
		return f.code;
	}

	private String message(int code, FunctionListener source) {
		if (source != null) {
			String m = source.getCodeMessage(code);
			if (m != null && !m.isEmpty())
				return m;
		}
		String m = TEXTS.get(code);
		if (m != null)
			return m;
		if (code == 9999)
			return exceptionMessage == null ? "公式执行异常" : exceptionMessage;
		for (FunctionListener fl : functionListeners()) {
			m = fl.getCodeMessage(code);
			if (m != null && !m.isEmpty())
				return m;
		}
		return "公式错误（代码 " + code + "）";
	}

	/**
	 * Position of sign as a whole word in formula, ignoring case, string literals, [ ] references and comments;
	 * -1 if absent.
	 */
	public static int signPos(String sign, String formula) {
		int n = formula.length(), len = sign.length(), depth = 0;
		char quote = 0;
		for (int i = 0; i < n; i++) {
			char c = formula.charAt(i);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '/' && i + 1 < n && formula.charAt(i + 1) == '/') {
				while (i < n && formula.charAt(i) != '\n')
					i++;
			} else if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth = Math.max(0, depth - 1);
			} else if (depth == 0 && formula.regionMatches(true, i, sign, 0, len)
					&& (i == 0 || !Lexer.identPart(formula.charAt(i - 1)))
					&& (i + len >= n || !Lexer.identPart(formula.charAt(i + len)))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The Niporlan as one page-script statement: reads through l.getGetCellValueJS, an assignment through
	 * l.getSetCellValueJS; with asStatement a ';' ends it.
	 */
	public String transNiporlanToJavaScript(Niporlan n, boolean asStatement, CommonTransJavaScriptListener l) {
		String s = new Renderer(Renderer.JS, listener, l).niporlan(n);
		return asStatement ? s + ";" : s;
	}
}
