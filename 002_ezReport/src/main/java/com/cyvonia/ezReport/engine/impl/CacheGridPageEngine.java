/*
 * Serves report pages from a GridData kept in the shared cache, keyed by the report tag id and
 * every parameter's name and value. The constructor looks the key up, and on a miss generates the
 * grid and stores it, with an expiry when the report sets a non-zero one. Page calls slice the
 * held grid. Progress lines go to standard output while CACHEDEBUG is true.
 */
package com.cyvonia.ezReport.engine.impl;

import com.cyvonia.ezReport.cache.CacheManager;
import com.cyvonia.ezReport.cache.Cacher;
import com.cyvonia.ezReport.engine.EngineException;
import com.cyvonia.ezReport.engine.ReportEngine;
import com.cyvonia.ezReport.engine.ReportGenerator;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Parameters;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;

import java.util.Date;

public class CacheGridPageEngine implements ReportEngine {

	private GridData gridData = null;
	public final static boolean CACHEDEBUG=true;
	/**
	 * Resolved on first use through classForName and then reused for later lookups.
	 */
	static Class gridDataClass;

    public CacheGridPageEngine(Report report) throws EngineException {
        if(CACHEDEBUG) System.out.println("----------报表【"+report.getName()+"】--------");
        if(CACHEDEBUG) System.out.println("开始从缓存中读取数据 --- " + new Date());
        Cacher cacher = CacheManager.getCacher();
        // The cached object is fetched with the GridData class so the cacher can return it typed.
        gridData = (GridData)cacher.get(makeReportKey(report), gridDataClass==null?(gridDataClass=classForName("com.cyvonia.grid.GridData")):gridDataClass);
        if (gridData == null) {
            if(CACHEDEBUG) System.out.println("无缓存记录 --- " + new Date());
            try {
                gridData = ReportGenerator.generateData(report);
                // A cache expiry of 0 stores the grid without an expiry argument.
                if(report.getCacheExpiry() == 0l)
                    cacher.add(makeReportKey(report), gridData);                
                else
                    cacher.add(makeReportKey(report), gridData,report.getCacheExpiry());
                if(CACHEDEBUG) System.out.println("报表已加入缓存中 --- " + new Date());
            } catch (Exception e) {
                // A generation or cache-store failure is wrapped, so the engine is never built
                // without a grid.
                throw new EngineException(e);
            }
        }else{
        	if(CACHEDEBUG) System.out.println("有缓存记录 --- " + new Date());
        }
        if(CACHEDEBUG) System.out.println("--------报表缓存操作完毕--------");
    }

	public synchronized int getPageCount() throws EngineException {
		return this.gridData.getPageCount();
	}

	public synchronized GridData loadPage(int pageIndex) throws EngineException {
		// An index of -1 returns the whole grid. Pages count from 0; indexes from the page count up are rejected
		// here.
		if(pageIndex>=this.getPageCount())
			throw new EngineException("页码超出最大页数！");
		if(pageIndex==-1)
			return gridData;
		// Indexes below -1 pass the check and go straight to getPagedGridData.
		return gridData.getPagedGridData(pageIndex);
	}

	/**
	 * Builds, for tag id r1 and parameters a=1 and b=x, the key "grid#r1#a=1;b=x;". The key
	 * depends on parameter order, and a null value is appended as the text "null".
	 */
	private String makeReportKey(Report report) {
		StringBuffer sb = new StringBuffer();
		sb.append("grid#");
		sb.append(report.getTagId());
		sb.append("#");
		Parameters ps = report.getParameters();
		Parameter p = null;
		for (int i = 0; i < ps.size(); i++) {
			p = ps.get(i);
			sb.append(p.getName());
			sb.append("=");
			sb.append(p.getValue());
			sb.append(";");
		}
		return sb.toString();
	}
    /**
     * Turns a missing class into NoClassDefFoundError, so the constructor needs no checked
     * exception for it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
