package com.cyvonia.ezReport.engine;

/** 公式查错监听器
 */
public interface FmlCheckListener {
  /** 记录查错结果
   * @param errorItem FmlErrorItem
   */
  public void recordErrorItem(FmlErrorItem errorItem);
}
