/*
 * Keeps an ordered list of Formula objects with positional add, set and remove, and persists them
 * to a BufferIni. The count goes in section "general" under "count", and formula i goes in section
 * "formula-" plus i, which Formula fills itself.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.Section;

public class Formulas implements java.io.Serializable, Cloneable
{
	private java.util.List list;
	
	public Formulas()
	{
		list = new java.util.ArrayList();
	}
	
	public int size()
	{
		return this.list.size();
	}
	
	public Formula add()
	{
		return add(size());
	}
	
	/**
	 * Appends the given object itself, not a copy.
	 */
	public void add(Formula formula)
	{
		add(size(),formula);
	}
	
	public Formula add(int index)
	{
		Formula o=new Formula();
		add(index,o);
		return o;
	}
	
	public void add(int index,Formula formula)
	{
		list.add(index,formula);
	}
	
	public Formula get(int index)
	{
		return (Formula)list.get(index);
	}
	
	public void set(int index,Formula formula)
	{
		list.set(index,formula);
	}
	
	public void remove(int index)
	{
		list.remove(index);
	}
	
	public void clear()
	{
		list.clear();
	}
	
	/**
	 * Formula does not override equals, so this finds the position of that very object, or returns
	 * -1.
	 */
	public int indexOf(Formula formula)
	{
		return list.indexOf(formula);
	}
	
	public void load(com.cyvonia.util.inifile.BufferIni ini)
	{
		// Clearing first means a null ini leaves no formulas. A count of 2 reads sections
		// formula-0 and formula-1.
		clear();
		if(ini==null) return;
		int count=ini.readInteger(sec_general, idt_count, 0);
		for(int i=0; i<count; i++)
		{
			Section section=ini.findSection(new StringBuffer().append(sec_formula).append(Integer.toString(i)).toString());
			Formula formula=add();
			formula.load(section);
		}
	}
	
	public void save(com.cyvonia.util.inifile.BufferIni ini)
	{
		ini.writeInteger(sec_general, idt_count, size());
		for(int i=0; i<size(); i++)
		{
			Section section=ini.findCreateSection(new StringBuffer().append(sec_formula).append(Integer.toString(i)).toString());
			get(i).save(section);
		}
	}

	/**
	 * Entries are cloned one by one, so the copy's formulas are separate objects.
	 */
	public Object clone()
	{
		Formulas dup=null;
		try
		{
			dup=(Formulas)super.clone();
			dup.list = new java.util.ArrayList(size());
			for(int i=0; i<size(); i++)
			{
				dup.list.add(get(i).clone());
			}
		}
		catch(CloneNotSupportedException ex)
		{
			dup=null;
		}
		return dup;
	}
	
	private static final String sec_general="general";
	private static final String idt_count="count";
	private static final String sec_formula="formula-";
}
