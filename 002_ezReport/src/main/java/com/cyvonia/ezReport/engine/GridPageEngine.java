package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;

/**
 * 基于Grid的报表引擎，Grid分页
 */
public class GridPageEngine implements ReportEngine {

    private GridData gridData = null;

    public GridPageEngine(Report report) throws EngineException {
        try {
            // The whole report is generated once here; the page count and page loads only read
            // this grid.
            gridData = ReportGenerator.generateData(report);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EngineException(e);
        }
    }

    public int getPageCount() throws EngineException {
        return gridData.getPageCount();
    }

    /**
     * 生成指定页的报表数据
     * 
     * @param pageIndex
     *            指定页，-1 表示全部数据
     * @return 分页的报表数据
     * @throws EngineException
     */
    public GridData loadPage(int pageIndex) throws EngineException {
        if (pageIndex > getPageCount()) {
            throw new EngineException("页码超出最大页数！");
        }
        // -1 returns the complete grid rather than a single page.
        if (pageIndex == -1) {
            return gridData;
        }
        return gridData.getPagedGridData(pageIndex);
    }

}
