/*
 * Keeps DataSetDef entries in insertion order and persists them into a caller-named section of a
 * BufferIni. That section gets a "datasetcount" entry plus one nested ini per entry, keyed
 * "dataset_0", "dataset_1" and so on. Lookups by name ignore case and return the first match.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据集定义的列表
 */
public class DataSetDefList implements Serializable, Cloneable {
	private static final String idt_datasetcount = "datasetcount";
	private static final String idt_dataset = "dataset_";

    /**
     * dataset list
     */
    private List list;

    public DataSetDefList() {
        list = new ArrayList();
    }

    /**
     * 清空数据
     */
    public void clear() {
        list.clear();
    }

    /**
     * 增加一个，并且返回它，
     * 然后对该数据集进行定义
     * @return DataSetDef
     */
    public DataSetDef add() {
        // The new definition starts empty; the caller fills it in through the returned reference.
        DataSetDef newDataSet = new DataSetDef();
        list.add(newDataSet);

        return newDataSet;
    }

    public int size() {
        return list.size();
    }

    public DataSetDef get(int i) {
        return (DataSetDef)list.get(i);
    }

    /**
     * exits
     * @param name String
     * @return boolean
     */
    public boolean exits(String name) {
        // A null name is never found; otherwise names are compared ignoring case, so "Sales"
        // matches "SALES".
        if (name == null) {
            return false;
        }

        boolean reValue = false;
        for (int i = 0; i < list.size(); i++) {
            if (get(i).getName().equalsIgnoreCase(name)) {
                reValue = true;
                break;
            }
        }
        return reValue;
    }

    /**
     * find
     * @param name String
     * @return DataSetDef
     */
    public DataSetDef find(String name) {
        DataSetDef reValue = null;
        for (int i = 0; i < list.size(); i++) {
            // Stops at the first match, so when names differ only in case the earlier entry wins;
            // returns null when nothing matches.
            if (get(i).getName().equalsIgnoreCase(name)) {
                reValue = get(i);
                break;
            }
        }
        return reValue;
    }

	public void loadFromIni(String sec, BufferIni iniobj) {
        BufferIni newIni = null;
		DataSetDef newDs = null;

		// Clears first, so the loaded list replaces the old one.
		this.clear();
        int cnt = iniobj.readInteger(sec, idt_datasetcount, 0);
		for (int i = 0; i < cnt; i++) {
        	// An entry is added even when its nested ini is missing, so positions stay aligned
        	// with the stored indexes and the list always ends up with cnt entries.
        	newDs = this.add();

        	newIni = iniobj.readIni(sec, idt_dataset + Integer.toString(i));
        	if (newIni != null) {
        		newDs.loadFromIni(newIni);
        	}
		}
	}

	public void saveToIni(String sec, BufferIni iniobj) {
        BufferIni newIni;

        iniobj.writeInteger(sec, idt_datasetcount, this.size());
		for (int i = 0; i < this.size(); i++) {
        	newIni = iniobj.writeIni(sec, idt_dataset + Integer.toString(i));
			this.get(i).saveToIni(newIni);
		}
	}

    /**
     * clone
     * @return Object
     */
    public Object clone(){
        try {
            DataSetDefList reValue = (DataSetDefList)super.clone();
            // Each definition is cloned, so the copy's list shares no DataSetDef with this one.
            reValue.list = new ArrayList(this.size());
            for (int i=0; i<this.size(); i++) {
                DataSetDef dsff = (DataSetDef) this.get(i).clone();
                reValue.list.add(dsff);
            }
            return reValue;
        } catch (CloneNotSupportedException ex){
            // never run at here;
        }
        return null;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" count ");
        sb.append(this.size());
        for (int i = 0; i < this.size(); i++) {
            sb.append("\n");
            sb.append(this.get(i).toString());
        }
        return sb.toString();
    }
}
