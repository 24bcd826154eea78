/*
 * Filter that accepts everything: each check returns true and none throws, so a subclass can
 * override only the checks it needs and inherit acceptance for tables, groups, fields and themes.
 */
package com.cyvonia.ezReport.data.dict;

/**
 * IDataDictFilter的一个空实现，扩展IDataDictFilter时可继承此类，避免对各个方法进行空实现。
 */
public class CustomDataDictFilter implements IDataDictFilter {

    public CustomDataDictFilter() {
    }

    public boolean checkField(String tableName, TableFieldItem tableFieldItem) throws DictException {
        return true;
    }

    public boolean checkTableGroup(TableGroupItem tableGroupItem) throws DictException {
        return true;
    }

    public boolean checkTable(TableItem tableItem) throws DictException {
        return true;
    }

    public boolean checkTheme(AnalysisTheme analysisTheme) throws DictException {
        return true;
    }
}
