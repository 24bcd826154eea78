/*
 * Checks Parameters.encodeParameterValues and decodeParameterValues. Values containing ';', '=',
 * spaces or Chinese text survive because each value is base64-encoded. Unknown names and tokens
 * with no name are skipped, and a parameter whose value can't be decoded ends up null.
 */
package com.cyvonia.ezReport.report;

import static org.junit.Assert.*;

import java.util.Base64;
import org.junit.Test;

/** Parameters.decodeParameterValues reads "name=base64;" lists. */
public class ParametersDecodeTest {
  private static Parameters params(String... names) {
    Parameters ps = new Parameters();
    for (String n : names) ps.add().setName(n);
    return ps;
  }

  @Test
  public void encodedValuesComeBack() {
    Parameters ps = params("a", "b", "c");
    ps.get(0).setValue("中文 x;=");
    ps.get(1).setValue("2024");
    String enc = ps.encodeParameterValues();
    Parameters back = params("a", "b", "c");
    // Decoding must replace c's "old" with what the list carries for c, which comes back as "".
    back.get(2).setValue("old");
    back.decodeParameterValues(enc);
    assertEquals("中文 x;=", back.get(0).getValue());
    assertEquals("2024", back.get(1).getValue());
    assertEquals("", back.get(2).getValue());
  }

  @Test
  public void unknownAndBrokenTokensAreSkippedAndOthersCleared() {
    Parameters ps = params("a", "b");
    ps.get(1).setValue("old");
    String v = Base64.getEncoder().encodeToString("ok".getBytes());
    // The tokens are "zz=" with an unknown name, "=x" with no name, a valid "a", and "b=Q", where
    // "Q" is not complete base64; b's "old" must become null.
    ps.decodeParameterValues("zz=" + v + ";=x;a=" + v + ";b=Q;");
    assertEquals("ok", ps.get(0).getValue());
    assertNull(ps.get(1).getValue());
  }
}
