package com.cyvonia.ezReport.engine;

import static org.junit.Assert.*;

import org.junit.Test;

/** The licence check refuses made-up licences and a missing one. */
public class LicenseCheckTest {
  /** Any refusal must be the engine's own: an EngineException with its message. */
  private static boolean accepted(String lic) {
    try {
      return ReportGenerator.loadLicenseString(lic);
    } catch (EngineException e) {
      assertEquals("授权数据验证失败！", e.getMessage());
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
    assertFalse(accepted("not a licence"));
    assertFalse(accepted("A1B2C3D4E5F60718293A4B5C6D7E8F90"));
  }

  @Test(expected = EngineException.class)
  public void checkFailsAfterARefusedLicence() throws Exception {
    try {
      ReportGenerator.loadLicenseString("not a licence");
    } catch (EngineException e) {
      // refused; the refused text stays the current licence
    }
    try {
      ReportGenerator.checkLicense();
    } finally {
      LicenseManager.setLicenseStr(null);
    }
  }

  @Test(expected = EngineException.class)
  public void checkFailsWithoutLicence() throws Exception {
    LicenseManager.setLicenseStr(null);
    ReportGenerator.checkLicense();
  }
}
