/*
 * A float-table analysis model with type code 1. generate builds the data set into a new Report,
 * uses a simple column axis as X and a float-table axis as Y, and computes rapid mode. It then
 * adds the left indicator list's items into the ReportModel and renders the report.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.report.Report;

import java.sql.SQLException;

public class SimpleFloatModel extends BusinessModel {

    public SimpleFloatModel(IDataDict dict) {
        super(dict);
        this.modelType = 1;
    }

    /**
     * 生成分析报表
     * @param dataSourceName 数据源名称
     */
    public Report generate(String dataSourceName) throws ModelException, DictException, SQLException {
        Report report = new Report();
        this.buildeDataSet(dataSourceName, report);//执行查询建立数据集
        SimpleAxis xAxis = createSimpleAxis();//X坐标为栏位坐标
        FloatAxis yAxis = createFloatAxis();//y坐标为浮动表格坐标

        rptModel = new ReportModel(xAxis, yAxis);
        rptModel.isRapidMode = isFastMode();

        ZBList zbs1 = getLeftZBList();
        ZBList zbs2 = this.rptModel.getZBList();
        //复制指标列表，只复制引用，指标的任何改动都会互相影响
        for (int i = 0; i < zbs1.getCount(); i++) {
            ZBItem zbItem = zbs1.getZb(i);
            zbs2.add(zbItem);
        }
        rptModel.setDataDict(this.dataDict);
        rptModel.generate(report);
        return report;
    }
}
