/* Replacement for the maker's client library at ParamWebUI.DatePickerJSPath
   (/jslib/grid/datePicker/WdatePicker.js), written from this project's calls: loads the one date picker
   of this web application, grid/datePicker/WdatePicker.js, from the same context path. Plain ES5. */
(function () {
    var scripts = document.getElementsByTagName('script'), src = scripts[scripts.length - 1].src;
    document.write('<script type="text/javascript" src="' + src.replace('/jslib/grid/datePicker/', '/grid/datePicker/') + '"><\/script>');
})();
