/* Replacement for the maker's client library (grid/widget.js), written from this project's calls:
   the in-cell editor that WebTableInput (grid/webTableInput.js) opens on an input cell. Plain ES5. */
function CellEditor(owner) {
    this.owner = owner;
    this.td = null;
    this.input = null;
}

/* Opens a text box over td showing value; commit(td, text) is called on Enter/leaving, nothing on Esc. */
CellEditor.prototype.open = function (td, value, maxLength, commit) {
    this.close(true);   /* a still open editor keeps what was typed */
    var self = this, input = document.createElement('input');
    input.type = 'text';
    input.className = 'cellEditor';
    input.value = value == null ? '' : value;
    if (maxLength > 0) input.maxLength = maxLength;
    input.style.width = Math.max(td.clientWidth - 4, 20) + 'px';
    this.td = td;
    this.input = input;
    this.commit = commit;
    this.saved = td.innerHTML;
    td.innerHTML = '';
    td.appendChild(input);
    GridUtil.on(input, 'keydown', function (e) {
        e = e || window.event;
        if (e.keyCode == 13) self.close(true);
        else if (e.keyCode == 27) self.close(false);
    });
    GridUtil.on(input, 'blur', function () {
        if (!self.picking) self.close(true);
    });
    GridUtil.on(input, 'dblclick', function () {
        self.owner.fireEvent('onInputDblClick', [td, input]);
    });
    GridUtil.on(input, 'mousedown', function (e) {
        e = e || window.event;
        if (e.stopPropagation) e.stopPropagation(); else e.cancelBubble = true;
    });
    input.focus();
    input.select();
};

/* Closes the editor; with apply the typed text is committed, else the cell is left as it was. */
CellEditor.prototype.close = function (apply) {
    if (!this.input) return;
    var td = this.td, text = this.input.value, commit = this.commit;
    this.input = null;
    this.td = null;
    td.innerHTML = this.saved;
    if (apply) commit(td, text);
};
