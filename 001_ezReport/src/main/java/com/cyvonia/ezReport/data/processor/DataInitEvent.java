/*
 * Bundles the report, the dataset definition and a free-form class parameter, which are handed to
 * data initiators and SQL hooks, and resolves which registered DataSource the dataset reads from.
 * Resolution starts from the dataset's data source name. A name wrapped in braces is looked up as
 * a report parameter, whose value supplies the real name. The final name is then matched against
 * DataSourceManager.
 */
package com.cyvonia.ezReport.data.processor;

import com.cyvonia.ezReport.data.DataSourceNotFoundException;
import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.ParameterNotExistsException;
import com.cyvonia.ezReport.report.Report;

import javax.sql.DataSource;

public class DataInitEvent {
    private Report report;
    private DataSetDef datasetDef;
    /**
     * Opaque string passed through from the caller; nothing here parses it.
     */
    private String classParam;

    public DataInitEvent(Report report, DataSetDef datasetDef, String param) {
        this.report = report;
        this.datasetDef = datasetDef;
        this.classParam = param;
    }

    public Report getReport() {
        return report;
    }

    public DataSetDef getDatasetDef() {
        return datasetDef;
    }

    public DataSource getDataSource() throws DataSourceNotFoundException {
        String datasetConnString = this.datasetDef.getDataSourceName();
        // Having no data source configured is not an error: callers get null and must handle it.
        if (datasetConnString == null || datasetConnString.length() == 0) {
            return null;
        }
        // Example: "{db}" reads report parameter db; if its value is "sales", the lookup below
        // uses "sales".
        if (datasetConnString.startsWith("{") && datasetConnString.endsWith("}")) {
            //数据源为参数，首先取参数值
            String paramName = datasetConnString.substring(1, datasetConnString.length() - 1);
            Object paramValue = null;
            try {
                paramValue = this.report.getParameters().getValue(paramName);
            } catch (ParameterNotExistsException e) {
                throw new DataSourceNotFoundException("数据集" + this.datasetDef.getName() + "关联数据源参数" + this.datasetDef.getDataSourceName() + "不存在", e);
            }
            if (paramValue == null) {
                throw new DataSourceNotFoundException("数据源参数" + paramName + "没有设置值");
            } else {
                datasetConnString = paramValue.toString();
            }
        }
        DataSource ds = DataSourceManager.findDataSource(datasetConnString);
        if (ds == null) { //没有找到关联数据源
            throw new DataSourceNotFoundException("数据源未注册：" + datasetConnString);
        } else {
            return ds;
        }
    }

    public String getClassParameter() {
        return this.classParam;
    }
}
