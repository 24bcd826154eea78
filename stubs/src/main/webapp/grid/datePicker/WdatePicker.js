/* Replacement for the maker's client library (grid/datePicker/WdatePicker.js), written from this
   project's calls: ParamWebUI's ShowDatePicker does `new WdatePicker(input)` and hides it through
   `picker.dd.style.display = 'none'`; input/input.js opens it on a date cell. A month calendar under
   the input that writes the picked day as yyyy-MM-dd. Plain ES5. */
function WdatePicker(input, onClose) {
    if (WdatePicker.current && WdatePicker.current != this) WdatePicker.current.dd.style.display = 'none';
    WdatePicker.current = this;
    this.input = input;
    this.onClose = onClose;
    var m = /^(\d{4})-(\d{1,2})(?:-(\d{1,2}))?/.exec(input.value || ''), now = new Date();
    this.year = m ? parseInt(m[1], 10) : now.getFullYear();
    this.month = m ? parseInt(m[2], 10) - 1 : now.getMonth();
    this.day = m && m[3] ? parseInt(m[3], 10) : 0;
    if (!WdatePicker.div) {
        WdatePicker.div = document.createElement('div');
        WdatePicker.div.className = 'wdatePicker';
        WdatePicker.div.style.cssText = 'position:absolute;z-index:1000;background:#fff;border:1px solid #74d2d9;padding:3px;font:12px sans-serif;cursor:pointer';
        document.body.appendChild(WdatePicker.div);
    }
    this.dd = WdatePicker.div;
    var r = input.getBoundingClientRect();
    this.dd.style.left = (r.left + (window.pageXOffset || document.documentElement.scrollLeft)) + 'px';
    this.dd.style.top = (r.bottom + (window.pageYOffset || document.documentElement.scrollTop)) + 'px';
    this.dd.style.display = 'block';
    var self = this;
    this.dd.onmousedown = function (e) {
        e = e || window.event;
        if (e.stopPropagation) e.stopPropagation(); else e.cancelBubble = true;
        if (e.preventDefault) e.preventDefault();
        var t = e.target || e.srcElement, a = t.getAttribute ? t.getAttribute('data-act') : null;
        if (a == 'prev' || a == 'next') { self.month += a == 'prev' ? -1 : 1; self.draw(); }
        else if (a == 'day') self.pick(parseInt(t.getAttribute('data-day'), 10));
        else if (a == 'close') self.hide();
    };
    this.draw();
}

WdatePicker.prototype.draw = function () {
    var first = new Date(this.year, this.month, 1);
    this.year = first.getFullYear();
    this.month = first.getMonth();
    var days = new Date(this.year, this.month + 1, 0).getDate(), lead = first.getDay(), html = [], d, i;
    html.push('<table><tr><td data-act="prev">&lt;</td><td class="wdpHead" colspan="5">' + this.year + '-' + WdatePicker.pad(this.month + 1)
        + '</td><td data-act="next">&gt;</td></tr><tr>');
    var names = ['Su', 'Mo', 'Tu', 'We', 'Th', 'Fr', 'Sa'];
    for (i = 0; i < 7; i++) html.push('<td class="wdpHead">' + names[i] + '</td>');
    html.push('</tr><tr>');
    for (i = 0; i < lead; i++) html.push('<td></td>');
    for (d = 1; d <= days; d++) {
        html.push('<td data-act="day" data-day="' + d + '"' + (d == this.day ? ' class="wdpToday"' : '') + '>' + d + '</td>');
        if ((lead + d) % 7 == 0 && d < days) html.push('</tr><tr>');
    }
    html.push('</tr><tr><td colspan="7" data-act="close">close</td></tr></table>');
    this.dd.innerHTML = html.join('');
};

WdatePicker.prototype.pick = function (day) {
    this.input.value = this.year + '-' + WdatePicker.pad(this.month + 1) + '-' + WdatePicker.pad(day);
    this.hide();
};

WdatePicker.prototype.hide = function () {
    this.dd.style.display = 'none';
    if (this.onClose) this.onClose();
};

WdatePicker.pad = function (n) { return (n < 10 ? '0' : '') + n; };
