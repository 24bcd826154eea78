/*
 * Keeps an ordered list of FieldDef entries, looks them up by field name ignoring case, and
 * persists them to a BufferIni. The count goes in section "general" under "count", and field i
 * goes in section "field_" plus i, which FieldDef writes or reads itself.
 */
package com.cyvonia.ezReport.report;

public class FieldDefs implements java.io.Serializable, Cloneable
{
    private java.util.List list;
    
	public FieldDefs()
	{
		list = new java.util.ArrayList();
	}

    public int size()
	{
        return list.size();
    }

    /**
     * Appends by inserting at index size().
     */
    public FieldDef add()
	{
        return add(size());
    }
    
	public FieldDef add(int index)
	{
        FieldDef def = new FieldDef();
		list.add(index,def);
		return def;
	}
	
    public FieldDef get(int index)
	{
    	return (FieldDef)list.get(index);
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
     * Returns the first matching position, so with duplicate names the earliest wins, and returns
     * -1 when none match. getFieldName is called on each stored def, so it must be non-null.
     */
    public int indexOf(String fieldName)
	{
        for(int i=0; i<size(); i++)
		{
            if(get(i).getFieldName().equalsIgnoreCase(fieldName))
			{
                return i;
			}
		}
        return -1;
	}
	
	public FieldDef find(String fieldName)
	{
		int index = indexOf(fieldName);
		return index == -1 ? null : get(index);
	}
    
	/**
	 * clear runs before the null check, so a null ini leaves the list empty. A count of 3 reads
	 * sections field_0, field_1 and field_2.
	 */
	public void load(com.cyvonia.util.inifile.BufferIni ini)
	{
		clear();
		if(ini==null) return;
		int fieldCount=ini.readInteger(sec_general,idt_fieldcount,0);
		for(int i=0; i<fieldCount; i++)
		{
			FieldDef fd = add();
			fd.load(ini.findSection(new StringBuffer().append(sec_fieldprefix).append(Integer.toString(i)).toString()));
		}
	}

	public void save(com.cyvonia.util.inifile.BufferIni ini)
	{
		ini.writeInteger(sec_general, idt_fieldcount, size());
		for(int i=0; i<size(); i++)
		{
			com.cyvonia.util.inifile.Section section=ini.findCreateSection(new StringBuffer().append(sec_fieldprefix).append(Integer.toString(i)).toString());
            get(i).save(section);
        }
	}

	/**
	 * Each FieldDef is cloned into a new list, so edits to the copy's entries do not reach this
	 * one.
	 */
	public Object clone()
	{
		FieldDefs dup = null;
		try 
		{
			dup =  (FieldDefs)super.clone();
			dup.list = new java.util.ArrayList(size());
			for(int i=0; i<size(); ++i)
			{
				dup.list.add(get(i).clone());
			}
		}
		catch (CloneNotSupportedException e) 
		{
			dup = null;
		}
		return dup;
	}
    
	private static final String sec_general = "general";
	private static final String idt_fieldcount = "count";
	private static final String sec_fieldprefix = "field_";
}
