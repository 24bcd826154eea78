package com.cyvonia.ezReport.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>
 * Title:口径列表
 * </p>
 * 
 * <p>
 * Description:该类用来管理口径结构的信息
 * </p>
 */
public class CaliberList implements Cloneable {

  /**
   * 存放口径的链表
   */
  private ArrayList caliberList = new ArrayList();

  /**
   * 给口径表添加口径
   * 
   * @param caliber
   *          口径
   */
  public void add(CaliberConfig caliber) {
    caliberList.add(caliber);
  }
  
  /**
   * 批量添加口径
   * @param calibers
   * @return
   */
  public boolean addAll(Collection calibers){
    return caliberList.addAll(calibers);
    
  }

  /**
   * 从口径表删除口径
   * 
   * @param index
   *          口径位置 删除口径
   */
  public CaliberConfig remove(int index) {
    // Later entries shift down by one.
    return (CaliberConfig) caliberList.remove(index);
  }

  /**
   * 从口径表删除口径
   * 
   * @param caliber
   *          口径 删除口径
   */
  public boolean remove(CaliberConfig caliber) {
    return caliberList.remove(caliber);
  }

  /**
   * 从口径表取出口径
   * 
   * @param index
   *          口径位置 取出口径
   */
  public CaliberConfig get(int index) {
    return (CaliberConfig) caliberList.get(index);
  }

  /**
   * 设置某位置的口径
   * 
   * @param index
   *          口径位置 设置口径
   */
  public CaliberConfig set(int index, CaliberConfig newCaliber) {
    return (CaliberConfig) caliberList.set(index, newCaliber);
  }

  /**
   * 清空口径
   */
  public void clear() {
      caliberList.clear();
  }
 
  /**
   * 交换两个口径的位置
   * @param caliberIndex1 交换口径1
   * @param caliberIndex2 交换口径2
   */
  public void exchange(int caliberIndex1,int caliberIndex2){
    // Both entries are read before any change, so an out-of-range index throws before the list is
    // modified.
    Object object1 = caliberList.get(caliberIndex1);
    Object object2 = caliberList.get(caliberIndex2);    
    // Each remove is followed by an add at the same index, so the size stays fixed and the second
    // index still points at its slot; equal indices leave the list unchanged.
    caliberList.remove(caliberIndex1);
    caliberList.add(caliberIndex1,object2);    
    caliberList.remove(caliberIndex2);
    caliberList.add(caliberIndex2,object1);
  }

  /**
   * 取得口径表中口径的个数
   * 
   * @return 口径个数
   */
  public int size() {
    return caliberList.size();
  }
  
}
