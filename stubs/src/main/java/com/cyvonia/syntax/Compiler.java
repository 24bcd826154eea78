/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import com.cyvonia.syntax.Lexer.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Recursive-descent parser turning tokens into Niporlan items, firing the parse-time events of the parser's
 * SyntaxListener for each reference. Precedence, low to high: OR, AND, NOT, comparisons, + -, * /, unary minus.
 */
final class Compiler {
	static final List<String> STATS = Arrays.asList("SUM", "COUNT", "MAX", "MIN", "AVG", "FIRST", "LAST", "AUTOSUM");
	/** Built-in functions with their least and most argument counts. */
	static final String[] BUILTINS = { "ABS", "INT", "ROUND", "MOD", "POWER", "VAL", "STR", "L$", "R$", "M$", "POS", "LEN",
			"ISNULL", "DATEVALUE", "FORMATDATE" };
	static final int[][] COUNTS = { { 1, 1 }, { 1, 1 }, { 1, 2 }, { 2, 2 }, { 2, 2 }, { 1, 1 }, { 1, 1 }, { 2, 2 }, { 2, 2 },
			{ 3, 3 }, { 2, 2 }, { 1, 1 }, { 1, 1 }, { 2, 2 }, { 2, 2 } };
	private static final List<String> KEYWORDS = Arrays.asList("AND", "OR", "NOT", "IF", "THEN", "ELSE", "TRUE", "FALSE");

	private final SyntaxParser p;
	private final String src;
	private final List<Token> toks;
	int pos;
	/** Row and column the stars stand for in the wildcard instance being parsed. */
	int starRow = -1, starCol = -1;
	private List<NiporlanItem> out;

	Compiler(SyntaxParser p, String src, List<Token> toks) {
		this.p = p;
		this.src = src;
		this.toks = toks;
	}

	Token peek() {
		return peek(0);
	}

	Token peek(int k) {
		return toks.get(Math.min(pos + k, toks.size() - 1));
	}

	private static boolean isKw(Token t, String kw) {
		return t.kind == Token.ID && t.text.equalsIgnoreCase(kw);
	}

	private static boolean isKeyword(Token t) {
		return t.kind == Token.ID && KEYWORDS.contains(t.text.toUpperCase(Locale.ROOT));
	}

	private static boolean isOp(Token t, String op) {
		return t.kind == Token.OP && t.text.equals(op);
	}

	private ParseFault fault(int code, Token t, String detail) {
		return new ParseFault(code, t.start, detail);
	}

	private void expect(int kind, String what) throws ParseFault {
		if (peek().kind != kind)
			throw fault(SyntaxParser.E_SYNTAX, peek(), "此处应为 " + what);
		pos++;
	}

	/** One statement; with allowAssign a leading "reference =" makes it an assignment. */
	Niporlan statement(boolean allowAssign) throws ParseFault {
		out = new ArrayList<NiporlanItem>();
		if (allowAssign) {
			int save = pos;
			DataCell target = reference();
			if (target != null && isOp(peek(), "=")) {
				pos++;
				expr();
				NiporlanItem a = new NiporlanItem(NiporlanItem.ASSIGN);
				a.cell = target;
				out.add(a);
				return wrap(out);
			}
			pos = save;
		}
		expr();
		return wrap(out);
	}

	private static Niporlan wrap(List<NiporlanItem> items) {
		if (items.size() == 1 && items.get(0).type == NiporlanItem.COND)
			return items.get(0).sub;
		Niporlan n = new Niporlan();
		n.thenItems.addAll(items);
		return n;
	}

	private void expr() throws ParseFault {
		and();
		while (isKw(peek(), "OR")) {
			pos++;
			and();
			op(15);
		}
	}

	private void and() throws ParseFault {
		not();
		while (isKw(peek(), "AND")) {
			pos++;
			not();
			op(14);
		}
	}

	private void not() throws ParseFault {
		if (isKw(peek(), "NOT")) {
			pos++;
			not();
			op(16);
		} else
			compare();
	}

	private void compare() throws ParseFault {
		add();
		for (;;) {
			Token t = peek();
			int op = t.kind != Token.OP ? 0 : t.text.equals("=") || t.text.equals("==") ? 7
					: t.text.equals("<>") || t.text.equals("!=") ? 9 : t.text.equals(">") ? 10 : t.text.equals("<") ? 11
							: t.text.equals(">=") ? 12 : t.text.equals("<=") ? 13 : 0;
			if (op == 0)
				return;
			pos++;
			add();
			op(op);
		}
	}

	private void add() throws ParseFault {
		mul();
		while (isOp(peek(), "+") || isOp(peek(), "-")) {
			int op = isOp(peek(), "+") ? 1 : 2;
			pos++;
			mul();
			op(op);
		}
	}

	private void mul() throws ParseFault {
		unary();
		while (isOp(peek(), "*") || isOp(peek(), "/")) {
			int op = isOp(peek(), "*") ? 4 : 5;
			pos++;
			unary();
			op(op);
		}
	}

	private void unary() throws ParseFault {
		if (isOp(peek(), "-")) {
			pos++;
			unary();
			op(3);
		} else if (isOp(peek(), "+")) {
			pos++;
			unary();
		} else
			primary();
	}

	private void op(int op) {
		NiporlanItem it = new NiporlanItem(NiporlanItem.OP);
		it.op = op;
		out.add(it);
	}

	private void constant(CommonData v, boolean pad) {
		NiporlanItem it = new NiporlanItem(NiporlanItem.CONST);
		it.data = v;
		it.pad = pad;
		out.add(it);
	}

	private void primary() throws ParseFault {
		Token t = peek();
		switch (t.kind) {
		case Token.NUM:
		case Token.STR:
			pos++;
			constant(t.value.copy(), false);
			return;
		case Token.LP:
			pos++;
			expr();
			expect(Token.RP, ")");
			return;
		case Token.ID:
			if (isKw(t, "TRUE") || isKw(t, "FALSE")) {
				pos++;
				CommonData b = new CommonData();
				b.type = 5;
				b.isNull = false;
				b.cdBool = isKw(t, "TRUE");
				constant(b, false);
				return;
			}
			if (isKw(t, "IF")) {
				pos++;
				conditional();
				return;
			}
			if (!isKeyword(t) && peek(1).kind == Token.LP) {
				pos += 2;
				call(t);
				return;
			}
			break;
		default:
			break;
		}
		DataCell dc = reference();
		if (dc == null)
			throw fault(SyntaxParser.E_SYNTAX, t, t.kind == Token.EOF ? "公式不完整" : "意外的 " + t.text);
		CommonData v = new CommonData();
		if (p.listener != null) {
			int code = p.listener.getValue(new SyntaxEvent("", dc, v));
			if (code != 0)
				throw new ParseFault(code, t.start, t.text);
		}
		NiporlanItem it = new NiporlanItem(NiporlanItem.CELL);
		it.cell = dc;
		it.data = v;
		out.add(it);
	}

	private void conditional() throws ParseFault {
		Niporlan sub = new Niporlan();
		List<NiporlanItem> keep = out;
		out = sub.ifItems;
		expr();
		if (!isKw(peek(), "THEN"))
			throw fault(SyntaxParser.E_SYNTAX, peek(), "此处应为 then");
		pos++;
		out = sub.thenItems;
		expr();
		if (isKw(peek(), "ELSE")) {
			pos++;
			out = sub.elseItems;
			expr();
		}
		out = keep;
		NiporlanItem it = new NiporlanItem(NiporlanItem.COND);
		it.sub = sub;
		out.add(it);
	}

	/** A data reference at pos (consumed), or null (nothing consumed) if there is none. No event is fired. */
	private DataCell reference() throws ParseFault {
		Token t = peek();
		if (t.kind == Token.BRK) {
			pos++;
			return bracket("", t);
		}
		if (t.kind != Token.ID || isKeyword(t) || peek(1).kind == Token.LP)
			return null;
		if (peek(1).kind == Token.BRK) {
			pos += 2;
			return bracket(t.text, peek(-1));
		}
		DataCell dc = new DataCell();
		dc.isZB = true;
		if (p.hasCellSyntax && peek(1).kind == Token.DOT && peek(2).kind == Token.ID) {
			dc.tableName = t.text;
			dc.zbName = peek(2).text;
			pos += 3;
		} else {
			dc.zbName = t.text;
			pos++;
		}
		return dc;
	}

	static boolean isCoord(String s) {
		return s.equals("*") || !s.isEmpty() && s.chars().allMatch(Character::isDigit);
	}

	private DataCell bracket(String table, Token t) throws ParseFault {
		List<String> parts = t.parts;
		DataCell dc = new DataCell();
		dc.tableName = table;
		int first;
		if (parts.size() >= 2 && isCoord(parts.get(0)) && isCoord(parts.get(1))) {
			dc.row = coord(parts.get(0), starRow, t);
			dc.col = coord(parts.get(1), starCol, t);
			first = 2;
		} else {
			if (parts.get(0).isEmpty())
				throw fault(SyntaxParser.E_REFERENCE, t, t.text);
			dc.isZB = true;
			dc.zbName = parts.get(0);
			first = 1;
		}
		for (int i = first; i < parts.size(); i++)
			qualifier(dc, parts.get(i), t);
		return dc;
	}

	private int coord(String s, int star, Token t) throws ParseFault {
		if (!s.equals("*"))
			return Integer.parseInt(s);
		if (star < 0)
			throw fault(SyntaxParser.E_WILDCARD, t, t.text);
		return star;
	}

	/** 'cond' | key="value" | statistic sign | [+]n followed by a period sign. */
	private void qualifier(DataCell dc, String q, Token t) throws ParseFault {
		if (q.isEmpty())
			return;
		int eq = q.indexOf('=');
		if (q.length() >= 2 && q.charAt(0) == '\'' && q.charAt(q.length() - 1) == '\'') {
			dc.hasCond = true;
			dc.condition = q.substring(1, q.length() - 1).replace("''", "'");
			return;
		}
		if (eq > 0 && q.endsWith("\"") && q.substring(eq + 1).trim().startsWith("\"")) {
			String v = q.substring(eq + 1).trim();
			if (dc.dimens == null)
				dc.dimens = new LinkedHashMap<String, String>();
			dc.dimens.put(q.substring(0, eq).trim(), v.substring(1, v.length() - 1).replace("\"\"", "\""));
			return;
		}
		int mode = STATS.contains(q.toUpperCase(Locale.ROOT)) ? DataCell.statSignToInt(q) : -1;
		if (mode > 0) {
			dc.statMode = mode;
			return;
		}
		boolean rel = q.startsWith("+");
		int i = rel ? 1 : 0, j = i;
		while (j < q.length() && Character.isDigit(q.charAt(j)))
			j++;
		String sign = q.substring(j).trim();
		for (int k = 1; k < DataCell.KindSigns.length; k++) {
			if (DataCell.KindSigns[k].equalsIgnoreCase(sign)) {
				int v = j > i ? Integer.parseInt(q.substring(i, j)) : 0;
				if (rel)
					v += 10000;
				if (k == 1)
					dc.year = v;
				else {
					dc.term = v;
					dc.termKind = k;
				}
				return;
			}
		}
		throw fault(SyntaxParser.E_REFERENCE, t, q);
	}

	private void call(Token name) throws ParseFault {
		String up = name.text.toUpperCase(Locale.ROOT);
		if (STATS.contains(up)) {
			statistic(up, name);
			return;
		}
		int b = Arrays.asList(BUILTINS).indexOf(up);
		Function f = null;
		if (b < 0) {
			boolean claimed = false;
			for (FunctionListener fl : p.functionListeners()) {
				if (fl.funcExists(name.text)) {
					claimed = true;
					f = fl.funcByName(name.text);
					if (f != null)
						break;
				}
			}
			if (!claimed)
				throw fault(SyntaxParser.E_FUNCTION, name, name.text);
		}
		int argc = 0;
		if (peek().kind != Token.RP) {
			for (;;) {
				FunctionParams.Param pr = f != null && argc < f.params.size() ? f.params.get(argc) : null;
				Token a = peek();
				if (pr != null && pr.isSign && a.kind == Token.ID && !isKeyword(a)
						&& (peek(1).kind == Token.COMMA || peek(1).kind == Token.RP)) {
					pos++;
					CommonData s = new CommonData();
					s.type = 3;
					s.isNull = false;
					s.cdString = a.text;
					constant(s, false);
				} else
					expr();
				argc++;
				if (peek().kind != Token.COMMA)
					break;
				pos++;
			}
		}
		expect(Token.RP, ")");
		NiporlanItem it = new NiporlanItem(NiporlanItem.FUNC);
		if (b >= 0) {
			if (argc < COUNTS[b][0] || argc > COUNTS[b][1])
				throw fault(SyntaxParser.E_ARGCOUNT, name, up);
			it.builtin = true;
			it.funcName = up;
		} else {
			it.funcName = f != null ? f.name : name.text;
			if (f != null) {
				int n = f.params.size();
				if (argc > n && !f.isInfiniteParam)
					throw fault(SyntaxParser.E_ARGCOUNT, name, name.text);
				for (; argc < n; argc++) {
					if (!f.params.get(argc).canOmit)
						throw fault(SyntaxParser.E_ARGCOUNT, name, name.text);
					constant(CommonData.nullOf(f.params.get(argc).type), true);
				}
				it.retType = f.returnType;
			}
			it.argTypes = new int[argc];
			for (int i = 0; f != null && i < argc && i < f.params.size(); i++)
				it.argTypes[i] = f.params.get(i).type;
		}
		it.argc = argc;
		out.add(it);
	}

	/** SUM(expr[, cond]) etc.: the arguments are kept as text and handed to the listener's getStatValue. */
	private void statistic(String up, Token name) throws ParseFault {
		List<String> args = new ArrayList<String>();
		int depth = 0, start = pos;
		for (;; pos++) {
			Token t = peek();
			if (t.kind == Token.EOF)
				throw fault(SyntaxParser.E_SYNTAX, t, "缺少 )");
			if (t.kind == Token.LP)
				depth++;
			else if (t.kind == Token.RP && depth > 0)
				depth--;
			else if (t.kind == Token.RP || t.kind == Token.COMMA && depth == 0) {
				args.add(text(start, pos));
				start = pos + 1;
				if (t.kind == Token.RP)
					break;
			}
		}
		pos++;
		if (args.size() > 2 || args.get(0).isEmpty())
			throw fault(SyntaxParser.E_ARGCOUNT, name, up);
		DataCell dc = new DataCell();
		dc.isZB = true;
		dc.statMode = DataCell.statSignToInt(up);
		dc.zbName = args.get(0);
		if (args.size() > 1 && !args.get(1).isEmpty()) {
			dc.hasCond = true;
			dc.condition = args.get(1);
		}
		CommonData v = new CommonData();
		if (p.listener != null) {
			int code = p.listener.getStatValue(new SyntaxEvent(up, dc, v));
			if (code != 0)
				throw new ParseFault(code, name.start, up);
		}
		NiporlanItem it = new NiporlanItem(NiporlanItem.STAT);
		it.funcName = up;
		it.cell = dc;
		it.data = v;
		out.add(it);
	}

	/** Source text of tokens [a, b); a lone string literal gives its content. */
	private String text(int a, int b) {
		if (a >= b)
			return "";
		if (b - a == 1 && toks.get(a).kind == Token.STR)
			return toks.get(a).value.cdString;
		return src.substring(toks.get(a).start, toks.get(b - 1).end).trim();
	}

	/** Star references of the text as WildcardInfos, or null if there are none. needs[0]/[1]: a row/column star. */
	WildcardInfo[] stars(boolean[] needs) {
		List<WildcardInfo> l = new ArrayList<WildcardInfo>();
		for (int i = 0; i < toks.size(); i++) {
			Token t = toks.get(i);
			if (t.kind != Token.BRK || t.parts.size() < 2 || !isCoord(t.parts.get(0)) || !isCoord(t.parts.get(1)))
				continue;
			boolean r = t.parts.get(0).equals("*"), c = t.parts.get(1).equals("*");
			if (!r && !c)
				continue;
			WildcardInfo w = new WildcardInfo();
			w.isLan = c && !r;
			w.number = r && c ? 0 : Integer.parseInt(t.parts.get(r ? 1 : 0));
			if (i > 0 && toks.get(i - 1).kind == Token.ID && !isKeyword(toks.get(i - 1)))
				w.tableName = toks.get(i - 1).text;
			needs[0] |= r;
			needs[1] |= c;
			l.add(w);
		}
		return l.isEmpty() ? null : l.toArray(new WildcardInfo[0]);
	}
}
