/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import java.util.ArrayList;
import java.util.List;

/** Splits formula text into tokens. A bracket reference [a, b, ...] is one token holding its raw parts. */
final class Lexer {
	static final class Token {
		static final int NUM = 1, STR = 2, ID = 3, BRK = 4, LP = 5, RP = 6, COMMA = 7, OP = 8, SEMI = 9, DOT = 10, EOF = 11;
		final int kind, start, end;
		final String text;
		CommonData value;
		List<String> parts;

		Token(int kind, int start, int end, String text) {
			this.kind = kind;
			this.start = start;
			this.end = end;
			this.text = text;
		}
	}

	static boolean identStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	static boolean identPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	static List<Token> scan(String s) throws ParseFault {
		List<Token> out = new ArrayList<Token>();
		int n = s.length(), i = 0;
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/') {
				while (i < n && s.charAt(i) != '\n')
					i++;
			} else if (c == '"' || c == '\'') {
				StringBuilder b = new StringBuilder();
				int j = i + 1;
				for (;; j++) {
					if (j >= n)
						throw new ParseFault(SyntaxParser.E_UNCLOSED, i, "缺少结束引号");
					char d = s.charAt(j);
					if (d == c) {
						if (j + 1 < n && s.charAt(j + 1) == c) {
							b.append(c);
							j++;
						} else
							break;
					} else
						b.append(d);
				}
				Token t = new Token(Token.STR, i, j + 1, s.substring(i, j + 1));
				t.value = new CommonData();
				t.value.type = 3;
				t.value.isNull = false;
				t.value.cdString = b.toString();
				out.add(t);
				i = j + 1;
			} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
				int j = i;
				boolean real = false;
				while (j < n && Character.isDigit(s.charAt(j)))
					j++;
				if (j + 1 < n && s.charAt(j) == '.' && Character.isDigit(s.charAt(j + 1))) {
					real = true;
					j++;
					while (j < n && Character.isDigit(s.charAt(j)))
						j++;
				}
				if (j < n && (s.charAt(j) == 'e' || s.charAt(j) == 'E')) {
					int k = j + 1;
					if (k < n && (s.charAt(k) == '+' || s.charAt(k) == '-'))
						k++;
					if (k < n && Character.isDigit(s.charAt(k))) {
						real = true;
						j = k;
						while (j < n && Character.isDigit(s.charAt(j)))
							j++;
					}
				}
				String txt = s.substring(i, j);
				Token t = new Token(Token.NUM, i, j, txt);
				t.value = new CommonData();
				t.value.isNull = false;
				double d = Double.parseDouble(txt);
				if (!real && d <= Integer.MAX_VALUE) {
					t.value.type = 1;
					t.value.cdInt = (int) d;
				} else {
					t.value.type = 2;
					t.value.cdReal = d;
				}
				out.add(t);
				i = j;
			} else if (identStart(c)) {
				int j = i + 1;
				while (j < n && identPart(s.charAt(j)))
					j++;
				out.add(new Token(Token.ID, i, j, s.substring(i, j)));
				i = j;
			} else if (c == '[') {
				i = bracket(s, i, out);
			} else {
				int kind = c == '(' ? Token.LP : c == ')' ? Token.RP : c == ',' ? Token.COMMA : c == ';' ? Token.SEMI
						: c == '.' ? Token.DOT : Token.OP;
				String op = String.valueOf(c);
				if (kind == Token.OP) {
					String two = i + 1 < n ? s.substring(i, i + 2) : "";
					if (two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("!=") || two.equals("=="))
						op = two;
					else if ("+-*/=<>".indexOf(c) < 0)
						throw new ParseFault(SyntaxParser.E_SYNTAX, i, "无法识别的字符 " + c);
				}
				out.add(new Token(kind, i, i + op.length(), op));
				i += op.length();
			}
		}
		out.add(new Token(Token.EOF, n, n, ""));
		return out;
	}

	/** Reads [ ... ] starting at i, splitting at top-level commas outside quotes; returns the index after ']'. */
	private static int bracket(String s, int i, List<Token> out) throws ParseFault {
		List<String> parts = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		int depth = 0, n = s.length();
		char quote = 0;
		for (int j = i + 1; j < n; j++) {
			char c = s.charAt(j);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '[') {
				depth++;
			} else if (c == ']') {
				if (depth-- == 0) {
					parts.add(cur.toString().trim());
					Token t = new Token(Token.BRK, i, j + 1, s.substring(i, j + 1));
					t.parts = parts;
					out.add(t);
					return j + 1;
				}
			} else if (c == ',' && depth == 0) {
				parts.add(cur.toString().trim());
				cur.setLength(0);
				continue;
			}
			cur.append(c);
		}
		throw new ParseFault(SyntaxParser.E_UNCLOSED, i, "缺少 ]");
	}
}
