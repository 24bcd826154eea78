package com.cyvonia.ezReport.report;

import com.cyvonia.grid.GridCell;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;

/**
 * 参数界面上的一个显示控件：标签（isInput 为 false，显示 text）或与参数 paraName 绑定的输入框。
 * Colours are held as GridCell holds them (0xRRGGBB, or 0xFF0000nn for a system colour) and
 * stored through BGR2RGB / RGB2BGR like GridCellStyle. Their getters give CSS text.
 */
public class ParaDisplayCtrl implements Serializable, Cloneable {

	private static final long serialVersionUID = 1500L;

	/**
	 * Key names inside the control's section.
	 */
	private static final String idt_name		= "name";
	private static final String idt_paraname	= "paraname";
	private static final String idt_text		= "text";
	private static final String idt_isinput		= "isinput";
	private static final String idt_left		= "left";
	private static final String idt_top			= "top";
	private static final String idt_width		= "width";
	private static final String idt_height		= "height";
	private static final String idt_taborder	= "taborder";
	private static final String idt_textalign	= "textalign";
	private static final String idt_backcolor	= "backcolor";
	private static final String idt_fontname	= "fontname";
	private static final String idt_fontsize	= "fontsize";
	private static final String idt_fontcolor	= "fontcolor";
	private static final String idt_fontstyles	= "fontstyles";

	/**
	 * Hex values of the system colours (index = low byte) used when a system colour must be
	 * written as digits: the usual light desktop scheme.
	 */
	private static final int[] SYSTEM_COLORS = { 0xC8C8C8, 0x000000, 0x99B4D1, 0xBFCDDB,
			0xF0F0F0, 0xFFFFFF, 0x646464, 0x000000, 0x000000, 0x000000, 0xB4B4B4, 0xF4F7FC,
			0xABABAB, 0x3399FF, 0xFFFFFF, 0xF0F0F0, 0xA0A0A0, 0x6D6D6D, 0x000000, 0x434E54,
			0xFFFFFF, 0x696969, 0xE3E3E3, 0x000000, 0xFFFFE1 };

	private String 	name;
	private String 	paraName;
	private String 	text;
	private boolean isInput;
	private int 	left;
	private int 	top;
	private int 	width;
	private int 	height;
	private int 	tabOrder;
	/**
	 * 对齐：1 左，2 右，3 居中，0 缺省。
	 */
	private int 	textAlign;
	private int 	backColor;
	private String 	fontName;
	private int 	fontSize;
	private int 	fontColor;
	/**
	 * Font flags as in GridCellStyle: 0x1 bold, 0x2 italic, 0x4 underline, 0x8 strikeout.
	 */
	private int 	fontStyles;

	public ParaDisplayCtrl() {
	}

	public String getName() {
		return name;
	}
	public void setName(String value) {
		name = value;
	}
	public String getParaName() {
		return paraName;
	}
	public void setParaName(String value) {
		paraName = value;
	}
	public String getText() {
		return text;
	}
	public void setText(String value) {
		text = value;
	}
	public boolean getIsInput() {
		return isInput;
	}
	public void setIsInput(boolean value) {
		isInput = value;
	}
	public int getLeft() {
		return left;
	}
	public void setLeft(int value) {
		left = value;
	}
	public int getTop() {
		return top;
	}
	public void setTop(int value) {
		top = value;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int value) {
		width = value;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int value) {
		height = value;
	}
	public void setTabOrder(int value) {
		tabOrder = value;
	}
	public int getTextAlign() {
		return textAlign;
	}
	public void setTextAlign(int value) {
		textAlign = value;
	}
	/**
	 * 背景色的六位十六进制数字，不带 "#"。
	 */
	public String getBackColor() {
		return toHex(backColor);
	}
	public void setBackColor(int value) {
		backColor = value;
	}
	public String getFontName() {
		return fontName;
	}
	public void setFontName(String value) {
		fontName = value;
	}
	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int value) {
		fontSize = value;
	}
	/**
	 * 字体颜色，CSS 形式 "#rrggbb"。
	 */
	public String getFontColor() {
		return "#" + toHex(fontColor);
	}
	public void setFontColor(int value) {
		fontColor = value;
	}
	public boolean getFontBold() {
		return (fontStyles & 0x0001) != 0;
	}
	public void setFontBold(boolean value) {
		if (value) fontStyles |= 0x0001;
		else fontStyles &= ~0x0001;
	}
	public boolean getFontItalic() {
		return (fontStyles & 0x0002) != 0;
	}
	public boolean getFontUnderLine() {
		return (fontStyles & 0x0004) != 0;
	}
	public boolean getFontStrikeOut() {
		return (fontStyles & 0x0008) != 0;
	}

	/**
	 * Six hex digits of a colour; a system colour (high byte 0xFF) is replaced by its usual value,
	 * an unknown one by white.
	 */
	private static String toHex(int color) {
		if ((color & 0xFF000000) == 0xFF000000) {
			int index = color & 0xFF;
			color = index < SYSTEM_COLORS.length ? SYSTEM_COLORS[index] : 0xFFFFFF;
		}
		String hex = Integer.toHexString(color & 0xFFFFFF);
		return "000000".substring(hex.length()) + hex;
	}

	public void save(Section sec) {
		sec.writeString(idt_name, name);
		sec.writeString(idt_paraname, paraName);
		sec.writeString(idt_text, text);
		sec.writeBoolean(idt_isinput, isInput);
		sec.writeInteger(idt_left, left);
		sec.writeInteger(idt_top, top);
		sec.writeInteger(idt_width, width);
		sec.writeInteger(idt_height, height);
		sec.writeInteger(idt_taborder, tabOrder);
		sec.writeInteger(idt_textalign, textAlign);
		sec.writeInteger(idt_backcolor, GridCell.BGR2RGB(backColor));
		sec.writeString(idt_fontname, fontName);
		sec.writeInteger(idt_fontsize, fontSize);
		sec.writeInteger(idt_fontcolor, GridCell.BGR2RGB(fontColor));
		sec.writeInteger(idt_fontstyles, fontStyles);
	}

	public void load(Section sec) {
		name = sec.readString(idt_name, null);
		paraName = sec.readString(idt_paraname, null);
		text = sec.readString(idt_text, null);
		isInput = sec.readBoolean(idt_isinput, false);
		left = sec.readInteger(idt_left, 0);
		top = sec.readInteger(idt_top, 0);
		width = sec.readInteger(idt_width, 0);
		height = sec.readInteger(idt_height, 0);
		tabOrder = sec.readInteger(idt_taborder, 0);
		textAlign = sec.readInteger(idt_textalign, 0);
		backColor = GridCell.RGB2BGR(sec.readInteger(idt_backcolor, 0xFFFFFF));
		fontName = sec.readString(idt_fontname, null);
		fontSize = sec.readInteger(idt_fontsize, 9);
		fontColor = GridCell.RGB2BGR(sec.readInteger(idt_fontcolor, 0));
		fontStyles = sec.readInteger(idt_fontstyles, 0);
	}

	/**
	 * Shallow copy; all fields are primitives or Strings, so the copy is independent.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
