/*
 * Arranges a sequence of floating regions along one edge of the report and drives their cell
 * generation. createRowMaps stacks the top-level areas downward and createColMaps places them left
 * to right, each offset by the summed calcRange of the areas before it. layoutRowArea and
 * layoutColArea recurse into nested sub-areas the same way and give every leaf area a one-row or
 * one-column CellRange. Both create methods first overwrite the inherited zbAreaRange that
 * calcZBMapCount divides.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.Report;

/**
 * 描述：浮动指标轴指标轴,用于描述模板中浮动指标轴的组成
 * 浮动轴：由多个浮动区域组成，描述浮动指标展示的维度、位置与顺序
 * */
public class FloatAxis extends ZBAxis {
    private java.util.ArrayList areaList = new java.util.ArrayList();

    public FloatAxis() {
    }

    public int getCount() {
        return areaList.size();
    }

    public FloatArea getArea(int inx) {
        return (FloatArea) areaList.get(inx);
    }

    public void add(FloatArea area) {
      areaList.add(area);
    }

    public void remove(int inx) {
      areaList.remove(inx);
    }

    public void clear() {
      areaList.clear();
    }

    /**
     * 计算指标展现轴的层数
     * @return int  层数
     */
    public int calcLevelCount(boolean calcSubLevel, int AreaDir) throws ModelException {
        if (areaList.size() > 0) {
            // Only the first area's floating list is counted; the arguments do not change the
            // result, and an axis with no areas has zero levels.
            return ((FloatArea) areaList.get(0)).getZBList().getCount();
        }
        return 0;
    }

    protected int calcZBMapCount(int AreaDir) {
        if (AreaDir == 0) {
            if (zbList.getDirection() == 0) {
                // Divides the stored range by the cells one repetition needs. Example: AreaDir 0,
                // direction 0, zbAreaRange 6 with a statistic gives 3; direction 1 with three
                // indicators gives 2.
                return zbAreaRange / (zbList.getHasStatistic() ? 2 : 1);
            } else {
                return zbAreaRange / zbList.getCount();
            }
        } else {
            if (zbList.getDirection() == 0) {
                return zbAreaRange / zbList.getCount();
            } else {
                return zbAreaRange / (zbList.getHasStatistic() ? 2 : 1);
            }
        }
    }

    /**
     * 计算浮动区域布局时所占用的单元格
     * @param area FloatArea
     * @param AreaDir int  指标方向
     * @return int
     */
    private int calcRange(FloatArea area, int AreaDir) {
        int result = 0;
        // A leaf asks FloatArea.calcRange with this axis's zbList; a nested area sums its children
        // recursively, so two leaves of 2 cells each give 4.
        if (area.getSubAreaCount() == 0) {
            result = area.calcRange(zbList, AreaDir);
        }
        else {
            for (int n = 0; n < area.getSubAreaCount(); n++) {
                result = result + calcRange(area.getSubArea(n), AreaDir);
            }
        }
        return result;
    }

   /**
    * 计算指标展现轴的宽度
    * @return int 宽度
    */
   public int calcRangeCount(int AreaDir) throws ModelException {
       if (areaList.size() > 0) {
         // A non-empty axis is one cell wide, or two when zbList has a statistic.
         return zbList.getHasStatistic() ? 2 : 1;
       }
       return 0;
   }
   
   private void createRowFloatArea(Report report, FloatArea area, CellRange range, ZBAxis axis, int leftZbCount)
           throws ModelException, DictException {
	   if (area.getSubAreaCount() == 0) {
		   //创建浮动区域的行次指标
		   area.createRowZBMaps(report, zbList, axis, range);
	   }
    }

   private void createColFloatArea(Report report, FloatArea area, CellRange range, ZBAxis axis, int leftZbCount)
           throws ModelException, DictException {
	   if (area.getSubAreaCount() == 0) {
		   //创建浮动区域的列次指标
		   area.createColZBMaps(report, zbList, axis, range);
	   }
   }

   private void layoutRowArea(Report report, FloatArea area, int pos, int row, int endpos, ZBAxis axis, int leftZbCount)
           throws ModelException, DictException {
       // Leaves get a single-row range from pos to endpos; children begin at the same row, each
       // moved down by the AreaDir 1 height of the siblings before it.
       if (area.getSubAreaCount() == 0) {
           createRowFloatArea(report, area, new CellRange(pos, row, endpos, row), axis, leftZbCount);
           return;
       }
       for (int n = 0; n < area.getSubAreaCount(); n++) {
           layoutRowArea(report, area.getSubArea(n), pos, row, endpos, axis, leftZbCount);
           row = row + calcRange(area.getSubArea(n), 1);
       }
   }

   private void layoutColArea(Report report, FloatArea area, int pos, int row, int endRow, ZBAxis axis, int leftZbCount)
           throws ModelException, DictException {
       if (area.getSubAreaCount() == 0) {
           createColFloatArea(report, area, new CellRange(pos, row, pos, endRow), axis, leftZbCount);
           return;
       }
       // Children share the vertical span and each moves right by the AreaDir 0 width of the
       // siblings before it.
       for (int n = 0; n < area.getSubAreaCount(); n++) {
           layoutColArea(report, area.getSubArea(n), pos, row, endRow, axis, leftZbCount);
           pos = pos + calcRange(area.getSubArea(n), 0);
       }
   }
   /**
    * 创建行方向的指标展现
    * @param report Report 模板
    * @param left int 行次指标综合所在表样的左边
    * @param top int  行次所在表样的上边
    * @param axis ZBAxis 指标轴
    * @param zbAreaRange int 每行的层数
    * @throws ModelException
    * @throws DictException
    */
   public void createRowMaps(Report report, int left, int top, ZBAxis axis, int zbAreaRange) throws ModelException, DictException {
	    this.zbAreaRange = zbAreaRange;
       // A caliber axis with no entries produces nothing, though zbAreaRange has already been
       // stored.
       if ((axis instanceof CaliberAxis) && (((CaliberAxis)axis).getCount() == 0)) {
         return;
       }
       for (int sz = 0; sz < areaList.size(); sz++) {
         int Row = top;
         // Area sz starts below every earlier area; the inner loop sums their heights again for
         // each area.
         for (int i = 0; i < sz; i++) {
             Row = Row + calcRange((FloatArea) areaList.get(i), 1);
         }
         int pos = left;
         // endpos spans the level columns plus zbAreaRange: left 0, two levels and range 3 give 4.
         int endpos = left + calcLevelCount(false, 0) + zbAreaRange - 1;
         layoutRowArea(report, (FloatArea) areaList.get(sz), pos, Row, endpos, axis, left);
       }
   }

   public void createColMaps(Report report, int left, int top, ZBAxis axis, int zbAreaRange) throws ModelException, DictException {
	   this.zbAreaRange = zbAreaRange;
	   if ((axis instanceof CaliberAxis) && (((CaliberAxis)axis).getCount() == 0)) {
		   return;
	   }
       for (int sz = 0; sz < areaList.size(); sz++) {
           int Row = top;
           int pos = left;
           for (int i = 0; i < sz; i++) {
               pos = pos + calcRange((FloatArea) areaList.get(i), 0);
           }
           // endRow is found the same way downward: top 0, two levels and range 3 give 4.
           int endRow = Row + calcLevelCount(false, 1) + zbAreaRange - 1;
           layoutColArea(report, (FloatArea) areaList.get(sz), pos, Row, endRow, axis, top);
       }
    }
}
