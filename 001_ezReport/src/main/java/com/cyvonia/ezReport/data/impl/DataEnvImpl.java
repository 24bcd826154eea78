/*
 * Builds and caches the input datasets a report needs. initialize stores the report and rewrites
 * variable references in the define text of SQL and procedure definitions, so it must run before
 * any lookup. getDataSet returns a cached dataset by name, or creates one by definition type: 0 or
 * 1 for SQL through a registered DataSource, 2 for built-in bytes optionally filled by a Java
 * initiator, 3 for a stored procedure. It then attaches a listener and opens the dataset. The
 * listener drops a dataset from both containers when it closes, so the next request recreates it.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.data.Closeable;
import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.processor.BuildinDataInitiator;
import com.cyvonia.ezReport.data.processor.DataInitEvent;
import com.cyvonia.ezReport.data.processor.InitiatorFactory;
import com.cyvonia.ezReport.engine.FmlException;
import com.cyvonia.ezReport.engine.FmlProcessorManager;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.ParameterNotExistsException;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.DataSetEvent;
import com.cyvonia.sql.DataSetListener;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.sql.impl.DBaseInputDataSet;
import com.cyvonia.sql.impl.DBaseOutputDataSet;
import com.cyvonia.util.StrValue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 创建和管理报表的数据集
 */
public final class DataEnvImpl implements DataEnv {
    private Report report;                  //报表对象
    /**
     * Every dataset created, including duplicates, in creation order; used to close them all.
     */
    private List datasets;                  //有关联的数据集合
    /**
     * Maps a dataset name to the first dataset created under that name.
     */
    private HashMap finder;                 //查找容器，用来根据数据集名称快速定位数据集

    /**
     * Built-in datasets start from the bytes stored in the definition, and an initiator class, if
     * named, can replace their rows.
     */
    private InputDataSet createInternalDataSet(DataSetDef dataset) throws DataException {
        //内置的SQL数据集
        byte[] dataBytes;
        DBaseInputDataSet in;

        dataBytes = dataset.getExtraData();
        in = new DBaseInputDataSet(dataBytes);  //内置的数据集只有一个数据结构
        {
            BuildinDataInitiator processor = null;
            // Element 0 is the initiator class name; element 1 is passed unchanged to the
            // initiator in its DataInitEvent.
            String[] javaData = dataset.getJavaClassInfo();

            // With no class name, the stored bytes are used as they are.
            if (javaData[0] == null || javaData[0].length()==0) //没有指定Java类名
                return in;
            try {
                processor = InitiatorFactory.createDataInitiator(javaData[0]);
            }
            catch (ClassNotFoundException ex) { //类没有找到，表示不初始化数据集
                System.err.println("数据集["+dataset.getName()+"]指定初始化类("+javaData[0]+")没有找到，无法进行初始化");
                return in;
            }
            catch (IllegalAccessException ex) {
                throw new DataException("创建数据集初始化类("+javaData[0]+")失败", ex);
            }
            catch (InstantiationException ex) {
                throw new DataException("创建数据集初始化类("+javaData[0]+")失败", ex);
            }
            try {
                DBaseOutputDataSet out = new DBaseOutputDataSet();

                try {
                    // The stored dataset is opened only to copy its field definitions, so the
                    // output table gets the same structure before the initiator fills it.
                    in.open();
                    out.getFields().copyFrom(in.getFields());
                    in.close();
                    out.createTable(); //准备好表结构，从输入数据集获取
                }
                catch (DBException ex) {
                    throw new DataException("初始化内建数据集时打开数据集失败", ex);
                }
                //获取内置数据
                processor.fillDataset(
                    out, new DataInitEvent(this.report, dataset, javaData[1])
                );
                // The filled bytes replace the stored ones just for the new input dataset built
                // below; the definition keeps its original bytes.
                dataBytes = out.getBytes();
            }
            finally {   //最后关闭数据处理对象
                // Runs even when filling throws, so a Closeable initiator is always closed; errors
                // from its close are printed and ignored.
                if (processor instanceof Closeable) {
                    Closeable closer = (Closeable)processor;

                    try {
                        closer.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            in = new DBaseInputDataSet(dataBytes);
            return in;
        }
    }

    /**
     * 根据SQL数据库建立数据集对象
     */
    private InputDataSet createDBDataSet(DataSetDef dataset) throws DataException {
        DataSource source;
        Connection conn;

        // A null source means no data source is registered under the resolved name.
        source = openDataSource(dataset, report);
        if (source == null)
            throw new DataException("数据源"+dataset.getDataSourceName()+"没有注册");
        try {
            conn = source.getConnection();
        }
        catch (SQLException ex) {
            throw new DataException(ex);
        }
        // The dataset receives the connection obtained from the source, not the source itself.
        return new ResultSetInputDataSet(conn, report, dataset);
    }

    /**
     * 打开数据源
     */
    public static DataSource openDataSource(DataSetDef dataset, Report report) throws DataException {
        String dataSourceName = dataset.getDataSourceName();

        // A name in braces is a report parameter: for "{ds}", parameter "ds" is read and its
        // string value becomes the name to look up.
        if (dataSourceName.startsWith("{") && dataSourceName.endsWith("}")) { //指定的是参数名
            String paramName = dataSourceName.substring(1, dataSourceName.length()-1);
            Object dataSourceNameObj;

            try {
                dataSourceNameObj = report.getParameters().getValue(paramName);
            }
            catch (ParameterNotExistsException ex) {
                throw new DataException("数据集"+dataset.getName()+"关联数据源参数"+dataset.getDataSourceName()+"不存在", ex);
            }
            if (dataSourceNameObj == null)
                throw new DataException("数据集"+dataset.getName()+"关联数据源参数"+dataset.getDataSourceName()+"没有设置值");
            dataSourceName = dataSourceNameObj.toString();
        }
        // The lookup upper-cases the name, so data source names match regardless of case.
        return DataSourceManager.findDataSource(dataSourceName);
    }

    /**
     * Same steps as createDBDataSet, but the connection goes to a ProcedureInputDataSet.
     */
    private InputDataSet creataProcedureDataset(DataSetDef dataset) throws DataException {
        DataSource source;
        Connection conn;

        source = openDataSource(dataset, report);
        if (source == null)
            throw new DataException("数据源"+dataset.getDataSourceName()+"没有注册");
        try {
            conn = source.getConnection();
        }
        catch (SQLException ex) {
            throw new DataException(ex);
        }
        return new ProcedureInputDataSet(conn, report, dataset);
    }

    public DataEnvImpl() {}

    public void initialize(Report report) throws DataException {
        this.report = report;
        datasets = new ArrayList();
        finder = new HashMap();
        //替换SQL语句中的变量
        try {
            replaceReportVariables();
        }
        catch (FmlException ex) {
            throw new DataException(ex);
        }
    }

    /**
     * 替换报表变量名
     */
    private void replaceReportVariables() throws FmlException {
        FmlProcessorManager processor = new FmlProcessorManager(this.report);
        StrValue replaceResult = new StrValue();

        // Both initialize arguments are null here, so only report-level values are available to
        // the replacement.
        processor.initialize(null, null);
        for (int i=0; i<report.getDataSetDefs().size(); i++) {
            DataSetDef dataSetDef = report.getDataSetDefs().get(i);

            //只处理SQL类和存储过程类数据集
            if (dataSetDef.getDataSetType()==0 || dataSetDef.getDataSetType()==1 || dataSetDef.getDataSetType()==3) {
                // replaceResult is reused on each pass, so it is written back only when the call
                // reports a replacement.
                if (processor.replaceVarValues(dataSetDef.getDefineText(), replaceResult))
                    dataSetDef.setDefineText(replaceResult.value);
            }
        }
    }

    public void unInitialize() throws DataException {
        // Listeners are cleared and open datasets closed before the containers are nulled; later
        // calls need a new initialize.
        closeAllDataSet();
        this.report = null;
        this.datasets = null;
        this.finder = null;
    }

    public boolean dataSetExists(String name) {
        // Checks the report's definitions, not the cache, so a name can exist without a dataset
        // having been created.
        return this.report.getDataSetDefs().exits(name);
    }

    public InputDataSet createDataSet(String name) throws DataException {
        DataSetDef dataset;
        InputDataSet dataSet = null;

        // An unknown name or an unlisted type leaves dataSet null and ends in the exception below.
        dataset = this.report.getDataSetDefs().find(name);
        if (dataset != null)
            switch (dataset.getDataSetType()) {
            case 0:
            case 1:
                dataSet = createDBDataSet(dataset);
                break;
            case 2:
                dataSet = createInternalDataSet(dataset);
                break;
            case 3:
                dataSet = creataProcedureDataset(dataset);
                break;
            }
        if (dataSet == null)
            throw new DataException("无法获取指定的数据集"+name);
        // Creating the same name twice adds both to the list, but the map keeps the first.
        if (!this.finder.containsKey(name))
            this.finder.put(name, dataSet);
        this.datasets.add(dataSet);
        return dataSet;
    }

    public int getDatasetCount() {
        return this.report.getDataSetDefs().size();
    }

    public String getDataSetName(int index) {
        return this.report.getDataSetDefs().get(index).getName();
    }

    public InputDataSet getDataSet(int index) throws DataException {
        return getDataSet(this.report.getDataSetDefs().get(index).getName());
    }

    public InputDataSet getDataSet(String datasetName) throws DataException {
        if (datasetName == null || datasetName.length()==0)
            throw new DataException("数据集名称不能为空！");
        {
            InputDataSet dataset = (InputDataSet)this.finder.get(datasetName);

            if (dataset == null)
                dataset = createDataSet(datasetName);
            // A fresh listener is attached on every request, so a cached dataset still reports its
            // close back to this object.
            dataset.resetListener(new InputDataSetListener());
            // Open failures are wrapped, but the dataset stays cached and in the list.
            if (!dataset.isActive()) try {
                dataset.open();
            }
            catch (Exception ex) {
                throw new DataException("打开数据集["+datasetName+"]失败", ex);
            }
            return dataset;
        }
    }

    public void closeAllDataSet() {
        for (int i=0; i<this.datasets.size(); i++) {
            InputDataSet dataset = (InputDataSet)this.datasets.get(i);

            // Detaching the listener first keeps afterEvent from removing entries from this list
            // while it is being iterated.
            dataset.resetListener(null);
            if (dataset.isActive()) try {
                dataset.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.datasets.clear();
        this.finder.clear();
    }

    public void closeDataSet(String dataSetName) {
        InputDataSet dataSet = (InputDataSet)finder.get(dataSetName);

        if (dataSet != null) {
            // The listener is detached first so this method alone removes the dataset from the
            // containers.
            dataSet.resetListener(null);
            if (dataSet.isActive()) try {
                dataSet.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finder.remove(dataSetName);
            datasets.remove(dataSet);
        }
    }

    /**
     * 数据集关闭时，将其从管理容器中移除
     */
    private class InputDataSetListener implements DataSetListener {
        /**
         * 从finder中查找数据集的名字
         */
        private String getDataSetName(InputDataSet dataset) {
            // Reverse lookup by identity; returns null when the dataset is in the list but not the
            // map, and removing null is harmless.
            Iterator iter;

            iter = DataEnvImpl.this.finder.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();

                if (entry.getValue() == dataset)
                    return (String)entry.getKey();
            }
            return null;
        }

        public void afterEvent(DataSetEvent e) {
            // Only event code 2 is handled, treated as the dataset having closed.
            if (e.getEvent() == 2) { //数据集关闭事件
                String dataSetName;

                dataSetName = getDataSetName((InputDataSet)e.getDataset());
                DataEnvImpl.this.finder.remove(dataSetName);
                DataEnvImpl.this.datasets.remove(e.getDataset());
            }
        }
    }
}
