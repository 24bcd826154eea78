/*
 * Collects formula check errors passed to recordErrorItem, counting every one but storing only the
 * first maxKeepErrorCount items, which by default is Integer.MAX_VALUE.
 */
package com.cyvonia.ezReport.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式查错错误管理器
 */

public class FmlErrorManager implements FmlCheckListener {
  //现仅保留有限的错误项目
  private int totalErrorCount;
  private int maxKeepErrorCount;
  private List keptErrorItems;

  public FmlErrorManager() {
    totalErrorCount = 0;
    maxKeepErrorCount = Integer.MAX_VALUE;
    keptErrorItems = new ArrayList();
  }

  public int getMaxKeepErrorCount() {
    return maxKeepErrorCount;
  }
  public void setMaxKeepErrorCount(int value) {
    maxKeepErrorCount = value;
  }

  public int getTotalErrorCount() {
    return totalErrorCount;
  }

  public int getKeptErrorCount() {
    return keptErrorItems.size();
  }
  public FmlErrorItem getKeptError(int index) {
    return (FmlErrorItem)keptErrorItems.get(index);
  }

  /**
   * The total grows on every call even after the kept list is full; lowering the limit later keeps
   * items already stored, and a limit of 0 keeps none.
   */
  public void recordErrorItem(FmlErrorItem item) {
    totalErrorCount++;
    if (keptErrorItems.size()<maxKeepErrorCount) {
      keptErrorItems.add(item);
    }
  }

}
