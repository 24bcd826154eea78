/*
 * Pairs a formula string with a GridCellStyle and stores both in a BufferIni: the formula under
 * key "fml" of section "general", and the cell style in its own "cellstyle" section. clone and
 * equals treat the pair as one value, so copies do not share the style object and two styles match
 * only when both parts match.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 条件格式
 */
public class ConditionStyle implements Serializable, Cloneable {
	private static final long serialVersionUID = 1500L;
	private static final String sec_stylegeneral = "general";
	private static final String idt_stylefml = "fml";
	private static final String sec_cellstyle = "cellstyle";

    private String formula;
    /**
     * Created with the object, so getCellStyle returns a usable style before any load.
     */
    private GridCellStyle cellStyle = new GridCellStyle();
	public Object niporlan;
    public ArrayList readItems;

    /**
     * construct
     */
    public ConditionStyle() {
        super();
    }

    /**
     * get formula
     *
     * @return String
     */
    public String getFormula() {
        return formula;
    }

    /**
     * set formula
     *
     * @param formula String
     */
    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * get CellStyle
     *
     * @return GridCellStyle
     */
    public GridCellStyle getCellStyle() {
        return cellStyle;
    }

	public void save(BufferIni iniobj) {
        iniobj.writeString(sec_stylegeneral, idt_stylefml, formula);

        Section secobj = iniobj.findCreateSection(sec_cellstyle);
        cellStyle.save(secobj);
	}

	public void load(BufferIni iniobj) {
        formula = iniobj.readString(sec_stylegeneral, idt_stylefml, null);

        // If the section is missing, cellStyle keeps the values it already had rather than being
        // reset.
        Section secobj = iniobj.findSection(sec_cellstyle);
		if (secobj != null) {
			cellStyle.load(secobj);
		}

	}

    /**
     * clone
     *
     * @return Object
     */
    public Object clone() {
        ConditionStyle aInst = null;
        try {
            aInst = (ConditionStyle)super.clone();
            // super.clone copies only the reference, so the style is cloned separately; otherwise
            // edits through one copy's getCellStyle would show in the other.
            aInst.cellStyle = (GridCellStyle)cellStyle.clone();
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

        if (! (right instanceof ConditionStyle)) {
            return false;
        }
        ConditionStyle rightStyle = (ConditionStyle) right;

        // Two null formulas count as equal; a null formula never equals a non-null one.
        return (formula == null ? rightStyle.formula == null : formula.equals(rightStyle.formula))
                && cellStyle.equals(rightStyle.cellStyle);
    }
}
