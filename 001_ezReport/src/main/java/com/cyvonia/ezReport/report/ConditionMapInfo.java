package com.cyvonia.ezReport.report;

import com.cyvonia.grid.CellPostion;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;

/**
 * 格子与条件格式的对应关系
 */
public class ConditionMapInfo implements Serializable, Cloneable{
	/**
	 * These key names are what save writes and load reads back; renaming any of them stops
	 * existing ini data from loading.
	 */
	private static final String idt_mapcol = "col";
	private static final String idt_maprow = "row";
	private static final String idt_condguid = "condguid";

    private int col;
    private int row;
    private String condgrpguid;

    /**
     * the default constructor of the ConditionMapInfo class
     */
    public ConditionMapInfo(){
        super();
    }

    /**
     * get col
     * @return int
     */
    public int getCol() {
        return col;
    }

    /**
     * set col
     * @param col int
     */
    public void setCol(int col) {
        this.col = col;
    }

    /**
     * get row
     * @return int
     */
    public int getRow() {
        return row;
    }

    /**
     * set row
     * @param row int
     */
    public void setRow(int row) {
        this.row = row;
    }

    /**
     * get ConditionGroupGuid
     * @return String
     */
    public String getConditionGroupGuid() {
        return this.condgrpguid;
    }

    /**
     * set ConditionGroupGuid
     * @param condgrpguid String
     */
    public void setConditionGroupGuid(String condgrpguid) {
        this.condgrpguid = condgrpguid;
    }

    /**
     * save this object to ini by the name of section
     * @param sec Section
     */
    public void save(Section sec) {
        sec.writeInteger(idt_mapcol, col);
        sec.writeInteger(idt_maprow, row);
        sec.writeString(idt_condguid, condgrpguid);
    }

    /**
     * load from ini by the name of section
     * @param sec Section
     */
    public void load(Section sec) {
        // Missing keys load as col 0, row 0 and a null group guid; nothing checks that the guid
        // names an existing group.
        col = sec.readInteger(idt_mapcol, 0);
        row = sec.readInteger(idt_maprow, 0);
        condgrpguid = sec.readString(idt_condguid, null);
    }

    /**
     * clone
     * @return Object
     */
    public Object clone() {
        // A shallow copy is enough: col and row are primitives, and the guid is an immutable
        // String.
        ConditionMapInfo aInst = null;
        try {
            aInst = (ConditionMapInfo)super.clone();
        } catch (CloneNotSupportedException ex) {
            // never run at here;
        }
        return aInst;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" col=" + Integer.toString(col) );
        sb.append(" row=" + Integer.toString(row) );
        sb.append(" condGuid=" + condgrpguid);
        return sb.toString();
    }

    /**
     * 得到缓存的key对象
     * @return CellPostion
     */
    public CellPostion getKeyInstance(){
        // A new CellPostion is built from col and row on every call, so the key always reflects
        // the current position.
        return new CellPostion(col, row);
    }
}
