package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.impl.PagedDataEnv;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;

/**
 * 基于数据的报表引擎，数据分页
 * 
 */
public class DataPageEngine implements ReportEngine {

    private PagedDataEnv pagedDataEnv = null;

    private int pageCount = 0;

    private Report report;

    /**
     * 构造函数
     * 
     * @param report
     *            模板
     * @throws DataException
     */
    public DataPageEngine(Report report) throws DataException {
        this.report = report;
        pagedDataEnv = new PagedDataEnv();
        // Initialization must finish here before getPageCount or loadPage is called, since both
        // read pagedDataEnv.
        pagedDataEnv.initialize(report);
    }

    public int getPageCount() throws EngineException {
        try {
            return pagedDataEnv.getPageCount();
        } catch (Exception e) {
            // Any failure from the data environment reaches callers as EngineException.
            throw new EngineException(e);
        }
    }

    /**
     * 生成指定页的报表数据
     * 
     * @param pageIndex
     *            指定页
     * @return 分页的报表数据
     * @throws EngineException
     */
    public GridData loadPage(int pageIndex) throws EngineException {
        try {
            if (pageCount == 0) {
                getPageCount();
            }
            // The master data set is moved to pageIndex before generation, so generateData works
            // on that page's data.
            pagedDataEnv.resetMasterDataSet(pageIndex);
            return ReportGenerator.generateData(report, pagedDataEnv);
        } catch (Exception e) {
            throw new EngineException(e);
        }
    }

}
