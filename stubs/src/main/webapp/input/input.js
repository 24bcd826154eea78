/* Replacement for the maker's client library (input/input.js), written from this project's calls:
   the page-side functions of an input report. ReportWebUI.generateCreateWebTableScript hands
   onFloatClick, afterSettingCellValue, onInputDblClick to the global WebTableInput `webTable` and calls
   autoCalFunction; the calc script of HTMLReportGenerator.getCalcJavaScript calls getCellValue,
   setCellValue, findFirstFloatRow, findNextFloatRow, getFloatCellValue, setFloatCellValue, statFloat.
   The page defines autoCalFunction as function autoCalFunction(){ <calc script> } after this file.
   saveInputData posts the changed cells as the <data> XML InputDataAnalyzer reads. Plain ES5. */
var currentInputCell = null;

/* The calc script; the page replaces this by its own definition. */
function autoCalFunction() {
}

/* onMouseDown handler: remembers the cell (used by insertFloatRecord / deleteFloatRecord). */
function onFloatClick(td) {
    currentInputCell = td;
}

/* AfterSettingCellValue handler: recalculates. */
function afterSettingCellValue(td, value) {
    webTable.dataChanged = true;
    autoCalFunction();
}

/* onInputDblClick handler: a date cell opens the date picker, a cell with a popup page (pN) opens it. */
function onInputDblClick(td, input) {
    if (td.getAttribute('dT') == '5' && typeof WdatePicker == 'function') {
        webTable.editor.picking = true;
        new WdatePicker(input, function () { webTable.editor.picking = false; input.focus(); });
    } else if (td.getAttribute('pN')) {
        window.open(td.getAttribute('pN'), '_blank', 'width=' + (td.getAttribute('pW') || 400) + ',height=' + (td.getAttribute('pH') || 300));
    }
}

function calcValue(td) {
    if (!td) return 0;
    var v = webTable.getValue(td), t = td.getAttribute('dT');
    if (t == '2' || t == '3') return GridUtil.toNumber(v);
    if (t == null && /^\s*[-+]?[\d,]*\.?\d+\s*$/.test(v)) return GridUtil.toNumber(v);
    return v;
}

function getCellValue(id) {
    return calcValue(document.getElementById(id));
}

function setCellValue(id, value) {
    var td = document.getElementById(id);
    if (td) webTable.setValue(td, calcText(td, value), false);
}

/* Numbers are written without floating-point noise. */
function calcText(td, value) {
    if (typeof value != 'number') return value;
    if (!isFinite(value)) return '';
    return String(Math.round(value * 1e8) / 1e8);
}

function findFirstFloatRow(id) {
    return webTable.firstRecord(id);
}

function findNextFloatRow(row) {
    var cells = row ? row.cells : [];
    for (var i = 0; i < cells.length; i++)
        if (cells[i].getAttribute('ftg') != null) return webTable.nextRecord(row, cells[i].getAttribute('ftg'));
    return null;
}

function getFloatCellValue(row, col, innerRow) {
    return calcValue(webTable.recordCell(row, col, innerRow));
}

function setFloatCellValue(row, col, innerRow, value) {
    var td = webTable.recordCell(row, col, innerRow);
    if (td) webTable.setValue(td, calcText(td, value), false);
}

/* SUM, COUNT, MAX, MIN, AVG, FIRST, LAST (AUTOSUM as SUM) of the column of the float cell id over its area. */
function statFloat(id, sign) {
    var td = document.getElementById(id);
    if (!td) return 0;
    var col = td.getAttribute('lx'), inner = parseInt(td.getAttribute('friio'), 10) || 0, vals = [];
    for (var row = findFirstFloatRow(id); row != null; row = findNextFloatRow(row)) {
        var c = webTable.recordCell(row, col, inner);
        if (c) vals.push(GridUtil.toNumber(webTable.getValue(c)));
    }
    var s = 0, i;
    for (i = 0; i < vals.length; i++) s += vals[i];
    switch (String(sign).toUpperCase()) {
        case 'COUNT': return vals.length;
        case 'MAX': return vals.length ? Math.max.apply(Math, vals) : 0;
        case 'MIN': return vals.length ? Math.min.apply(Math, vals) : 0;
        case 'AVG': return vals.length ? s / vals.length : 0;
        case 'FIRST': return vals.length ? vals[0] : 0;
        case 'LAST': return vals.length ? vals[vals.length - 1] : 0;
        default: return s;
    }
}

/* Adds an empty record after the float record of the last clicked cell. */
function insertFloatRecord() {
    if (!currentInputCell || !webTable.insertRecord(currentInputCell)) alert('Click a cell of a float area first.');
    else autoCalFunction();
}

/* Deletes the float record of the last clicked cell. */
function deleteFloatRecord() {
    if (!currentInputCell || currentInputCell.getAttribute('ftg') == null) { alert('Click a cell of a float area first.'); return; }
    webTable.deleteRecord(currentInputCell);
    currentInputCell = null;
    autoCalFunction();
}

/* Posts the changes as XML to url; done(status, answerText) gets the server's answer. */
function saveInputData(url, done) {
    if (webTable.editor) webTable.editor.close(true);
    GridUtil.post(url, webTable.getChangedXML(), 'text/xml; charset=UTF-8', function (status, text) {
        if (status == 200) { webTable.dataChanged = false; webTable.deleted = []; }
        if (done) done(status, text);
    });
}
