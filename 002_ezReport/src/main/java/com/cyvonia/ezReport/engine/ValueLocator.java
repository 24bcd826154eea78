/*
 * Locates a cell on its column and row classification dimensions and translates that position into
 * positions on other classifications. setLocation must be called first: it records the cell's
 * column and row identities, its parent Classify lists and, as reference index, the classifyTree
 * of the last parent on each side. getClassifyValue reads one dimension's value from the cell's
 * key in that reference, and the calc methods look the same key up, truncated, in another
 * RecIndex, either directly or shifted by a relative position within a SortList.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.IntValue;
import com.cyvonia.util.RecIndex;
import com.cyvonia.util.SortList;

import java.util.List;

public class ValueLocator {
  /**
   * Identities of the located cell, used as the values searched for in colReference and
   * rowReference.
   */
  private int colIdenty, rowIdenty;
  private List colParents, rowParents;
  private RecIndex colReference, rowReference; //  行列的索引
  /**
   * The value -3 marks that the lookup has not run yet; setLocation resets it and the calc methods
   * fill it on first use.
   */
  private int colIndex, rowIndex; //  定位到的索引号

  public ValueLocator() {
  }

  /**
   * Only the parent lists are checked, so clearLocation is enough to mark the locator unset; the
   * other fields keep old values until the next setLocation.
   */
  public boolean isValid() {
    return this.colParents!= null && this.rowParents != null;
  }

  public void clearLocation() {
    this.colParents = null;
    this.rowParents = null;
  }

  public void setLocation(CellValue value, int colPos, int rowPos) {
    setLocation(value.colParents, value.rowParents, colPos, rowPos);
  }

  public void setLocation(List colParents, List rowParents, int colPos,
                          int rowPos) {
    this.colIdenty = colPos;
    this.rowIdenty = rowPos;
    this.colParents = colParents;
    this.rowParents = rowParents;
    this.colIndex = -3;
    this.rowIndex = -3;
    // With an empty parent list the reference is null, and calcColIdenty or calcRowIdenty then
    // returns -1 for any non-null target index.
    if(colParents.size() > 0)
      this.colReference = ((Classify) colParents.get(colParents.size() -1)).classifyTree;
    else
      this.colReference = null;
    if(rowParents.size() > 0)
      this.rowReference = ((Classify) rowParents.get(rowParents.size() -1)).classifyTree;
    else
      this.rowReference = null;
  }

  /**
   * 根据Classify获得当前单元在这个分类维上的分类值
   * @param classify Classify
   * @return Object
   */
  public Object getClassifyValue(Classify classify) {
    Object value;
    // The classify's position in the parent list is also its position in the Object[] key stored
    // in the reference, so a cell keyed [A, 2020] under parents [region, year] yields 2020 for
    // year. Calling this before setLocation throws NullPointerException.
    int index = this.colParents.indexOf(classify);
    if (index >= 0) {
      int keyIndex = colReference.indexOfValue(new Integer(colIdenty));
      value = ( (Object[]) colReference.getKey(keyIndex))[index];
      return value;
    }
    index = this.rowParents.indexOf(classify);
    if (index >= 0) {
      int keyIndex = rowReference.indexOfValue(new Integer(rowIdenty));
      value = ( (Object[]) rowReference.getKey(keyIndex))[index];
      return value;
    }
    return null;
  }


  /**
   * 以当前单元为基准，计算其它分类维位置的序号
   * @param colClassify RecIndex
   * @return int
   */
  public int calcColIdenty(RecIndex colClassify) {
    // A null target gives 0 and the own reference gives the stored identity directly; otherwise
    // the result is -1 when the cell is missing from its own reference or no partial match is
    // found.
    int value = 0;
    if (colClassify != null) {
      if (colClassify == colReference)
        value = colIdenty;
      else if (colReference == null) {
        return -1;
      }
      else {
        // The cell's key position is looked up once and cached in colIndex until the next
        // setLocation.
        if (colIndex == -3) {
          colIndex = colReference.indexOfValue(new Integer(colIdenty));
        }
        if (colIndex < 0) {
          return -1;
        }
        Object[] key = (Object[]) colReference.getKey(colIndex);
        if (colClassify.size() > 0) {
          int dim = ((Object[]) colClassify.getKey(0)).length;
          // The key is cut to the target's key length, judged from its first key, so a cell keyed
          // [A, 2020, Q1] searches a two-dimension target with [A, 2020]; a key no longer than the
          // target's is left as is.
          if (dim < key.length) {
            Object[] newKey = new Object[dim];
            for (int j = 0; j < dim; j++)
              newKey[j] = key[j];
            key = newKey;
          }
        }
        // 按键的前几位做部分匹配
        int index = colClassify.partlySearch(key, new IntValue());
        if (index < 0) {
          return -1;
        }
        value = ( (Integer) colClassify.getValue(index)).intValue();
      }
    }
    return value;
  }

  /**
   * Row counterpart of calcColIdenty, using rowReference, rowIdenty and the cached rowIndex in the
   * same way.
   */
  public int calcRowIdenty(RecIndex rowClassify) {
    int value = 0;
    if (rowClassify != null) {
      if (rowClassify == rowReference) {
        value = rowIdenty;
      }
      else if (rowReference == null) {
        return -1;
      }
      else {
        if (rowIndex == -3) {
          rowIndex = rowReference.indexOfValue(new Integer(rowIdenty));
        }
        if (rowIndex < 0) {
          return -1;
        }
        Object[] key = (Object[]) rowReference.getKey(rowIndex);
        if (rowClassify.size() > 0) {
          int dim = ((Object[]) rowClassify.getKey(0)).length;
          if (dim < key.length) {
            Object[] newKey = new Object[dim];
            for (int j = 0; j < dim; j++)
              newKey[j] = key[j];
            key = newKey;
          }
        }
        // 按键的前几位做部分匹配
        int index = rowClassify.partlySearch(key,new IntValue());
        if (index < 0) {
          return -1;
        }
        value = ( (Integer) rowClassify.getValue(index)).intValue();
      }
    }
    return value;
  }

  public int calcColIdenty(RecIndex colClassify, SortList colSortList,
                           int relPos) {
    int index = 0;
    // A non-negative relPos is an absolute position in the sort list; a negative one is an offset
    // back from this cell's position, e.g. position 5 with relPos -2 reads position 3, and a
    // result below 0 returns -1.
    if (relPos >= 0) {
      index = relPos;
    }
    else {
      index = colSortList.indexOfIdenty(this.calcColIdenty(colClassify)) +
          relPos;
      if (index < 0) {
        return -1;
      }
    }
    return colSortList.getIdenty(index);
  }

  /**
   * Row counterpart of the relative column lookup, using the row sort list and calcRowIdenty.
   */
  public int calcRowIdenty(RecIndex rowClassify, SortList rowSortList,
                           int relPos) {
    int index = 0;
    if (relPos >= 0) {
      index = relPos;
    }
    else {
      index = rowSortList.indexOfIdenty(this.calcRowIdenty(rowClassify)) +
          relPos;
      if (index < 0) {
        return -1;
      }
    }
    return rowSortList.getIdenty(index);
  }


}
