/*
 * Holds an ordered list of ConditionStyle entries under a guid and persists it into one ini
 * Section. The section gets the guid, a "stylecount" entry, then each style as a nested ini keyed
 * "style_0", "style_1" and so on. load reverses this, clearing first and reading exactly
 * stylecount nested entries in order. clone copies every style, and equals compares the styles
 * position by position.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 条件格式分组
 */
public class ConditionStyleGroup implements Serializable, Cloneable {
	private static final long serialVersionUID = 1500L;
	private static final String idt_condguid = "guid";
	private static final String idt_stylecount = "stylecount";
	private static final String idt_styleprefix = "style_";

    private String guid;
    /**
     * Holds only ConditionStyle objects, since every add method takes that type; getStyle casts
     * them back on the way out.
     */
    private List items = new ArrayList();

    /**
     * construct
     */
    public ConditionStyleGroup() {
        super();
    }

    /**
     * get Guid
     *
     * @return String
     */
    public String getGuid() {
        return guid;
    }

    /**
     * set Guid
     *
     * @param guid String
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * capacity
     *
     * @return int
     */
    public int size() {
        return items.size();
    }

    /**
     * get ConditionStyle by idx
     * @param idx int
     * @return ConditionStyle
     */
    public ConditionStyle getStyle(int idx) {
        return (ConditionStyle)items.get(idx);
    }

    /**
     * idxOf style
     * @param style ConditionStyle
     * @return int
     */
    public int indexOf(ConditionStyle style) {
        // Relies on ConditionStyle.equals, so this finds the first style with the same formula and
        // cell style, not necessarily the same object; it returns -1 when none matches.
        return items.indexOf(style);
    }

    /**
     * add style
     * @param style ConditionStyle
     */
    public void add(ConditionStyle style) {
        // Adding at index size() appends at the end.
        items.add(size(), style);
    }

    public void add(int idx, ConditionStyle style) {
        items.add(idx, style);
    }

    /**
     * 清除
     */
    public void clear() {
        items.clear();
    }

    /**
     * remove style by idx
     * @param idx int
     */
    public void remove(int idx) {
        items.remove(idx);
    }

    /**
     * save to ini
     * @param sec Section
     */
    public void save(Section sec) {
        sec.writeString(idt_condguid, guid);
        // The count is written before the entries because load reads it to know how many "style_"
        // keys to look up; with three styles it writes 3 and uses keys style_0 to style_2.
        sec.writeInteger(idt_stylecount, size());

        for (int i = 0; i < size(); i++) {
            BufferIni iniobj = sec.writeIni(
                    idt_styleprefix + Integer.toString(i));
            ConditionStyle aStyle = getStyle(i);
            aStyle.save(iniobj);
        }
    }

    /**
     * load from ini
     * @param sec Section
     */
    public void load(Section sec) {
        // Cleared first, so loading into a group that is already in use replaces its styles
        // instead of appending to them.
        clear();
        guid = sec.readString(idt_condguid, null);
        int count = sec.readInteger(idt_stylecount, 0);
        for (int i = 0; i < count; i++) {
            BufferIni iniobj = sec.readIni(
                    idt_styleprefix + Integer.toString(i));
            ConditionStyle aStyle = new ConditionStyle();
            aStyle.load(iniobj);
            add(aStyle);
        }
    }

    /**
     * clone
     *
     * @return Object
     */
    public Object clone() {
        ConditionStyleGroup aInst = null;
        try {
            aInst = (ConditionStyleGroup)super.clone();
            // super.clone would leave both objects sharing one list, so a new list is built and
            // filled with a clone of each style.
            aInst.items = new ArrayList();
            for (int i = 0; i < size(); i++) {
                ConditionStyle aStyle = getStyle(i);
                aInst.items.add(aStyle.clone());
            }
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return aInst;
    }

    public boolean equals(Object right) {
        if (this == right) {
            return true;
        }
        if (this == null || right == null) {
            return false;
        }

        if (! (right instanceof ConditionStyleGroup)) {
            return false;
        }
        ConditionStyleGroup rightGroup = (ConditionStyleGroup) right;

        // Only the styles are compared, in order, and the guid takes no part, so two groups with
        // different guids but the same styles are equal.
        if (size() != rightGroup.size()) {
            return false;
        }

        for (int i = 0; i < size(); i++) {
            if (! getStyle(i).equals(rightGroup.getStyle(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 描述
     * 
     * @return
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" guid=" + this.getGuid() + " ");
        sb.append("count=" + Integer.toString(this.size()) + "\n");
        for (int i = 0; i < this.size(); i++) {
            ConditionStyle style = this.getStyle(i);
            sb.append("--" + style.getFormula() + "\n");
        }
        return sb.toString();
    }
}
