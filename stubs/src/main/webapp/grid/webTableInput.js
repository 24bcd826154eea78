/* Replacement for the maker's client library (grid/webTableInput.js), written from this project's calls
   (ReportWebUI.generateCreateWebTableScript with input allowed): WebTableInput, a WebTable whose input
   cells (attributes HTMLReportGenerator writes: rOC read-only, rV value, oV old value, dT data type,
   dML max length, fN field, dN data set, rK record key, fK fixed key, ftg/frg/friio float area, record,
   inner row) can be edited, float records added and deleted, and whose changes are collected as the
   <data> XML input/InputDataAnalyzer reads. Needs util.js, webTable.js, widget.js. Plain ES5. */
function WebTableInput(tableId, divId) {
    WebTable.call(this, tableId, divId);
    this.autoEditMode = false;
    this.editor = new CellEditor(this);
    this.deleted = [];          /* float records deleted: {dN, rK} */
    this.newSeq = 0;
    var self = this;
    if (this.table) GridUtil.on(this.table, 'mousedown', function (e) {
        e = e || window.event;
        var td = GridUtil.cellOf(e.target || e.srcElement);
        if (!td) return;
        self.fireEvent('onMouseDown', [td, e]);
        if (self.autoEditMode && self.isInputCell(td)) {
            if (e.preventDefault) e.preventDefault();
            self.editCell(td);
        }
    });
}
WebTableInput.prototype = Object.create(WebTable.prototype);
WebTableInput.prototype.constructor = WebTableInput;

/* With true, a click on an input cell opens its editor. */
WebTableInput.prototype.setAutoEditMode = function (on) { this.autoEditMode = !!on; };

WebTableInput.prototype.isInputCell = function (td) {
    return td.getAttribute('fN') != null && td.getAttribute('rOC') == '0';
};

WebTableInput.prototype.editCell = function (td) {
    var self = this;
    this.editor.open(td, this.getValue(td), parseInt(td.getAttribute('dML'), 10) || 0, function (cell, text) {
        var err = self.checkValue(cell, text);
        if (err) { alert(err); return; }
        if (text != self.getValue(cell)) self.setValue(cell, text, true);
    });
};

/* Message when text does not suit the cell's data type (dT 2 integer, 3 number, 5 date), else null. */
WebTableInput.prototype.checkValue = function (td, text) {
    var t = td.getAttribute('dT');
    if (text === '') return null;
    if (t == '2' && !/^[-+]?\d+$/.test(text.replace(/,/g, ''))) return 'An integer is expected: ' + text;
    if (t == '3' && isNaN(parseFloat(text.replace(/,/g, '')))) return 'A number is expected: ' + text;
    if (t == '5' && !/^\d{4}-\d{1,2}(-\d{1,2})?( .*)?$/.test(text)) return 'A date (yyyy-MM-dd) is expected: ' + text;
    return null;
};

/* Value of a cell: its rV attribute on input cells, else the shown text. */
WebTableInput.prototype.getValue = function (td) {
    var v = td.getAttribute('rV');
    return v != null ? v : GridUtil.text(td).replace(/\u00a0/g, ' ').replace(/^\s+|\s+$/g, '');
};

/* Sets a cell's value and shown text; marks it changed; with fire, AfterSettingCellValue handlers run. */
WebTableInput.prototype.setValue = function (td, value, fire) {
    value = value == null ? '' : String(value);
    if (td.getAttribute('rV') != null || td.getAttribute('fN') != null) td.setAttribute('rV', value);
    GridUtil.setText(td, value);
    if (td.getAttribute('fN') != null) {
        td.setAttribute('chg', '1');
        this.dataChanged = true;
    }
    if (fire) this.fireEvent('AfterSettingCellValue', [td, value]);
};

/* ---- float areas: a record is the rows holding cells with one ftg and frg; its first row is its token ---- */

/* The first row of the float record holding td, or null when td is not in a float area. */
WebTableInput.prototype.recordStart = function (td) {
    if (!td || td.getAttribute('ftg') == null) return null;
    var tr = td.parentNode, inner = parseInt(td.getAttribute('friio'), 10) || 0;
    while (inner-- > 0 && tr.previousSibling) tr = this.prevRow(tr);
    return tr;
};

WebTableInput.prototype.prevRow = function (tr) {
    do tr = tr.previousSibling; while (tr && tr.nodeType != 1);
    return tr;
};

WebTableInput.prototype.nextRow = function (tr) {
    do tr = tr.nextSibling; while (tr && tr.nodeType != 1);
    return tr;
};

/* Float cells of a row that belong to area ftg. */
WebTableInput.prototype.floatCells = function (tr, ftg) {
    var out = [], tds = tr ? tr.cells : [];
    for (var i = 0; i < tds.length; i++) if (tds[i].getAttribute('ftg') == ftg) out.push(tds[i]);
    return out;
};

/* Number of rows of one record of area ftg (largest inner row index + 1). */
WebTableInput.prototype.recordRows = function (ftg) {
    var n = 1, tds = this.table.getElementsByTagName('TD');
    for (var i = 0; i < tds.length; i++)
        if (tds[i].getAttribute('ftg') == ftg) n = Math.max(n, (parseInt(tds[i].getAttribute('friio'), 10) || 0) + 1);
    return n;
};

/* Rows of the record starting at tr. */
WebTableInput.prototype.recordRowList = function (tr, ftg) {
    var rows = [], n = this.recordRows(ftg);
    for (var i = 0; i < n && tr; i++, tr = this.nextRow(tr)) rows.push(tr);
    return rows;
};

/* Cells of the record starting at tr. */
WebTableInput.prototype.recordCells = function (tr, ftg) {
    var rows = this.recordRowList(tr, ftg), out = [];
    for (var i = 0; i < rows.length; i++) out = out.concat(this.floatCells(rows[i], ftg));
    return out;
};

/* First row of the record after the one starting at tr in area ftg, or null at the end of the area. */
WebTableInput.prototype.nextRecord = function (tr, ftg) {
    var rows = this.recordRowList(tr, ftg), next = this.nextRow(rows[rows.length - 1]);
    var cells = this.floatCells(next, ftg);
    return cells.length ? next : null;
};

/* First record of the area holding the cell with id. */
WebTableInput.prototype.firstRecord = function (id) {
    var td = document.getElementById(id);
    if (!td || td.getAttribute('ftg') == null) return null;
    var ftg = td.getAttribute('ftg'), tr = this.recordStart(td), prev;
    while ((prev = this.prevRow(tr)) && this.floatCells(prev, ftg).length) tr = this.recordStart(this.floatCells(prev, ftg)[0]);
    return tr;
};

/* Cell of column col (grid column, attribute lx) in row innerRow of the record starting at tr. */
WebTableInput.prototype.recordCell = function (tr, col, innerRow) {
    for (var i = 0; i < innerRow && tr; i++) tr = this.nextRow(tr);
    if (!tr) return null;
    for (var j = 0; j < tr.cells.length; j++) if (tr.cells[j].getAttribute('lx') == String(col)) return tr.cells[j];
    return null;
};

/* Adds an empty record after the record holding td (values from dV defaults). */
WebTableInput.prototype.insertRecord = function (td) {
    var start = this.recordStart(td);
    if (!start) return null;
    var ftg = td.getAttribute('ftg'), rows = this.recordRowList(start, ftg), after = rows[rows.length - 1], first = null;
    this.newSeq++;
    for (var i = 0; i < rows.length; i++) {
        var tr = rows[i].cloneNode(true), cells = this.floatCells(tr, ftg);
        for (var k = 0; k < tr.cells.length; k++) if (tr.cells[k].id) tr.cells[k].id += '_new' + this.newSeq;
        for (var j = 0; j < cells.length; j++) {
            var c = cells[j], dv = c.getAttribute('dV');
            c.removeAttribute('rK'); c.removeAttribute('oV'); c.removeAttribute('chg');
            c.setAttribute('newrec', '1');
            if (c.getAttribute('rV') != null) c.setAttribute('rV', dv == null ? '' : dv);
            GridUtil.setText(c, dv == null ? '' : dv);
        }
        after.parentNode.insertBefore(tr, this.nextRow(after));
        after = tr;
        if (!first) first = tr;
    }
    this.dataChanged = true;
    return first;
};

/* Deletes the record holding td; a stored record is remembered for the delete action. */
WebTableInput.prototype.deleteRecord = function (td) {
    var start = this.recordStart(td);
    if (!start) return;
    var ftg = td.getAttribute('ftg'), cells = this.recordCells(start, ftg), key = null, i;
    for (i = 0; i < cells.length && !key; i++) if (cells[i].getAttribute('newrec') != '1') key = cells[i].getAttribute('rK');
    if (key) this.deleted.push({ dN: td.getAttribute('dN'), rK: key });
    var only = !this.nextRecord(start, ftg) && !this.floatCells(this.prevRow(start), ftg).length;
    if (only) {   /* the last record stays as an empty new one, so the area can take rows again */
        for (i = 0; i < cells.length; i++) {
            cells[i].removeAttribute('rK'); cells[i].removeAttribute('chg'); cells[i].setAttribute('newrec', '1');
            if (cells[i].getAttribute('rV') != null) cells[i].setAttribute('rV', '');
            GridUtil.setText(cells[i], '');
        }
    } else {
        var rows = this.recordRowList(start, ftg), next = this.nextRecord(start, ftg);
        if (next && !this.floatCells(this.prevRow(start), ftg).length) {
            /* the calc script names the first record's cells by id: the next record takes those ids */
            var nextRows = this.recordRowList(next, ftg);
            for (i = 0; i < rows.length && i < nextRows.length; i++)
                for (var k = 0; k < rows[i].cells.length && k < nextRows[i].cells.length; k++)
                    nextRows[i].cells[k].id = rows[i].cells[k].id;
        }
        for (i = 0; i < rows.length; i++) rows[i].parentNode.removeChild(rows[i]);
        this.indexCells();
    }
    this.dataChanged = true;
};

/* ---- the XML InputDataAnalyzer reads: <root><data><fixed>regions</fixed><float>regions</float></data></root>,
   no white space between nodes; every attribute value URL-encoded (the server URL-decodes them) ---- */
WebTableInput.prototype.getChangedXML = function () {
    var enc = function (v) { return GridUtil.xmlAttr(encodeURIComponent(v == null ? '' : v)); };
    var tds = this.table.getElementsByTagName('TD'), fixed = {}, fixedOrder = [], flo = {}, floOrder = [], i, ds;
    var region = function (map, order, name) {
        if (!map[name]) { map[name] = []; order.push(name); }
        return map[name];
    };
    var records = [], seen = [];
    for (i = 0; i < tds.length; i++) {
        var td = tds[i], field = td.getAttribute('fN');
        if (field == null || td.getAttribute('dN') == null) continue;
        if (td.getAttribute('ftg') == null) {
            if (td.getAttribute('chg') == '1')
                region(fixed, fixedOrder, td.getAttribute('dN')).push('<cell recordkey="' + enc(td.getAttribute('rK'))
                    + '" fixedkey="' + enc(td.getAttribute('fK')) + '" field="' + enc(field)
                    + '" value="' + enc(this.getValue(td)) + '"/>');
        } else {
            var start = this.recordStart(td);
            if (seen.indexOf(start) < 0) { seen.push(start); records.push([start, td]); }
        }
    }
    for (i = 0; i < this.deleted.length; i++)
        region(flo, floOrder, this.deleted[i].dN).push('<record action="delete" recordkey="' + enc(this.deleted[i].rK) + '"/>');
    for (i = 0; i < records.length; i++) {
        var first = records[i][1], cells = this.recordCells(records[i][0], first.getAttribute('ftg'));
        var isNew = first.getAttribute('newrec') == '1', key = null, parts = [], j;
        for (j = 0; j < cells.length; j++) if (!key && cells[j].getAttribute('rK')) key = cells[j].getAttribute('rK');
        for (j = 0; j < cells.length; j++) {
            var c = cells[j];
            if (c.getAttribute('fN') == null || (!isNew && c.getAttribute('chg') != '1')) continue;
            parts.push('<cell recordkey="' + enc(isNew ? '' : key) + '" fixedkey="' + enc(c.getAttribute('fK'))
                + '" field="' + enc(c.getAttribute('fN')) + '" value="' + enc(this.getValue(c)) + '"/>');
        }
        if (!parts.length) continue;
        region(flo, floOrder, first.getAttribute('dN')).push(isNew ? '<record action="insert" recordkey="">' + parts.join('') + '</record>'
            : '<record action="modify" recordkey="' + enc(key) + '">' + parts.join('') + '</record>');
    }
    var xml = '<?xml version="1.0" encoding="UTF-8"?><root><data><fixed>';
    for (i = 0; i < fixedOrder.length; i++) xml += '<region regionid="' + enc(fixedOrder[i]) + '">' + fixed[fixedOrder[i]].join('') + '</region>';
    xml += '</fixed><float>';
    for (i = 0; i < floOrder.length; i++) xml += '<region regionid="' + enc(floOrder[i]) + '">' + flo[floOrder[i]].join('') + '</region>';
    return xml + '</float></data></root>';
};
