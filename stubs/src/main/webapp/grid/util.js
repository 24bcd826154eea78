/* Replacement for the maker's client library (grid/util.js), written from this project's calls:
   small helpers shared by webTable.js, webTableInput.js, widget.js, input/input.js. Plain ES5. */
var GridUtil = {
    /* Adds a DOM event listener (old IE attachEvent or addEventListener). */
    on: function (el, name, fn) {
        if (el.addEventListener) el.addEventListener(name, fn, false);
        else el.attachEvent('on' + name, fn);
    },
    /* Row and column of a cell id 'cell_<row>_<col>' (HTMLTableGenerator.makeCellID); null for others. */
    parseCellId: function (id) {
        var m = /^cell_(\d+)_(\d+)$/.exec(id || '');
        return m ? { row: parseInt(m[1], 10), col: parseInt(m[2], 10) } : null;
    },
    /* The TD (or TH) that holds the node, or null. */
    cellOf: function (node) {
        while (node && node.tagName != 'TD' && node.tagName != 'TH') node = node.parentNode;
        return node || null;
    },
    /* Attribute written by the generator; booleans are written as '1'/'0'. */
    attr: function (el, name) {
        var v = el.getAttribute(name);
        return v === null ? null : String(v);
    },
    /* Number of a text ('' and non-numbers give 0, thousands separators are ignored). */
    toNumber: function (v) {
        if (typeof v == 'number') return v;
        var n = parseFloat(String(v == null ? '' : v).replace(/,/g, ''));
        return isNaN(n) ? 0 : n;
    },
    /* Text shown in a cell. */
    text: function (td) {
        return td.textContent !== undefined ? td.textContent : td.innerText;
    },
    setText: function (td, s) {
        if (td.textContent !== undefined) td.textContent = s; else td.innerText = s;
    },
    /* Escapes a string for an XML attribute. */
    xmlAttr: function (s) {
        return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;')
            .replace(/"/g, '&quot;').replace(/'/g, '&#39;');
    },
    /* Sends body with method POST to url; calls done(status, responseText) when answered. */
    post: function (url, body, contentType, done) {
        var x = window.XMLHttpRequest ? new XMLHttpRequest() : new ActiveXObject('Microsoft.XMLHTTP');
        x.open('POST', url, true);
        x.setRequestHeader('Content-Type', contentType);
        x.onreadystatechange = function () {
            if (x.readyState == 4 && done) done(x.status, x.responseText);
        };
        x.send(body);
    },
    /* GET url; calls done(status, responseText). */
    get: function (url, done) {
        var x = window.XMLHttpRequest ? new XMLHttpRequest() : new ActiveXObject('Microsoft.XMLHTTP');
        x.open('GET', url, true);
        x.onreadystatechange = function () {
            if (x.readyState == 4 && done) done(x.status, x.responseText);
        };
        x.send(null);
    }
};
