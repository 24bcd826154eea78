/*
 * A data environment that holds no data sets. One shared instance answers lookups as empty (false,
 * zero or null) and refuses every create or fetch with a DataException. Initialization, cleanup
 * and close calls do nothing.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.InputDataSet;

/**
 * 空的数据环境
 */
public final class NullDataEnv implements DataEnv {

    /**
     * Message carried by each DataException thrown from the data set accessors.
     */
    private static final String ERROR_GET_DATASET = "当前环境不允许打开数据集！";

    /**
     * Private so that getInstance is the only way in, always returning the same instance.
     */
    private NullDataEnv() {
    }

    private static NullDataEnv instance = new NullDataEnv();

    public static NullDataEnv getInstance() {
        return instance;
    }

    public void closeAllDataSet() {
    }

    public void closeDataSet(String dsName) {
    }

    public InputDataSet createDataSet(String dsName) throws DataException {
        throw new DataException(ERROR_GET_DATASET);
    }

    public boolean dataSetExists(String dsName) {
        return false;
    }

    public InputDataSet getDataSet(int index) throws DataException {
        throw new DataException(ERROR_GET_DATASET);
    }

    public InputDataSet getDataSet(String dsName) throws DataException {
        throw new DataException(ERROR_GET_DATASET);
    }

    public String getDataSetName(int index) {
        return null;
    }

    public int getDatasetCount() {
        return 0;
    }

    public void initialize(Report report) throws DataException {
    }

    public void unInitialize() throws DataException {
    }

    public Object getProperty(String key) {
        return null;
    }
}
