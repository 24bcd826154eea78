/*
 * Holds the full visual style of one grid cell as plain fields: background, the colour and style
 * of each of the four edges, indent, alignment, vertical text, font and wrapping. A style moves in
 * two ways: it is copied from and onto a GridCell with loadFromCell and saveToCell, and it is
 * written to or read from an ini Section with save and load, under the fixed key names declared
 * below. Colours are converted only at the Section boundary, so the fields keep the form that the
 * GridCell getters return. equals compares every field, and clone gives an independent copy
 * because all fields are primitives or an immutable String.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.grid.GridCell;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;

public class GridCellStyle implements Serializable, Cloneable {
	/**
	 * A fixed serial version, so changing the fields without care stops previously serialized
	 * styles from being read back.
	 */
	private static final long serialVersionUID = 1500L;
	/**
	 * These are the key names that save and load use inside a Section; renaming one makes load
	 * fall back to its default for styles written under the old name.
	 */
	private static final String idt_cellbkclr 			= "backcolor";
	private static final String idt_cellbkstyle 		= "backstyle";
	private static final String idt_ledgeclr 			= "ledgeclr";
	private static final String idt_tedgeclr 			= "tedgeclr";
	private static final String idt_redgeclr 			= "redgeclr";
	private static final String idt_bedgeclr 			= "bedgeclr";
	private static final String idt_ledgestyle 			= "ledgestyle";
	private static final String idt_tedgestyle 			= "tedgestyle";
	private static final String idt_redgestyle 			= "redgestyle";
	private static final String idt_bedgestyle 			= "bedgestyle";
	private static final String idt_cellindent 			= "indent";
	private static final String idt_verttext 			= "verttext";
	private static final String idt_horzalign 			= "horzalign";
	private static final String idt_vertalign 			= "vertalign";
	private static final String idt_fontname 			= "fontname";
	private static final String idt_fontsize 			= "fontsize";
	private static final String idt_fontclr 			= "fontcolor";
	private static final String idt_fontstyles 			= "fontstyles";
	private static final String idt_wrapline 			= "wrapline";
	private static final String idt_fitfontsize 		= "fitfontsize";	
	
	/**
	 * The colour fields (back colour, the four edge colours and the font colour) hold values as
	 * GridCell getters return them; only save and load convert them.
	 */
	private int 	backColor;
	private int 	backStyle;
	private int 	ledgecolor;
	private int 	tedgecolor;
	private int 	redgecolor;
	private int 	bedgecolor;
	/**
	 * Edge style codes are opaque integers, passed unchanged between GridCell and Section.
	 */
	private int 	ledgestyle;
	private int 	tedgestyle;
	private int 	redgestyle;
	private int 	bedgestyle;
	private int 	indent;
	private boolean verttext;
	private int 	horzalign;
	private int 	vertalign;
	private String 	fontname;
	private int 	fontsize;
	private int 	fontcolor;
	/**
	 * A bit set of font decorations: 0x0001 bold, 0x0002 italic, 0x0004 underline, 0x0008
	 * strike-out. It is saved and loaded as one integer.
	 */
	private int 	fontstyles;
	private boolean wrapline;
	private boolean fitfontsize;
	
	public int getBackColor(){
		return backColor;
	}
	public void setBackColor(int value){
		backColor = value;
	}
	public int getBackStyle(){
		return backStyle;
	}
	public void setBackStyle(int value){
		backStyle = value;
	}
	public int getLeftEdgeColor(){
		return ledgecolor;
	}
	public void setLeftEdgeColor(int value){
		ledgecolor = value;
	}
	public int getTopEdgeColor(){
		return tedgecolor;
	}
	public void setTopEdgeColor(int value){
		tedgecolor = value;
	}
	public int getRightEdgeColor(){
		return redgecolor;
	}
	public void setRightEdgeColor(int value){
		redgecolor = value;
	}
	public int getBottomEdgeColor(){
		return bedgecolor;
	}
	public void setBottomEdgeColor(int value){
		bedgecolor = value;
	}
	public int getLeftEdgeStyle(){
		return ledgestyle;
	}
	public void setLeftEdgeStyle(int value) {
		ledgestyle = value;
	}
	public int getTopEdgeStyle(){
		return tedgestyle;
	}
	public void setTopEdgeStyle(int value) {
		tedgestyle = value;
	}
	public int getRightEdgeStyle() {
		return redgestyle;
	}
	public void setRightEdgeStyle(int value) {
		redgestyle = value;
	}
	public int getBottomEdgeStyle() {
		return bedgestyle;
	}
	public void setBottomEdgeStyle(int value){
		bedgestyle = value;
	}
	public int getIndent() {
		return indent;
	}
	public void setIndent(int value) {
		indent = value;
	}
	public boolean getVertText(){
		return verttext;
	}
	public void setVertText(boolean value)	{
		verttext = value;
	}
	public int getHorzAlign() {
		return horzalign;
	}
	public void setHorzAlign(int value){
		horzalign = value;
	}
	public int getVertAlign(){
		return vertalign;
	}
	public void setVertAlign(int value)	{
		vertalign = value;
	}
	public String  getFontName() {
		return fontname;
	}
	public void setFontName(String value) {
		fontname = value;
	}
	public int getFontSize() {
		return fontsize;
	}
	public void setFontSize(int value)	{
		fontsize = value;
	}
	public int getFontColor()	{
		return fontcolor;
	}
	public void setFontColor(int value)	{
		fontcolor = value;
	}
	/**
	 * Tests only the bold bit, so the other bits in fontstyles have no effect on the result.
	 */
	public boolean getFontBold() {
		return (fontstyles&0x0001)!=0;
	}
	/**
	 * Sets or clears bit 0x0001 alone. For example, 0x0006 with true becomes 0x0007, and 0x0007
	 * with false becomes 0x0006; the three setters below work the same way on their own bits.
	 */
	public void setFontBold(boolean value) {
		if(value) fontstyles |= 0x0001;
		else fontstyles &= ~0x0001;
	}
	public boolean getFontItalic() {
		return (fontstyles&0x0002)!=0;
	}
	public void setFontItalic(boolean value) {
		if(value) fontstyles |= 0x0002;
		else fontstyles &= ~0x0002;
	}
	public boolean getFontUnderLine() {
		return (fontstyles&0x0004)!=0;
	}
	public void setFontUnderLine(boolean value) {
		if(value) fontstyles |= 0x0004;
		else fontstyles &= ~0x0004;
	}
	public boolean getFontStrikeOut() {
		return (fontstyles&0x0008)!=0;
	}
	public void setFontStrikeOut(boolean value) {
		if(value) fontstyles |= 0x0008;
		else fontstyles &= ~0x0008;
	}
	public boolean getWrapLine() {
		return wrapline;
	}
	public void setWrapLine(boolean value) {
		wrapline = value;
	}
	public boolean getFitFontSize() {
		return fitfontsize;
	}
	public void setFitFontSize(boolean value) {
		fitfontsize = value;
	}
	/**
	 * Writes all twenty values, passing each colour through GridCell.BGR2RGB first; the font
	 * styles go out as the raw bit set.
	 */
	public void save(Section sec) {
		sec.writeInteger(idt_cellbkclr, GridCell.BGR2RGB(backColor));
		sec.writeInteger(idt_cellbkstyle, backStyle);
		sec.writeInteger(idt_ledgeclr, GridCell.BGR2RGB(ledgecolor));
		sec.writeInteger(idt_tedgeclr, GridCell.BGR2RGB(tedgecolor));
		sec.writeInteger(idt_redgeclr, GridCell.BGR2RGB(redgecolor));
		sec.writeInteger(idt_bedgeclr, GridCell.BGR2RGB(bedgecolor));
		sec.writeInteger(idt_ledgestyle, ledgestyle);
		sec.writeInteger(idt_tedgestyle, tedgestyle);
		sec.writeInteger(idt_redgestyle, redgestyle);
		sec.writeInteger(idt_bedgestyle, bedgestyle);
		sec.writeInteger(idt_cellindent, indent);
		sec.writeBoolean(idt_verttext, verttext);
		sec.writeInteger(idt_horzalign, horzalign);
		sec.writeInteger(idt_vertalign, vertalign);
		sec.writeString(idt_fontname, fontname);
		sec.writeInteger(idt_fontsize, fontsize);
		sec.writeInteger(idt_fontclr, GridCell.BGR2RGB(fontcolor));
		sec.writeInteger(idt_fontstyles, fontstyles);
		sec.writeBoolean(idt_wrapline, wrapline);
		sec.writeBoolean(idt_fitfontsize, fitfontsize);
	}
	/**
	 * The reverse of save. A key missing from the Section yields 0, false or a null font name, and
	 * each colour goes through GridCell.RGB2BGR, while save uses BGR2RGB.
	 */
	public void load(Section sec) {
		backColor = GridCell.RGB2BGR(sec.readInteger(idt_cellbkclr, 0));
		backStyle = sec.readInteger(idt_cellbkstyle, 0);
		ledgecolor = GridCell.RGB2BGR(sec.readInteger(idt_ledgeclr, 0));
		tedgecolor = GridCell.RGB2BGR(sec.readInteger(idt_tedgeclr, 0));
		redgecolor = GridCell.RGB2BGR(sec.readInteger(idt_redgeclr, 0));
		bedgecolor = GridCell.RGB2BGR(sec.readInteger(idt_bedgeclr, 0));
		ledgestyle = sec.readInteger(idt_ledgestyle, 0);
		tedgestyle = sec.readInteger(idt_tedgestyle, 0);
		redgestyle = sec.readInteger(idt_redgestyle, 0);
		bedgestyle = sec.readInteger(idt_bedgestyle, 0);
		indent = sec.readInteger(idt_cellindent, 0);
		verttext = sec.readBoolean(idt_verttext, false);
		horzalign = sec.readInteger(idt_horzalign, 0);
		vertalign = sec.readInteger(idt_vertalign, 0);
		fontname = sec.readString(idt_fontname, null);
		fontsize = sec.readInteger(idt_fontsize, 0);
		fontcolor = GridCell.RGB2BGR(sec.readInteger(idt_fontclr, 0));
		// Takes the stored bit set whole, so bits beyond the four font flags survive a load.
		fontstyles = sec.readInteger(idt_fontstyles, 0);
		wrapline  = sec.readBoolean(idt_wrapline, false);
		fitfontsize = sec.readBoolean(idt_fitfontsize, false);
	}
	/**
	 * Copies every value from the cell without colour conversion. Font decorations go through the
	 * four bit setters, so any bits outside 0x000F already in fontstyles are kept, not reset.
	 */
	public void loadFromCell(GridCell gc) {
		setBackColor(gc.getBackColor());
		setBackStyle(gc.getBackStyle());
		setLeftEdgeColor(gc.getLEdgeColor());
		setTopEdgeColor(gc.getTEdgeColor());
		setRightEdgeColor(gc.getREdgeColor());
		setBottomEdgeColor(gc.getBEdgeColor());
		setLeftEdgeStyle(gc.getLEdgeStyle());
		setTopEdgeStyle(gc.getTEdgeStyle());
		setRightEdgeStyle(gc.getREdgeStyle());
		setBottomEdgeStyle(gc.getBEdgeStyle());
		setIndent(gc.getIndent());
		setVertText(gc.getVertText());
		setHorzAlign(gc.getHorzAlign());
		setVertAlign(gc.getVertAlign());
		setFontName(gc.getFontName());
		setFontSize(gc.getFontSize());
		setFontColor(gc.getFontColor());
		setFontBold(gc.getFontBold());
		setFontItalic(gc.getFontItalic());
		setFontUnderLine(gc.getFontUnderLine());
		setFontStrikeOut(gc.getFontStrikeOut());
		setWrapLine(gc.getWrapLine());
		setFitFontSize(gc.getFitFontSize());
	}
	/**
	 * Mirrors loadFromCell by pushing each value onto the cell. fontstyles is split back into four
	 * boolean flags, so only the four known bits reach the cell.
	 */
	public void saveToCell(GridCell gc) {
		gc.setBackColor(getBackColor());
		gc.setBackStyle(getBackStyle());
		gc.setLEdgeColor(getLeftEdgeColor());
		gc.setTEdgeColor(getTopEdgeColor());
		gc.setREdgeColor(getRightEdgeColor());
		gc.setBEdgeColor(getBottomEdgeColor());
		gc.setLEdgeStyle(getLeftEdgeStyle());
		gc.setTEdgeStyle(getTopEdgeStyle());
		gc.setREdgeStyle(getRightEdgeStyle());
		gc.setBEdgeStyle(getBottomEdgeStyle());
		gc.setIndent(getIndent());
		gc.setVertText(getVertText());
		gc.setHorzAlign(getHorzAlign());
		gc.setVertAlign(getVertAlign());
		gc.setFontName(getFontName());
		gc.setFontSize(getFontSize());
		gc.setFontColor(getFontColor());
		gc.setFontBold(getFontBold());
		gc.setFontItalic(getFontItalic());
		gc.setFontUnderLine(getFontUnderLine());
		gc.setFontStrikeOut(getFontStrikeOut());
		gc.setWrapLine(getWrapLine());
		gc.setFitFontSize(getFitFontSize());
	}
	/**
	 * Two styles are equal when all twenty fields match. Font names compare with equals: two null
	 * names count as equal, and a null name never equals a non-null one.
	 */
	public boolean equals(Object obj) {
		if(this==obj) return true;
		if(this==null||obj==null) return false;
		if(!(obj instanceof GridCellStyle)) return false;
		GridCellStyle rs = (GridCellStyle)obj;
		return backColor==rs.backColor&&backStyle==rs.backStyle
			&&ledgecolor==rs.ledgecolor&&tedgecolor==rs.tedgecolor&&redgecolor==rs.redgecolor&&bedgecolor==rs.bedgecolor
			&&ledgestyle==rs.ledgestyle&&tedgestyle==rs.tedgestyle&&redgestyle==rs.redgestyle&&bedgestyle==rs.bedgestyle
			&&indent==rs.indent
			&&verttext==rs.verttext
			&&horzalign==rs.horzalign&&vertalign==rs.vertalign
			&&(fontname==null ? rs.fontname==null : fontname.equals(rs.fontname))
			&&fontstyles==rs.fontstyles&&fontsize==rs.fontsize&&fontcolor==rs.fontcolor
			&&wrapline==rs.wrapline&&fitfontsize==rs.fitfontsize;
	}
	/**
	 * Object.clone copies every field, which is enough because the fields are primitives plus a
	 * String. If the exception path runs, the stack trace is printed and null is returned.
	 */
	public Object clone() {
		GridCellStyle cs = null;
		try { cs = (GridCellStyle)super.clone(); }
		catch(CloneNotSupportedException e) { e.printStackTrace(); }
		return cs;
	}
}
