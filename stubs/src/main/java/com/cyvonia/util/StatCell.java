// Replacement for the maker's com.cyvonia.util library, written from this project's calls.
package com.cyvonia.util;

/**
 * Accumulator. Modes: 1 sum, 2 count, 3 max, 4 min, 5 average, 6 first, 7 last, 8 joined text. Nulls are ignored;
 * strings are joined with ';' in sums; numbers other than Integer/Double come back as Double.
 */
public abstract class StatCell {
    public abstract void statistic(Object v);
    public abstract Object getResult();
    public abstract void reset();

    public static StatCell createStatCell(int mode) {
        if (mode < 1 || mode > 8) throw new IllegalArgumentException("bad statistic mode " + mode);
        return new Impl(mode);
    }

    private static final class Impl extends StatCell {
        private final int mode;
        private int count;
        private double total;
        private Object value;
        private StringBuilder text;

        Impl(int mode) { this.mode = mode; }

        public void reset() {
            count = 0;
            total = 0;
            value = null;
            text = null;
        }

        private void join(Object v) {
            if (text == null) text = new StringBuilder();
            else text.append(';');
            text.append(v);
        }

        public void statistic(Object v) {
            if (v == null) return;
            count++;
            switch (mode) {
                case 1:
                case 5:
                    if (v instanceof Number) total += ((Number) v).doubleValue();
                    else if (v instanceof String) join(v);
                    break;
                case 3:
                    if (value == null || RecIndex.compare(value, v) < 0) value = v;
                    break;
                case 4:
                    if (value == null || RecIndex.compare(value, v) > 0) value = v;
                    break;
                case 6:
                    if (count == 1) value = v;
                    break;
                case 7:
                    value = v;
                    break;
                case 8:
                    join(v);
                    break;
                default:
                    break;
            }
        }

        public Object getResult() {
            if (count == 0) return null;
            switch (mode) {
                case 1:
                    return text != null ? text.toString() : Double.valueOf(total);
                case 2:
                    return Integer.valueOf(count);
                case 5:
                    return Double.valueOf(total / count);
                case 8:
                    return text.toString();
                default:
                    return value instanceof Number && !(value instanceof Integer) && !(value instanceof Double)
                            ? Double.valueOf(((Number) value).doubleValue()) : value;
            }
        }
    }
}
