/*
 * Keeps an ordered list of ScriptParam entries and stores it in a BufferIni. The layout is a
 * general/count value plus one section per entry, named "param_" followed by its zero-based
 * position. saveToIni writes the count and then lets each entry write its own section. loadFromIni
 * clears the list, reads the count and creates that many entries, each loading its section, so
 * order survives a save and load.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScriptParams implements Cloneable, Serializable{
	
	private static final String sec_paramsgeneral = "general";
	private static final String idt_paramcount = "count";
	private static final String sec_param = "param_";
	
	private List list;
	
	public ScriptParams(){
		list = new ArrayList();
	}
	
	public ScriptParam add(){
		ScriptParam param = new ScriptParam();
		list.add(param);
		return param;
	}

	/**
	 * Follows List.add(int, Object), so index must lie between 0 and size() inclusive.
	 */
	public ScriptParam add(int index){
		ScriptParam param = new ScriptParam();
		list.add(index,param);
		return param;
	}

	public void clear(){
		list.clear();
	}
	
	public int size(){
		return list.size();
	}
	
	public ScriptParam[] get(){
		return (ScriptParam[])list.toArray(new ScriptParam[0]);
	}
	public ScriptParam get(int index){
		return (ScriptParam)list.get(index);
	}
	
	/**
	 * Names are compared ignoring case and the first match is returned, or null. name must not be
	 * null, since equalsIgnoreCase is called on it.
	 */
	public ScriptParam getByName(String name){
		ScriptParam param = null;
		for(int i = 0;i < list.size();i++){
			param = (ScriptParam)list.get(i);
			if(name.equalsIgnoreCase(param.getName())){
				return param;
			}
		}
		return null;
	}
	
	public void loadFromIni(BufferIni ini){
		// The null check comes before clear, so a null ini keeps the existing entries.
		if (ini == null)
			return;
		clear();
		int count = ini.readInteger(sec_paramsgeneral, idt_paramcount, 0);
		String sec ;
		for(int i = 0;i < count;i++){
			sec = (new StringBuffer()).append(sec_param).append(Integer.toString(i)).toString();
			ScriptParam param = this.add();
			param.loadFromIni(sec, ini);
		}
	}

	public void saveToIni(BufferIni ini){
		if (ini == null)
			return;
		ini.writeInteger(sec_paramsgeneral, idt_paramcount,this.size());
		String sec;
		for(int i = 0;i < this.size();i++){
			sec = (new StringBuffer()).append(sec_param).append(Integer.toString(i)).toString();
			ScriptParam param = this.get(i);
			param.saveToIni(sec,ini);
		}
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append(" count ");
		buffer.append(this.size());
		for(int i = 0;i < this.size();i++){
			buffer.append("\n");
			ScriptParam param = this.get(i);
			buffer.append(param.toString());
		}
		return buffer.toString();
	}
	
	public Object clone() {
		ScriptParams obj = null;
		try {
			obj = (ScriptParams) super.clone();
			// Each entry is cloned into a new list, so editing a parameter in the copy leaves the
			// original unchanged.
			obj.list = new ArrayList(this.size());
			for(int i = 0;i < this.size();i++){
				obj.list.add(this.get(i).clone());
			}
		} catch (CloneNotSupportedException e) {
			// implemented cloneable interface
		}
		return obj;
	}	
	
}
