package com.cyvonia.ezReport.report;

/**
 * Bit flags combined with OR; for example, BOLD|UNDERLINE is 5.
 */
public interface FontStyle
{
	int BOLD=1;					//加粗
	int ITALIC=2;				//斜体
	int UNDERLINE=4;				//下划线
	int STRIKEOUT=8;				//删除线
}
