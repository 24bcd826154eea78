/*
 * Holds a named script and its kind, BEFORE_GENERATOR or AFTER_GENERATOR. It reads or writes these
 * three values as keys of a caller-named section in a BufferIni.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;

import java.io.Serializable;

public class EventScript implements Serializable, Cloneable{
	
	public static final int BEFORE_GENERATOR = 1;
	public static final int AFTER_GENERATOR = 2;
	private String name; //所属的Sheet
	private int kind; //表明是公式生成前还是公式生成后
	private String script;
	private static final String idt_name = "name";
	private static final String idt_kind = "kind";
	private static final String idt_script = "script";
	
	public String getName(){
		return this.name;
	}
	
	public int getKind(){
		return this.kind;
	}
	
	public String getScript(){
		return this.script;
	}
	
	public void loadFromIni(String sec,BufferIni iniobj){
		// A null ini leaves the fields unchanged, and saveToIni likewise writes nothing.
		if (iniobj == null)
			return ;
		
        // Missing entries load as an empty name, kind BEFORE_GENERATOR and an empty script.
        this.name = iniobj.readString(sec, idt_name, "");
        this.kind = iniobj.readInteger(sec, idt_kind, this.BEFORE_GENERATOR);
        this.script = iniobj.readString(sec, idt_script, "");
	}
	
	public void saveToIni(String sec,BufferIni iniobj){
		if (iniobj == null)
			return ;
		
        iniobj.writeString(sec, idt_name, this.name);
        iniobj.writeInteger(sec,idt_kind,this.kind);
        iniobj.writeString(sec,idt_script,this.script);
	}
	
	public String toString(){
		StringBuffer reVal = new StringBuffer();
        reVal.append("EventScript -- Name : ");
        reVal.append(this.name);
        reVal.append(" , Kind : ");
        reVal.append(this.kind);
        reVal.append(" , Script : ");
        reVal.append(this.script);
        reVal.append(" . ");
        return reVal.toString();
	}
	
    public Object clone(){
        EventScript reInst = null;
        try {
        	// Object.clone copies the two strings by reference and the int by value; strings
        	// cannot change, so the copy is independent.
        	reInst = (EventScript)super.clone();
        } catch (CloneNotSupportedException ex){
            //never run at here;
        }
        return reInst;
    }

	/**
	 * 设置name
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置kind
	 * @param kind
	 */
	public void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * 设置script
	 * @param script
	 */
	public void setScript(String script) {
		this.script = script;
	}
}
