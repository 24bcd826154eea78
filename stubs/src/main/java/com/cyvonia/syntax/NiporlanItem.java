/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/**
 * One item of a Niporlan. Kinds: 0 operator (getOp), 1 function (getFuncName), 2 constant (getCommonData),
 * 3 data reference (getDataCell; getCommonData holds its type), 4 statistic function (getDataCell: statMode,
 * argument text in zbName, condition), 5 nested conditional, 6 assignment to getDataCell of the value on the stack.
 * Operators: 1 + 2 - 3 negate 4 * 5 / 7 = 9 &lt;&gt; 10 &gt; 11 &lt; 12 &gt;= 13 &lt;= 14 AND 15 OR 16 NOT.
 */
public class NiporlanItem {
	static final int OP = 0, FUNC = 1, CONST = 2, CELL = 3, STAT = 4, COND = 5, ASSIGN = 6;

	final int type;
	int op;
	CommonData data;
	DataCell cell;
	String funcName;
	/** Function: built into the parser; number of arguments; declared argument and result types. */
	boolean builtin;
	int argc, retType;
	int[] argTypes;
	/** Constant added for an omitted optional argument. */
	boolean pad;
	Niporlan sub;
	/** Type of the value this item leaves, found when the expression was parsed. */
	int staticType;

	NiporlanItem(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int getOp() {
		return op;
	}

	public CommonData getCommonData() {
		return data;
	}

	public DataCell getDataCell() {
		return cell;
	}

	public String getFuncName() {
		return funcName;
	}
}
