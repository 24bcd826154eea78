/*
 * Saves a Report to a byte stream and loads it into a new Report, checking that the definition
 * comes back field by field. The values are picked to strain the ini format: CR/LF, '=', '[', ';',
 * a backslash and a trailing space, Chinese text, an empty money unit and enum meaning, and
 * properties of seven Java types. A stream holding nothing but a version line must raise
 * StreamException.
 */
package com.cyvonia.ezReport.report;

import static org.junit.Assert.*;

import com.cyvonia.util.StreamException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import org.junit.Test;

/** Report.saveToStream / loadFromStream keep the ini-stored definition (info, parameters, data sets, properties, scripts). */
public class ReportDefinitionStreamTest {
  /**
   * Writing and reading go through memory only, so no file is touched.
   */
  private static Report reload(Report rpt) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    rpt.saveToStream(out);
    Report back = new Report();
    back.loadFromStream(new ByteArrayInputStream(out.toByteArray()));
    return back;
  }

  @Test
  public void definitionSurvivesSaveAndLoad() throws Exception {
    Report rpt = new Report();
    rpt.reset(3, 2);
    rpt.setName("月报");
    rpt.setTitle("标题\r\n=[x]; \\ ");
    rpt.setMoneyUnit("");
    rpt.setNumberDisplayOption(2);
    rpt.setCanCached(true);
    // Forty days are 3,456,000,000 ms, above the int maximum of 2,147,483,647, so the expiry has
    // to be kept as a long.
    rpt.setCacheExpiry(40L * 86400000L);
    Parameter p = rpt.getParameters().add();
    p.setName("year");
    p.setTitle("年度");
    p.setDefaultValue("2024");
    // "02" is added before "01", but after loading index 0 holds "01" and index 1 holds "02" with
    // its empty meaning.
    p.addEnum("02", "");
    p.addEnum("01", "一月");
    DataSetDef ds = rpt.getDataSetDefs().add();
    ds.setName("ds1");
    ds.setDataSetType(DataSetDef.DS_TYPE_INTERNAL);
    ds.setDefineText("select * from t\r\nwhere a = 'x;y'");
    ds.setExtraData(new byte[] {0, 1, -1});
    ReportProperties props = rpt.getProperties();
    props.put("b", Boolean.TRUE);
    props.put("t", new Date(1234567890123L));
    props.put("d", 0.1 + 0.2);
    props.put("i", -7);
    props.put("s", "");
    props.put("l", Long.MAX_VALUE);
    props.put("x", new byte[] {5, 6});
    rpt.getFuncScripts().add().setScript("function f() { return '中'; }");
    rpt.getEventScripts().add().setKind(EventScript.BEFORE_GENERATOR);
    rpt.getEventScripts().add().setName("afterGenerate");
    // Only the second script is AFTER_GENERATOR, so getByKind must find exactly one.
    rpt.getEventScripts().get(1).setKind(EventScript.AFTER_GENERATOR);

    Report back = reload(rpt);
    assertEquals("月报", back.getName());
    assertEquals("标题\r\n=[x]; \\ ", back.getTitle());
    // The subtitle was never set and stays null, while the money unit, set to "", stays "", not
    // null.
    assertNull(back.getSubTitle());
    assertEquals("", back.getMoneyUnit());
    assertEquals(2, back.getNumberDisplayOption());
    assertTrue(back.canCached());
    assertEquals(40L * 86400000L, back.getCacheExpiry());
    assertEquals(rpt.getTagId(), back.getTagId());
    Parameter q = back.getParameters().find("year");
    assertEquals("年度", q.getTitle());
    assertEquals("2024", q.getDefaultValue());
    assertEquals(2, q.enumCount());
    assertEquals("01", q.getCode(0));
    assertEquals("一月", q.getMean(0));
    assertEquals("", q.getMean(1));
    DataSetDef ds2 = back.getDataSetDefs().find("ds1");
    assertEquals("select * from t\r\nwhere a = 'x;y'", ds2.getDefineText());
    assertArrayEquals(new byte[] {0, 1, -1}, ds2.getExtraData());
    ReportProperties p2 = back.getProperties();
    assertEquals(Boolean.TRUE, p2.get("b"));
    assertEquals(new Date(1234567890123L), p2.get("t"));
    // 0.1 + 0.2 is not exactly 0.3, and a delta of 0 requires the very same double.
    assertEquals(0.1 + 0.2, (Double) p2.get("d"), 0.0);
    assertEquals(-7, p2.get("i"));
    assertEquals("", p2.get("s"));
    assertEquals(Long.MAX_VALUE, p2.get("l"));
    assertArrayEquals(new byte[] {5, 6}, (byte[]) p2.get("x"));
    assertEquals("function f() { return '中'; }", back.getFuncScripts().get(0).getScript());
    EventScript[] after = back.getEventScripts().getByKind(EventScript.AFTER_GENERATOR);
    assertEquals(1, after.length);
    assertEquals("afterGenerate", after[0].getName());
  }

  @Test(expected = StreamException.class)
  public void corruptDefinitionIsRejected() throws Exception {
    // A stream holding only version=768 in [reportinfo] must be rejected with StreamException.
    new Report().loadFromStream(new ByteArrayInputStream("[reportinfo]\nversion=768\n".getBytes("UTF-8")));
  }
}
