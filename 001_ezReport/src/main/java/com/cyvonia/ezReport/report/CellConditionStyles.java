/*
 * Assigns conditional style groups to grid cells. styleGroups and mapInfos are ordered lists, each
 * paired with a Hashtable index: styleFinder by group guid and mapFinder by cell key; the methods
 * that change them update both. A cell resolves to its style through its map entry, then through
 * the group whose guid that entry names. Adding a group reuses an equal existing one, and
 * re-pointing a cell drops its old group once no map entry still names it. save and load move both
 * lists through two nested INI buffers with numbered sections.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.grid.CellPostion;
import com.cyvonia.util.Guid;
import com.cyvonia.util.StringUtils;
import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CellConditionStyles implements Serializable, Cloneable {
	private static final String idt_condtions = "conditions";
	private static final String sec_general = "general";
	private static final String idt_condcount = "count";
	private static final String sec_condprefix = "condition_";

	private static final String idt_condmaps = "conditionmaps";
	private static final String sec_mapgeneral = "general";
	private static final String idt_mapcount = "count";
	private static final String sec_mapprefix = "map_";

	/**
	 * styleFinder indexes these same groups by guid; adds, replacements and removals update both
	 * together.
	 */
	private List styleGroups = new ArrayList();
	private Hashtable styleFinder = new Hashtable();
	/**
	 * mapFinder keys come from getKeyInstance; lookups by column and row build a new CellPostion,
	 * so they find an entry only when that key equals the stored one.
	 */
	private List mapInfos = new ArrayList();
	private Hashtable mapFinder = new Hashtable();

	public int getStyleGroupCount() {
		return styleGroups.size();
	}

	public ConditionStyleGroup getStyleGroup(int index) {
		return (ConditionStyleGroup) styleGroups.get(index);
	}

	public ConditionStyleGroup getStyleGroup(String guid) {
		Object obj = styleFinder.get(guid);
		if (obj == null) {
			return null;
		}
		return (ConditionStyleGroup) obj;
	}

	/**
	 * Replaces the group at index with a clone of value; the clone keeps value's guid, so map
	 * entries naming the old guid resolve to null in findStyleGroup unless the two guids match.
	 */
	public ConditionStyleGroup setStyleGroup(int index, ConditionStyleGroup value) {
		ConditionStyleGroup curGroup = getStyleGroup(index);
		styleFinder.remove(curGroup.getGuid());
		ConditionStyleGroup groupClone = (ConditionStyleGroup) value.clone();
		styleFinder.put(groupClone.getGuid(), groupClone);
		styleGroups.set(index, groupClone);
		return groupClone;
	}

	/**
	 * A group already present and equal to value is returned as is, with its own guid; otherwise a
	 * clone gets a fresh guid, so the caller's object itself is never stored.
	 */
	public ConditionStyleGroup addStyleGroup(ConditionStyleGroup value) {
		int i = 0;
		while (i < getStyleGroupCount()) {
			ConditionStyleGroup curGroup = getStyleGroup(i);
			if (curGroup.equals(value)) {
				return curGroup;
			}
			i++;
		}
		ConditionStyleGroup groupClone = (ConditionStyleGroup) value.clone();
		groupClone.setGuid(Guid.newGuid());
		internalAddStyleGroup(groupClone);
		return groupClone;
	}

	/**
	 * Also removes every map entry naming this group, walking mapInfos from the end so each
	 * removal does not shift the indices still to be visited.
	 */
	public void removeStyleGroup(int index) {
		ConditionStyleGroup group = getStyleGroup(index);
		String groupGuid = group.getGuid();
		styleFinder.remove(groupGuid);
		styleGroups.remove(index);
		for (int i = mapInfos.size() -1; i >= 0; i--) {
			ConditionMapInfo mapInfo = getMapInfo(i);
			if (mapInfo.getConditionGroupGuid().equals(groupGuid)) {
				mapFinder.remove(mapInfo.getKeyInstance());
				mapInfos.remove(i);
			}
		}
	}

	public int getMapInfoCount() {
		return mapInfos.size();
	}

	public ConditionMapInfo getMapInfo(int index) {
		return (ConditionMapInfo) mapInfos.get(index);
	}

	public ConditionMapInfo getMapInfo(int col, int row) {
		Object obj = mapFinder.get(new CellPostion(col, row));
		if (obj == null) {
			return null;
		}
		return (ConditionMapInfo) obj;
	}

	/**
	 * Removes the group only when it exists and no map entry references its guid; a single
	 * remaining reference keeps it.
	 */
	protected void checkStyleGroupReferences(String groupGuid) {
		ConditionStyleGroup styleGroup = getStyleGroup(groupGuid);
		if(styleGroup == null){
			return;
		}
		
		int count = this.getMapInfoCount();
		for(int i = 0; i < count; i++){
			ConditionMapInfo mapInfo = this.getMapInfo(i);
			if(mapInfo.getConditionGroupGuid().equals(groupGuid)){
				return;
			}
		}
		styleFinder.remove(groupGuid);
		styleGroups.remove(styleGroup);
	}

	public ConditionMapInfo setMapInfo(int index, ConditionMapInfo value) {
		ConditionMapInfo curMapInfo = getMapInfo(index);
		mapFinder.remove(curMapInfo.getKeyInstance());
		ConditionMapInfo mapInfoClone = (ConditionMapInfo) value.clone();
		mapFinder.put(mapInfoClone.getKeyInstance(), mapInfoClone);
		mapInfos.set(index, mapInfoClone);
		if(!curMapInfo.equals(mapInfoClone.getConditionGroupGuid())){
			this.checkStyleGroupReferences(curMapInfo.getConditionGroupGuid());
		}
		return mapInfoClone;
	}

	/**
	 * Creates a mapping for a cell that has none, or re-points an existing one and then checks the
	 * previous group. Example: cells (1,1) and (2,1) both use group A; moving (1,1) to B keeps A,
	 * and moving (2,1) to B as well removes A.
	 */
	public ConditionMapInfo setMapInfo(int col, int row, String groupGuid) {
		ConditionMapInfo mapInfo = getMapInfo(col, row);
		String curGuid = null;
		if (mapInfo == null) {
			mapInfo = new ConditionMapInfo();
			mapInfo.setCol(col);
			mapInfo.setRow(row);
			mapInfo.setConditionGroupGuid(groupGuid);
			mapFinder.put(mapInfo.getKeyInstance(), mapInfo);
			mapInfos.add(mapInfo);
		} else {
			curGuid = mapInfo.getConditionGroupGuid();
			mapInfo.setConditionGroupGuid(groupGuid);
		}
		// a newly created mapping has no previous group to check
		if(curGuid != null && !StringUtils.equals(curGuid, mapInfo.getConditionGroupGuid())){
			this.checkStyleGroupReferences(curGuid);
		}
		return mapInfo;
	}

	public void clear() {
		styleGroups.clear();
		styleFinder.clear();
		mapInfos.clear();
		mapFinder.clear();
	}

	/**
	 * Two lookups, cell to map entry and then the entry's guid to its group; if either is missing
	 * the result is null.
	 */
	protected ConditionStyleGroup findStyleGroup(CellPostion cp) {
		Object obj = mapFinder.get(cp);
		if (obj == null) {
			return null;
		}
		ConditionMapInfo mapInfo = (ConditionMapInfo) obj;
		obj = styleFinder.get(mapInfo.getConditionGroupGuid());
		if (obj == null) {
			return null;
		}
		return (ConditionStyleGroup) obj;
	}

	public ConditionStyleGroup findStyleGroup(int col, int row) {
		return findStyleGroup(new CellPostion(col, row));
	}

	public ConditionStyleGroup findStyleGroup(ConditionMapInfo mapInfo) {
		Object obj = styleFinder.get(mapInfo.getConditionGroupGuid());
		if (obj == null) {
			return null;
		}
		return (ConditionStyleGroup) obj;
	}

	public boolean hasConditionStyles(int col, int row) {
		ConditionStyleGroup group = findStyleGroup(col, row);
		return group != null;
	}

	/**
	 * The stored group may be an existing equal one rather than a copy of styleGroup, so callers
	 * should keep the returned group.
	 */
	public ConditionStyleGroup setCellStyleGroup(int col, int row, ConditionStyleGroup styleGroup) {
		ConditionStyleGroup group = addStyleGroup(styleGroup);
		setMapInfo(col, row, group.getGuid());
		return group;
	}

	/**
	 * Bounds are inclusive: left 1, right 2, top 0, bottom 1 maps the four cells (1,0), (1,1),
	 * (2,0) and (2,1) to the same group.
	 */
	public ConditionStyleGroup setCellStyleGroup(CellRange range, ConditionStyleGroup styleGroup) {
		ConditionStyleGroup group = addStyleGroup(styleGroup);
		for (int i = range.left; i <= range.right; i++) {
			for (int j = range.top; j <= range.bottom; j++) {
				setMapInfo(i, j, group.getGuid());
			}
		}
		return group;
	}

	/**
	 * Groups go to the "conditions" buffer as condition_0 onward after a count in general; map
	 * entries go to "conditionmaps" as map_0 onward, numbered by current list order.
	 */
	public void save(Section section) {
		BufferIni condIni = section.writeIni(idt_condtions);
		condIni.writeInteger(sec_general, idt_condcount, getStyleGroupCount());
		for (int i = 0; i < getStyleGroupCount(); i++) {
			Section scSection = condIni.findCreateSection(sec_condprefix + Integer.toString(i));
			ConditionStyleGroup styleGroup = getStyleGroup(i);
			styleGroup.save(scSection);
		}

		BufferIni mapIni = section.writeIni(idt_condmaps);
		mapIni.writeInteger(sec_mapgeneral, idt_mapcount, getMapInfoCount());
		for (int i = 0; i < getMapInfoCount(); i++) {
			Section msSection = mapIni.findCreateSection(sec_mapprefix + Integer.toString(i));
			ConditionMapInfo mapInfo = getMapInfo(i);
			mapInfo.save(msSection);
		}
	}

	/**
	 * Clears first, so a null section leaves the set empty rather than keeping old data.
	 */
	public void load(Section section) {
		clear();
		if (section == null) {
			return;
		}

		BufferIni condIni = section.readIni(idt_condtions);
		int count = condIni.readInteger(sec_general, idt_condcount, 0);
		for (int i = 0; i < count; i++) {
			Section scSection = condIni.findSection(sec_condprefix + Integer.toString(i));
			ConditionStyleGroup styleGroup = new ConditionStyleGroup();
			styleGroup.load(scSection);
			// internalAddStyleGroup keeps the guid read from the file, unlike addStyleGroup, so
			// saved map entries still resolve to their groups.
			internalAddStyleGroup(styleGroup);
		}

		BufferIni mapIni = section.readIni(idt_condmaps);
		count = mapIni.readInteger(sec_mapgeneral, idt_mapcount, 0);
		for (int i = 0; i < count; i++) {
			Section msSection = mapIni.findSection(sec_mapprefix + Integer.toString(i));
			ConditionMapInfo mapInfo = new ConditionMapInfo();
			mapInfo.load(msSection);
			internalAddMapInfo(mapInfo);
		}
	}

	protected void internalAddStyleGroup(ConditionStyleGroup value) {
		styleFinder.put(value.getGuid(), value);
		styleGroups.add(value);
	}

	protected void internalAddMapInfo(ConditionMapInfo value) {
		mapFinder.put(value.getKeyInstance(), value);
		mapInfos.add(value);
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("mapcount=" + Integer.toString(getMapInfoCount()));
		for (int i = 0; i < getMapInfoCount(); i++) {
			b.append("\n" + getMapInfo(i).toString());
		}
		b.append("\nstylecount=" + Integer.toString(getStyleGroupCount()));
		for (int i = 0; i < getStyleGroupCount(); i++) {
			b.append("\n" + getStyleGroup(i).toString());
		}
		return b.toString();
	}

	/**
	 * Builds fresh lists and indexes and fills them with clones of every group and map entry, so
	 * edits to the copy never touch this instance's collections.
	 */
	public Object clone() {
		try {
			CellConditionStyles styles = (CellConditionStyles) super.clone();
			styles.mapFinder = new Hashtable();
			styles.mapInfos = new ArrayList();
			styles.styleFinder = new Hashtable();
			styles.styleGroups = new ArrayList();
			for (int i = 0; i < getStyleGroupCount(); i++) {
				styles.internalAddStyleGroup((ConditionStyleGroup) getStyleGroup(i).clone());
			}
			for (int i = 0; i < getMapInfoCount(); i++) {
				styles.internalAddMapInfo((ConditionMapInfo) getMapInfo(i).clone());
			}
			return styles;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
