/* Replacement for the maker's client library (grid/webTable.js), written from this project's calls
   (ReportWebUI.generateCreateWebTableScript): WebTable over the table HTMLTableGenerator writes,
   whose cells carry id 'cell_<row>_<col>'. Needs grid/util.js and grid/tableHeadLocker.js. Plain ES5. */
function WebTable(tableId, divId) {
    this.table = document.getElementById(tableId);
    this.div = document.getElementById(divId);
    this.events = {};
    this.dataChanged = false;
    this.headLocker = null;
    this.indexCells();
}

/* Builds the row/column index of the cells from their ids. */
WebTable.prototype.indexCells = function () {
    this.cells = {};
    this.rowCount = 0;
    this.colCount = 0;
    if (!this.table) return;
    var tds = this.table.getElementsByTagName('TD');
    for (var i = 0; i < tds.length; i++) {
        var p = GridUtil.parseCellId(tds[i].id);
        if (!p) continue;
        this.cells[p.row + '_' + p.col] = tds[i];
        if (p.row + 1 > this.rowCount) this.rowCount = p.row + 1;
        if (p.col + 1 > this.colCount) this.colCount = p.col + 1;
    }
    if (this.table.rows.length > this.rowCount) this.rowCount = this.table.rows.length;
};

WebTable.prototype.getRowCount = function () { return this.rowCount; };

WebTable.prototype.getColCount = function () { return this.colCount; };

/* The TD of a grid cell, or null when the cell is covered by a merged cell. */
WebTable.prototype.getCell = function (row, col) { return this.cells[row + '_' + col] || null; };

/* Calls fn(td) for every cell in rows r1..r2 and columns c1..c2 (inclusive). */
WebTable.prototype.forEach = function (r1, c1, r2, c2, fn) {
    for (var r = r1; r <= r2; r++)
        for (var c = c1; c <= c2; c++) {
            var td = this.getCell(r, c);
            if (td) fn(td, r, c);
        }
};

/* Makes the text fit its cell by lowering the font size (down to 6px). */
WebTable.prototype.fontFitAuto = function (td) {
    var size = parseFloat(window.getComputedStyle ? window.getComputedStyle(td, null).fontSize : td.currentStyle.fontSize) || 12;
    td.style.whiteSpace = 'nowrap';
    td.style.overflow = 'hidden';
    while (size > 6 && (td.scrollWidth > td.clientWidth || td.scrollHeight > td.clientHeight)) {
        size -= 1;
        td.style.fontSize = size + 'px';
    }
};

/* Freezes the first lockRow rows and lockCol columns while the div scrolls. */
WebTable.prototype.setTableHeadLocker = function (lockRow, lockCol, unused) {
    this.headLocker = new TableHeadLocker(this, lockRow, lockCol);
    this.headLocker.resizeVisibleBound();
    return this.headLocker;
};

WebTable.prototype.getTableHeadLocker = function () { return this.headLocker; };

/* Registers a handler for a named event of the table; fireEvent calls it with the given arguments. */
WebTable.prototype.attachEvent = function (name, fn) {
    (this.events[name] = this.events[name] || []).push(fn);
};

WebTable.prototype.fireEvent = function (name, args) {
    var list = this.events[name] || [], result;
    for (var i = 0; i < list.length; i++) {
        var fn = typeof list[i] == 'string' ? window[list[i]] : list[i];
        if (typeof fn == 'function') result = fn.apply(this, args || []);
    }
    return result;
};
