package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;

/**
 * 
 * <p>Title: 弹出窗口定义信息类</p>
 *
 * <p>Description: 包含弹出窗口的相关信息。其中包含窗口的弹出页面的名字，
 * 窗口页面的高度和宽度以及弹出窗口是以什么方式弹出等信息</p>
 *
 */

public class PopupWindowDef implements Serializable, Cloneable {

	private static final String sec_window = "window";
  
	private static final String idt_pagename = "pagename";

	private static final String idt_height = "height";

	private static final String idt_width = "width";

	private static final String idt_inputstyle = "inputstyle";

	//弹出窗口页面的名字
	private String pageName;

	//弹出窗口页面的高度
	private int height;

	//弹出窗口页面的宽度
	private int width;

	//以什么方式弹出窗口
	private int inputStyle;

	//在单元格内弹出
	public static final int INPUT_STYLE_CELL = 0;

	//在行内弹出
	public static final int INPUT_STYLE_LINE = 1;

	/**
	 * 构造函数
	 */
	public PopupWindowDef() {
	}

	/**
	 * 获得弹出窗口页面的名字
	 * 
	 * @return String 返回弹出窗口页面的名字
	 */
	public String getPageName() {
		return pageName;
	}

	/**
	 * 获得弹出窗口页面的高度
	 * 
	 * @return int 返回弹出窗口页面的高度
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 获得弹出窗口页面的宽度
	 * 
	 * @return int 返回弹出窗口页面的宽度
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 获得弹出窗口是以什么方式进行编辑
	 * 
	 * @return int 返回弹出窗口为单元格（0）或者行（1）
	 */
	public int getInputStyle() {
		return inputStyle;
	}

	/**
	 * 设置弹出窗口页面的名字
	 * 
	 * @param pageName
	 *            String 弹出窗口页面的名字
	 */
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * 设置弹出窗口页面的高度
	 * 
	 * @param height
	 *            int 弹出窗口页面的高度
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 设置弹出窗口页面的宽度
	 * 
	 * @param width
	 *            int 弹出窗口页面的宽度
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 设置弹出窗口是以什么方式进行编辑 ，为单元格（0）或者行（1）
	 * 
	 * @param inputStyle
	 *            int 编辑方式值
	 */
	public void setInputStyle(int inputStyle) {
		this.inputStyle = inputStyle;
	}

	/**
	 * 克隆弹出窗口定义信息
	 * 
	 * @return Object 已被克隆的弹出窗口定义信息
	 */
	public Object clone() {
		PopupWindowDef result;
		try {
			// A shallow copy is enough, since the fields are a String and ints.
			result = (PopupWindowDef) super.clone();
		} catch (CloneNotSupportedException ex) {
			result = null;
		}
		return result;
	}

  /**
   * 将弹出窗口的定义信息写入初始化文件中保存
   * 
   * @param iniFile BufferIni 初始化文件
   */
  public void save(BufferIni iniFile) {
    Section section;
    
    // save writes everything into the single "window" section, and load reads the same keys from
    // it.
    section = iniFile.findCreateSection(sec_window);
    section.writeString(idt_pagename, pageName);
    section.writeInteger(idt_height, height);
    section.writeInteger(idt_width, width);
    section.writeInteger(idt_inputstyle, inputStyle);
  }
  
  /**
   * 将在初始化文件中保存的弹出窗口的定义信息读出
   * 
   * @param iniFile BufferIni 初始化文件
   */
  public void load(BufferIni iniFile) {
    
    // A missing key gives null for the page name and 0 for the numbers. An inputStyle of 0 means
    // INPUT_STYLE_CELL.
    pageName = iniFile.readString(sec_window, idt_pagename, null);
    height = iniFile.readInteger(sec_window, idt_height, 0);
    width = iniFile.readInteger(sec_window, idt_width, 0);
    inputStyle = iniFile.readInteger(sec_window, idt_inputstyle, 0);
  }
  
}
