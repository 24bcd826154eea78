/*
 * Describes one script function: its name, title, return type code, a ScriptParams parameter set,
 * whether it takes any number of arguments, help text and the script body. loadFromIni and
 * saveToIni read and write these as keys of a named section of a shared BufferIni. The parameters
 * are kept as a nested ini under "params", which ScriptParams handles itself.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;

/** 
 * <b>函数脚本定义</b>
 *
 */
public class FuncScript implements java.lang.Cloneable, java.io.Serializable 
{
	/** 函数名称 */
	private java.lang.String name;
    
    /** 函数说明 */
	private java.lang.String title;

    /** 返回类型 */
	private int returnType;
	
    /** 参数信息 */
	private ScriptParams params;
	
    /** 是否是无限参数 */
	private boolean isInfiniteParam;
	
    /** 函数帮助 */
	private java.lang.String comment;
	
    /** 函数内容 */
	private java.lang.String script;

	/**
	 * Creating params here lets loadFromIni, saveToIni, toString and clone call it without a null
	 * check, so setParams must not be given null.
	 */
	public FuncScript()
	{
		params = new ScriptParams();
	}
    
    public void setName(String v)
	{
        this.name = v;
    }
    
	public void setTitle(String v)
	{
        this.title = v;
    }
    
	public void setReturnType(int v)
	{
        this.returnType = v;
    }
    
	/**
	 * Stores the given object itself, so later changes to it show up here.
	 */
	public void setParams(ScriptParams v)
	{
        this.params = v;
    }
    
	public void setInfiniteParam(boolean v)
	{
        this.isInfiniteParam = v;
    }
    
	public void setComment(String v)
	{
        this.comment = v;
    }
    
	public void setScript(String v)
	{
        this.script = v;
    }

    public String getName()
	{
		return name;
	}
    
	public String getTitle()
	{
		return title;
	}
    
	public int getReturnType()
	{
		return returnType;
	}
    
	public ScriptParams getParams()
	{
		return params;
	}
    
	public boolean isInfiniteParam()
	{
		return isInfiniteParam;
	}
    
	public String getComment()
	{
		return comment;
	}
    
	public String getScript()
	{
		return script;
	}

	/**
	 * Returns with nothing changed when ini is null. Missing string keys give empty strings rather
	 * than null, the return type defaults to 0 and the flag to false.
	 */
	public void loadFromIni(String secName, BufferIni ini)
	{
		if(ini == null) return;

		name = ini.readString(secName, idt_name, "");
		title = ini.readString(secName, idt_title, "");
		returnType = ini.readInteger(secName, idt_returntype, 0);
		// The nested block stored under "params" in this section is handed to ScriptParams, which
		// fills the existing params object.
		BufferIni section=ini.readIni(secName, idt_params);
		params.loadFromIni(section);
		isInfiniteParam = ini.readBoolean(secName, idt_isinfiniteparam, false);
		comment = ini.readString(secName, idt_comment, "");
		script = ini.readString(secName, idt_script, "");
	}

	public void saveToIni(String secName, BufferIni ini)
	{
		if(ini == null) return;

		ini.writeString(secName,idt_name,name);
		ini.writeString(secName,idt_title,title);
		ini.writeInteger(secName,idt_returntype,returnType);
		// writeIni gives a nested ini under "params", which ScriptParams then fills.
		BufferIni section=ini.writeIni(secName,idt_params);
		params.saveToIni(section);
		ini.writeBoolean(secName,idt_isinfiniteparam,isInfiniteParam);
		ini.writeString(secName, idt_comment, comment);
		ini.writeString(secName, idt_script, script);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" , name: ");
        sb.append(name);
        sb.append(" , title: ");
        sb.append(title);
		sb.append(" , returnType: ");
		sb.append(returnType);
		sb.append(" , comment: ");
		sb.append(comment);
		sb.append(" , script: ");
		sb.append(script);
		sb.append(" , params: ");
		sb.append(params.toString());
		sb.append(" , isInfiniteParam: ");
		sb.append(isInfiniteParam);
		return sb.toString();
	}

	/**
	 * Beyond the shallow copy, params is cloned so the copy does not share the parameter set; the
	 * strings are immutable.
	 */
	public Object clone()
	{
		FuncScript dup = null;
		try
		{
			dup = (FuncScript)super.clone();
			dup.params = (ScriptParams)params.clone();
		}
		catch(CloneNotSupportedException e) 
		{
		}
		return dup;
	}

    private static final String idt_name="name";
	private static final String idt_title="title";
	private static final String idt_returntype="returntype";
	private static final String idt_params="params";
	private static final String idt_isinfiniteparam="isinfiniteparam";
	private static final String idt_comment="comment";
	private static final String idt_script="script";
}
