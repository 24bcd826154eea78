/*
 * Keeps an ordered list of ParaDisplayCtrl parameter controls, with lookup by name, sorting by
 * vertical position, and size calculations over the controls' left, top, width and height. load
 * and save keep the count under "count" in the "general" section and each control in its own
 * section "item0", "item1" and so on; clone copies every control.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.Rect;
import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParaDisplays implements Serializable, Cloneable {
	private static final String sec_general = "general";

	private static final String idt_count = "count";

	private static final String sec_item = "item";

	private List list;

	public ParaDisplays() {
		super();
		list = new ArrayList();
	}

	public int size() {
		return list.size();
	}

	public void add(int index, ParaDisplayCtrl para) {
		list.add(index, para);
	}

	public void add(ParaDisplayCtrl para) {
		add(size(), para);
	}

	public void clear() {
		list.clear();
	}

	public ParaDisplayCtrl get(int index) {
		return (ParaDisplayCtrl) list.get(index);
	}

	public void remove(int index) {
		list.remove(index);
	}

	/**
	 * Compares ignoring case and returns the first matching index, or -1 for a null name or no
	 * match.
	 */
	public int indexOf(String name) {
		if (name == null) {
			return -1;
		}

		for (int p = 0; p < size(); p++) {
			if (name.equalsIgnoreCase(get(p).getName())) {
				return p;
			}
		}
		return -1;
	}

	public ParaDisplayCtrl find(String name) {
		int index = indexOf(name);
		if (index == -1)
			return null;
		else
			return get(index);
	}

	// 所有控件按top字段排序
	public void sort() {
		// Collections.sort is stable, so controls with equal top keep their current relative
		// order.
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				ParaDisplayCtrl d1 = (ParaDisplayCtrl) o1;
				ParaDisplayCtrl d2 = (ParaDisplayCtrl) o2;

				return d1.getTop() - d2.getTop();
			}
		});
	}

	/**
	 * Returns 0 for no controls; otherwise finds the smallest left and the largest left plus width
	 * and returns their sum, e.g. controls at left 10 width 50 and left 30 width 40 give 10 + 70 =
	 * 80.
	 */
	public int calcWidth() {
		if (size() == 0)
			return 0;

		int left, right, l, r;
		left = get(0).getLeft();
		right = get(0).getLeft() + get(0).getWidth();
		for (int i = 1; i < size(); i++) {
			l = get(i).getLeft();
			r = get(i).getLeft() + get(i).getWidth();
			if (l < left)
				left = l;
			if (r > right)
				right = r;
		}
		return right + left;
	}

	/**
	 * Returns 0 for no controls; otherwise returns the largest top plus height added to the
	 * smallest top, the vertical counterpart of calcWidth.
	 */
	public int calcHeight() {
		if (size() == 0)
			return 0;

		int top, bottom, t, b;
		top = get(0).getTop();
		bottom = get(0).getTop() + get(0).getHeight();
		for (int i = 0; i < size(); i++) {
			t = get(i).getTop();
			b = get(i).getTop() + get(i).getHeight();
			if (t < top)
				top = t;
			if (b > bottom)
				bottom = b;
		}
		return bottom + top;
	}

	/**
	 * Reads get(0) before any size check, so the list must not be empty; the result spans the
	 * union of all control rectangles.
	 */
	public Rect calcClientRect() {
		Rect rect = new Rect();
		rect.top = get(0).getTop();
		rect.left = get(0).getLeft();
		rect.bottom = get(0).getTop() + get(0).getHeight();
		rect.right = get(0).getLeft() + get(0).getWidth();
		for (int i = 1; i < size(); i++) {
			int t, l, b, r;
			t = get(i).getTop();
			l = get(i).getLeft();
			b = get(i).getTop() + get(i).getHeight();
			r = get(i).getLeft() + get(i).getWidth();
			if (t < rect.top)
				rect.top = t;
			if (l < rect.left)
				rect.left = l;
			if (b > rect.bottom)
				rect.bottom = b;
			if (r > rect.right)
				rect.right = r;
		}
		return rect;
	}

	public void load(BufferIni ini) {
		clear();

		// Sections missing for an index are skipped, so the loaded list can be shorter than count
		// and later controls shift down to fill the gap.
		int count = ini.readInteger(sec_general, idt_count, 0);
		for (int i = 0; i < count; i++) {
			Section sec = ini.findSection(sec_item + Integer.toString(i));
			if (sec == null) {
				continue;
			}

			ParaDisplayCtrl para = new ParaDisplayCtrl();
			para.load(sec);
			add(para);
		}
	}

	public void save(BufferIni ini) {
		ini.writeInteger(sec_general, idt_count, size());

		for (int i = 0; i < size(); i++) {
			// Controls are written in list order under "item" + index, matching the section names
			// load reads back.
			Section sec = ini.findCreateSection(sec_item + Integer.toString(i));
			get(i).save(sec);
		}
	}

	public Object clone() {
		try {
			// super.clone shares the list, so a new list of cloned controls replaces it.
			ParaDisplays thisObj = (ParaDisplays) super.clone();

			/* 深度拷贝 */
			thisObj.list = new ArrayList(size());
			for (int i = 0; i < size(); i++) {
				thisObj.list.add(get(i).clone());
			}

			return thisObj;
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
