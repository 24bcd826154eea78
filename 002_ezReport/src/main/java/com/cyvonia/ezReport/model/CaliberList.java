package com.cyvonia.ezReport.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Ordered list of CaliberConfig. The nested flag is only stored here and does not change list
 * behaviour.
 */
public class CaliberList implements Cloneable {

	private ArrayList caliberList ;
	private boolean nested;
	
	/**
	 * 构造方法
	 */
	public CaliberList() {
		caliberList = new ArrayList();
	}
	/**
	 * 添加口径到列表中末尾
	 *
	 * @param caliber 添加的口径
	 */
	public void add(CaliberConfig caliber) {
		caliberList.add(caliber);
	}
	/**
	 * 添加多个口径到列表中末尾
	 *
	 * @param collection 添加的口径集合
	 */
	public boolean addAll(Collection collection) {
		return caliberList.addAll(collection);
	}

	/**
	 * 从口径列表中移除指定位置的口径
	 * 
	 * @param index	  口径位置
	 * @return 移除的口径
	 */
	public CaliberConfig remove(int index) {
		return (CaliberConfig) caliberList.remove(index);
	}

	/**
	 * 从口径列表中移除指定口径，如果口径在多个位置出现，只移除第一个。
	 * 
	 * @param caliber 移除的口径
	 */
	public boolean remove(CaliberConfig caliber) {
		return caliberList.remove(caliber);
	}
	/**
	 * 获取指定位置的口径对象。
	 * 
	 * @param index 获取位置
	 * @return  CaliberConfig 取得的口径
	 * @exception <br> IndexOutOfBoundsException - 如果索引超出范围
	 * (index < 0 || index >= size()).
	 */
	public CaliberConfig get(int index) {
		return (CaliberConfig) caliberList.get(index);
	}
	/**
	 * 用指定口径替换当前口径列表中指定位置的口径
	 * 
	 * @exception  <br> IndexOutOfBoundsException - 如果索引超出范围 (index < 0 || index >= size()).
	 *
	 * @param index 替换位置
	 * @param caliber 增加口径
	 * @return  CaliberConfig 被替换的口径
	 */
	public CaliberConfig set(int index, CaliberConfig caliber) {
		return (CaliberConfig) caliberList.set(index, caliber);
	}
	/**
	 * 移除口径列表中的所有口径
	 */
	public void clear() {
		caliberList.clear();
	}
	/**
	 * 交换口径位置
	 *
	 * @param src 口径1
	 * @param dest 口径2
	 */
	public void exchange(int src,int dest){
		Object o1 = caliberList.get(src);
		Object o2 = caliberList.get(dest);
		
		this.caliberList.remove(src);
		this.caliberList.add(src,o2);
		
		this.caliberList.remove(dest);
		this.caliberList.add(dest,o1);
	}
	/**
	 * 返回当前口径列表长度
	 * 
	 * @return 口径列表长度
	 */
	public int size() {
		return caliberList.size();
	}
	/**
	 * 返回是否嵌套
	 *
	 * @return 是否嵌套
	 */
	public boolean isNested() {
		return nested;
	}

	/**
	 * 设置是否嵌套
	 *
	 * @param nested 是否嵌套
	 */
	public void setNested(boolean nested) {
		this.nested = nested;
	}
	
}
