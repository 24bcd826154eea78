/*
 * Runs one report through generation, recalculation and check formulas on a single ReportFrame.
 * generateInputData must run first, because it creates the frame and the input info that every
 * other method uses. Later calls can regenerate data from the frame's data center, run calculation
 * formulas, redisplay the results, and run check formulas whose errors collect in the frame's
 * error manager; destroy frees the frame. Each generation or display step calls
 * ReportGenerator.checkLicense and passes whether it returned 2 as a flag.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.input.DataCenter;
import com.cyvonia.ezReport.input.InputException;
import com.cyvonia.ezReport.input.ReportInputInfo;
import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.MemStream;

/**
 * 报表检查器
 * 用于检查报表数据、重新生成已生成的数据
 * 
 */
public class ReportChecker {
	
	private Report report;
	/**
	 * Null until generateInputData runs, so the other instance methods need that call first.
	 */
	private ReportFrame rptFrame;
	private ReportInputInfo inputInfo;
	
	/**
	 * 报表检查器构造函数
	 * @param report 要检查的报表
	 */
	public ReportChecker(Report report){
		this.report = report;
	}
	
	/**
	 * 生成输入数据
	 * @return
	 * @throws Exception
	 */
	public ReportInputInfo generateInputData()
	throws Exception{
		//生成报表框架和输入数据
		rptFrame = new ReportFrame(report);
		inputInfo = new ReportInputInfo();
		inputInfo.setDataCenter(rptFrame.getDataCenter());
		inputInfo.initialize(report, rptFrame.getDataEnv());
		// The grid is built before input info is collected and results are generated from it.
		rptFrame.buildReport(inputInfo.getResultGrid());
		rptFrame.collectInputInfo(inputInfo);
		int lc = ReportGenerator.checkLicense();
		rptFrame.generateResult(inputInfo.getResultGrid(), rptFrame.getDataCenter(), 
			lc==2);
		
		return inputInfo;
	}
	
	/**
	 * 获得报表数据集
	 * @return
	 * @throws DataException
	 * @throws InputException
	 */
	public DataCenter getDataCenter()
	throws DataException, InputException {
		return rptFrame.getDataCenter();
	}
	
	/**
	 * 从数据集生成报表数据
	 * @return ResultGridData
	 * @throws Exception
	 */
	public ResultGridData reGenerateFromDataCenter()
	throws Exception {
		
		// Data is reloaded before the display, so the returned grid reflects the regenerated
		// values.
		reGenerateData();
		reShowResultData();
		
		return inputInfo.getResultGrid();
	}
	
	/**
	 * 重新生成报表数据并计算公式
	 * @return
	 * @throws Exception
	 */
	public ReportInputInfo calculateAndRegenerate() 
	throws Exception{

		// Calculation runs between regeneration and display, so the shown values include formula
		// results.
		reGenerateData();
		runCalculateFormulas();

		return reShowResultData();
	}
	
	/**
	 * 重新生成报表数据操作，不含公式计算
	 * @throws Exception
	 */
	private void reGenerateData()
	throws Exception {

		int lc = ReportGenerator.checkLicense();

		// Old contents are cleared so the reload does not mix with previous values.
		rptFrame.clearDataContents();

		// The load flag is on only for this generation; finally turns it off even when generation
		// throws.
		rptFrame.setLoadFromDataCenter(true);
		try {
			inputInfo = new ReportInputInfo();
			inputInfo.setDataCenter(rptFrame.getDataCenter());
			inputInfo.initialize(report, rptFrame.getDataEnv());
			// The result grid gets a fresh copy of the template grid, so regeneration starts from
			// the template and not from earlier output.
			inputInfo.getResultGrid().setGridData(report.getGrid().makeCopy());
			rptFrame.generateData(rptFrame.getDataCenter(), 
				lc==2);
		} finally {
			rptFrame.setLoadFromDataCenter(false);
		}
	}

	/**
	 * 运行计算公式操作
	 * @throws Exception
	 */
	private void runCalculateFormulas() 
	throws Exception {
		
		// Formulas are built before they are run.
		rptFrame.buildCalculateFormulas();
		rptFrame.runCalculateFormulas();
	}

	/**
	 * 重新显示运算后报表数据操作
	 * @return ReportInputInfo
	 * @throws Exception
	 */
	public ReportInputInfo reShowResultData()
	throws Exception {

		//显示结果数据
		int lc = ReportGenerator.checkLicense();
		rptFrame.showResultData(inputInfo.getResultGrid(), 
			lc==2);

		return inputInfo;
	}

	/**
	 * 校验并返回所有校验错误信息
	 * @return
	 * @throws Exception
	 */
	public FmlErrorManager runCheckFormulas()
	throws Exception {

		// Integer.MAX_VALUE effectively keeps every error.
		return runCheckFormulas(Integer.MAX_VALUE);
	}

	/**
	 * 校验并返回一部分校验错误信息
	 * 提高校验效率，不保留太多错误对象，避免问题
	 * @param maxKeepErrorCount 最多报错数量
	 * @return
	 * @throws Exception
	 */
	public FmlErrorManager runCheckFormulas(int maxKeepErrorCount)
	throws Exception {

		rptFrame.buildCheckFormulas();
		
		// The limit is set before the run so that it applies while errors are collected.
		rptFrame.checkErrorManager.setMaxKeepErrorCount(maxKeepErrorCount);
		rptFrame.runCheckFormulas();
		
		return rptFrame.checkErrorManager;
	}
	
	/**
	 * 释放对象和数据库连接等资源。
	 */
	public void destroy() {
		if (rptFrame != null)
			rptFrame.destroy();
	}
	
	/**
	 * 对指定报表模版进行测试
	 * @param rpt 指定的报表模版
	 * @param fileName 数据文件名称， 用于保存计算结果
	 * @throws Exception
	 */
	public static void testCheck(Report rpt, String fileName)
	throws Exception {
		
		// Generates, calculates, saves the result grid to fileName, then runs the checks and
		// prints each kept error; finally destroys the checker even on failure.
		ReportChecker checker = new ReportChecker(rpt);
		try {
			checker.generateInputData();
			checker.runCalculateFormulas();
			ReportInputInfo inputInfo = checker.reShowResultData();
			
			MemStream ms = new MemStream();
			inputInfo.getResultGrid().getGridData().saveToStream(ms);
			ms.saveToFile(fileName);
			// Empties the buffer after the file is written.
			ms.setSize(0L);
			
			FmlErrorManager em = checker.runCheckFormulas();
			for (int i=0; i<em.getKeptErrorCount(); i++) {
				FmlErrorItem e = em.getKeptError(i);
				
				System.out.println(i);
				System.out.println(e.getExperession());
				System.out.println(e.getDescription());
				System.out.println(e.getErrorDataValue());
				System.out.println(e.errorCellColNums.toString());
				System.out.println(e.errorCellRowNums.toString());
				System.out.println();
			}
		} finally {
			checker.destroy();
		}
	}
}
