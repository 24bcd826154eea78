/*
 * Visibility test used by FilteredDataDict: true keeps an entry and false hides it; field checks
 * also receive the owning table's name.
 */
package com.cyvonia.ezReport.data.dict;

public interface IDataDictFilter {
    public boolean checkTheme(AnalysisTheme theme) throws DictException;

    public boolean checkTableGroup(TableGroupItem tablegroup) throws DictException;

    public boolean checkTable(TableItem table) throws DictException;

    public boolean checkField(String tableName, TableFieldItem field) throws DictException;

}
