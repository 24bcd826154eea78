package com.cyvonia.ezReport.engine;

import static org.junit.Assert.*;

import org.junit.Test;

/** The licence check refuses made-up licences and a missing one. */
public class LicenseCheckTest {
  private static boolean accepted(String lic) {
    try {
      return ReportGenerator.loadLicenseString(lic);
    } catch (Exception e) {
      return false;
    } finally {
      LicenseManager.setLicenseStr(null);
    }
  }

  @Test
  public void madeUpLicencesAreRefused() {
    assertFalse(accepted("0123456789ABCDEF0123456789ABCDEFFEDCBA9876543210FEDCBA9876543210"));
    assertFalse(accepted("serialNumber=1\r\nverType=1\r\nsignature=00\r\n"));
    assertFalse(accepted(""));
  }

  @Test(expected = EngineException.class)
  public void checkFailsWithoutLicence() throws Exception {
    LicenseManager.setLicenseStr(null);
    ReportGenerator.checkLicense();
  }
}
