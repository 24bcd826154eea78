/*
 * Plain data holder for one cell of a float table layout. Its public fields, with defaults, cover
 * size, span, text, font, alignment, colors and edges; WebTableGridRow creates these cells and
 * sets colNum and cellLeft.
 */
package com.cyvonia.ezReport.output;

/***************************************************************************************************************
 *             * 浮动表格布局中，表格单元格的封装类
 *
 **************************************************************************************************************
 */

public class WebTableGridCell {

    /**
     * 单元格属性
     */

    public boolean isRowHead=false;
    public boolean isColHead=false;
    public int cellWidth=40;
    public int cellHeight=16;
    public int colSpan=1;
    public int rowSpan=1;
    public String cellText="";
    public Object cellData=null;
    public int bgColor=0;
    public String fontName=null;
    public int fontSize=9;
    public int fontColor=0;
    public String zbTitle="";
    public String zbName="";
    public boolean fontBold=false;
    public boolean fontItalic=false;
    public boolean fontUnderLine=false;
    public boolean readOnlyCell=false;
    public boolean vertText=false;
    /**
     * Wrapping is on by default, unlike the other boolean flags.
     */
    public boolean wrapLine=true;
    public int backStyle=0;
    public String dictNodeValue="";
    public String dictNodeText="";
    public String dictGuid="";
    public String zbGuid="";
    public int zbDataType=0;
    public int maxLength=200;
    public int hAlign=0;
    public int vAlign=0;
    public int decimal=2;
    public String jqzbname="";
    public int cellLeft=0;
    public int cellTop=0;
    /**
     *td 对应的单元格位置
     */
    public int colNum=0;
    public int rowNum=0;
    public boolean isCalculate=false;
    /**
     *某单元格原来对应的数据的位置
     */
    public int dataColNum=0;
    public int dataRowNum=0;
    public int lEdgeStyle=2;
    public int tEdgeStyle=2;
    public int rEdgeStyle=2;
    public int bEdgeStyle=2;
    /**
     * Field initializers run in declaration order, so edgecolor already holds 0xa0a0a0 when the
     * four edge colors below copy it. Moving it below them would leave them 0. It has package
     * access, unlike the other fields.
     */
    int edgecolor=Integer.parseInt("a0a0a0",16);
    public int lEdgeColor=edgecolor;
    public int tEdgeColor=edgecolor;
    public int rEdgeColor=edgecolor;
    public int bEdgeColor=edgecolor;

}
