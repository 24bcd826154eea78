/*
 * Describes one script parameter: a name, an integer data type, a comment and two flags. It reads
 * or writes them as five keys of a section in a BufferIni, with the section name chosen by the
 * caller. loadFromIni and saveToIni use the same key names, so a section written by one reads back
 * through the other.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;

import java.io.Serializable;

public class ScriptParam implements Cloneable, Serializable{
	
	private static final String idt_name = "name";
	private static final String idt_datatype = "datatype";
	private static final String idt_comment = "comment";
	private static final String idt_issign = "issign";
	private static final String idt_canomit = "canomit";

	private String name;
	private int dataType;
	private String comment;
	private boolean isSign;
	private boolean canOmit;
	
	
	public void setName(String name){
		this.name = name;
	}
	public void setDataType(int type){
		this.dataType = type;
	}
	public void setComment(String comment){
		this.comment = comment;
	}
	public void setSign(boolean sign){
		this.isSign = sign;
	}
	public void setCanOmit(boolean canOmit){
		this.canOmit = canOmit;
	}
	
	public String getName(){
		return this.name;
	}
	
	public int getDataType(){
		return this.dataType;
	}
	
	public String getComment(){
		return this.comment;
	}

	public boolean isSign(){
		return this.isSign;
	}
	public boolean isCanOmit(){
		return this.canOmit;
	}
	
	/**
	 * A null ini leaves every field unchanged. Missing keys fall back to an empty name and
	 * comment, data type 0 and false flags.
	 */
	public void loadFromIni(String section, BufferIni ini) {
		if (ini == null)
			return;
		
		name = ini.readString(section, idt_name, "");
		dataType = ini.readInteger(section, idt_datatype, 0) ;
		comment = ini.readString(section, idt_comment, "");
		isSign = ini.readBoolean(section, idt_issign, false);
		canOmit = ini.readBoolean(section, idt_canomit, false);
	}

	public void saveToIni(String section, BufferIni ini) {
		if (ini == null)
			return;
		
		ini.writeString(section, idt_name, name);
		ini.writeInteger(section, idt_datatype, dataType);
		ini.writeString(section, idt_comment, comment);
		ini.writeBoolean(section, idt_issign, isSign);
		ini.writeBoolean(section, idt_canomit, canOmit);
	}
	
	/**
	 * The result is the default Object string followed by each field's current value on one line.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append("  ");
		buffer.append(", name: ");
		buffer.append(name);
		buffer.append(" , dataType: ");
		buffer.append(dataType);
		buffer.append(" , comment: ");
		buffer.append(comment);
		buffer.append(" , canOmit: ");
		buffer.append(canOmit);
		buffer.append(" , isSign: ");
		buffer.append(isSign);
		return buffer.toString();
	}
	
	/**
	 * A field-by-field copy is enough because every field is a primitive or an immutable String.
	 * The catch cannot fire while the class implements Cloneable.
	 */
	public Object clone() {
		ScriptParam obj = null;
		try {
			obj = (ScriptParam) super.clone();
		} catch (CloneNotSupportedException e) {
			// implemented cloneable interface
		}
		return obj;
	}
}
