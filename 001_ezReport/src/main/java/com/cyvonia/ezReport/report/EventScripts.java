/*
 * Holds an ordered list of EventScript entries and moves them to and from a BufferIni. The count
 * sits under the "general" section, and entry i lives in a section named "event_" plus i, which
 * each EventScript reads or writes itself. Entries can be looked up by position, by
 * case-insensitive name or by event kind.
 */
package com.cyvonia.ezReport.report;

public class EventScripts implements java.io.Serializable, Cloneable
{
	private java.util.List list = new java.util.ArrayList();

	public EventScripts()
	{
	}

	public EventScript add()
	{
		EventScript c = new EventScript();
		list.add(c);
		return c;
	}

	public EventScript add(int index)
	{
		EventScript c = new EventScript();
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

	public EventScript[] get()
	{
		return (EventScript[])list.toArray(new EventScript[0]);
	}

	public EventScript get(int index)
	{
		return (EventScript)list.get(index);
	}

	/**
	 * Returns the first entry whose name matches ignoring case, or null when none does; name must
	 * be non-null because it is the receiver of equalsIgnoreCase.
	 */
	public EventScript getByName(String name)
	{
		for(int i=0; i<list.size(); ++i)
		{
			EventScript script = (EventScript)list.get(i);
			if(name.equalsIgnoreCase(script.getName()))
			{
				return script;
			}
		}
		return null;
	}

	/**
	 * Builds a new array of the entries whose getKind equals eventKind, kept in list order, and
	 * returns an empty array when none match. The local list shadows the field, so the field is
	 * reached as this.list.
	 */
	public EventScript[] getByKind(int eventKind)
	{
		java.util.List list = new java.util.ArrayList();
		for(int i=0; i<this.list.size(); i++)
		{
			EventScript script = (EventScript)this.list.get(i);
			if(eventKind==script.getKind())
			{
				list.add(script);
			}
		}
		return (EventScript[])list.toArray(new EventScript[0]);
	}

	public void loadFromIni(com.cyvonia.util.inifile.BufferIni ini)
	{
		// A null ini returns before clear, so the current entries stay. Otherwise the list is
		// rebuilt from the stored count, so a count of 2 reads sections event_0 and event_1.
		if (ini == null) return;
		clear();
		String section=sec_eventsgeneral;
		int count=ini.readInteger(section, idt_eventcount, 0);
		for(int i=0; i<count; ++i)
		{
			String s=new StringBuffer().append(sec_event).append(Integer.toString(i)).toString();
			add().loadFromIni(s,ini);
		}
	}

	public void saveToIni(com.cyvonia.util.inifile.BufferIni ini)
	{
		if (ini == null) return;
		String section=sec_eventsgeneral;
		// The count is written with the same section and key that loadFromIni reads, and entries
		// follow the same event_ numbering.
		ini.writeInteger(section, idt_eventcount, size());
		for(int i=0; i<size(); i++)
		{
			String s=new StringBuffer().append(sec_event).append(Integer.toString(i)).toString();
			get(i).saveToIni(s,ini);
		}
	}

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

	/**
	 * The new list holds clones of the entries rather than the same objects.
	 */
	public Object clone()
	{
		EventScripts dup = null;
		try
		{
			dup = (EventScripts)super.clone();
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

	private static final String sec_eventsgeneral = "general";

	private static final String idt_eventcount = "count";
	private static final String sec_event = "event_";
}
