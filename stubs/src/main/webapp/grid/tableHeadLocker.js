/* Replacement for the maker's client library (grid/tableHeadLocker.js), written from this project's
   calls: the locker WebTable.setTableHeadLocker returns (resizeVisibleBound). It keeps the
   first rows and columns of the table in view with CSS position:sticky inside the scrolling div. Plain ES5. */
function TableHeadLocker(webTable, lockRow, lockCol) {
    this.webTable = webTable;
    this.lockRow = lockRow > 0 ? lockRow : 0;
    this.lockCol = lockCol > 0 ? lockCol : 0;
}

/* Recomputes the offsets of the frozen rows and columns (after a resize or a change of the table). */
TableHeadLocker.prototype.resizeVisibleBound = function () {
    var wt = this.webTable, self = this;
    if (!wt.table || (this.lockRow == 0 && this.lockCol == 0)) return;
    var top = [], left = [], y = 0, x = 0, r, c, td;
    for (r = 0; r < this.lockRow; r++) {
        top[r] = y;
        var tr = wt.table.rows[r];
        y += tr && tr.style.display != 'none' ? tr.offsetHeight : 0;
    }
    for (c = 0; c < this.lockCol; c++) {
        left[c] = x;
        td = this.firstCellOfColumn(c);
        x += td && td.style.display != 'none' ? td.offsetWidth : 0;
    }
    wt.forEach(0, 0, wt.getRowCount() - 1, wt.getColCount() - 1, function (td, row, col) {
        var fr = row < self.lockRow, fc = col < self.lockCol;
        if (!fr && !fc) return;
        td.style.position = 'sticky';
        if (fr) td.style.top = top[row] + 'px';
        if (fc) td.style.left = left[col] + 'px';
        td.style.zIndex = fr && fc ? 3 : 2;
        if (!td.style.backgroundColor) td.style.backgroundColor = '#ffffff';
    });
};

TableHeadLocker.prototype.firstCellOfColumn = function (col) {
    for (var r = 0; r < this.webTable.getRowCount(); r++) {
        var td = this.webTable.getCell(r, col);
        if (td && (td.colSpan || 1) == 1) return td;
    }
    return null;
};
