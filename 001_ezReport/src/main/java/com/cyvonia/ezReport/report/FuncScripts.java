/*
 * Keeps an ordered list of FuncScript entries, finds one by name ignoring case, and persists them
 * to a BufferIni. Section "general" holds the count under "count", and entry i is written to or
 * read from section "func_" plus i by FuncScript itself. clone copies each entry.
 */
package com.cyvonia.ezReport.report;

/**
 * <b>函数脚本的管理类</b>
 *
 */
public class FuncScripts implements java.io.Serializable, Cloneable
{
	private java.util.List list = new java.util.ArrayList();

	public FuncScripts()
	{
	}

	public FuncScript add()
	{
		FuncScript c = new FuncScript();
		list.add(c);
		return c;
	}

	public FuncScript add(int index)
	{
		FuncScript c = new FuncScript();
		list.add(index, c);
		return c;
	}

	public void clear()
	{
		list.clear();
	}

	public int size()
	{
		return list.size();
	}

	public FuncScript[] get()
	{
		return (FuncScript[])list.toArray(new FuncScript[0]);
	}

	public FuncScript get(int index)
	{
		return (FuncScript)list.get(index);
	}

	/**
	 * Returns the first entry whose name matches ignoring case, or null; name itself must be
	 * non-null.
	 */
	public FuncScript getByName(String name)
	{
		for(int i=0; i<size(); ++i)
		{
			FuncScript func = (FuncScript)list.get(i);
			if(name.equalsIgnoreCase(func.getName()))
			{
				return func;
			}
		}
		return null;
	}

	public void loadFromIni(com.cyvonia.util.inifile.BufferIni ini)
	{
		// A null ini returns before clear, so the existing entries are kept. With a count of 2,
		// the loop reads func_0 and then func_1, appending them in that order.
		if (ini == null) return;
		clear();
		String section=sec_funcsgeneral;
		int count=ini.readInteger(section, idt_funccount, 0);
		for(int i=0; i<count; ++i)
		{
			String s = new StringBuffer().append(sec_func).append(Integer.toString(i)).toString();
			add().loadFromIni(s,ini);
		}
	}

	public void saveToIni(com.cyvonia.util.inifile.BufferIni ini)
	{
		if (ini == null) return;
		String section=sec_funcsgeneral;
		// The count is written before the entries, using the same section and key that loadFromIni
		// reads.
		ini.writeInteger(section, idt_funccount, size());
		for(int i=0; i<size(); ++i)
		{
			String s= new StringBuffer().append(sec_func).append(Integer.toString(i)).toString();
			get(i).saveToIni(s,ini);
		}
	}

	/**
	 * Starts with Object's default text and the count, then adds one line per entry.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" count ");
		sb.append(size());
		for(int i=0; i<size(); ++i)
		{
			sb.append("\n");
			sb.append(get(i).toString());
		}
		return sb.toString();
	}

	public Object clone()
	{
		FuncScripts dup = null;
		try
		{
			dup = (FuncScripts)super.clone();
			dup.list = new java.util.ArrayList(size());
			for(int i=0; i<size(); ++i)
			{
				dup.list.add(get(i).clone());
			}
		}
		catch(CloneNotSupportedException e)
		{
		}
		return dup;
	}

	private static final String sec_funcsgeneral = "general";

	private static final String idt_funccount = "count";
	private static final String sec_func = "func_";
}
