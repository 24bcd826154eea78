/*
 * Loads dictionary data for each enum dictionary definition of a report and indexes it by
 * definition key. load initialises one DataEnv for the report and builds and loads a
 * ReportEnumDictData per definition. It then uninitialises the environment even if a load throws.
 * getDataByEnumKey only sees what load stored, so load must run first, and generateReportDictData
 * does both in order.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.data.DataEnvFactory;
import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.ezReport.report.Report;

import java.util.HashMap;

/*
 * 维护报表所使用的字典数据
 */
public class EnumDictDataManager {
	private Report report;
	private EnumDictDef enumDictDefs[];
	private HashMap dictFlagFinder;

	// 构造函数
	public EnumDictDataManager(Report report) {
		this.dictFlagFinder = new HashMap();
		this.report = report;
		this.enumDictDefs = this.report.getAllEnumDictDefs();
	}

	public void load() {

		// With no definitions, load does nothing and every lookup returns null.
		if (this.enumDictDefs == null)
			return;

		DataEnv dataEnv = DataEnvFactory.createDataEnv();
		try {
			dataEnv.initialize(this.report);
			try {
				for (int i = 0; i < this.enumDictDefs.length; i++) {
					EnumDictDef enumDictDef = enumDictDefs[i];
					ReportEnumDictData reportDictData = null;
					// A definition whose dictionary data cannot be constructed is skipped after
					// printing the trace, so its key never enters the map.
					try {
						reportDictData = new ReportEnumDictData(enumDictDef, dataEnv);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					reportDictData.load();
					// Two definitions with the same key leave only the later one's data.
					this.dictFlagFinder.put(enumDictDef.getKey(), reportDictData);
				}
			} finally {
				dataEnv.unInitialize();
			}
		} catch (DataException e) {
			// If initialisation fails, the trace is printed and the map stays empty.
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for an unknown key or one whose definition was skipped.
	 */
	public ReportEnumDictData getDataByEnumKey(String enumKey) {
		return (ReportEnumDictData) this.dictFlagFinder.get(enumKey);
	}

	// 辅助接口

	public static EnumDictDataManager generateReportDictData(Report report) {
		EnumDictDataManager reportEnumDictDataManager = new EnumDictDataManager(report);
		reportEnumDictDataManager.load();
		return reportEnumDictDataManager;
	}

	/**
	 * Works independently of any report, loading dictionary data straight from one dictionary item
	 * and data source name. Exceptions from construction or loading are passed to the caller.
	 */
	public static CustomEnumDictData generateDictDataFromDict(EnumDictItem enumDictItem, String dataSourceName) throws Exception {
		DictEnumDictData dictEnumDictData = new DictEnumDictData(enumDictItem, dataSourceName);
		dictEnumDictData.load();
		return dictEnumDictData;
	}
}
