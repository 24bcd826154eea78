/*
 * Holds a named source with a use counter, ordered by name through JqLib.compareString for
 * SourceOptimizer's sorted list.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.JqLib;

class SourceItem implements Cloneable,Comparable {
	public String name;
	public int priority;
	public SourceItem(String name) {
    	this.name=name;
	}

	/**
	 * The clone copies only the name; priority starts again at 0.
	 */
	public Object clone(){
    	return new SourceItem(name);
	}
	public int compareTo(Object obj)
	{
		if (obj instanceof SourceItem) {
			return JqLib.compareString(name, ((SourceItem) obj).name);
		}
		return -1;
	}

}
