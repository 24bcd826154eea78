/*
 * Counts how often each data source is requested and picks the most requested one, preferring
 * sources that are not marked for delay. addSource keeps readyItems sorted by name and raises the
 * matching priority. excludeSource removes a source from both lists, delaySource marks it, and
 * getOptimizedSource makes the choice.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.JqLib;
import com.cyvonia.util.StringList;

import java.util.ArrayList;

/**
 * <p>Title: 数据源优化计算</p>
 * <p>Description: 通过权衡数据源之间关联的重要程度并剔除需要进行延迟或直接删除的对象</p>
 */
public class SourceOptimizer {
	/**
	 * A single reusable probe whose name is overwritten before each lookup, so lookups do not
	 * allocate.
	 */
	private SourceItem item = new SourceItem("");
	private ArrayList readyItems = new ArrayList();
	private StringList delayItems = new StringList();

	public void reset() {
    	readyItems.clear();
    	delayItems.clear();
	}

	public void addSource(String source) {
    	// An empty name is turned into null, so "" and null count as the same source in all three
    	// methods.
    	if(source!=null&&source.length()==0){
        	source=null;
    	}
    	item.name = source;
    	// A negative p is read as an encoded insertion point that keeps the list sorted: p = -3
    	// inserts at index 2.
    	int p = JqLib.listFind(readyItems, item);
    	SourceItem target = null;
    	if (p >= 0) {
        	target = (SourceItem) readyItems.get(p);
    	} else {
        	target = (SourceItem) item.clone();
        	readyItems.add( -1 - p, target);
    	}
    	target.priority++;
	}

	public void excludeSource(String source) {
    	if(source!=null&&source.length()==0){
        	source=null;
    	}
    	item.name = source;
    	int p = JqLib.listFind(readyItems, item);
    	if (p >= 0) {
        	readyItems.remove(p);
    	}
    	// Excluding a source also removes any delay mark on it.
    	delayItems.remove(source);
	}

	public void delaySource(String source) {
    	if(source!=null&&source.length()==0){
        	source=null;
    	}
    	delayItems.addsort(source);
	}

	public boolean hasSource()
	{
		return this.readyItems.size()>0;
	}

	/**
	 * p1 tracks the highest priority overall, p2 the highest among sources not delayed. Ties keep
	 * the earlier name. Example: a=3 (delayed) and b=1 returns b; if every source is delayed, a is
	 * returned.
	 */
	public String getOptimizedSource() {
    	SourceItem p1 = null;
    	SourceItem p2 = null;
    	for (int i = 0; i < readyItems.size(); i++) {
    		SourceItem obj=(SourceItem)readyItems.get(i);
    		if(p1==null||p1.priority<obj.priority){
        		p1 = obj;
    		}
        	if(delayItems.indexOf(obj.name)>=0){
            	continue;
        	}
        	if(p2==null||p2.priority<obj.priority){
            	p2 = obj;
        	}
    	}
    	if(p2!=null){
        	return p2.name;
    	}
    	return p1!=null?p1.name:null;
	}
}
