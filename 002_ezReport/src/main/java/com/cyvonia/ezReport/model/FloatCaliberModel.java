/*
 * Generates a Report whose model pairs a caliber axis with a floating axis, marks the model as
 * type 3, and builds datasets before layout.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.report.Report;

import java.sql.SQLException;

public class FloatCaliberModel extends SimpleCaliberModel {
	public FloatCaliberModel(IDataDict dataDict) {
		super(dataDict);
		modelType = 3;
	}

	public Report generate(String dataSourceName) throws ModelException, DictException, SQLException {
		Report result = new Report();
		buildeDataSet(dataSourceName, result);

		// 生成Caliber轴
		CaliberAxis caliberAxis = createCaliberAxis();

		// 创建浮动轴
		FloatAxis layout = createFloatAxis();

		rptModel = new ReportModel(caliberAxis, layout);
		rptModel.isRapidMode = this.isFastMode();

		// Left indicators are copied one by one into the model's list before setDataDict and
		// generate run on the model.
		ZBList zbList = this.getLeftZBList(); 
		ZBList reportModelZBList = rptModel.getZBList();
		for(int i = 0; i < zbList.getCount(); i++){
			reportModelZBList.add(zbList.getZb(i));
		}
		
		rptModel.setDataDict(dataDict);
		rptModel.generate(result);

		return result;
	}

}
