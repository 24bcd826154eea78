/*
 * Locates classify values and table identities for one cell from its column and row parent
 * classify lists. setLocation must be called first. It stores the last parent's classifyTree on
 * each axis as the reference index and resets the cached key positions to -3. getClassifyValue
 * reads one element of the reference key that maps to the stored identity. calcColIdenty and
 * calcRowIdenty carry that key over to another classify index by a prefix search. Their offset
 * overloads turn the result into an identity taken from a SortList.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.IntValue;
import com.cyvonia.util.RecIndex;
import com.cyvonia.util.SortList;

import java.util.List;

//在计算表达式时，缺省就是获取当前单元格的分类值，但是对于被公式引用到的单元格（非直接计算单元格），此时如果直接获取，实际获
//取到的就是当前单元格的分类值，这样表达式的相对引用就会出现错误，因此需要一个ValueLocator来纠正这个问题，一个单元格主要出现
//在行、列两个列表中，因此ValueLocator定义为 行/列分类值 + 行/列表标识号码 方式，这样就可以方便的计算任意单元格的分类值了；
public class ValueLocator {
    private int colIdenty;
    private int rowIdenty;
    private List colParents;
    private List rowParents;
    private RecIndex colReference; //引用的记录索引
    private RecIndex rowReference;
    /**
     * -3 means the key position for colIdenty has not been looked up yet. calcColIdenty caches the
     * result here, and any other negative value makes it return -1.
     */
    private int colIndex; //此为参考值，未计算时为-3
    private int rowIndex;

    /**
     * True only between setLocation and clearLocation.
     */
    public boolean isValid() {
        return colParents != null && rowParents != null;
    }
    
    public void clearLocation() {
        colParents = null;
        rowParents = null;
    }

    public void setLocation(CellValue cell, int colIdenty, int rowIdenty) { //定位
        setLocation(cell.colParents, cell.rowParents, colIdenty, rowIdenty);
    }

    public void setLocation(List colParents, List rowParents, int colIdenty, int rowIdenty) { //定位
        this.colIdenty = colIdenty;
        this.rowIdenty = rowIdenty;
        this.colParents = colParents;
        this.rowParents = rowParents;
        this.colIndex = -3;
        this.rowIndex = -3;
        // An empty parent list leaves a null reference, which makes calcColIdenty or calcRowIdenty
        // return -1 for any non-null target tree.
        if (colParents.size() > 0) {
            colReference = ((Classify)colParents.get(colParents.size() - 1)).classifyTree;
        }
        else {
            colReference = null; //无引用
        }
        if (rowParents.size() > 0) {
            rowReference = ((Classify)rowParents.get(rowParents.size() - 1)).classifyTree;
        }
        else {
            rowReference = null; //无引用
        }
    }

    /**
     * The classify's position in its parent list selects the element of the reference key mapped
     * to the stored identity. For example, the second column parent returns element 1. Columns are
     * checked before rows, and null is returned when the classify is in neither list.
     */
    public Object getClassifyValue(Classify classify) {
        int i;
        int keyIdx;
        i = colParents.indexOf(classify);
        if (i >= 0) {
            keyIdx = colReference.indexOfValue(new Integer(colIdenty));
            return ((Object[])colReference.getKey(keyIdx))[i];
        }
        i = rowParents.indexOf(classify);
        if (i >= 0) {
            // The row key position is found by searching for rowIdenty as a value, as the
            // column key position is found for colIdenty.
            keyIdx = rowReference.indexOfValue(new Integer(rowIdenty));
            return ((Object[])rowReference.getKey(keyIdx))[i];
        }
        return null;
    }

    /**
     * A null tree gives 0 and the reference tree itself gives colIdenty. Otherwise the reference
     * key for colIdenty is cut to the target's key length and prefix-searched in the target. The
     * search returns the Integer stored there, or -1 if anything is not found.
     */
    public int calcColIdenty(RecIndex classifyTree) { //取得与分类索引相匹配的表格标识，类推
        int rsltIdenty = 0;
        Object[] calcColKeys;
        Object[] refColKeys;
        int searchIdx = -1;
        if (classifyTree == null) {
            rsltIdenty = 0;
        }
        else if (classifyTree == colReference) {
            rsltIdenty = colIdenty;
        }
        else {
            if (colReference == null) {
                return -1;
            }
            else {
                if (colIndex == -3) {
                    colIndex = colReference.indexOfValue(new Integer(colIdenty));
                }
                if (colIndex < 0) {
                    return -1;
                }
                refColKeys = (Object[])colReference.getKey(colIndex);
                // Key length is read from the target's first key. With a reference key of length 3
                // and target keys of length 2, only the first 2 elements are searched. An empty
                // target searches with the full key.
                if (classifyTree.size() > 0) { //按目标索引的主键长度截取
                    int arrLen = ((Object[])classifyTree.getKey(0)).length;
                    if (arrLen < refColKeys.length) {
                        calcColKeys = new Object[arrLen];
                        for (int i = 0; i < arrLen; i++) {
                            calcColKeys[i] = refColKeys[i];
                        }
                        refColKeys = calcColKeys;
                    }
                }
                searchIdx = classifyTree.partlySearch(refColKeys, new IntValue());
                if (searchIdx < 0) {
                    return -1;
                }
                else {
                    rsltIdenty = ((Integer)classifyTree.getValue(searchIdx)).intValue();
                }
            }
        }
        return rsltIdenty;
    }

    /**
     * Mirrors calcColIdenty for the row axis, caching the row key position in rowIndex.
     */
    public int calcRowIdenty(RecIndex classifyTree) { //取得与分类索引相匹配的表格标识，类推
        int rsltIdenty = 0;
        Object[] refRowKeys;
        Object[] calcRowKeys;
        int searchIdx = -1;
        if (classifyTree == null) {
            rsltIdenty = 0;
        }
        else if (classifyTree == rowReference) {
            rsltIdenty = rowIdenty;
        }
        else {
            if (rowReference == null) {
                return -1;
            }
            else {
                if (rowIndex == -3) {
                    rowIndex = rowReference.indexOfValue(new Integer(rowIdenty));
                }
                if (rowIndex < 0) {
                    return -1;
                }
                refRowKeys = (Object[])rowReference.getKey(rowIndex);
                if (classifyTree.size() > 0) { //按目标索引的主键长度截取
                    int arrLen = ((Object[])classifyTree.getKey(0)).length;
                    if (arrLen < refRowKeys.length) {
                        calcRowKeys = new Object[arrLen];
                        for (int i = 0; i < arrLen; i++) {
                            calcRowKeys[i] = refRowKeys[i];
                        }
                        refRowKeys = calcRowKeys;
                    }
                }
                searchIdx = classifyTree.partlySearch(refRowKeys, new IntValue());
                if (searchIdx < 0) {
                    return -1;
                }
                else {
                    rsltIdenty = ((Integer)classifyTree.getValue(searchIdx)).intValue();
                }
            }
        }
        return rsltIdenty;
    }

    /**
     * An offset of 0 or more is an absolute position in colTblList. A negative offset is relative
     * to the position of the computed identity. For example, position 4 with offset -1 reads
     * position 3, while position 0 with -1 returns -1.
     */
    public int calcColIdenty(RecIndex classifyTree, SortList colTblList, int offset) { //取得与分类索引相匹配的表格标识，类推
        int rsltIdx;
        if (offset >= 0) {
            rsltIdx = offset;
        }
        else {
            rsltIdx = colTblList.indexOfIdenty(calcColIdenty(classifyTree)) + offset;
            if (rsltIdx < 0) {
                return -1;
            }
        }
        return colTblList.getIdenty(rsltIdx);
    }

    /**
     * Same position rule as the column overload, applied to rowTblList.
     */
    public int calcRowIdenty(RecIndex classifyTree, SortList rowTblList, int offset) { //取得与分类索引相匹配的表格标识，类推
        int rsltIdx;
        if (offset >= 0) {
            rsltIdx = offset;
        }
        else {
            rsltIdx = rowTblList.indexOfIdenty(calcRowIdenty(classifyTree)) + offset;
            if (rsltIdx < 0) {
                return -1;
            }
        }
        return rowTblList.getIdenty(rsltIdx);
    }

}
