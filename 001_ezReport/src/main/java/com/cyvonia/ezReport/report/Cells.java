/*
 * Keeps an ordered list of Cell definitions and persists it to an INI buffer as a count in the
 * general section plus one cellmap_ section per cell, numbered by list position. Lookups by
 * position, name or list-controller type scan the list in order and return the first match or a
 * new list of matches.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Cells implements Serializable, Cloneable {
	private static final String sec_cellmapsgeneral = "general";
	private static final String idt_cellmapcount = "cellmapcount";
	private static final String sec_cellmap = "cellmap_";
	private List list = new ArrayList();

	public Cell add() {
		Cell cell = new Cell();
		list.add(cell);
		return cell;
	}

	public Cell add(int index) {
		Cell cell = new Cell();
		list.add(index, cell);
		return cell;
	}

	public int size() {
		return list.size();
	}

	public Cell get(int index) {
		return (Cell) list.get(index);
	}

	/**
	 * Linear scan returning the first cell at that column and row; a later cell at the same
	 * position is never returned.
	 */
	public Cell find(int column, int row) {
		Cell cell = null;
		for (int i = 0; i < size(); i++) {
			cell = get(i);
			if ((cell.getCol() == column) && (cell.getRow() == row)) {
				return cell;
			}
		}
		return null;
	}

	public boolean hasListCell() {
		boolean haslist = false;
		for (int i = 0; i < list.size(); i++) {
			if (((Cell) list.get(i)).isListController()) {
				haslist = true;
				break;
			}
		}
		return haslist;
	}

	public List getListCells() {
		List result = new ArrayList();
		for (int i = 0; i < size(); i++) {
			Cell cell = (Cell) list.get(i);
			if (cell.isListController()) {
				result.add(cell);
			}
		}
		return result;
	}

	/**
	 * Case-insensitive match; name itself must be non-null, while cells whose name is null simply
	 * do not match.
	 */
	public List getCellsByName(String name) {
		List result = new ArrayList();
		for (int i = 0; i < size(); i++) {
			Cell cell = (Cell) list.get(i);
			if (name.equalsIgnoreCase(cell.getName())) {
				result.add(cell);
			}
		}
		return result;
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Clears first, then creates cells through add so their order follows cellmap_0, cellmap_1 and
	 * so on up to the stored count.
	 */
	public void loadFromIni(BufferIni ini) {
		clear();
		int count = ini.readInteger(sec_cellmapsgeneral, idt_cellmapcount, 0);
		for (int i = 0; i < count; i++) {
			String path = sec_cellmap + Integer.toString(i);
			Cell cell = add();
			cell.loadFromIni(path, ini);
		}
	}

	public void saveToIni(BufferIni ini) {
		ini.writeInteger(sec_cellmapsgeneral, idt_cellmapcount, size());
		for (int i = 0; i < size(); i++) {
			String path = sec_cellmap + Integer.toString(i);
			Cell cell = get(i);
			cell.saveToIni(path, ini);
		}
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append(" count ");
		buffer.append(size());
		for (int i = 0; i < size(); i++) {
			buffer.append("\n");
			buffer.append(get(i).toString());
		}
		return buffer.toString();
	}

	/**
	 * Deep copy: each Cell is cloned, so the copy's cells and their ranges can change without
	 * affecting this list.
	 */
	public Object clone() {
		try {
			Cells cell = (Cells) super.clone();
			cell.list = new ArrayList(size());
			for (int i = 0; i < size(); i++) {
				cell.list.add(get(i).clone());
			}
			return cell;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
