/*
 * Keeps an ordered list of ParaDisplayCtrl items, with index access, lookup by name, sorting by
 * top edge and bounding-size calculations. It persists to a BufferIni as a count in the general
 * section plus one numbered item section per control, and load rebuilds the list from those
 * sections. clone copies each control instead of sharing them.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParaDisplays implements Serializable,Cloneable{
	private static final String sec_general = "general";
	private static final String idt_count = "count";
	private static final String sec_item = "item";
	/**
	 * A raw list meant to hold only ParaDisplayCtrl objects; get casts each element on the way
	 * out.
	 */
	private List list;
	
	public ParaDisplays(){
		list = new ArrayList();
	}
	public int size(){
		return list.size();
	}
	public void add(int index, ParaDisplayCtrl pdc){
		list.add(index, pdc);
	}
	public void add(ParaDisplayCtrl pdc){
		add(size(), pdc);
	}
	public void clear(){
		list.clear();
	}
	public ParaDisplayCtrl get(int index){
		return (ParaDisplayCtrl)list.get(index);
	}
	public void remove(int index){
		list.remove(index);
	}
	/**
	 * Matches control names case-insensitively and returns the first hit; a null name or no match
	 * gives -1.
	 */
	public int indexOf(String paraName){
		if(paraName==null) return -1;
		for(int i=0; i<size(); i++){
			if(paraName.equalsIgnoreCase(get(i).getName())){
				return i;
			}
		}
		return -1;
	}
	public ParaDisplayCtrl find(String paraName){
		int index = indexOf(paraName);
		return index==-1?null:get(index);
	}
	/**
	 * Orders the controls by ascending top edge; controls with equal tops keep their relative
	 * order, because Collections.sort is stable.
	 */
	public void sort(){
		Collections.sort(list, new Comparator(){
			public int compare(Object left, Object right) {
				ParaDisplayCtrl ldc = (ParaDisplayCtrl)left;
				ParaDisplayCtrl rdc = (ParaDisplayCtrl)right;
				return ldc.getTop()-rdc.getTop();
			}				
		});
	}
	/**
	 * Returns the smallest left edge plus the largest right edge. For example, lefts 10 and 30
	 * with widths 50 and 100 give 10 + 130 = 140; an empty list gives 0.
	 */
	public int calcWidth(){
		if(size()==0) return 0;
		int min = get(0).getLeft();
		int max = get(0).getLeft() + get(0).getWidth();
		for(int i=1; i<size(); i++){
			int arg_left = get(i).getLeft();
			int arg_right = get(i).getLeft() + get(i).getWidth();
			if(arg_left<min) min = arg_left;
			if(arg_right>max) max = arg_right;
		}
		return max + min;
	}

	/**
	 * Works like calcWidth on the vertical axis: the smallest top plus the largest bottom.
	 */
	public int calcHeight(){
		if(size()==0) return 0;
		int min = get(0).getTop();
		int max = get(0).getTop() + get(0).getHeight();
		for(int i=0; i<size(); i++){
			int arg_top = get(i).getTop();
			int arg_bottom = get(i).getTop() + get(i).getHeight();
			if(arg_top<min) min = arg_top;
			if(arg_bottom>max) max = arg_bottom;
		}
		return max + min;
	}
	
	/**
	 * Clears the list first, then reads item0 up to item(count-1). A missing item section is
	 * skipped, so the list can end up shorter than count.
	 */
	public void load(BufferIni ini){
		clear();
		int count = ini.readInteger(sec_general, idt_count, 0);
		for(int i=0; i<count; i++){
			Section sec = ini.findSection(sec_item + Integer.toString(i));
			if(sec==null) continue;
			ParaDisplayCtrl pdc = new ParaDisplayCtrl();
			pdc.load(sec);
			add(pdc);
		}
	}
	/**
	 * Writes the count and sections item0 onward. Sections left from a larger earlier save stay in
	 * the ini, but load ignores them because it stops at count.
	 */
	public void save(BufferIni ini){
		ini.writeInteger(sec_general, idt_count, size());
		for(int i=0; i<size(); i++){
			Section sec = ini.findCreateSection(sec_item + Integer.toString(i));
			get(i).save(sec);
		}
	}	
	
	/**
	 * Gives the copy a new list filled with clones of each control, so the copy's list and
	 * controls are not shared with the original.
	 */
	public Object clone(){
		try {
			ParaDisplays pds = (ParaDisplays)super.clone();
			pds.list = new ArrayList(size());
			for(int i=0; i<size(); i++){
				pds.list.add(get(i).clone());
			}
			return pds;
		}
		catch(CloneNotSupportedException cnse) {
			return null;
		}
	}	
}
