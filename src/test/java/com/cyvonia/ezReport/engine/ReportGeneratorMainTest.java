package com.cyvonia.ezReport.engine;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The command line ReportGenerator.main, run as its own java process with this test's class path. */
public class ReportGeneratorMainTest {
  /** Runs main with args; returns {exit status, stdout, stderr}. */
  private static Object[] run(String... args) throws Exception {
    File out = File.createTempFile("ezgen", ".out"), err = File.createTempFile("ezgen", ".err");
    List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), ReportGenerator.class.getName()));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
    assertTrue("finishes", p.waitFor(60, TimeUnit.SECONDS));
    return new Object[] {p.exitValue(), new String(Files.readAllBytes(out.toPath()), "UTF-8"),
        new String(Files.readAllBytes(err.toPath()), "UTF-8")};
  }

  @Test
  public void fewerThanTwoArgumentsPrintUsage() throws Exception {
    Object[] r = run("only.lic");
    assertEquals(1, r[0]);
    assertTrue((String) r[1], ((String) r[1]).startsWith("command line arguments needed!"));
    assertTrue(((String) r[1]).contains("Second argument: report define file name"));
  }

  @Test
  public void madeUpLicenceFileIsRefused() throws Exception {
    File dir = Files.createTempDirectory("ezgen").toFile();
    File lic = new File(dir, "made-up.lic"), data = new File(dir, "out.data");
    Files.write(lic.toPath(), "not a licence".getBytes("UTF-8"));
    Object[] r = run(lic.getPath(), new File(dir, "any.rpt").getPath(), data.getPath(), "-pA=1");
    assertEquals(255, r[0]); // System.exit(-1)
    assertTrue((String) r[2], ((String) r[2]).contains("授权数据验证失败！"));
    assertFalse(data.exists());
  }
}
