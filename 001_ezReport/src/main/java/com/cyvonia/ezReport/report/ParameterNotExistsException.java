package com.cyvonia.ezReport.report;

/**
 * 
 * <p>Title: 查询参数不存在异常</p>
 *
 * <p>Description: 当要获取/设置的查询参数不存在时抛出的异常</p>
 *
 */

public class ParameterNotExistsException extends Exception {
  
  /**
   * 构造函数
   * @param pStr String ：异常提示字符串
   */
  public ParameterNotExistsException(String pStr) {
    // The message goes to Exception unchanged; Parameters puts the missing name in it.
    super(pStr);
  }
  
}
