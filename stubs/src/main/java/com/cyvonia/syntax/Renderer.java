/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Writes a Niporlan back as formula text (SRC), as readable text with cell titles (TITLE), or as page script (JS). */
final class Renderer {
	static final int SRC = 0, TITLE = 1, JS = 2;

	private static final class Node {
		final NiporlanItem it;
		final Node[] kids;

		Node(NiporlanItem it, Node[] kids) {
			this.it = it;
			this.kids = kids;
		}
	}

	private final int mode;
	private final SyntaxListener titles;
	private final CommonTransJavaScriptListener js;

	Renderer(int mode, SyntaxListener titles, CommonTransJavaScriptListener js) {
		this.mode = mode;
		this.titles = titles;
		this.js = js;
	}

	private static Node tree(List<NiporlanItem> items) {
		ArrayDeque<Node> st = new ArrayDeque<Node>();
		for (NiporlanItem it : items) {
			int n = it.type == NiporlanItem.OP ? (it.op == 3 || it.op == 16 ? 1 : 2)
					: it.type == NiporlanItem.FUNC ? it.argc : it.type == NiporlanItem.ASSIGN ? 1 : 0;
			Node[] kids = new Node[n];
			for (int i = n - 1; i >= 0; i--)
				kids[i] = st.pop();
			st.push(new Node(it, kids));
		}
		return st.peek();
	}

	String niporlan(Niporlan n) {
		if (!n.ifItems.isEmpty())
			return conditional(n);
		Node t = tree(n.thenItems);
		return t == null ? "" : render(t);
	}

	private String list(List<NiporlanItem> items) {
		Node t = tree(items);
		return t == null ? (mode == JS ? "null" : "\"\"") : render(t);
	}

	private String conditional(Niporlan n) {
		String c = list(n.ifItems), a = list(n.thenItems), b = n.elseItems.isEmpty() ? null : list(n.elseItems);
		if (mode == JS)
			return "((" + c + ") ? (" + a + ") : (" + (b == null ? "null" : b) + "))";
		return "if " + c + " then " + a + (b == null ? "" : " else " + b);
	}

	private static int prec(Node x) {
		NiporlanItem it = x.it;
		if (it.type == NiporlanItem.COND || it.type == NiporlanItem.ASSIGN)
			return 0;
		if (it.type != NiporlanItem.OP)
			return 9;
		switch (it.op) {
		case 15:
			return 1;
		case 14:
			return 2;
		case 16:
			return 3;
		case 1:
		case 2:
			return 5;
		case 4:
		case 5:
			return 6;
		case 3:
			return 7;
		default:
			return 4;
		}
	}

	private static final String[] OPS = { "", "+", "-", "-", "*", "/", "", "=", "", "<>", ">", "<", ">=", "<=", "AND", "OR", "NOT" };
	private static final String[] JS_OPS = { "", "+", "-", "-", "*", "/", "", "==", "", "!=", ">", "<", ">=", "<=", "&&", "||", "!" };

	private String render(Node x) {
		NiporlanItem it = x.it;
		switch (it.type) {
		case NiporlanItem.OP: {
			String sym = (mode == JS ? JS_OPS : OPS)[it.op];
			int p = prec(x);
			if (x.kids.length == 1)
				return sym + (it.op == 16 && mode != JS ? " " : "") + wrap(x.kids[0], prec(x.kids[0]) < p);
			return wrap(x.kids[0], prec(x.kids[0]) < p) + " " + sym + " " + wrap(x.kids[1], prec(x.kids[1]) <= p);
		}
		case NiporlanItem.FUNC:
			return function(x);
		case NiporlanItem.CONST:
			return constant(it.data);
		case NiporlanItem.CELL:
			return mode == JS ? js.getGetCellValueJS(it.cell) : mode == TITLE ? title(it.cell, false) : reference(it.cell);
		case NiporlanItem.STAT:
			return mode == JS ? "null" : mode == TITLE ? title(it.cell, true) : statistic(it.cell);
		case NiporlanItem.COND:
			return conditional(it.sub);
		case NiporlanItem.ASSIGN: {
			String v = render(x.kids[0]);
			if (mode == JS)
				return js.getSetCellValueJS(it.cell, v);
			return (mode == TITLE ? title(it.cell, false) : reference(it.cell)) + " = " + v;
		}
		default:
			return "";
		}
	}

	private String wrap(Node x, boolean paren) {
		String s = render(x);
		return paren ? "(" + s + ")" : s;
	}

	private String function(Node x) {
		NiporlanItem it = x.it;
		StringBuilder b = new StringBuilder();
		String[] a = new String[x.kids.length];
		for (int i = 0; i < a.length; i++)
			a[i] = render(x.kids[i]);
		if (mode == JS && it.builtin) {
			switch (it.funcName) {
			case "ABS":
				return "Math.abs(" + a[0] + ")";
			case "INT":
				return "Math.floor(" + a[0] + ")";
			case "ROUND":
				return a.length == 1 ? "Math.round(" + a[0] + ")"
						: "(Math.round((" + a[0] + ") * Math.pow(10, " + a[1] + ")) / Math.pow(10, " + a[1] + "))";
			case "MOD":
				return "((" + a[0] + ") % (" + a[1] + "))";
			case "POWER":
				return "Math.pow(" + a[0] + ", " + a[1] + ")";
			case "VAL":
				return "parseFloat(" + a[0] + ")";
			case "STR":
				return "String(" + a[0] + ")";
			case "L$":
				return "String(" + a[0] + ").substr(0, " + a[1] + ")";
			case "R$":
				return "String(" + a[0] + ").slice(-(" + a[1] + ") || String(" + a[0] + ").length)";
			case "M$":
				return "String(" + a[0] + ").substr((" + a[1] + ") - 1, " + a[2] + ")";
			case "POS":
				return "(String(" + a[1] + ").indexOf(" + a[0] + ") + 1)";
			case "LEN":
				return "String(" + a[0] + ").length";
			case "ISNULL":
				return "(" + a[0] + " == null)";
			default:
				b.append(it.funcName.equals("DATEVALUE") ? "dateValue" : "formatDate");
				break;
			}
		} else
			b.append(it.funcName);
		b.append('(');
		for (int i = 0; i < a.length; i++) {
			if (x.kids[i].it.pad)
				continue;
			if (b.charAt(b.length() - 1) != '(')
				b.append(", ");
			b.append(a[i]);
		}
		return b.append(')').toString();
	}

	private String constant(CommonData v) {
		if (v.isNull)
			return mode == JS ? "null" : "\"\"";
		switch (v.type) {
		case 3:
		case 4:
			if (mode != JS)
				return '"' + v.cdString.replace("\"", "\"\"") + '"';
			return '"' + v.cdString.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
		case 5:
			return mode == JS ? String.valueOf(v.cdBool) : v.cdBool ? "TRUE" : "FALSE";
		default:
			return v.toString();
		}
	}

	private String title(DataCell dc, boolean stat) {
		if (titles != null) {
			SyntaxCellTitleEvent e = new SyntaxCellTitleEvent(dc);
			titles.getCellTitle(e);
			if (e.cellTitle != null && !e.cellTitle.isEmpty())
				return e.cellTitle;
		}
		return stat ? statistic(dc) : reference(dc);
	}

	/** The reference as the parser reads it: Table[row,col,...] or Table[name,...]. */
	static String reference(DataCell dc) {
		StringBuilder b = new StringBuilder(dc.tableName == null ? "" : dc.tableName).append('[');
		if (dc.isZB)
			b.append(dc.zbName);
		else
			b.append(dc.row).append(',').append(dc.col);
		if (dc.year != 0)
			b.append(',').append(period(dc.year)).append(DataCell.KindSigns[1]);
		if (dc.termKind != 0)
			b.append(',').append(dc.term == 0 ? "" : period(dc.term)).append(DataCell.KindSigns[dc.termKind]);
		if (dc.dimens != null)
			for (java.util.Map.Entry<String, String> e : dc.dimens.entrySet())
				b.append(',').append(e.getKey()).append("=\"").append(e.getValue().replace("\"", "\"\"")).append('"');
		if (dc.hasCond)
			b.append(",'").append(dc.condition.replace("'", "''")).append('\'');
		if (dc.statMode != 0 && !DataCell.statIntToSign(dc.statMode).isEmpty())
			b.append(',').append(DataCell.statIntToSign(dc.statMode));
		return b.append(']').toString();
	}

	private static String period(int v) {
		return v >= 10000 ? "+" + (v - 10000) : String.valueOf(v);
	}

	private static String statistic(DataCell dc) {
		return DataCell.statIntToSign(dc.statMode) + "(" + dc.zbName + (dc.hasCond ? ", " + dc.condition : "") + ")";
	}

	/**
	 * The operands of the comparisons of a condition as ';'-separated entries "text//title"; with balance, also
	 * "L-(R)" for each comparison of numbers. Null if there are none.
	 */
	static String vision(SyntaxListener titles, Niporlan n, boolean balance) {
		if (!n.ifItems.isEmpty() || n.thenItems.isEmpty())
			return null;
		Set<String> out = new LinkedHashSet<String>();
		new Renderer(SRC, titles, null).collect(tree(n.thenItems), out, new Renderer(TITLE, titles, null), balance);
		return out.isEmpty() ? null : String.join(";", out);
	}

	private void collect(Node x, Set<String> out, Renderer t, boolean balance) {
		if (x.it.type != NiporlanItem.OP)
			return;
		int op = x.it.op;
		if (op == 14 || op == 15 || op == 16) {
			for (Node k : x.kids)
				collect(k, out, t, balance);
		} else if (op >= 7 && op <= 13) {
			Node l = x.kids[0], r = x.kids[1];
			for (Node k : x.kids)
				if (hasData(k))
					out.add(entry(render(k), t.render(k)));
			if (balance && (hasData(l) || hasData(r)) && Values.isNum(l.it.staticType) && Values.isNum(r.it.staticType))
				out.add(entry(render(l) + "-(" + render(r) + ")", t.render(l) + "-(" + t.render(r) + ")"));
		}
	}

	private static String entry(String src, String title) {
		return src.equals(title) ? src : src + "//" + title;
	}

	private static boolean hasData(Node x) {
		int k = x.it.type;
		if (k == NiporlanItem.CELL || k == NiporlanItem.STAT || k == NiporlanItem.FUNC || k == NiporlanItem.COND)
			return true;
		for (Node c : x.kids)
			if (hasData(c))
				return true;
		return false;
	}
}
