/*
 * Builds a report for a floating-caliber template by joining a caliber axis and a floating
 * indicator axis in a ReportModel. generate creates the report and its data set, builds both axes,
 * and copies the left indicators into the model's list. It then sets the data dictionary and only
 * after that runs the model's generation.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.report.Report;

import java.sql.SQLException;

/**
 *表示描述报表中的浮动口径表样，使用时需按该顺序维护属性与方法：
 1．设置或确定好数据字典
 2．设置数据集合
 3．设置模板属性
 4．设置浮动指标展现区域
 5．调用方法Generate生成报表
 */
public class FloatCaliberModel extends SimpleCaliberModel {
    public FloatCaliberModel(IDataDict dict) {
        super(dict);
        modelType = 3; 
    }
    /**
     * 生成浮动口径表样
     * @return Report
     */
    public Report generate(String SheetDisplayText) throws ModelException,
        DictException,
        SQLException {
        //生成报表模板
        Report report = new Report();
        //生成表体数据集合
        buildeDataSet(SheetDisplayText, report);
        //建立口径轴
        CaliberAxis axis = this.createCaliberAxis();
        //建立浮动指标轴
        FloatAxis floatAxis = this.createFloatAxis();
        //建立报表模型
        rptModel = new ReportModel(axis, floatAxis);

        //左侧指标轴属性放到口径轴中
        ZBList zbList = this.getLeftZBList();
        //取增加的口径指标
        ZBList caliberList = rptModel.getZBList();
        // Left indicators are appended in order after whatever rptModel.getZBList() already holds.
        for (int sz = 0; sz < zbList.getCount(); sz++) {
            ZBItem zb = zbList.getZb(sz);
            caliberList.add(zb);
        }
        //设置数据字典，必须在生成前面设置
        rptModel.setDataDict(dataDict);
        //生成报表
        rptModel.generate(report);
        return report;
    }
}
