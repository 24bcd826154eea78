/*
 * Builds and holds the loaded data of a report's enumeration dictionaries. The constructor
 * collects the report's EnumDictDef array and creates and initializes a DataEnv. load then builds
 * a ReportEnumDictData for each definition, loads it and indexes it by the definition's key for
 * getDataByEnumKey. generateReportDictData runs construction and load in that order.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.data.DataEnvFactory;
import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.ezReport.report.Report;

import java.util.HashMap;

/**
 * 枚举数据字典的数据管理
 */
public class EnumDictDataManager {
  public EnumDictDataManager(Report report) {
    this.enumDictDefs = report.getAllEnumDictDefs();

    //创建数据环境
    this.dataEnv = DataEnvFactory.createDataEnv();
    try {
      this.dataEnv.initialize(report);
    }
    catch (Exception e) {
      // After a failed initialization dataEnv is null, and load still passes it to each
      // ReportEnumDictData.
      this.dataEnv = null;
      e.printStackTrace();
    }
  }


  private EnumDictDef[] enumDictDefs;

  /**
   * 将枚举的数据字典装载到内存,存取的以EnumDictDef数据字典的key为主键
   */
  public void load() {
    if(enumDictDefs == null)
      return;
    for(int i = 0; i < enumDictDefs.length; i++){
      EnumDictDef enumDictDef = enumDictDefs[i];
      ReportEnumDictData data = null;
      try{
          data = new ReportEnumDictData(enumDictDef, this.dataEnv);
        }
        catch(Exception e){
          e.printStackTrace();
          // A definition whose data object cannot be constructed is skipped, so getDataByEnumKey
          // returns null for its key; exceptions from data.load are not caught here.
          continue;
        }
        data.load();
        // A repeated key replaces the earlier entry in the map.
        dictFlagFinder.put(enumDictDef.getKey(), data);
    }
  }
  private HashMap dictFlagFinder = new HashMap();
  private DataEnv dataEnv;

  /**
   * 根据枚举的数据字典key查找对应的枚举数据对象
   * @param enumDictDefKey 报表枚举的数据字典key
   * @return ReportEnumDictData 报表枚举字典数据
   */
  public ReportEnumDictData getDataByEnumKey(String enumDictDefKey){
    return (ReportEnumDictData)dictFlagFinder.get(enumDictDefKey);
  }

  /**
   * 生成枚举的数据字典
   * @param report Report 要生成数据字典数据的报表对象
   * @return EnumDictDataManager 枚举字典对象数据
   */
  public static EnumDictDataManager generateReportDictData(Report report){
    EnumDictDataManager manager = new EnumDictDataManager(report);
    manager.load();
    return manager;
  }

  /**
   * 生成EnumDictData数据
   * @param enumDictItem 数据字典项
   * @param dataSourceName 数据源名称
   * @throws Exception 异常
   * @return CustomEnumDictData 数据字典的数据
   */
  public static CustomEnumDictData generateDictDataFromDict(EnumDictItem enumDictItem, String dataSourceName) throws Exception{
    // Builds and loads a DictEnumDictData for one dictionary item and data source; unlike load,
    // any exception reaches the caller.
    DictEnumDictData dictItemEnumDictData = new DictEnumDictData(enumDictItem, dataSourceName);
    dictItemEnumDictData.load();
    return dictItemEnumDictData;
  }
}
