/*
 * XMLDataDict reads its elements in document order. Each field and filter belongs to the table
 * read before it, and each entry belongs to the caliber before it. load wraps a body in a dict
 * root and parses it as UTF-8. One test checks look-ups, case-insensitive names and how text
 * attribute values turn into numbers; the other checks that bad definitions raise DictException.
 */
package com.cyvonia.ezReport.data.dict;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** XMLDataDict reads tables, fields, filters, calibers and enum dictionaries from a dictionary XML. */
public class XMLDataDictTest {
  /**
   * Supplies, with empty values, the field attributes a test does not care about.
   */
  private static final String FIELD = " description='' decimal='' formatstring='' enumdict='' caliber='' category=''";

  static XMLDataDict load(String body) throws DictException {
    XMLDataDict dict = new XMLDataDict();
    String xml = "<?xml version='1.0' encoding='UTF-8'?><dict>" + body + "</dict>";
    dict.loadFromStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    return dict;
  }

  @Test
  public void answersTableFieldAndEnumLookups() throws Exception {
    // Some attributes are given as text instead of numbers. The asserts show the results: ORDERS'
    // tabletype reads as 1, an empty tabletype as 0, REGION's datatype as 6 and the enumdict's
    // treetype as 1.
    XMLDataDict dict = load(
        "<table name='ORDERS' title='订单' description='d' tabletype='视图'/>"
      + "<field name='REGION' title='地区' description='' datatype='字符' size='8' decimal='' formatstring=''"
      + " option='1' enumdict='REGIONS' caliber='AREA' category='基本'/>"
      + "<field name='AMOUNT' title='金额' description='' datatype='3' decimal='2' formatstring='#,##0.00'"
      + " option='0' enumdict='' caliber='' category=''/>"
      + "<filter title='大单' formula='AMOUNT>1000' description=''/>"
      + "<table name='REGION_T' title='地区表' description='' tabletype=''/>"
      + "<field name='CODE' title='编码' datatype='5' option='0'" + FIELD + "/>"
      + "<caliber name='AREA' title='区域口径'/><entry title='南' formula='REGION=\"S\"'/><entry title='北' formula='REGION=\"N\"'/>"
      + "<enumdict name='REGIONS' title='地区' codefield='CODE' meanfield='NAME' sourcetable='REGION_T' treetype='结构编码' treeinfostr='2;2'/>");

    assertEquals(2, dict.getTables().length);
    // Names match without regard to case, so "orders" finds ORDERS.
    TableItem t = dict.getTable("orders");
    assertEquals("ORDERS", t.getName());
    assertEquals("订单", t.getTitle());
    assertEquals(1, t.getTableType());
    assertEquals(0, dict.getTable("REGION_T").getTableType());
    assertNull(dict.getTable("NOPE"));

    TableFieldItem[] fields = dict.getTableFields("Orders");
    assertEquals(2, fields.length);
    assertEquals("REGION", fields[0].getName());
    assertEquals(6, fields[0].getDataType());
    assertEquals(8, fields[0].getSize());
    assertEquals(1, fields[0].getOption());
    assertEquals("REGIONS", fields[0].getEnumDictName());
    assertEquals("AREA", fields[0].getCaliberName());
    assertEquals("基本", fields[0].getCategroy());
    TableFieldItem amount = dict.getTableField("ORDERS", "amount");
    assertEquals(3, amount.getDataType());
    assertEquals(2, amount.getDecimal());
    assertEquals("#,##0.00", amount.getFormatString());
    assertEquals("", amount.getEnumDictName());
    // CODE was read after the REGION_T element, so it belongs to that table and ORDERS has no such
    // field.
    assertNull(dict.getTableField("ORDERS", "CODE"));
    assertEquals(5, dict.getTableField("REGION_T", "CODE").getDataType());

    TableFilterItem[] filters = dict.getTableFilters("ORDERS");
    assertEquals(1, filters.length);
    assertEquals("AMOUNT>1000", filters[0].getFormula());

    assertEquals("区域口径", dict.getCaliber("area").getTitle());
    CaliberEntryItem[] entries = dict.getCaliberEntrys("AREA");
    assertEquals(2, entries.length);
    // Entries keep document order, so the second entry element read is at index 1.
    assertEquals("北", entries[1].getTitle());
    // Looking up an entry by its guid returns the very object held in the caliber's list.
    assertSame(entries[0], dict.getCaliberEntry(entries[0].getGuid()));

    EnumDictItem e = dict.getEnumDict("regions");
    assertEquals("CODE", e.getCodeField());
    assertEquals("NAME", e.getMeanField());
    assertEquals("REGION_T", e.getSouceTable());
    assertEquals(1, e.getTreeType());
    assertEquals("2;2", e.getTreeInfoStr());

    // unknown names find nothing, not the last item read
    assertEquals(0, dict.getTableFields("NOPE").length);
    assertNull(dict.getTableField("NOPE", "AMOUNT"));
    assertEquals(0, dict.getTableFilters("NOPE").length);
    assertEquals(0, dict.getCaliberEntrys("NOPE").length);
    assertNull(dict.getEnumDict("NOPE"));
  }

  @Test
  public void rejectsBadDefinitions() {
    // The bad bodies are, in order: a field name repeated in one table, datatype 4, datatype 6
    // with size 0, a repeated table name, and an enumdict with treetype 2 and an empty
    // treeinfostr.
    String table = "<table name='T' title='t' description='' tabletype='0'/>";
    String[] bad = {
      table + "<field name='A' title='a' datatype='5' option='0'" + FIELD + "/><field name='A' title='b' datatype='5' option='0'" + FIELD + "/>",
      table + "<field name='A' title='a' datatype='4' option='0'" + FIELD + "/>",
      table + "<field name='A' title='a' datatype='6' size='0' option='0'" + FIELD + "/>",
      table + "<table name='T' title='again' description='' tabletype='0'/>",
      "<enumdict name='E' title='e' codefield='C' meanfield='M' sourcetable='T' treetype='2' treeinfostr=''/>",
    };
    // Every body must be rejected; an accepted one fails the test and names that body in the
    // message.
    for (String b : bad) {
      try {
        load(b);
        fail("accepted: " + b);
      } catch (DictException expected) {
      }
    }
  }
}
