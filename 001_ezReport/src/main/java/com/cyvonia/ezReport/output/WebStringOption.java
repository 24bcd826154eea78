/*
 * Static helpers for building HTML and script text: splitting and bounded replacing of strings,
 * re-decoding strings between charsets, escaping text for HTML or JavaScript literals, printing
 * red error tables to a JSP or servlet writer, mapping file extensions to icon names, and emitting
 * a 64-color palette as table rows. The methods share no state, and only fixWebScriptVar calls
 * another of them, chaining four calls to replace.
 */
package com.cyvonia.ezReport.output;

import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridConsts;

import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class WebStringOption {
  /**
   * Splits on every occurrence of des and drops empty pieces, so stringSplit("a,,b,", ",") gives
   * [a, b]; an empty src yields an empty Vector and an empty des yields src as the only element.
   * After each match the remainder becomes the new string and is searched from its start.
   */
  public static Vector stringSplit(String src, String des) {
    Vector v = new Vector();
    int index;
    int pos;
    String d;
    d = src;
    if (src.length() == 0)
      return v;
    if (des.length() == 0) {
      v.add(src);
      return v;
    }

    int i = 0;
    pos = 0;
    index = d.indexOf(des, pos);
    while (index >= 0) {
      String t = d.substring(pos, index);
      if (t.length() > 0) {
        v.add(t);
        i++;
      }
      d = d.substring(index + des.length());
      index = d.indexOf(des, pos);
    }
    if (d.length() > 0) {
      v.add(d);
    }
    return v;
  }

  /**
   * Encodes with the platform default charset and decodes those bytes as ISO8859-1; on failure the
   * result is the literal text "null".
   */
  public static String unGetStr(String in) {
    String temp = "null";
    try {
      byte[] srcdata = in.getBytes();
      temp = new String(srcdata, "ISO8859-1");
    } catch (Exception _ex) {
    }
    return temp;
  }

  /**
   * Reverse of unGetStr: bytes taken as ISO8859-1 are decoded with the platform default charset; a
   * failure returns "null".
   */
  public static String getStr(String in) {
    String gbkstr = "null";
    try {
      byte[] srcdata = in.getBytes("ISO8859-1");
      gbkstr = new String(srcdata);
    } catch (Exception _ex) {
    }
    return gbkstr;
  }

  /**
   * Like getStr(in) but with the source charset named; an unknown charset name returns "null".
   */
  public static String getStr(String in, String codename) {
    String gbkstr = "null";
    try {
      byte[] srcdata = in.getBytes(codename);
      gbkstr = new String(srcdata);
    } catch (Exception _ex) {
    }
    return gbkstr;
  }

  /**
   * Both charsets are named; any failure leaves the result as "null".
   */
  public static String getStr(String in, String codename1, String codename2) {
    String gbkstr = "null";
    try {
      byte[] srcdata = in.getBytes(codename1);
      gbkstr = new String(srcdata, codename2);
    } catch (Exception _ex) {
    }
    return gbkstr;
  }

  /**
   * Replaces left to right and stops after maxCount replacements; a maxCount of zero or less never
   * reaches zero on decrement, so every occurrence is replaced. Example: replace("a-b-c", "-",
   * "+", 1) gives "a+b-c".
   */
  public static String replace(String in, String original, String toReplace, int maxCount) {
    if (in == null) {
      return null;
    } else {
      StringBuffer out = new StringBuffer(in.length());
      int addedSoFar = 0;
      int start = 0;
      int lengthOriginal = original.length();
      int index_of = 0;
      while ((index_of = in.indexOf(original, start)) != -1) {
        out.append(in.substring(start, index_of)).append(toReplace);
        start = index_of + lengthOriginal;
        if (--maxCount == 0)
          break;
      }
      out.append(in.substring(start));
      return out.toString();
    }
  }

  /**
   * Escapes &amp;, &lt;, &gt; and double quotes in a string shown on a web page.
   */
  public static String fixString2(String source) {
    char ch;
    int i = 0;

    if (source == null)
      return "";
    StringBuffer str = new StringBuffer(source);
    while (i < str.length()) {
      ch = str.charAt(i);
      if (ch == '&') {// &amp;
        str.replace(i, i + 1, "&amp;");
        // Skipping the entity's length keeps the inserted & from being escaped again on the next
        // step.
        i += 5;
      } else if (ch == '<') {// &lt;
        str.replace(i, i + 1, "&lt;");
        i += 4;
      } else if (ch == '>') {// &gt;
        str.replace(i, i + 1, "&gt;");
        i += 4;
      } else if ((ch = str.charAt(i)) == '"') {
        str.replace(i, i + 1, "&#34;");
        i += 5;
      } else {
        i = i + 1;
      }
    }
    return str.toString();
  }

  /**
   * Escapes &lt;, &gt; and turns spaces into &amp;nbsp; in a string shown on a web page.
   */
  public static String fixString3(String source) {
    char ch;
    int i = 0;

    if (source == null)
      return "";
    // Unlike fixString2, ampersands and double quotes pass through unchanged.
    StringBuffer str = new StringBuffer(source);
    while (i < str.length()) {
      ch = str.charAt(i);
      if (ch == '<') {// &lt;
        str.replace(i, i + 1, "&lt;");
        i += 4;
      } else if (ch == '>') {// &gt;
        str.replace(i, i + 1, "&gt;");
        i += 4;
      } else if (ch == ' ') {
        str.replace(i, i + 1, "&nbsp;");
        i += 6;
      } else {
        i = i + 1;
      }
    }
    return str.toString();
  }

  public static String fixWebScriptVar(String var) {
    String temp;
    temp = var;
    temp = replace(temp, "\\", "\\\\", 500);
    temp = replace(temp, "'", "\\'", 500);
    temp = replace(temp, "\"", "\\\"", 500);
    // Backslashes are escaped first so the backslashes added for quotes and newlines are not
    // doubled; each pass replaces at most 500 occurrences.
    temp = replace(temp, "\n", "\\\n", 500);
    return temp;
  }

  /**
   * Escapes HTML special characters, turns CRLF into
   * <br>
   * and spaces into &amp;nbsp; in a string shown on a web page.
   */
  public static String fixString(String source) {
    char ch, ch_last;
    int i = 0;

    if (source == null)
      return "";
    StringBuffer str = new StringBuffer(source);
    while (i < str.length()) {
      ch = str.charAt(i);
      // ch_last holds the character after ch, or 0 at the end, so a CRLF pair can be matched as
      // one unit.
      if (i + 1 < str.length()) {
        ch_last = str.charAt(i + 1);
      } else {
        ch_last = 0;
      }
      if (ch == '&') {// &amp;
        str.replace(i, i + 1, "&amp;");
        i += 5;
      } else if (ch == '<') {// &lt;
        str.replace(i, i + 1, "&lt;");
        i += 4;
      } else if (ch == '>') {// &gt;
        str.replace(i, i + 1, "&gt;");
        i += 4;
      } else if ((ch = str.charAt(i)) == '"') {
        str.replace(i, i + 1, "&#34;");
        i += 5;
      } else if (((ch = str.charAt(i)) == '\r') && (ch_last == '\n')) {
        str.replace(i, i + 2, "<br>");
        i += 4;
      } else if (((ch = str.charAt(i)) == ' ')) {
        str.replace(i, i + 1, "&nbsp;");
        i += 6;
      } else {
        i = i + 1;
      }
    }
    return str.toString();
  }

  public static String fixWebSpace(String source) {
    char ch;
    int i = 0;

    if (source == null)
      return "";
    StringBuffer str = new StringBuffer(source);
    while (i < str.length()) {
      ch = str.charAt(i);
      if (((ch = str.charAt(i)) == ' ')) {
        str.replace(i, i + 1, "&nbsp;");
        i += 6;
      } else {
        i = i + 1;
      }
    }
    return str.toString();
  }

  /**
   * str goes into the HTML unescaped; a write failure is printed to standard output, not rethrown.
   */
  public static void printErrorinfo(String str, JspWriter out) {
    try {
      out.println("<table width=100% height=30% ><tr><td align=center><font color=red>" + str + "</font></td></tr></table>");
    } catch (Exception ej) {
      System.out.println(ej + "");
    }

  }

  /**
   * Adds a close link under the message; printErrorinfo2 adds a back link instead, and
   * printErrorinfo11 writes the close variant to a PrintWriter.
   */
  public static void printErrorinfo1(String str, JspWriter out) {
    try {
      out.println("<table width=100% height=30% ><tr><td align=center><font color=red>" + str + "</font></td></tr><tr><td>&nbsp</td></tr>" + "<tr><td align=center><a href='javascript:top.window.close();'>关闭</a></td></tr></table>");
    } catch (Exception ej) {
      System.out.println(ej + "");
    }

  }

  public static void printErrorinfo2(String str, JspWriter out) {
    try {
      out.println("<table width=100% height=30% ><tr><td align=center><font color=red>" + str + "</font></td></tr><tr><td>&nbsp</td></tr>" + "<tr><td align=center><a href='javascript:window.history.back();'>返回</a></td></tr></table>");
    } catch (Exception ej) {
      System.out.println(ej + "");
    }

  }

  public static void printErrorinfo11(String str, PrintWriter out) {
    try {
      out.println("<table width=100% height=30% ><tr><td align=center><font color=red>" + str + "</font></td></tr><tr><td>&nbsp</td></tr>" + "<tr><td align=center><a href='javascript:top.close()'>关闭</a></td></tr></table>");
    } catch (Exception ej) {
      System.out.println(ej + "");
    }

  }

  public static String getFileImg(String filename) {
    if (null == filename)
      return null;

    // Takes the text after the last dot, or the whole name when there is none; known extensions
    // come back lower-cased, e.g. "Report.XLS" gives "xls", while "setup.exe" gives "undefined".
    String extname = filename.substring(filename.lastIndexOf(".") + 1);
    String[] arr = { "doc", "xls", "txt", "ppt", "rar", "zip", "jpg", "gif", "bmp", "ini", "chm", "mht", "htm", "html", "ram", "swf" };
    boolean Flag = false;
    for (int f = 0; f < arr.length; f++) {
      if (extname.equalsIgnoreCase(arr[f])) {
        Flag = true;
        break;
      }
    }
    if (Flag == false) {
      extname = "undefined";
    }
    return extname.toLowerCase();
  }

  /**
   * Builds eight rows of eight cells, each a nested one-cell table colored with palette entry
   * row*8+col after BGR-to-RGB conversion; the styles and cellValue are inserted verbatim into
   * every cell, and the result holds only rows, so the caller supplies the enclosing table.
   */
  public static String getAnalTableColor64Panl(int panelHeight, String tableStyle, String cellStyle, String cellValue) {
    int row, col;

    StringBuffer str = new StringBuffer();
    int[] pallette = GridConsts.DEF_64COLOR_PALLETTE;
    String[] colorStr = new String[64];
    for (int r = 0; r < pallette.length; r++) {
      colorStr[r] = WebTableGenerator.getLastColor(GridCell.BGR2RGB(pallette[r]));
    }
    int nx = 8;
    int ny = 8;
    for (row = 0; row < nx; row++) {
      str.append("<tr  height=" + panelHeight + ">");
      for (col = 0; col < ny; col++) {
        str.append("<td style='margin:0px;padding:0px'>");
        str.append("<table innerTable=1 style='" + tableStyle + "'><tr height=" + panelHeight + "><td bgcolor='" + colorStr[row * ny + col] + "' style='" + cellStyle + "'>" + cellValue + "</td></tr></table>");
        str.append("</td>");
      }
      str.append("</tr>\n");
    }
    return str.toString();
  }
}
