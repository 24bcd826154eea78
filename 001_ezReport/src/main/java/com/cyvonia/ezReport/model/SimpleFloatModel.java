/*
 * Builds a report whose ReportModel pairs the inherited simple axis with a float axis, after
 * building the data set into a new Report.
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

    public Report generate(String reportName) throws ModelException,
            DictException, SQLException {
        Report rpt = new Report();
        this.buildeDataSet(reportName, rpt);
        //--根据业务模型中的各个组成部分进行转换
        SimpleAxis sa = this.createSimpleAxis();
        FloatAxis fa = this.createFloatAxis();
        //--构建报表模型
        this.rptModel = new ReportModel(sa, fa);
        // Appends every item of the left ZB list, in order, to the report model's ZB list before
        // the model generates into the report.
        ZBList leftList = this.getLeftZBList(), itemList = this.rptModel
                .getZBList();
        ZBItem item = null;
        for (int i = 0; i < leftList.getCount(); i++) {
            item = leftList.getZb(i);
            itemList.add(item);
        }
        this.rptModel.setDataDict(this.dataDict);
        this.rptModel.generate(rpt);
        return rpt;
    }

}
