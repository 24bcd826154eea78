/*
 * Holds one check formula, made of an expression, its description and a severity level, and reads
 * or writes these three values as keys of an ini Section.
 */
package com.cyvonia.ezReport.report;

public class Formula implements java.io.Serializable, Cloneable
{
	private String expression;
	private String description;
	/**
	 * Meant to hold one of the CHECK_LEVEL_ codes. When the key is absent, load gives 0, which is
	 * none of them.
	 */
	private int level;

	public static final int CHECK_LEVEL_ERROR=1;
	public static final int CHECK_LEVEL_WARN=2;
	public static final int CHECK_LEVEL_HINT=3;
	
	public Formula()
	{
	}
	
	public String getExpression()
	{
		return this.expression;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public int getLevel()
	{
		return this.level;
	}
	
	public void setExpression(String v)
	{
		this.expression=v;
	}
	
	public void setDescription(String v)
	{
		this.description=v;
	}
	
	public void setLevel(int v)
	{
		this.level=v;
	}
	
	/**
	 * A shallow copy is enough here because every field is a String or an int.
	 */
	public Object clone()
	{
		Formula dup=null;
		try
		{
			dup=(Formula)super.clone();
		}
		catch(CloneNotSupportedException ex)
		{
			dup=null;
		}
		return dup;
	}
	
	/**
	 * Missing keys yield null strings and a level of 0.
	 */
	public void load(com.cyvonia.util.inifile.Section section)
	{
		this.expression=section.readString(idt_expression, null);
		this.description=section.readString(idt_description, null);
		this.level=section.readInteger(idt_level, 0);
	}
	
	public void save(com.cyvonia.util.inifile.Section section)
	{
		section.writeString(idt_expression, this.expression);
		section.writeString(idt_description, this.description);
		section.writeInteger(idt_level, this.level);
	}
	
	private static final String idt_expression="expression";
	private static final String idt_description="description";
	private static final String idt_level="level";
}
