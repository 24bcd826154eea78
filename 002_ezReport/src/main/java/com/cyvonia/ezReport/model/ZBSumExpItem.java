/*
 * Tree node for summation expressions. Each node owns a ZBSumExp and two separate child lists,
 * items and subItems.
 */
package com.cyvonia.ezReport.model;

import java.util.ArrayList;

class ZBSumExpItem {
	private ArrayList items = new ArrayList();
	private ArrayList subItems = new ArrayList();
	private ZBSumExp sumExp = new ZBSumExp();

	public void addItem(ZBSumExpItem value) {
		items.add(value);
	}
	
	public ZBSumExpItem getItem(int index) {
		return (ZBSumExpItem)items.get(index);
	}
	
	/**
	 * Creates, appends and returns an empty child so the caller can fill it in place. size counts
	 * only items, and subSize counts only subItems.
	 */
	public ZBSumExpItem addItem() {
		ZBSumExpItem item = new ZBSumExpItem();
		items.add(item);
		return item;
	}

	public void addSubItem(ZBSumExpItem value) {
		subItems.add(value);
	}

	public ZBSumExpItem addSubItem() {
		ZBSumExpItem item = new ZBSumExpItem();
		subItems.add(item);
		return item;
	}
	
	public ZBSumExpItem getSubItem(int index) {
		return (ZBSumExpItem)subItems.get(index);
	}
	
	public int size() {
		return items.size();
	}
	
	public int subSize() {
		return subItems.size();
	}
	
	public ZBSumExp getExp() {
		return sumExp;
	}
}
