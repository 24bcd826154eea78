/*
 * Builds HTML and CSS text for showing a report grid in a web page. Each instance wraps one
 * HTMLReportGenerator made from the report and grid. It forwards input info, the enum dictionary,
 * the request, the input flag and the size percentages to that generator, and delegates page and
 * calculation-script generation to it. Static helpers work directly on a GridData: getStyleStr
 * turns each shared cell style into a .jqGStyleN CSS class, and getWebTrsForPrint writes tr/td
 * rows for printing. Both share the same color, edge and alignment conversions. Table width and
 * height come out either as a percentage or as a pixel sum over visible columns or rows.
 */
package com.cyvonia.ezReport.output;

import com.cyvonia.ezReport.engine.EnumDictDataManager;
import com.cyvonia.ezReport.input.ReportInputInfo;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.Font;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;

import javax.servlet.http.HttpServletRequest;

/**
 * Instances hold no state of their own; every setter and getter passes through to the one
 * generator, whose settings generateWebStr and getCalcJavaScript then use.
 */
public class WebTableGenerator {

	private HTMLReportGenerator htmlGenerator;



	public WebTableGenerator(GridData girdData, Report ezReport){
		// The generator takes the report first and the grid second, the reverse of this
		// constructor.
		htmlGenerator = new HTMLReportGenerator(ezReport, girdData);
	}

	public void setReportInfo(ReportInputInfo info){
		htmlGenerator.setInputInfo(info);
	}

	public void setEnumManager(EnumDictDataManager enumManager){
		htmlGenerator.setEnumDictManager(enumManager);
	}

	public void setRequest(HttpServletRequest request){
		htmlGenerator.setRequest(request);
	}

	public boolean getAllowInput(){
		return htmlGenerator.getAllowInput();
	}

	public void setAllowInput(boolean allowInput){
		htmlGenerator.setAllowInput(allowInput);
	}

	public void setWidthPercent(int widthPercent){
		htmlGenerator.setWidthPercent(widthPercent);
	}

	public void setHeightPercent(int heightPercent){
		htmlGenerator.setHeightPercent(heightPercent);
	}

	public String generateWebStr(){
		return htmlGenerator.generate();
	}
	
	/**
	 * A width percent of 1 to 100 gives a percentage string, e.g. 80 gives "80%". Zero, negatives
	 * and values over 100 fall back to the summed pixel width as a bare number such as "640", with
	 * no unit.
	 */
	public String getTableWidth(GridData grdata){
        int widthPercent=htmlGenerator.getWidthPercent();
        String tableWT="";
        if(widthPercent>0&&widthPercent<=100){
            if(widthPercent>0&&widthPercent<101)
               tableWT=widthPercent+"%";
        }else{
            tableWT=getRealTableWidth(grdata)+"";
        }
        return tableWT;
	}

	/**
	 * Sums the row-0 cell width of each visible column, starting at column 1 so column 0 never
	 * counts. With colCount 4 and column 2 hidden, the widths of columns 1 and 3 are added. Fewer
	 * than two columns give 0.
	 */
	private int getRealTableWidth(GridData grdata) {
		int width = 0;
		if(grdata.getColCount()>0){
			for(int j=1;j<grdata.getColCount();j++){
				if(grdata.getColVisible(j)){
					GridCell gridCell = grdata.getCell(j, 0);
					width = width + gridCell.getCellWidth();
				}
			}
		}
		return width;
	}
	
	/**
	 * Same walk as the width sum but down column 0, adding the cell height of each visible row
	 * from row 1 on.
	 */
	private int getRealTableHeight(GridData grdata) {
		int height = 0;
		if(grdata.getRowCount()>0){
			for(int j=1;j<grdata.getRowCount();j++){
				if(grdata.getRowVisible(j)){
					GridCell gridCell = grdata.getCell(0, j);
					height = height + gridCell.getCellHeight();
				}
			}
		}
		return height;
	}

    /**
     * Mirrors getTableWidth: 1 to 100 gives e.g. "50%", and anything else gives the summed pixel
     * height as a bare number.
     */
    public String getTableHeight(GridData grdata){
        int heightPercent=htmlGenerator.getHeightPercent();
        String tableHT="";
        if(heightPercent>0&&heightPercent<=100){
            if(heightPercent>0&&heightPercent<101)
               tableHT=heightPercent+"%";
        }else{
        	tableHT=getRealTableHeight(grdata)+"";
        }
        return tableHT;
	}
    
	/***
	 ***************************************************************************
	 * Description：获取单元格样式
	 */
	public static String getStyleStr(GridData grdata) {
		// Class names follow array position, so style i becomes .jqGStyle followed by i
		// (.jqGStyle0, .jqGStyle1 and so on). An empty array yields an empty string.
		StringBuffer sb = new StringBuffer();
		GridCell[] gridCellArray = grdata.getCellSytles();
		for (int i = 0; i < gridCellArray.length; i++) {
			sb.append(".jqGStyle" + i + " {\n");
			getoneCellStyle(gridCellArray[i], sb);
			sb.append("}\n");
		}
		return sb.toString();
	}

	/***
	 ***************************************************************************
	 * Description：获得某个单元格样式
	 */
	private static void getoneCellStyle(GridCell gridCell, StringBuffer sb) {
		// Writes only declarations, with no selector or braces; getStyleStr puts those around it.
		// Colors go through getLastColor, so negative values become system color names.
		String fontColor = getLastColor(gridCell.getFontColor());
		String strBEdgeColor = getLastColor(gridCell.getBEdgeColor());
		String strREdgeColor = getLastColor(gridCell.getREdgeColor());
		String strLEdgeColor = getLastColor(gridCell.getLEdgeColor());

		String strTEdgeColor = getLastColor(gridCell.getTEdgeColor());

		String strREdgeStyle = getEdgeStyleString(gridCell.getREdgeStyle());
		String strBEdgeStyle = getEdgeStyleString(gridCell.getBEdgeStyle());
		String strTEdgeStyle = getEdgeStyleString(gridCell.getTEdgeStyle());
		String strLEdgeStyle = getEdgeStyleString(gridCell.getLEdgeStyle());

		String backColor = getLastColor(gridCell.getBackColor());
		int fontSize = gridCell.getFontSize();
		// Taken from the right edge style and written as the right border width.
		int edgeWidth = getBorderWidth(gridCell.getREdgeStyle());
		int leftEdgeWidth = getLBorderWidth(gridCell);
		int topEdgeWidth = getTBorderWidth(gridCell);
		int backStyle = gridCell.getBackStyle();

		sb.append("");
		// Black, empty and the system name window are left out, so such text keeps the inherited
		// color.
		if ((!fontColor.equals("#000000")) && (!fontColor.equals(""))
				&& (!"window".equalsIgnoreCase(fontColor))) {
			sb.append("color:" + fontColor + ";\n");
		}

		// 灰色边框表头边框
		if (gridCell.getSilverHead()) {
			// Silver header cells get a raised look: light top and left edges, dark right and
			// bottom edges, all 1 wide, on a buttonface background.
			strTEdgeColor = "#FFFFFF";
			strREdgeColor = "#000000";
			strBEdgeColor = "#000000";
			strLEdgeColor = "#FFFFFF";
			topEdgeWidth = 1;
			edgeWidth = 1;
			leftEdgeWidth = 1;
			backColor = "buttonface";
		} else {
			// Other cells always get zero top and left width, so only their right and bottom edges
			// show.
			topEdgeWidth = 0;
			leftEdgeWidth = 0;
		}

		sb.append("border-top-color:" + strTEdgeColor + ";\n");

		sb.append("border-left-color:" + strLEdgeColor + ";\n");

		sb.append("border-right-color:" + strREdgeColor + ";\n");
		sb.append("border-bottom-color:" + strBEdgeColor + ";\n");

		sb.append("border-top-style:" + strTEdgeStyle + ";\n");

		sb.append("border-left-style:" + strLEdgeStyle + ";\n");

		sb.append("border-right-style:" + strREdgeStyle + ";\n");
		sb.append("border-bottom-style:" + strBEdgeStyle + ";\n");

		sb.append("border-top-width:" + topEdgeWidth + ";\n");

		sb.append("border-left-width:" + leftEdgeWidth + ";\n");

		sb.append("border-right-width:" + edgeWidth + ";\n");
		// Bottom width is 1 for silver header cells; otherwise getBorderWidth gives 1 or 2 from
		// the bottom edge style.
		sb.append("border-bottom-width:" + (gridCell.getSilverHead() ? 1 : getBorderWidth(gridCell.getBEdgeStyle())) + ";\n");

		sb.append("font-size:" + fontSize + "pt;\n");
		// 判断是否要加粗字体
		if (gridCell.getFontBold()) {
			sb.append("font-weight:bold;\n");
		}
		if (gridCell.getVertText()) {
			sb.append("writing-mode:tb-rl;\n");
		}
		// 对齐
		String strHAlign = getCellAlign(gridCell);
		String strVAlign = getCellVAlign(gridCell);

		// Left alignment is not written because it is the CSS default.
		if (!strHAlign.equals("left")) {
			sb.append("text-align:" + strHAlign + ";\n");
		}
		sb.append("vertical-align:" + strVAlign + ";\n");

		// 判断是否要使用斜体字
		if (gridCell.getFontItalic()) {
			sb.append("font-style:italic;\n");
		}
		// 判断是否要使用下划线
		if (gridCell.getFontUnderLine()) {
			sb.append("text-decoration:underline;\n");
		}

		String fontName = gridCell.getFontName();
		if (!"".equals(fontName.trim())) {
			// 去掉字体名中的双引号
			String strTemp = WebStringOption.replace(fontName, "\"", "", 1000);
			sb.append("font-family:\"" + strTemp + "\";\n");
		}
		// Back style 0 forces white whatever backColor holds. Otherwise an empty color, e.g. from
		// an unmapped system value, writes no background at all.
		if (backStyle == 0) {
			sb.append("background-color:#ffffff;\n");
		} else {
			if (!backColor.equals("")) {
				sb.append("background-color:" + backColor + ";\n");
			}
		}
		// With wrapping on, words may also break at any character, so long unspaced text stays
		// inside the cell width.
		if (gridCell.getWrapLine()) {
			sb.append("word-wrap:break-word;\n");
			sb.append("word-break:break-all;\n");
		}

		sb.append("");
	}

	/**
	 * True only when a '(' sits after the first character and before the last, and the first ')'
	 * is the final character. "run(1)" passes, while "(x)" and "run(1);" fail. Null or empty input
	 * gives false.
	 */
	protected static boolean isJavaScriptLink(String linkText) {
		if ((linkText == null) || (linkText.length() == 0)) {
			return false;
		}
		int pos = linkText.indexOf('(');
		if ((pos <= 0) || (pos >= linkText.length() - 1)) {
			return false;
		}
		pos = linkText.indexOf(')');
		if (pos != linkText.length() - 1) {
			return false;
		}
		return true;
	}

	/***
	 * *************************************************************************
	 * Description：获取样式颜色，负数为系统颜色
	 */
	public static String getLastColor(int color) {
		// Non-negative values are written as six hex digits: 255 gives "ff", padded to "#0000ff".
		// Negative values go to getSystemColor instead.
		String strColor = "";
		if (color < 0) {
			strColor = getSystemColor(color);
		} else {
			strColor = "#" + repairLength(Integer.toHexString(color));
		}
		return strColor;
	}

	/**
	 * Left-pads with zeros up to six characters; longer strings come back unchanged and null gives
	 * an empty string.
	 */
	private static String repairLength(String str) {
		String strRet = str;
		if (null == str)
			return "";
		while (strRet.length() < 6) {
			strRet = "0" + strRet;
		}
		return strRet;
	}

	/**
	 * *************************************************************************
	 * Description：当颜色代码为负数时
	 */
	private static String getSystemColor(int color) {
		// Compares the eight-digit hex form that Integer.toHexString gives a negative int against
		// a fixed list of CSS system color names. The last four listed values and any value not
		// listed return an empty string.
		String strColor = "";
		if ("ff000000".equals(Integer.toHexString(color))) {
			strColor = "scrollbar";
		} else if ("ff000001".equals(Integer.toHexString(color))) {
			strColor = "background";
		} else if ("ff000002".equals(Integer.toHexString(color))) {
			strColor = "activecaption";
		} else if ("ff000003".equals(Integer.toHexString(color))) {
			strColor = "inactivecaption";
		} else if ("ff000004".equals(Integer.toHexString(color))) {
			strColor = "menu";
		} else if ("ff000005".equals(Integer.toHexString(color))) {
			strColor = "window";
		} else if ("ff000006".equals(Integer.toHexString(color))) {
			strColor = "windowframe";
		} else if ("ff000007".equals(Integer.toHexString(color))) {
			strColor = "menutext";
		} else if ("ff000008".equals(Integer.toHexString(color))) {
			strColor = "windowtext";
		} else if ("ff000009".equals(Integer.toHexString(color))) {
			strColor = "captiontext";
		} else if ("ff00000a".equals(Integer.toHexString(color))) {
			strColor = "activeborder";
		} else if ("ff00000b".equals(Integer.toHexString(color))) {
			strColor = "inactiveborder";
		} else if ("ff00000c".equals(Integer.toHexString(color))) {
			strColor = "appworkspace";
		} else if ("ff00000d".equals(Integer.toHexString(color))) {
			strColor = "highlight";
		} else if ("ff00000e".equals(Integer.toHexString(color))) {
			strColor = "highlighttext";
		} else if ("ff00000f".equals(Integer.toHexString(color))) {
			strColor = "buttonface";
		} else if ("ff000010".equals(Integer.toHexString(color))) {
			strColor = "buttonshadow";
		} else if ("ff000011".equals(Integer.toHexString(color))) {
			strColor = "graytext";
		} else if ("ff000012".equals(Integer.toHexString(color))) {
			strColor = "buttontext";
		} else if ("ff000013".equals(Integer.toHexString(color))) {
			strColor = "inactivecaptiontext";
		} else if ("ff000014".equals(Integer.toHexString(color))) {
			strColor = "buttonhighlight";
		} else if ("ff000015".equals(Integer.toHexString(color))) {
			strColor = "threeddarkshadow";
		} else if ("ff000016".equals(Integer.toHexString(color))) {
			strColor = "threedhighlight";
		} else if ("ff000017".equals(Integer.toHexString(color))) {
			strColor = "infotext";
		} else if ("ff000018".equals(Integer.toHexString(color))) {
			strColor = "infobackground";
		} else if ("ff000019".equals(Integer.toHexString(color))) {
			strColor = "";
		} else if ("ff00001a".equals(Integer.toHexString(color))) {
			strColor = "";
		} else if ("ff00001b".equals(Integer.toHexString(color))) {
			strColor = "";
		} else if ("ff00001c".equals(Integer.toHexString(color))) {
			strColor = "";
		}
		return strColor;
	}

	/***
	 ***************************************************************************
	 * Description：获取单元格的水平方向对齐方式
	 */
	private static String getCellAlign(GridCell gridCell) {
		// Code 1 gives left, 2 right and 3 center; any other code falls back to left.
		int align = gridCell.getHorzAlign();
		String strHAlign = "";
		if (align == 1) {
			strHAlign = "left";
		}
		if (align == 2) {
			strHAlign = "right";
		}
		if (align == 3) {
			strHAlign = "center";
		}
		if ("".equals(strHAlign)) {
			strHAlign = "left";
		}
		return strHAlign;
	}

	/***************************************************************************
	 * Description：获取垂直方向对齐方式
	 */
	private static String getCellVAlign(GridCell gridCell) {
		// Code 1 gives top, 2 bottom and 3 middle; any other code becomes middle.
		int align = gridCell.getVertAlign();
		String strVAlign = "";
		if (align == 1) {
			strVAlign = "top";
		}
		if (align == 2) {
			strVAlign = "bottom";
		}
		if (align == 3) {
			strVAlign = "middle";
		}
		// WEB控件默认不填就是MIDDLE
		if ("".equals(strVAlign)) {
			strVAlign = "middle";
		}
		return strVAlign;
	}

	/***
	 ***************************************************************************
	 * Description：获取边框风格样式
	 */
	private static String getEdgeStyleString(int edgeStyle) {
		// Codes 0 and 2 give solid, 1 none, 3 dashed and 4 dotted; 7 and anything from 10 up give
		// double. Other codes, such as 5 or negatives, give an empty string, which writes a blank
		// border style.
		String strEdgeStyle = "";
		switch (edgeStyle) {
		case 0:
			strEdgeStyle = "solid";
			break;
		case 1:
			strEdgeStyle = "none";
			break;
		case 2:
			strEdgeStyle = "solid";
			break;
		case 3:
			strEdgeStyle = "dashed";
			break;
		case 4:
			strEdgeStyle = "dotted";
			break;
		case 7:
			strEdgeStyle = "double";
			break;
		default:
			break;

		}
		if (edgeStyle >= 10) {
			strEdgeStyle = "double";
		}
		return strEdgeStyle;
	}

	/***
	 ***************************************************************************
	 * Description：获取边框粗细
	 */
	private static int getBorderWidth(int edgeStyle) {
		// Any style code above 4 gives 2; everything else, negatives included, gives 1. For
		// example 7 gives 2 and 3 gives 1.
		int edgeWidth = 1;
		if (edgeStyle > 4) {
			edgeWidth = 2;
		}
		if (edgeStyle >= 10) {
			edgeWidth = 2;
		}
		return edgeWidth;
	}

	/**
	 * 
	 ***************************************************************************
	 * Description：获得左侧边框
	 */
	private static int getLBorderWidth(GridCell gridCell) {
		// Width is 1 only for back style 28, otherwise 0; getTBorderWidth applies the same test
		// for the top edge.
		int borderWidth = 0;
		if (gridCell.getBackStyle() == 28) {
			borderWidth = 1;
		}
		return borderWidth;
	}

	/***
	 * *************************************************************************
	 * Description：获取上侧边框
	 */
	private static int getTBorderWidth(GridCell gridCell) {
		int borderWidth = 0;
		if (gridCell.getBackStyle() == 28) {
			borderWidth = 1;
		}
		return borderWidth;
	}

	/***************************************************************************
	 * Description：生成单个单元格的 td 内容
	 */
	private static void getWebTdForPrint(StringBuffer strHTML, GridCell gridCell,
			GridData gridData) {
		// Column 0 cells write nothing, so each printed row starts from column 1.
		if (gridCell.getColNum() == 0) {
			return;
		}
		strHTML.append("<td ");
		strHTML.append("lx='" + gridCell.getColNum() + "' ");
		String strZBDataFormatedText = "";
		// 获取单元格的值
		String celltext = "";
		// For data type 9 the text is the first entry of the link information; for any other type
		// it is the plain cell data.
		if (gridCell.getDataType() == 9) {
			String strCellLink[] = gridCell.getLinkInformation();
			if (strCellLink != null && strCellLink[0].length() != 0) {
				celltext = strCellLink[0];
			}
		} else {
			celltext = gridCell.getCellData();
		}
		String isFitFontSize = "0";
		if (gridCell.getFitFontSize()) {
			isFitFontSize = "1";
		}

		// Spans are written only when above 1, since a td spans one row and one column by default.
		if (gridCell.getColSpan() > 1) {
			strHTML.append("colSpan='" + gridCell.getColSpan() + "' ");
		}
		if (gridCell.getRowSpan() > 1) {
			strHTML.append("rowSpan='" + gridCell.getRowSpan() + "' ");
		}

		String strREdgeStyle = getEdgeStyleString(gridCell.getREdgeStyle());
		strHTML.append("edgeStyle='" + strREdgeStyle + "' ");
		strHTML.append("fontName='" + gridCell.getFontName() + "' ");
		strHTML.append("fontSize='" + gridCell.getFontSize() + "' ");
		String strFontBlodStyle = "true";
		if (!gridCell.getFontBold()) {
			strFontBlodStyle = "false";
		}

		strHTML.append("blodStyle='" + strFontBlodStyle + "' ");
		strHTML.append("fontSize='" + gridCell.getFontSize() + "' ");
		strHTML.append("fontItalic='" + gridCell.getFontItalic() + "' ");

		// 对齐
		String strHAlign = getCellAlign(gridCell);
		String strVAlign = getCellVAlign(gridCell);

		if (!strHAlign.equals("left")) {
			strHTML.append("align='" + strHAlign + "' ");
		}
		strHTML.append("valign='" + strVAlign + "' ");
		strHTML.append("height='" + gridCell.getCellHeight() + "' ");

		strHTML.append("width='" + gridCell.getCellWidth() + "' ");

		if (gridCell.getRowNum() == 0) {
			if (gridCell.getColNum() == 0) {
				strHTML.append("width='0' ");
			} else {
				if (gridCell.getCellWidth() == 1) {
					strHTML.append("width='0' ");
				} else {
					strHTML.append("width='" + gridCell.getCellWidth() + "' ");
				}
			}
		}
		if ((gridCell.getColNum() == 0) && (gridCell.getRowNum() != 0)) {

			strHTML.append("width='0' ");

		}

		String sCellValue = null;

		String editStatus = "3";
		// The fft flag (1 when the font is fitted to the cell) is written only when both the
		// cell's left and top are nonzero.
		if (gridCell.getCellLeft() != 0 && gridCell.getCellTop() != 0) {
			 strHTML.append(" fft='" + isFitFontSize + "'");
		}
		strHTML.append(">");
		if (String.valueOf(9).equals(sCellValue)) {
			String strBlobInfo = "<font style='cursor:hand' onclick='onBlobTdClick(0)'><img src='images/fj.gif'></img>";
			strBlobInfo = strBlobInfo + "无" + "附件</font>";
			strBlobInfo += "&nbsp;&nbsp;<font style='cursor:hand' onclick='onBlobTdClick(1)'>修改</font>";
			strZBDataFormatedText = strBlobInfo;
		} else {
			// Null, empty and a single space become &nbsp; so the td is not left empty.
			if (("".equals(celltext) || null == celltext || " "
					.equals(celltext))) {
				strZBDataFormatedText = "&nbsp;";

			} else {
				// Non-blank text goes through WebStringOption.fixString before it is placed in the
				// td.
				strZBDataFormatedText = WebStringOption.fixString(celltext);
			}
		}

		if (!"1".equals(editStatus) && !"3".equals(editStatus)) {
			strZBDataFormatedText = "&nbsp;";
		}
		strHTML.append(strZBDataFormatedText);
		strHTML.append("</td>");
	}

	/**
	 * Description：获取所有单元格内容
	 */
	public static StringBuffer getWebTrsForPrint(GridData gridData) {
		// Rows are built from row 1 on; row 0 and any row whose column-0 cell height is 1 are
		// skipped.
		StringBuffer strReVal = new StringBuffer();
		int tableRow = gridData.getRowCount();
		int tableCol = gridData.getColCount();
		for (int row = 0; row < tableRow; row++) {
			GridCell gridCell = gridData.getCell(0, row);
			if (gridCell.getCellHeight() == 1 || row == 0) {
				continue;
			}
			strReVal.append("<tr ");
			strReVal.append(">");
			for (int col = 0; col < tableCol; col++) {
				GridCell cell = gridData.getCell(col, row);
				// Only the anchor cell of a merged block, whose own position equals its cellLeft
				// and cellTop, gets a td. The cells it covers are skipped because the anchor's
				// colSpan and rowSpan already reach over them.
				if (cell.getCellLeft() == cell.getColNum()
						&& cell.getCellTop() == cell.getRowNum()) {
					getWebTdForPrint(strReVal, cell, gridData);
				} else {
					continue;
				}
			}
			strReVal.append("</tr>\n");
		}
		return strReVal;
	}

	/**
	 * Builds an inline style string. The size is written as a bare number with no unit, unlike
	 * getoneCellStyle, which adds pt.
	 */
	public static String getFontStyleStr(Font cellFont) {
		StringBuffer sb = new StringBuffer();
		sb.append("font-Family:" + cellFont.getName() + ";");
		sb.append("font-Size:" + cellFont.getSize() + ";");
		if (cellFont.getBold())
			sb.append("font-Weight:bold;");
		if (cellFont.getItalic())
			sb.append("font-Style:italic;");

		sb.append("color:" + getLastColor(cellFont.getColor()) + ";");
		return sb.toString();
	}

	/***
	 ***************************************************************************
	 * Description：取运算脚本
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getCalcJavaScript() throws Exception {
		// Passes straight through to the generator, including any exception it throws.
		return htmlGenerator.getCalcJavaScript();
	}

	/**
	 * Description：生成默认ID值
	 * 
	 * @param col
	 * @param row
	 * @return
	 */
	public static String makeCellID(int col, int row) {
		// Row comes before column in the id: makeCellID(3, 5) gives "cell_5_3".
		return "cell_" + Integer.toString(row) + "_"
				+ Integer.toString(col);
	}

}
