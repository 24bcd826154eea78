/*
 * Describes one report field: its source table and column, title, type code, format, size, key
 * flag, default value and how it is entered, plus optional dictionary and popup-window
 * definitions. save writes each value as a key of an ini Section and writes the two optional
 * definitions as nested BufferIni blocks. load reverses this, and missing keys fall back to
 * defaults. The setters for the nested definitions and clone store clones of them.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;

public class FieldDef implements java.io.Serializable, Cloneable
{
    private java.lang.String name;  

	private java.lang.String tableName;

	private java.lang.String fieldName;

	private java.lang.String title;

	private int dataType;
	
	private java.lang.String dataFormat;

	private int dataSize;

	private java.lang.String alias;

	private boolean isKey;

	private java.lang.String defaultValue;

	/**
	 * Holds one of the INPUT_METHOD_ codes; INPUT_METHOD_NONE means the field takes no input.
	 */
	private int inputMethod;

	private EnumDictDef enumDictDef;

	private PopupWindowDef popupWinDef;

	public static final int INPUT_METHOD_DEFAULT   = 0;
	public static final int INPUT_METHOD_EDITOR    = 1;
	public static final int INPUT_METHOD_DROPDOWN  = 2;
	public static final int INPUT_METHOD_POPUP     = 3;
	public static final int INPUT_METHOD_NONE      = -1;

    /**
     * Any input method except INPUT_METHOD_NONE counts as editable.
     */
    public boolean getCaninput()
	{
    	return inputMethod != INPUT_METHOD_NONE;
    }
	
	/**
	 * Passing true resets the value to INPUT_METHOD_DEFAULT, so an earlier EDITOR, DROPDOWN or
	 * POPUP choice is lost; false stores INPUT_METHOD_NONE.
	 */
	public void setCaninput(boolean v)
	{
		inputMethod = v ? INPUT_METHOD_DEFAULT : INPUT_METHOD_NONE;
	}
	
    public int getInputMethod()
	{
        return inputMethod;
    }
    
    public void setInputMethod(int v)
	{
    	inputMethod = v;
	}
	
	public int getDataType()
	{
		return this.dataType;
	}
	
    public void setDataType(int dataType) 
    {
        this.dataType = dataType;
    }
    
	public String getDataFormat() 
	{
		return this.dataFormat;
	}
	
    public void setDataFormat(String v) 
    {
        this.dataFormat = v;
    }
    
    public int getDataSize() 
	{
		return dataSize;
	}
	
    public void setDataSize(int size) 
    {
        this.dataSize = size;
    }

	public String getAlias()
	{
		return alias;
	}
	
	public void setAlias(String alias)
	{
		this.alias = alias;
	}

    public String getDefaultValue()
	{
    	return this.defaultValue;
    }

    public void setDefaultValue(String v) 
    {
		this.defaultValue = v;
	}

    /**
     * Returns the held object itself, so changes made through it alter this field definition.
     */
    public EnumDictDef getEnumDictDef() {
		return enumDictDef;
	}
	
    /**
     * Keeps the result of clone() rather than the caller's reference; null clears the dictionary.
     */
    public void setEnumDictDef(EnumDictDef enumDictDef) 
    {
        this.enumDictDef = enumDictDef == null ? null : (EnumDictDef)enumDictDef.clone();
    }

	public boolean getIsKey() 
	{
		return this.isKey;
	}
	
    public void setIsKey(boolean isKey)
    {
        this.isKey = isKey;
    }

    public String getName() 
    {
        return name;
    }

    public void setName(String name) 
    {
        this.name = name;
    }

	public String getTableName()
	{
		return this.tableName;
	}
	
	public void setTableName(String tableName) 
	{
		this.tableName = tableName;
	}

	public String getFieldName()
	{
		return this.fieldName;
	}
	
	public void setFieldName(String fieldName) 
	{
		this.fieldName = fieldName;
	}

    public String getTitle() 
    {
        return title;
    }

    public void setTitle(String title) 
    {
        this.title = title;
    }

	public PopupWindowDef getPopupWindowDef() 
	{
        return this.popupWinDef;
    }

	/**
	 * Like setEnumDictDef, this stores a clone of the argument, or null.
	 */
	public void setPopupWindowDef(PopupWindowDef popupWinDef) 
	{
        this.popupWinDef = popupWinDef == null ? null : (PopupWindowDef)popupWinDef.clone();
	}
	
	public void save(com.cyvonia.util.inifile.Section section)
	{
		section.writeString(idt_name,name);
		section.writeString(idt_tablename,tableName);
		section.writeString(idt_fieldname,fieldName);
		section.writeString(idt_title,title);
		section.writeInteger(idt_datatype,dataType);
		section.writeString(idt_datafmt,dataFormat);
		section.writeInteger(idt_datasize,dataSize);
		section.writeString(idt_alias,alias);
		section.writeBoolean(idt_iskey,isKey);
		section.writeString(idt_defaultvalue,defaultValue);
		section.writeInteger(idt_inputmethod,inputMethod);
		// Removing the key when there is no dictionary keeps a block written by an earlier save
		// from being loaded back later; the popup block below works the same way.
		if(enumDictDef==null)
		{
			section.deleteKey(idt_dictinfo);
		}
		else
		{
			BufferIni ini=section.writeIni(idt_dictinfo);
			enumDictDef.save(ini);
		}
		if(popupWinDef==null)
		{
			section.deleteKey(idt_popupwin);
		}
		else
		{
			BufferIni ini=section.writeIni(idt_popupwin);
			popupWinDef.save(ini);
		}
	}
	
	public void load(com.cyvonia.util.inifile.Section section)
	{
		// Absent keys give null strings, 0 for type and size, false for the key flag and
		// INPUT_METHOD_DEFAULT for the input method.
		name=section.readString(idt_name,null);
		tableName=section.readString(idt_tablename,null);
		fieldName=section.readString(idt_fieldname,null);
		title=section.readString(idt_title,null);
		dataType=section.readInteger(idt_datatype,0);
		dataFormat=section.readString(idt_datafmt,null);
		dataSize=section.readInteger(idt_datasize,0);
		// Unlike the other keys, a missing alias keeps the value this object already holds.
		alias=section.readString(idt_alias,this.alias);
		isKey=section.readBoolean(idt_iskey,false);
		defaultValue=section.readString(idt_defaultvalue,null);
		inputMethod=section.readInteger(idt_inputmethod,INPUT_METHOD_DEFAULT);
		BufferIni ini;
		// When the nested block is present, a fresh EnumDictDef is filled from it; when it is
		// absent, the dictionary is dropped.
		ini=section.readIni(idt_dictinfo);
		if(ini==null)
		{
			enumDictDef=null;
		}
		else
		{
			enumDictDef=new EnumDictDef();
			enumDictDef.load(ini);
		}
		ini=section.readIni(idt_popupwin);
		if(ini==null)
		{
			popupWinDef=null;
		}
		else
		{
			popupWinDef=new PopupWindowDef();
			popupWinDef.load(ini);
		}
	}
	
	public Object clone()
	{
		FieldDef dup = null;
		try 
		{
			// super.clone copies every field by value. The strings are immutable, so only the two
			// nested definitions need to be replaced by their own clones.
			dup =  (FieldDef)super.clone();
			dup.enumDictDef = enumDictDef == null ? null : (EnumDictDef)enumDictDef.clone();
			dup.popupWinDef = popupWinDef == null ? null : (PopupWindowDef)popupWinDef.clone();			
		}
		catch (CloneNotSupportedException e) 
		{
		}
		return dup;
	}
	
    private static final String idt_name="name";
	private static final String idt_tablename="tablename";
	private static final String idt_fieldname="fieldname";
	private static final String idt_title="title";
	private static final String idt_datatype="datatype";
	private static final String idt_datafmt="datafmt";
    private static final String idt_datasize="datasize";
	private static final String idt_alias="alias";
	private static final String idt_iskey="iskey";
	private static final String idt_defaultvalue="defaultvalue";
	private static final String idt_inputmethod="inputmethod";
	private static final String idt_dictinfo="dictinfo";
	private static final String idt_popupwin="popupwindow";
}
