/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Runs a Niporlan on a stack local to the call, with fresh value holders, so runs may nest. While parsing,
 * references give the values their parse-time events supplied, functions declared with a result type are not
 * called (a null of that type stands for them), and each item records the type it leaves.
 */
final class Evaluator {
	private final SyntaxParser p;
	private final boolean parsing;

	Evaluator(SyntaxParser p, boolean parsing) {
		this.p = p;
		this.parsing = parsing;
	}

	/** The value of n, or null if it leaves none (an assignment). */
	CommonData run(Niporlan n) throws ParseFault {
		if (n.ifItems.isEmpty())
			return list(n.thenItems);
		CommonData c = list(n.ifItems);
		if (!parsing) {
			CommonData r = list(Values.truth(c) ? n.thenItems : n.elseItems);
			return r == null ? CommonData.nullOf(n.type) : Values.convert(r, n.type);
		}
		CommonData a = list(n.thenItems), b = list(n.elseItems);
		int ta = a == null ? 0 : a.type, tb = b == null ? 0 : b.type;
		n.type = ta == 0 ? tb : ta != tb && Values.isNum(ta) && Values.isNum(tb) ? 2 : ta;
		CommonData r = Values.truth(c) ? a : b;
		return r == null ? CommonData.nullOf(n.type) : Values.convert(r, n.type);
	}

	private CommonData list(List<NiporlanItem> items) throws ParseFault {
		ArrayDeque<CommonData> st = new ArrayDeque<CommonData>();
		for (NiporlanItem it : items) {
			switch (it.type) {
			case NiporlanItem.OP:
				if (it.op == 3 || it.op == 16)
					st.push(Values.unary(it.op, pop(st)));
				else {
					CommonData b = pop(st);
					st.push(Values.binary(it.op, pop(st), b));
				}
				break;
			case NiporlanItem.FUNC: {
				CommonData[] args = new CommonData[it.argc];
				for (int i = it.argc - 1; i >= 0; i--)
					args[i] = pop(st);
				st.push(it.builtin ? Values.builtin(it.funcName, args) : call(it, args));
				break;
			}
			case NiporlanItem.CONST:
				st.push(it.data.copy());
				break;
			case NiporlanItem.CELL:
			case NiporlanItem.STAT: {
				CommonData v;
				if (parsing) {
					v = it.data.copy();
					if (v.isNull)
						v.initNullValue();
				} else {
					v = CommonData.nullOf(it.data.type);
					if (p.listener != null) {
						SyntaxEvent se = new SyntaxEvent(it.type == NiporlanItem.STAT ? it.funcName : "", it.cell, v);
						if (it.type == NiporlanItem.CELL)
							p.listener.getNiValue(se);
						else {
							int code = p.listener.getStatValue(se);
							if (code != 0)
								throw new ParseFault(code, -1, it.funcName);
						}
					}
				}
				st.push(v);
				break;
			}
			case NiporlanItem.COND:
				st.push(run(it.sub));
				break;
			case NiporlanItem.ASSIGN: {
				CommonData v = pop(st);
				if (parsing) {
					SyntaxEvent se = new SyntaxEvent("", it.cell, v.copy());
					if (p.listener != null) {
						int code = p.listener.setValue(se);
						if (code != 0)
							throw new ParseFault(code, -1, it.cell.zbName);
					}
					it.data = se.value;
					it.staticType = v.type;
				} else if (p.listener != null)
					p.listener.setNiValue(new SyntaxEvent("", it.cell, v));
				continue;
			}
			default:
				throw new ParseFault(SyntaxParser.E_SYNTAX, -1, "item " + it.type);
			}
			if (parsing)
				it.staticType = st.peek().type;
		}
		return st.peek();
	}

	private static CommonData pop(ArrayDeque<CommonData> st) throws ParseFault {
		if (st.isEmpty())
			throw new ParseFault(SyntaxParser.E_SYNTAX, -1, "表达式不完整");
		return st.pop();
	}

	/** Calls a listener function: arguments are converted to the declared types, then each listener that knows
	 * the name is asked in turn until one does not answer 201. */
	private CommonData call(NiporlanItem it, CommonData[] args) throws ParseFault {
		CommonData res = CommonData.nullOf(it.retType);
		if (parsing && it.retType != 0)
			return res;
		res.isNull = false; // listeners set isNull only for a null result
		CommonDatas params = new CommonDatas();
		for (int i = 0; i < args.length; i++) {
			CommonData a = Values.convert(args[i], i < it.argTypes.length ? it.argTypes[i] : 0);
			if (a.isNull)
				a.initNullValue();
			params.add(a);
		}
		for (FunctionListener fl : p.functionListeners()) {
			if (!fl.funcExists(it.funcName))
				continue;
			int code;
			try {
				code = fl.callFunction(it.funcName, params, res, parsing);
			} catch (RuntimeException e) {
				SyntaxParser.exceptionMessage = e.toString();
				throw new ParseFault(9999, -1, it.funcName, fl);
			}
			if (code == 0)
				return res;
			if (code != 201)
				throw new ParseFault(code, -1, it.funcName, fl);
		}
		throw new ParseFault(SyntaxParser.E_FUNCTION, -1, it.funcName);
	}
}
