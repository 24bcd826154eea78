package com.cyvonia.ezReport.engine;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.ezReport.data.impl.URLDBDataSource;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Report;
import java.sql.DriverManager;
import java.util.List;
import org.junit.Test;

/**
 * Enumerated dictionary data over H2: a report dictionary is built as EnumDictDataManager builds
 * each one (ReportEnumDictData over the report's data environment), as a code tree. The manager and
 * DictEnumDictData reach the database only through registered data sources, which need the licence.
 */
public class EnumDictDataTest {
  private static String codes(List items) {
    StringBuilder b = new StringBuilder();
    for (Object o : items) {
      EnumDictDataItem i = (EnumDictDataItem) o;
      b.append(i.getCode()).append('=').append(i.getMean()).append(i.getChilds() == null ? "" : codes(i.getChilds())).append(' ');
    }
    return "(" + b.toString().trim() + ")";
  }

  @Test
  public void buildsTheEnumDataOfADictionary() throws Exception {
    String url = "jdbc:h2:mem:enumdict;DB_CLOSE_DELAY=-1";
    DriverManager.getConnection(url).createStatement().execute("CREATE TABLE AREA(DM VARCHAR(6), MC VARCHAR(20), SJ VARCHAR(6));"
        + "INSERT INTO AREA VALUES('01', 'North', NULL), ('0101', 'North East', '01'), ('02', 'South', NULL), ('0201', 'South Bay', '02')");
    Report r = new Report();
    DataSetDef d = r.getDataSetDefs().add();
    d.setName("AREA");
    d.setDataSourceName("EZDICT");
    d.setDefineText("SELECT DM, MC, SJ FROM AREA ORDER BY DM");
    EnumDictDef byStruct = new EnumDictDef();
    byStruct.setDataSetName("AREA");
    byStruct.setCodeField("DM");
    byStruct.setMeanField("MC");
    byStruct.setTreeType(EnumDictDef.TREE_TYPE_STRUCT);
    byStruct.setStructStr("2,2");
    EnumDictDef byParent = (EnumDictDef) byStruct.clone();
    byParent.setTreeType(EnumDictDef.TREE_TYPE_PARENT);
    byParent.setParentField("SJ");
    String tree = "(01=North(0101=North East) 02=South(0201=South Bay))";
    for (EnumDictDef def : new EnumDictDef[] {byStruct, byParent}) {
      ReportEnumDictData data = new ReportEnumDictData(def, FrameRunner.dataEnv(r, url));
      data.load();
      data.load(); // a reload replaces the tree
      assertEquals(tree, codes(data.getRootDataItems()));
      assertEquals("South Bay", data.getDataItemByCode("0201").getMean());
      assertEquals("02", data.getDataItemByCode("0201").getParent().getCode());
      assertEquals("(0101=North East)", codes(data.getChildDataItems("01")));
      Parameter p = r.getParameters().add();
      p.setName("P" + def.getTreeType());
      p.setDictType(Parameter.ENUMDICT_TYPE_DATASET);
      p.setEnumDictDef(def);
    }

    DataSourceManager.addDataSource("EZDICT", new URLDBDataSource(url), false);
    try {
      EnumDictDataManager m = EnumDictDataManager.generateReportDictData(r);
      ReportEnumDictData unlicensed = m.getDataByEnumKey(byParent.getKey());
      assertNotNull("one entry a dictionary", unlicensed);
      assertNotNull(m.getDataByEnumKey(byStruct.getKey()));
      assertEquals("no licence, no rows", 0, unlicensed.getRootDataItems().size());
      EnumDictItem item = new EnumDictItem();
      item.setSourceTable("AREA");
      item.setCodeField("DM");
      item.setMeanField("MC");
      item.setTreeType(EnumDictDef.TREE_TYPE_PARENT);
      item.setTreeInfoStr("SJ");
      assertNull(EnumDictDataManager.generateDictDataFromDict(item, "EZDICT").getDataItemByCode("01"));
    } finally {
      DataSourceManager.removeDataSource("EZDICT");
    }
  }
}
