/*
 * Implements a cell value that holds a plain matrix of objects instead of computing them.
 * parseCell only guards against re-entry and sets a fixed data source name. doExecute sizes the
 * matrix from the column and row index lists, and getValue and setValue then read and write it.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.util.ObjectMatrix;

//简单CellValue基本操作
public class SimpleCellValue extends CellValue {
    public SimpleCellValue(Cell owner) {
        super(owner);
    }

    //检查循环引用并设置数据源名称
    public void parseCell() throws FmlException {
        // Re-entering while the state is still STATE_PARSEING means a cell reference cycle, which
        // is reported as an FmlException.
        if (state == STATE_PARSEING) throw new FmlException("单元格循环引用：" + getName());
        state = STATE_PARSEING;
        try {
            this.dataSourceName = "SimpleCellValue";
        } finally {
            // The state becomes STATE_PARSED even if the body throws, so a later parse is not
            // mistaken for a cycle.
            state = STATE_PARSED;
        }
    }

    public void setDataType(int value) {
        this.dataType = value;
    }

    /**
     * Created by doExecute; getValue and setValue expect it to exist.
     */
    protected ObjectMatrix valueMatrix = null;

    public Object getValue(int colIndex, int rowIndex) {
        logLocation(colIndex, rowIndex);
        // Indexes past either dimension return null instead of failing; setValue ignores them the
        // same way.
        if (colIndex >= valueMatrix.getColCount() ||
            rowIndex >= valueMatrix.getRowCount()) {
            return null;
        } else {
            return valueMatrix.get(colIndex, rowIndex);
        }
    }


    public void setValue(int colIndex, int rowIndex, Object value) {
        if (colIndex >= valueMatrix.getColCount() ||
            rowIndex >= valueMatrix.getRowCount()) {
            return;
        }

        valueMatrix.set(colIndex, rowIndex, value);
    }

      protected void doExecute() throws Exception {
        valueMatrix = new ObjectMatrix();
        // Each dimension is at least 1: three column indexes and no row indexes give a 3×1 matrix.
        valueMatrix.reset(colIndexes != null && colIndexes.size() > 0 ? colIndexes.size() : 1,
                          rowIndexes != null && rowIndexes.size() > 0 ? rowIndexes.size() : 1);
    }
}
