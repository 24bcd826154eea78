/*
 * Drives a ReportFrame for one Report through data entry and checking. generateInputData builds
 * the frame and the first result grid. The data center can then be edited and the result rebuilt
 * from it, with or without running calculate formulas, and check formulas can be run to collect
 * errors. The frame and the input info are created only in generateInputData, so it must be called
 * before any other instance method.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.input.DataCenter;
import com.cyvonia.ezReport.input.DatasetBuffer;
import com.cyvonia.ezReport.input.InputException;
import com.cyvonia.ezReport.input.RecordBuffer;
import com.cyvonia.ezReport.input.ReportInputInfo;
import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.MemStream;

public class ReportChecker
{
	private Report report;	
	private ReportFrame rptFrame;
	private ReportInputInfo inputInfo;
	
	public ReportChecker(Report report)
	{
		this.report = report;
	}
	
	public ReportInputInfo generateInputData() throws Exception
	{
		// Order matters: the input info needs the frame's data center and data environment, and
		// collectInputInfo runs only after buildReport has worked on the result grid.
		rptFrame = new ReportFrame(report);
		inputInfo = new ReportInputInfo();
		inputInfo.setDataCenter(rptFrame.getDataCenter());
		inputInfo.initialize(report, rptFrame.getDataEnv());
		
		rptFrame.buildReport(inputInfo.getResultGrid());
		rptFrame.collectInputInfo(inputInfo);
		// The license type is read again on each generation step, and only whether it equals 2 is
		// passed to the frame.
		int licenseType = ReportGenerator.checkLicense();		
		rptFrame.generateResult(inputInfo.getResultGrid(), rptFrame.getDataCenter(), licenseType == 2);
		return inputInfo;
	}
	
	public DataCenter getDataCenter() throws DataException, InputException
	{
		return rptFrame.getDataCenter();
	}
	
	public ResultGridData reGenerateFromDataCenter() throws Exception
	{
		reGenerateData();
		reShowResultData();
		return inputInfo.getResultGrid();
	}
	
	/**
	 * Like reGenerateFromDataCenter, but runs calculate formulas between regenerating and showing,
	 * and returns the whole input info rather than only the grid.
	 */
	public ReportInputInfo calculateAndRegenerate() throws Exception
	{
		reGenerateData();
		runCalculateFormulas();
		return reShowResultData();		
	}
	
	private void reGenerateData() throws Exception
	{
		int licenseType = ReportGenerator.checkLicense();	
		// The frame is switched to load from its data center; the finally block switches it back
		// even when generation fails, so the flag is never left set.
		rptFrame.clearDataContents();
		rptFrame.setLoadFromDataCenter(true);
		try
		{			
			// A fresh ReportInputInfo replaces the previous one, and its result grid is reset from
			// the report's grid before data is generated.
			inputInfo = new ReportInputInfo();
			inputInfo.setDataCenter(rptFrame.getDataCenter());
			inputInfo.initialize(report, rptFrame.getDataEnv());			
			inputInfo.getResultGrid().setGridData(report.getGrid().makeCopy());
			rptFrame.generateData(rptFrame.getDataCenter(), licenseType == 2);
		}
		finally
		{
			rptFrame.setLoadFromDataCenter(false);
		}
	}
	
	private void runCalculateFormulas() throws Exception
	{
		rptFrame.buildCalculateFormulas();
		rptFrame.runCalculateFormulas();
	}	
		
	public ReportInputInfo reShowResultData() throws Exception
	{
		int licenseType = ReportGenerator.checkLicense();
		rptFrame.showResultData(inputInfo.getResultGrid(), licenseType == 2);			
		return inputInfo;
	}
	
	/**
	 * Integer.MAX_VALUE sets no practical limit on how many errors are kept.
	 */
	public FmlErrorManager runCheckFormulas() throws Exception
	{
		return runCheckFormulas(Integer.MAX_VALUE);
	}	
	
	public FmlErrorManager runCheckFormulas(int maxErrorCount) throws Exception
	{
		// Check formulas are rebuilt on each call; errors collect in the frame's
		// checkErrorManager, which is returned as is.
		rptFrame.buildCheckFormulas();
		rptFrame.checkErrorManager.setMaxKeepErrorCount(maxErrorCount);
		rptFrame.runCheckFormulas();
		return rptFrame.checkErrorManager;
	}
	
	/**
	 * Sample run: generates input data and, if dataset DS1 exists, appends a record with its first
	 * two fields set to "123". It then recalculates, saves the result grid to saveToFile and
	 * prints each kept check error.
	 */
	public static void testCheck(Report rpt, String saveToFile) throws Exception	
	{
		ReportChecker checker = new ReportChecker(rpt);
		checker.generateInputData();
		DatasetBuffer ds = checker.getDataCenter().findDataset("DS1");
		if(ds != null)
		{
			RecordBuffer rd = ds.appendRecord();
			rd.setAsString(rd.getField(0), "123");
			rd.setAsString(rd.getField(1), "123");
		}
		checker.reGenerateData();
		checker.runCalculateFormulas();
		ReportInputInfo inputInfo = checker.reShowResultData();
		MemStream ms = new MemStream();
		inputInfo.getResultGrid().getGridData().saveToStream(ms);
		ms.saveToFile(saveToFile);
		// Empties the stream once its contents have been written to the file.
		ms.setSize(0);
		FmlErrorManager log = checker.runCheckFormulas();
		for(int i=0; i<log.getKeptErrorCount(); i++)
		{
			FmlErrorItem err = log.getKeptError(i);
			System.out.println(i);
			System.out.println(err.getExperession());
			System.out.println(err.getDescription());
			System.out.println(err.getErrorDataValue());
			System.out.println(err.errorCellColNums.toString());
			System.out.println(err.errorCellRowNums.toString());
			System.out.println();
		}
	}
}
