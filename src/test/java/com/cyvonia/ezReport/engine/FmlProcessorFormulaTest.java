package com.cyvonia.ezReport.engine;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.data.impl.NullDataEnv;
import com.cyvonia.ezReport.report.Formula;
import com.cyvonia.ezReport.report.FuncScript;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.StrValue;
import org.junit.Before;
import org.junit.Test;

/** Formulas parsed and run through FmlProcessor: operators, if, built-in and listener functions, check formulas, scripts. */
public class FmlProcessorFormulaTest {
  private Report report;
  private FmlVarMngr vars;
  private FmlProcessor proc;

  @Before
  public void setUp() {
    report = new Report();
    FuncScript fs = report.getFuncScripts().add();
    fs.setName("Twice");
    fs.setReturnType(3); // script real
    fs.setScript("function Twice(x) { return x * 2 + report.getFuncScripts().size(); }");
    fs.getParams().add().setDataType(3);
    vars = new FmlVarMngr();
    vars.addIntegerVar("A", "a").setValue(1);
    vars.addFloatVar("B", "b").setValue(2.5);
    vars.addStringVar("S", "s");
    proc = new FmlProcessor();
    proc.initialize(NullDataEnv.getInstance(), report, vars);
  }

  private Object eval(String expr) throws FmlException {
    return proc.evaluate(expr);
  }

  @Test
  public void arithmetic() throws FmlException {
    assertEquals(7.0, eval("1 + 2 * 3"));
    assertEquals(9.0, eval("(1 + 2) * 3"));
    assertEquals(3.5, eval("7 / 2"));
    assertEquals(-3, eval("-3"));
    assertEquals(-1.0, eval("-(3) + 2"));
    assertEquals(6.0, eval("[A] + B * 2"));
    assertNull(eval("1 / 0"));
    assertEquals(Boolean.TRUE, eval("NOT 1 = 2 AND (2 >= 2 OR FALSE)"));
  }

  @Test
  public void stringsAndConditionals() throws FmlException {
    assertEquals("ab3", eval("\"ab\" + 3"));
    assertEquals("it's", eval("'it''s'"));
    assertEquals("", eval("if IsNull([S]) then \"\" else \" AND T.F>=?S\""));
    vars.find("S").setValue("x");
    assertEquals(" AND T.F>=?S", eval("if IsNull([S]) then \"\" else \" AND T.F>=?S\""));
    assertEquals(2.5, eval("if A > 5 then 1 else 2.5 // comment"));
    assertEquals(1.0, eval("if A < 5 then 1 else 2.5"));
  }

  @Test
  public void builtInAndListenerFunctions() throws FmlException {
    assertEquals(2.35, eval("ROUND(2.345, 2)"));
    assertEquals(-2, eval("INT(-1.5)"));
    assertEquals(1, eval("MOD(7, 3)"));
    assertEquals("ell", eval("M$(\"hello\", 2, 3)"));
    assertEquals("he|lo", eval("L$(\"hello\", 2) + \"|\" + R$(\"hello\", 2)"));
    assertEquals(3, eval("POS(\"l\", \"hello\")"));
    assertEquals(0, eval("LEN(\"\")"));
    assertEquals(12.5, eval("VAL(\"12.5kg\")"));
    assertEquals("03/02/2024", eval("FORMATDATE(DATEVALUE(\"2024-02-03\", \"yyyy-MM-dd\"), \"dd/MM/yyyy\")"));
    assertEquals("a-b-", eval("Replace(\"aXbX\", \"X\", \"-\")"));
    assertEquals("三月", eval("MonthStr(3)")); // omitted optional parameter
    assertEquals("Jun", eval("MonthStr(6, \"en-s\")"));
    assertEquals("Aug", eval("MonthStr(8, \"en-s\")"));
    assertNull(eval("ParseLink(\"\", \"url\")"));
    assertEquals("u", eval("ParseLink(\"t|u|_blank\", \"url\")"));
    assertEquals("No", eval("FindByKey(\"1=Yes;0=No\", \"0\")"));
  }

  @Test
  public void badFormulasReportTheirError() {
    try {
      eval("Foo(1)");
      fail();
    } catch (FmlException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Foo"));
    }
    try {
      eval("1 +");
      fail();
    } catch (FmlException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("1 +"));
    }
    try {
      eval("Replace(\"a\")");
      fail();
    } catch (FmlException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Replace"));
    }
  }

  @Test
  public void failingCheckFormulaReportsOperandValues() throws FmlException {
    proc.reportFrame.checkFmlManager = new FmlManager();
    Formula ok = new Formula();
    ok.setExpression("A * 2 < B + 1");
    Formula bad = new Formula();
    bad.setExpression("[A] * 2 = B");
    proc.buildCheckFormula(ok);
    proc.buildCheckFormula(bad);
    assertEquals(2, proc.reportFrame.checkFmlManager.size());
    assertNull(proc.runCheckFormula(proc.reportFrame.checkFmlManager.get(0)));
    FmlItem item = proc.reportFrame.checkFmlManager.get(1);
    assertEquals("[A] * 2 = [B]", item.getDescription());
    FmlErrorItem err = proc.runCheckFormula(item);
    assertNotNull(err);
    assertEquals("[A] * 2 = 2; [B] = 2.5; [A] * 2-([B]) = -0.5", err.getErrorDataValue());

    Formula broken = new Formula();
    broken.setExpression("[Nope] > 1");
    try {
      proc.buildCheckFormula(broken);
      fail();
    } catch (FmlException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Nope"));
    }
  }

  @Test
  public void failedCalculateFormulaAddsNoItemLater() throws FmlException {
    proc.reportFrame.calcFmlManager = new FmlManager();
    Formula bad = new Formula();
    bad.setExpression("[Nope] = 1");
    try {
      proc.buildCalculateFormula(bad);
      fail();
    } catch (FmlException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Nope"));
    }
    assertEquals(3.0, eval("1 + 2"));
    assertEquals(0, proc.reportFrame.calcFmlManager.size());
  }

  @Test
  public void parametersAreReplacedInText() throws FmlException {
    Parameter p = report.getParameters().add();
    p.setName("A");
    p.setDataType(6);
    p.setValue("x");
    for (boolean b : new boolean[] {true, false}) {
      Parameter flag = report.getParameters().add();
      flag.setName(b ? "ON" : "OFF");
      flag.setDataType(1);
      flag.setBoolean(b);
    }
    FmlProcessorManager m = new FmlProcessorManager(report);
    m.initialize(null, null);
    StrValue v = new StrValue();
    assertTrue(m.replaceVarValues("{A}", v));
    assertEquals("x", v.value);
    assertTrue(m.replaceVarValues("WHERE A = {ON} AND B = {OFF}", v));
    assertEquals("WHERE A = 1 AND B = 0", v.value);
  }

  @Test
  public void reportScriptFunctionIsCalled() throws FmlException {
    assertEquals(43.0, eval("Twice(A + 20)"));
    assertEquals(3, proc.getLastExprType()); // app real
    FuncScript broken = report.getFuncScripts().add();
    broken.setName("Broken");
    broken.setScript("function Broken() { return undefinedThing.x; }");
    FmlProcessor p2 = new FmlProcessor();
    p2.initialize(NullDataEnv.getInstance(), report, vars);
    try {
      p2.evaluate("Broken()"); // no declared result type: called while parsing
      fail();
    } catch (FmlException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("脚本函数执行错误"));
    }
  }
}
