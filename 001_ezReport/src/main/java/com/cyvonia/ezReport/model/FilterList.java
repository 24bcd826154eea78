package com.cyvonia.ezReport.model;

import java.util.ArrayList;

/**
 * 查询过滤条件列表对象
 */
public class FilterList {
	
	/**
	 * Insertion order is the order in which DataSetListBuilder ANDs the filters into the SQL.
	 */
	private ArrayList filters;
	
	/**
	 * 构造
	 */
	public FilterList() {
		filters = new ArrayList();
	}
	
	/**
	 * 添加一个过滤条件到索引编号index之前
	 * @param index 索引编号
	 * @param filter 过滤条件
	 */
	public void add(int index, Filter filter) {
		// The index may run from 0 to size(); outside that range ArrayList throws
		// IndexOutOfBoundsException.
		filters.add(index, filter);
	}

	/**
	 * 添加一个过滤条件
	 * @param param 过滤条件
	 * @return 是否添加成功
	 */
	public boolean add(Filter param) {
		return filters.add(param);
	}
	
	/**
	 * 清除集合中的所有内容
	 */
	public void clear() {
		filters.clear();
	}
	
	/**
	 * 查询列表中是否存在指定过滤条件
	 * @param filter 过滤条件
	 * @return 是否存在
	 */
	public boolean contains(Filter filter) {
		return filters.contains(filter);
	}
	
	/**
	 * 根据index取得列表中相应的过滤条件
	 * @param index 索引编号
	 * @return 过滤条件
	 */
	public Filter get(int index) {
		return (Filter) filters.get(index);
	}
	
	/**
	 * 根据index删除数组列表中的相应条件
	 * @param index 索引编号
	 * @return 删除的条件对象
	 */
	public Filter remove(int index) {
		return (Filter) filters.remove(index);
	}
	
	/**
	 * 删除指定过滤条件
	 * @return 删除是否成功
	 */
	public boolean remove(Filter filter) {
		// Removes only the first element equal to filter, and returns false if none matched.
		return filters.remove(filter);
	}
	
	/**
	 * 取得当前列表的大小
	 * @return 列表大小
	 */
	public int size() {
		return filters.size();
	}
	
}
