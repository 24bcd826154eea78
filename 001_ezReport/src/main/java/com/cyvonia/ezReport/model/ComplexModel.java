/*
 * Builds a Report for a named map: the inherited buildeDataSet fills it, then reset(8, 30) runs
 * and the grid is set to 200 rows and 80 columns per page.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.report.Report;

import java.sql.SQLException;

/**
 * <p>Title: 复式记账模式类</p>
 */
public class ComplexModel extends BusinessModel {
  public ComplexModel(IDataDict dict) {
    super(dict);
    // Assigned after super(dict) runs, so 4 overrides any modelType that constructor sets.
    modelType=4;
  }

  public Report generate(String mapname) throws
      com.cyvonia.ezReport.data.dict.DictException, SQLException {
    Report report = new Report();
    this.buildeDataSet(mapname, report);//构建数据集

    report.reset(8, 30);
    report.getGrid().setRowCountPerPage(200);
    report.getGrid().setColCountPerPage(80);
    return report;
  }
}
