package com.cyvonia.ezReport.output;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格（账簿式金额栏）的 HTML 生成器：金额按位逐格显示，小数点前后以红线分隔。
 * mode: 0 阿拉伯数字，1 大写中文数字，2 小写中文数字。
 */
public class CurrencyBoxHTMLGenerator {

    private static final String[] DIGITS = {
        "0123456789", "\u96f6\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396",
        "\u3007\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d" };

    private int decimal;
    private int precision;
    private String data;
    private int mode;
    private String unit;

    /**
     * @param decimal   小数位数
     * @param precision 金额格总数（不足以容纳金额时按金额位数）
     * @param data      金额数据
     * @param mode      数字显示方式
     * @param unit      金额单位，显示在金额格之前
     */
    public CurrencyBoxHTMLGenerator(int decimal, int precision, String data, int mode, String unit) {
        this.decimal = Math.max(decimal, 0);
        this.precision = precision;
        this.data = data;
        this.mode = (mode < 0 || mode >= DIGITS.length) ? 0 : mode;
        this.unit = unit;
    }

    /**
     * Rounds the amount to the decimals and writes one table cell per digit, right-aligned in the
     * boxes; a minus sign takes the box before the first digit. Text that is not a number counts
     * as 0.
     */
    public String generate() {
        BigDecimal value;
        try {
            value = new BigDecimal(data.trim());
        } catch (RuntimeException e) {
            value = BigDecimal.ZERO;
        }
        value = value.setScale(decimal, RoundingMode.HALF_UP);
        boolean negative = value.signum() < 0;
        StringBuffer digits = new StringBuffer(value.unscaledValue().abs().toString());
        while (digits.length() < decimal + 1) {
            digits.insert(0, '0');
        }
        int signBoxes = negative ? 1 : 0;
        int boxes = Math.max(precision, digits.length() + signBoxes);

        StringBuffer html = new StringBuffer();
        html.append("<table cellspacing=\"0\" cellpadding=\"0\" style=\"width:100%;height:100%;"
                + "border-collapse:collapse;table-layout:fixed\"><tr>");
        if (unit != null && unit.length() > 0) {
            html.append("<td style=\"text-align:center;white-space:nowrap\">")
                    .append(HTMLTableGenerator.htmlEncoding(unit)).append("</td>");
        }
        int blanks = boxes - digits.length();
        for (int i = 0; i < boxes; i++) {
            String text = "&nbsp;";
            if (i >= blanks) {
                text = String.valueOf(DIGITS[mode].charAt(digits.charAt(i - blanks) - '0'));
            } else if (negative && i == blanks - 1) {
                text = "-";
            }
            // The border on the left of the first decimal box marks the decimal point.
            String border = (decimal > 0 && i == boxes - decimal) ? "#FF0000" : "#C0C0C0";
            html.append("<td style=\"text-align:center;border-left:1px solid ").append(border)
                    .append("\">").append(text).append("</td>");
        }
        html.append("</tr></table>");
        return html.toString();
    }
}
