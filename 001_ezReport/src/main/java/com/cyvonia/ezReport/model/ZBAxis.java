/*
 * Abstract base for report axes. It stores the level count, axis range, ZB area range and a ZB
 * list, and leaves range and level calculation and writing row or column maps into a Report to
 * subclasses.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.report.Report;

//--基类事件中可封装合并表头及数据单元格的合并逻辑,子类只根据次数完成对自己数据的填充即可
public abstract class ZBAxis {
    protected int levelCount; //--当前轴的层数
    protected int axisRange; //--轴的范围
    protected int zbAreaRange; //--轴对应的指标区的范围

    protected boolean hasZBTitle;
    /**
     * Starts as an empty list; setZbList replaces the object instead of copying into it, so later
     * edits through either reference are shared.
     */
    protected ZBList zbList = new ZBList();

    public ZBAxis() {
        super();
    }

    public ZBList getZbList() {
        return zbList;
    }

    public void setZbList(ZBList zbList) {
        this.zbList = zbList;
    }

    //--根据父轴对子轴进行初始化
    public abstract int calcRangeCount(int zbAreaRange) throws ModelException;
    public abstract  int calcLevelCount(boolean hasZBTitle, int rangeCount) throws ModelException;
    public abstract void createColMaps(Report report, int startRow, int startCol,
                              ZBAxis zbAxis, int zbAreaRangeCount) throws
        ModelException, DictException;
    public abstract void createRowMaps(Report report,  int startRow, int startCol,
                              ZBAxis zbAxis, int zbAreaRangeCount)
        throws ModelException, DictException ;
    protected abstract int calcZBMapCount(int zbAreaRange);
}
