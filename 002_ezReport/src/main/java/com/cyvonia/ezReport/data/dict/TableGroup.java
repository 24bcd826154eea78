package com.cyvonia.ezReport.data.dict;

import com.cyvonia.util.StringUtils;

import java.util.ArrayList;

/**
 * 基础数据字典表分组类
 * <p>
 * 用于表示表分类树形结构，每个分组包含下级分组及本组的表列表。
 */
public class TableGroup {

	/**
	 * 数据字典接口
	 */
	private IDataDict dataDict;

	/**
	 * 分组对象
	 */
	private TableGroupItem groupItem;

	/**
	 * 主题对象
	 */
	private AnalysisTheme theme;

	/**
	 * 是否已经加载
	 */
	private boolean isLoaded;

	/**
	 * 是否加载隐藏的项
	 */
	private boolean showHidden;

	/**
	 * 下级分类
	 */
	private ArrayList subTableGroups;

	/**
	 * 表列表
	 */
	private TableList tableList;

	/**
	 * 构造方法, 不指定数据字典接口和分组信息
	 */
	public TableGroup() {
		// With no dictionary, load() and setTheme(String) throw DictException until setDataDict is
		// called.
		this(null, null, true);
	}

	/**
	 * 构造方法， 参数为数据字典接口
	 *
	 * @param dict
	 */
	public TableGroup(IDataDict dict) {
		this(dict, null, true);
	}

	/**
	 * 构造方法， 参数为数据字典接口,是否显示隐藏表
	 *
	 * @param dict 数据字典
	 * @param showHidden 是否显示隐藏表
	 */
	public TableGroup(IDataDict dict, boolean showHidden) {
		this(dict, null, showHidden);
	}

	/**
	 * 构造方法, 参数为数据字典接口、表分组接口
	 *
	 * @param dict 数据字典接口
	 * @param item 分组信息
	 */
	public TableGroup(IDataDict dict, TableGroupItem item) {
		this(dict, item, true);
	}

	/**
	 * 构造方法
	 *
	 * @param dict 数据字典
	 * @param item 分组信息
	 * @param showHidden 是否显示隐藏的项
	 */
	public TableGroup(IDataDict dict, TableGroupItem item, boolean showHidden) {
		// The shorter constructors pass true for showHidden, so hidden groups are loaded unless a
		// caller asks otherwise.
		dataDict = dict;
		groupItem = item;
		this.showHidden = showHidden;
		subTableGroups = new ArrayList();
	}

	/**
	 * 获得数据字典对象
	 *
	 * @return 返回数据字典对象
	 */
	public IDataDict getDataDict() {
		return dataDict;
	}

	/**
	 * 设置数据字典对象
	 *
	 * @param dict 数据字典
	 */
	public void setDataDict(IDataDict dict) {
		dataDict = dict;
	}

	/**
	 * 设置是否显示隐藏的项
	 *
	 * @param showHidden
	 */
	public void setShowHidden(boolean showHidden) {
		this.showHidden = showHidden;
	}

	/**
	 * 是否显示隐藏的表
	 *
	 * @return
	 */
	public boolean getShowHidden() {
		return showHidden;
	}

	/**
	 * 获得分组信息对象
	 *
	 * @return
	 */
	public TableGroupItem getGroupItem() {
		return groupItem;
	}

	/**
	 * 设置分组信息对象
	 *
	 * @param groupItem
	 */
	public void setGroupItem(TableGroupItem groupItem) {
		this.groupItem = groupItem;
	}

	/**
	 * 获得主题
	 *
	 * @return 主题对象
	 */
	public AnalysisTheme getTheme() {
		return theme;
	}

	/**
	 * 设置主题
	 *
	 * @param theme 主题对象
	 */
	public void setTheme(AnalysisTheme theme) {
		this.theme = theme;
	}

	/**
	 * 设置主题
	 *
	 * @param themeName 主题名称
	 * @throws DictException .
	 */
	public void setTheme(String themeName) throws DictException {
		if (null == dataDict) {
			throw new DictException("没有指定数据字段接口");
		}
		// When StringUtils.isEmpty holds for the name, the theme is cleared without a dictionary
		// lookup. The dictionary check above still runs first, so this fails when no dictionary is
		// set.
		setTheme(StringUtils.isEmpty(themeName) ? null : dataDict
				.getTheme(themeName));
	}

	/**
	 * 是否加载了数据
	 *
	 * @return 已经加载则返回真, 否则返回假
	 */
	public boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * 按照当前分组接口对象,加载数据字典中对应的分组结构
	 * <p>
	 * 在用户确定调用之前, 该对象不会获得数据字典中的任何信息
	 *
	 * @throws DictException .
	 */
	public void load() throws DictException {
		if (null == dataDict) {
			throw new DictException("没有指定数据字段接口");
		}
		// A null group item is sent to the dictionary as an empty parent ID.
		String parentGroupID = (null == groupItem) ? "" : groupItem.getGuid();
		// If this call throws, no sub-group is added and isLoaded stays false.
		TableGroupItem[] groupItems = dataDict.getTableGroups(parentGroupID);
		subTableGroups.clear();
		for (int i = 0; i < groupItems.length; i++) {
			// Hidden groups are dropped here, so size() and get() never see them while showHidden
			// is false.
			if (!showHidden && groupItems[i].getIsHidden()) {
				continue;
			}
			// Each child takes this group's dictionary, hidden flag and current theme. A theme set
			// after load() does not reach children that are already built.
			TableGroup tableGroup = new TableGroup(dataDict, groupItems[i],
					showHidden);
			tableGroup.setTheme(this.theme);
			subTableGroups.add(tableGroup);
		}
		// The table list is built even when groupItem is null, and it takes the theme held at this
		// moment.
		tableList = new TableList(dataDict, this.theme);
		tableList.setGroupItem(groupItem);
		isLoaded = true;
	}

	/**
	 * 获得下级分组信息数目
	 *
	 * @return
	 */
	public int size() {
		// This is zero until load() has added sub-groups.
		return subTableGroups.size();
	}

	/**
	 * 获得第index个分组信息
	 *
	 * @param index
	 * @return
	 * @throws DictException .
	 */
	public TableGroup get(int index) throws DictException {
		// An index past the end raises DictException rather than the list's own exception.
		if (index > subTableGroups.size() - 1) {
			throw new DictException("索引值超出表分组对象列表范围");
		}
		return (TableGroup) subTableGroups.get(index);
	}

	/**
	 * 获得表列表对象
	 *
	 * @return 表列表对象
	 */
	public TableList getTables() {
		// This is null until load() has run.
		return tableList;
	}
}
