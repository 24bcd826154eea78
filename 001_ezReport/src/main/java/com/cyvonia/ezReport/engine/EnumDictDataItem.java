/*
 * Holds one enumeration dictionary entry: a code with its meaning, the parent's code as text, an
 * optional link to the parent object, and a lazily created list of children.
 */
package com.cyvonia.ezReport.engine;

import java.util.ArrayList;
import java.util.List;

/** 枚举字典数据项目
 */
public class EnumDictDataItem {
  public EnumDictDataItem() {
    super();
  }
  private String code;
  public void setCode(String value) {
    this.code = value;
  }
  public String getCode() {
    return this.code;
  }

  private String mean;
  public void setMean(String value) {
    this.mean = value;
  }
  public String getMean() {
    return this.mean;
  }


  private String parentCode; //上级结点
  public void setParentCode(String value) {
    this.parentCode = value;
  }
  public String getParentCode() {
    return this.parentCode;
  }


  /**
   * Set independently of parentCode; nothing here keeps the two consistent.
   */
  private EnumDictDataItem parent = null; //父级结点
  public void setParent(EnumDictDataItem value) {
    this.parent = value;
  }
  public EnumDictDataItem getParent() {
    return this.parent;
  }


  /**
   * Stays null until the first addChild, so getChilds returns null rather than an empty list for a
   * leaf.
   */
  private List childDataItems = null;
  public void addChild(EnumDictDataItem value) {
    if (childDataItems==null)
      childDataItems = new ArrayList();
    childDataItems.add(value);
  }
  public List getChilds() {
    return childDataItems;
  }
}
