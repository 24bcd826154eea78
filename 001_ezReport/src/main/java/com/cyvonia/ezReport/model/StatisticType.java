/*
 * Holds statistic options as bit flags in one int, with a boolean getter and setter per flag.
 * Flags can be combined, but getTitle only names a value with exactly one flag set.
 */
package com.cyvonia.ezReport.model;

/**
 * 统计方式的封装
 */
public class StatisticType implements Cloneable {

    /**
     * Starts at 0, with no flag set; setValue and the int constructor accept any bits, including
     * bits outside the four constants.
     */
    private int value; //--统计类别的值
    //统计类别常量
    public static final int ADDUP = 0x01; //未分组累加
    public static final int SUM = 0x02;
    public static final int AVERAGE = 0x04; //平均
    public static final int PERCENT = 0x08; //百分比

    public StatisticType() {
        super();
    }

    /**
     * Starts from 0 and sets each flag in turn, so (true, false, true, false) gives 0x01 | 0x04 =
     * 5.
     */
    public StatisticType(boolean addup, boolean sum, boolean avg, boolean per) {
        this.setAddup(addup);
        this.setSum(sum);
        this.setAvg(avg);
        this.setPercent(per);
    }

    public StatisticType(int iVal) {
        this.setValue(iVal);
    }

    public StatisticType(StatisticType other) {
        this.setValue(other.value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isAddup() {
        return (value & ADDUP) == 0 ? false : true;
    }

    public void setAddup(boolean isChecked) {
        if (isChecked) {
            // Each setter ORs its bit in or ANDs with its complement, leaving other flags
            // untouched: value 7 with setAddup(false) becomes 6.
            value = value | ADDUP;
        }
        else {
            value = value & (~ADDUP);
        }
    }

    public boolean isSum() {
        return (value & SUM) == 0 ? false : true;
    }

    public void setSum(boolean isChecked) {
        if (isChecked) {
            value = value | SUM;
        }
        else {
            value = value & (~SUM);
        }
    }

    public boolean isAvg() {
        return (value & AVERAGE) == 0 ? false : true;
    }

    public void setAvg(boolean isChecked) {
        if (isChecked) {
            value = value | AVERAGE;
        }
        else {
            value = value & (~AVERAGE);
        }
    }

    public boolean isPercent() {
        return (value & PERCENT) == 0 ? false : true;
    }

    public void setPercent(boolean isChecked) {
        if (isChecked) {
            value = value | PERCENT;
        }
        else {
            value = value & (~PERCENT);
        }
    }

    /**
     * Compares the whole value, not single bits. Only a lone flag gets a title; 0, a combination
     * such as 3 (ADDUP and SUM), or other bits return the empty string.
     */
    public String getTitle() {
        String rlt = "";
        switch (this.getValue()) {
            case ADDUP:
                rlt = "累加";
                break;
            case SUM:
                rlt = "汇总";
                break;
            case AVERAGE:
                rlt = "平均值";
                break;
            case PERCENT:
                rlt = "百分比";
                break;
            default:
                break;

        }
        return rlt;
    }

    /**
     * clone
     *
     * @return Object
     */
    protected Object clone() {
        // A field-wise copy suffices because the only state is an int. Since the class implements
        // Cloneable, the catch branch, which would return null, is not reached.
        StatisticType rlt = null;
        try {
            rlt = (StatisticType) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return rlt;
    }

}
