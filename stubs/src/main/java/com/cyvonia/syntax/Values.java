/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Operators and built-in functions on CommonData. Arithmetic gives reals (ReportGenerator.resetParamValues formats a
 * numeric "=1+2" default as a Double), literals and INT/MOD/POS/LEN keep ints; "+" with a string concatenates; one null operand counts as 0 or "", all null gives null; division by zero gives null.
 * Comparisons give booleans and treat null as 0 or "".
 */
final class Values {
	private Values() {
	}

	static boolean isStr(int t) {
		return t == 3 || t == 4;
	}

	static boolean isNum(int t) {
		return t == 1 || t == 2;
	}

	static boolean truth(CommonData v) {
		if (v == null || v.isNull)
			return false;
		switch (v.type) {
		case 5:
			return v.cdBool;
		case 1:
			return v.cdInt != 0;
		case 2:
			return v.cdReal != 0;
		case 3:
		case 4:
			return v.cdString != null && !v.cdString.isEmpty();
		default:
			return v.cdDate != null || v.cdObject != null;
		}
	}

	static double num(CommonData v) {
		if (v.isNull)
			return 0;
		switch (v.type) {
		case 1:
			return v.cdInt;
		case 2:
			return v.cdReal;
		case 5:
			return v.cdBool ? 1 : 0;
		case 3:
		case 4:
			try {
				return Double.parseDouble(v.cdString.trim());
			} catch (RuntimeException e) {
				return 0;
			}
		case 6:
			return v.cdDate == null ? 0 : v.cdDate.getTimeInMillis();
		default:
			return 0;
		}
	}

	static String text(CommonData v) {
		return v.isNull ? "" : v.toString();
	}

	static CommonData str(String s) {
		CommonData r = CommonData.nullOf(3);
		if (s != null) {
			r.isNull = false;
			r.cdString = s;
		}
		return r;
	}

	static CommonData bool(boolean b) {
		CommonData r = CommonData.nullOf(5);
		r.isNull = false;
		r.cdBool = b;
		return r;
	}

	/** A number of the given type (1 or 2); an int result out of range becomes real. */
	static CommonData number(int type, double d) {
		if (type == 1 && (d > Integer.MAX_VALUE || d < Integer.MIN_VALUE))
			type = 2;
		CommonData r = CommonData.nullOf(type);
		r.isNull = false;
		if (type == 1)
			r.cdInt = (int) d;
		else
			r.cdReal = d;
		return r;
	}

	static CommonData date(long millis) {
		CommonData r = CommonData.nullOf(6);
		r.isNull = false;
		r.cdDate = Calendar.getInstance();
		r.cdDate.setTimeInMillis(millis);
		return r;
	}

	/** v converted to type t where the conversion is a plain one (number kinds, text); otherwise v itself. */
	static CommonData convert(CommonData v, int t) {
		if (t == 0 || v.type == t)
			return v;
		if (v.isNull)
			return CommonData.nullOf(t);
		if (isNum(t) && (isNum(v.type) || v.type == 5))
			return number(t, t == 1 ? Math.round(num(v)) : num(v));
		if (isStr(t)) {
			CommonData r = str(text(v));
			r.type = t;
			return r;
		}
		return v;
	}

	static CommonData unary(int op, CommonData a) {
		if (op == 16)
			return bool(!truth(a));
		if (a.isNull)
			return CommonData.nullOf(a.type);
		return number(a.type == 1 ? 1 : 2, -num(a));
	}

	static CommonData binary(int op, CommonData a, CommonData b) {
		switch (op) {
		case 14:
			return bool(truth(a) && truth(b));
		case 15:
			return bool(truth(a) || truth(b));
		case 7:
			return bool(compare(a, b) == 0);
		case 9:
			return bool(compare(a, b) != 0);
		case 10:
			return bool(compare(a, b) > 0);
		case 11:
			return bool(compare(a, b) < 0);
		case 12:
			return bool(compare(a, b) >= 0);
		case 13:
			return bool(compare(a, b) <= 0);
		default:
			break;
		}
		if (op == 1 && (isStr(a.type) || isStr(b.type)))
			return a.isNull && b.isNull ? CommonData.nullOf(3) : str(text(a) + text(b));
		if (a.type == 6 && (op == 1 || op == 2) && b.type != 6) {
			if (a.isNull || a.cdDate == null)
				return CommonData.nullOf(6);
			return date(a.cdDate.getTimeInMillis() + (op == 1 ? 1 : -1) * Math.round(num(b) * 86400000d));
		}
		if (a.type == 6 && b.type == 6 && op == 2) {
			if (a.isNull || b.isNull || a.cdDate == null || b.cdDate == null)
				return CommonData.nullOf(1);
			return number(1, Math.floor((num(a) - num(b)) / 86400000d));
		}
		if (a.isNull && b.isNull)
			return CommonData.nullOf(2);
		double x = num(a), y = num(b);
		switch (op) {
		case 1:
			return number(2, x + y);
		case 2:
			return number(2, x - y);
		case 4:
			return number(2, x * y);
		case 5:
			return y == 0 ? CommonData.nullOf(2) : number(2, x / y);
		default:
			throw new IllegalStateException("operator " + op);
		}
	}

	/** Orders two values: as text if either is a string, by time for dates, else as numbers; null is 0 or "". */
	static int compare(CommonData a, CommonData b) {
		if (isStr(a.type) || isStr(b.type))
			return text(a).compareTo(text(b));
		if (a.type == 6 || b.type == 6) {
			if (a.isNull || b.isNull)
				return a.isNull == b.isNull ? 0 : a.isNull ? -1 : 1;
		}
		return Double.compare(num(a), num(b));
	}

	/** Built-in function name (upper case) applied to its arguments. */
	static CommonData builtin(String name, CommonData[] a) throws ParseFault {
		CommonData x = a[0];
		switch (name) {
		case "ABS":
			return x.isNull ? CommonData.nullOf(x.type == 1 ? 1 : 2) : number(x.type == 1 ? 1 : 2, Math.abs(num(x)));
		case "INT":
			return x.isNull ? CommonData.nullOf(1) : number(1, Math.floor(num(x)));
		case "ROUND":
			if (x.isNull)
				return CommonData.nullOf(2);
			return number(2, BigDecimal.valueOf(num(x)).setScale(a.length > 1 ? (int) num(a[1]) : 0, RoundingMode.HALF_UP)
					.doubleValue());
		case "MOD": {
			int t = x.type == 1 && a[1].type == 1 ? 1 : 2;
			if (x.isNull || num(a[1]) == 0)
				return CommonData.nullOf(t);
			return number(t, num(x) % num(a[1]));
		}
		case "POWER":
			return x.isNull ? CommonData.nullOf(2) : number(2, Math.pow(num(x), num(a[1])));
		case "VAL":
			return x.isNull ? CommonData.nullOf(2) : number(2, leadingNumber(text(x)));
		case "STR":
			return x.isNull ? CommonData.nullOf(3) : str(text(x));
		case "L$":
		case "R$": {
			if (x.isNull)
				return CommonData.nullOf(3);
			String s = text(x);
			int n = Math.max(0, Math.min(s.length(), (int) num(a[1])));
			return str(name.equals("L$") ? s.substring(0, n) : s.substring(s.length() - n));
		}
		case "M$": {
			if (x.isNull)
				return CommonData.nullOf(3);
			String s = text(x);
			int from = Math.max(0, Math.min(s.length(), (int) num(a[1]) - 1));
			int to = Math.max(from, Math.min(s.length(), from + (int) num(a[2])));
			return str(s.substring(from, to));
		}
		case "POS":
			return a[1].isNull ? CommonData.nullOf(1) : number(1, text(a[1]).indexOf(text(x)) + 1);
		case "LEN":
			return number(1, text(x).length());
		case "ISNULL":
			return bool(x.isNull);
		case "DATEVALUE":
			if (x.type == 6 || x.isNull)
				return x.type == 6 ? x : CommonData.nullOf(6);
			try {
				return date(new SimpleDateFormat(text(a[1])).parse(text(x)).getTime());
			} catch (Exception e) {
				return CommonData.nullOf(6);
			}
		case "FORMATDATE":
			if (x.isNull || x.type != 6 || x.cdDate == null)
				return x.isNull ? CommonData.nullOf(3) : str(text(x));
			try {
				return str(new SimpleDateFormat(text(a[1])).format(x.cdDate.getTime()));
			} catch (IllegalArgumentException e) {
				throw new ParseFault(SyntaxParser.E_ARGUMENT, -1, e.getMessage());
			}
		default:
			throw new ParseFault(SyntaxParser.E_FUNCTION, -1, name);
		}
	}

	/** The number at the start of s (after blanks), 0 if none: "12.5kg" gives 12.5. */
	private static double leadingNumber(String s) {
		s = s.trim();
		int j = 0;
		if (j < s.length() && (s.charAt(j) == '+' || s.charAt(j) == '-'))
			j++;
		while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.'))
			j++;
		for (; j > 0; j--) {
			try {
				return Double.parseDouble(s.substring(0, j));
			} catch (NumberFormatException e) {
				// try a shorter prefix
			}
		}
		return 0;
	}
}
