package com.cyvonia.ezReport.engine;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Report;
import org.junit.Test;

/** resetParamValues evaluates defaults written as "=formula". */
public class ReportGeneratorParamTest {
  @Test
  public void formulaDefaultIsEvaluated() throws Exception {
    Report report = new Report();
    Parameter n = report.getParameters().add();
    n.setName("N");
    n.setDataType(5);
    n.setDefaultValue("=1+2");
    Parameter s = report.getParameters().add();
    s.setName("T");
    s.setDataType(6);
    s.setDefaultValue("=\"Q\" + STR(LEN(\"abcd\"))");
    ReportGenerator.resetParamValues(report);
    assertEquals("3", n.getValue());
    assertEquals("Q4", s.getValue());
  }
}
