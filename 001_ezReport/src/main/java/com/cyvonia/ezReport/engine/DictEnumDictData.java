/*
 * Loads enumeration dictionary entries from a database table described by an EnumDictItem. The
 * constructor turns the item into an EnumDictDef for the parent class. loadAllDatas then looks up
 * the data source by name, runs the SELECT that getQuerySQL builds, and maps each row to an
 * EnumDictDataItem. Columns are read by position: code, meaning, and for parent-field trees a
 * parent code.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class DictEnumDictData extends CustomEnumDictData {

    /** 数据源名称 */
    private String dataSourceName;

    public DictEnumDictData(EnumDictItem item, String dataSourceName)
            throws Exception {
        super(toEnumDictDef(item));
        this.dataSourceName = dataSourceName;
    }

    protected List loadAllDatas() throws Exception {
        DataSource dataSource = DataSourceManager
                .findDataSource(dataSourceName);

        // An unknown data source name yields null, not an empty list.
        if (dataSource == null)
            return null;

        List<EnumDictDataItem> datas = new ArrayList<>();
        // hasParentCode must use the same test as getQuerySQL, because column 3 exists only when
        // the query selected the parent field.
        String querySQL = getQuerySQL();
        // 树形类型1表示按父节点字段组织
        final boolean hasParentCode = (enumDictDef.getTreeType() == 1
                && !StringUtils.isEmpty(enumDictDef.getParentField()));
        Connection conn = dataSource.getConnection();

        // The nested finally blocks close the result set, statement and connection in reverse
        // order, even when reading a row throws.
        try {
            Statement statement = conn.createStatement();

            try {
                ResultSet resultSet = statement.executeQuery(querySQL);

                try {
                    for (; resultSet.next();) {
                        EnumDictDataItem item = new EnumDictDataItem();

                        item.setCode(objectToString(resultSet.getObject(1)));// code
                        item.setMean(objectToString(resultSet.getObject(2)));// mean
                        if (hasParentCode) {
                            item.setParentCode(objectToString(resultSet
                                    .getObject(3)));
                        }
                        datas.add(item);
                    }

                } finally {
                    resultSet.close();
                }

            } finally {
                statement.close();
            }
        } finally {
            conn.close();
        }
        return datas;
    }

    /**
     * With code field ID, meaning field NAME, tree type 1, parent field PID and data set T, the
     * text is "SELECT ID,NAME,PID FROM T". Field and table names are inserted as given.
     */
    private String getQuerySQL() {
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT ");
        sql.append(enumDictDef.getCodeField());
        sql.append(',');
        sql.append(enumDictDef.getMeanField());
        if (enumDictDef.getTreeType() == 1
                && !StringUtils.isEmpty(enumDictDef.getParentField())) {
            sql.append(',');
            sql.append(enumDictDef.getParentField());
            sql.append(' ');
        } else {
            sql.append(' ');
        }
        sql.append("FROM ");
        sql.append(enumDictDef.getDataSetName());
        return sql.toString();
    }

    private static EnumDictDef toEnumDictDef(EnumDictItem item) {
        EnumDictDef enumdict = new EnumDictDef();

        enumdict.setDataSetName(item.getSouceTable());
        enumdict.setCodeField(item.getCodeField());
        enumdict.setMeanField(item.getMeanField());
        enumdict.setTreeType(item.getTreeType());
        // The same tree info string is a structure string for tree type 0 and a parent field name
        // for type 1; other types set neither.
        switch (item.getTreeType()) {
        case 0: // 结构串
            enumdict.setStructStr(item.getTreeInfoStr());
            break;
        case 1: // 父节点字段
            enumdict.setParentField(item.getTreeInfoStr());
            break;
        default:
            break;
        }
        return enumdict;
    }
}
