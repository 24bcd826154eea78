/*
 * Chooses the engine that runs a report from its data set definitions. A grid page engine is used
 * when there is no master data set, the master name is empty or the page record count is 0. The
 * caching grid engine is picked when the report allows caching. Otherwise a group field with a
 * positive page count selects the grouped data page engine, and any other case gets the plain data
 * page engine.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.engine.impl.CacheGridPageEngine;
import com.cyvonia.ezReport.engine.impl.DataPageEngine;
import com.cyvonia.ezReport.engine.impl.GridPageEngine;
import com.cyvonia.ezReport.engine.impl.GroupDataPageEngine;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.StringUtils;

/**
 * 报表中心引擎工厂。
 */
public final class EngineFactory {
    /**
     * 根据报表的数据集定义创建相应的引擎。
     * @param report 作用的报表对象。
     * @return 创建的引擎。
     * @throws EngineException 创建出错。
     */
    public static ReportEngine createEngine(Report report) throws EngineException {
        // 没有主数据集或每页记录数为0时采用网格页引擎
        if (report.getDataSetDefs().getMasterDataSet() == null || report.getDataSetDefs().getMasterDataSet().length() == 0 ||
            report.getDataSetDefs().getPageRecordCount() == 0) {
            if (report.canCached()) {
                return new CacheGridPageEngine(report);
            } else {
                return new GridPageEngine(report);
            }
        }

        try {
            // 获取分组字段还有每页记录数
            String groupField = report.getDataSetDefs().getGroupField();
            int pageRecordCount = report.getDataSetDefs().getPageRecordCount();

            // A negative page record count passes the zero test above and ends up here. So -1 with
            // a group field set still gives the plain DataPageEngine.
            if (StringUtils.isEmpty(groupField) || pageRecordCount <= 0) {
                // 采用普通数据页引擎
                return new DataPageEngine(report);
            } else {
                // 采用分组数据页引擎
                return new GroupDataPageEngine(report);
            }
        } catch (DataException e) {
            // A DataException raised while reading the group field or building either data page
            // engine is rethrown wrapped in EngineException.
            throw new EngineException(e);
        }
    }
}
