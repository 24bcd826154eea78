/*
 * Exports one GridData grid into a single-sheet Excel workbook through the jxl library, writing
 * the result into an in-memory byte stream that getOutStream returns. exportSingleTable creates
 * the workbook and sheet, then writeWorkSheet calls the overridable writeTitle hook and walks the
 * grid from fromRowIndex/fromColIndex. For each cell it picks a format by data type, then merges
 * spanned cells and hides invisible rows. Once every cell is placed, adjustColWidth reads the
 * sheet's merged ranges, collected into mergeRangeList, to size or hide columns. The start indexes
 * and exportBGColor are read while cells are written, so they must be set before
 * exportSingleTable.
 */
package com.cyvonia.ezReport.output;

import com.cyvonia.grid.CellDataProperty;
import com.cyvonia.grid.CurrencyCellProperty;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import com.cyvonia.grid.NumberCellProperty;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.CellView;
import jxl.Range;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 导出报表数据到Excel
 *
 * 用法：
 * 1.通过setFromRowIndex/setFromColIndex设定表单内容的内部开始坐标（排除标题部分）。
 * 2.需要输出标题时，扩展本类并重写writeTitle()函数，
 *     在此函数中，实现标题部分的内容输出，并返回标题所占行数。
 * 3.调用exportSingleTable导出单个数据表，再通过getOutStream获取输出结果。
 *
 *    此excel导出类，采用jxl作为数据交换层
 */
public class Out2Excel
{
    /**
     * Characters removed from the table name before it becomes the sheet name, via
     * JqLib.strExclude in exportSingleTable.
     */
    private static final char[] WorkSheetNameExcludes = new char[]{':','/','?','*','[',']'};

    /**
     * Lower bound for font point size: configFont raises any smaller cell font size to this, e.g.
     * a cell size of 8 is written as 10.
     */
    private static final int DFT_FONT_SIZE = 10;

    /** 最小列宽 */
    private static final int MIN_COL_WIDTH = 6;

    /** 货币格式 */
    private static final String CURRENCY_FORMAT = "#,##0.00";

    /**
     * Set to a message whenever exportSingleTable returns false; a successful call leaves it
     * untouched, so it may still hold an earlier call's message.
     */
    public String errorMsg = null;

    /**
     * Raw list of jxl Range objects, refilled by buildMergeRangeList right before column widths
     * are computed and read by cellInColSpanRange.
     */
    private List mergeRangeList = new ArrayList();

    /** 导出结果输出流 */
    protected ByteArrayOutputStream byteArrOutStream = new ByteArrayOutputStream();

    /** 表单内部行开始坐标 */
    private int fromRowIndex = 1;

    /** 表单内部列开始坐标 */
    private int fromColIndex = 1;

    /**
     * 同时设定表单内部行列开始坐标
     * @param aRowcolIndex 内部行列开始坐标值
     */
    public void setFromRowcolIndex(int aRowcolIndex)
    {
        // One index sets both, e.g. 0 exports from grid cell (0,0), while the default of 1 skips
        // grid row 0 and column 0.
        fromRowIndex = aRowcolIndex;
        fromColIndex = aRowcolIndex;
    }

    /**
     * 表单内部行开始坐标
     * @param aRowIndex 表单内部行开始坐标
     */
    public void setFromRowIndex(int aRowIndex)
    {
        fromRowIndex = aRowIndex;
    }

    /**
     * 表单内部列开始坐标
     * @param aColIndex 表单内部列开始坐标
     */
    public void setFromColIndex(int aColIndex)
    {
        fromColIndex = aColIndex;
    }

    /** 是否导出背景色 */
    private boolean exportBGColor = true;

    /**
     * 设置是否导出背景色
     */
    public void setExportBGColor(boolean aValue)
    {
        // Read by configCellFormat for every cell, so it must be set before exportSingleTable is
        // called.
        exportBGColor = aValue;
    }

    /**
     * 导出单个表格
     *
     * @param   tableName       表单的名称，将据此命名sheet名称
     *          gd              要导出的GridData数据
     *
     * @return  true表示导出成功，false表示导出出错，具体错误信息，请参见errorMsg
     */
    public boolean exportSingleTable(String tableName, GridData gd)
    {
        WritableWorkbook wb = null;
        try
        {
            // The workbook streams into byteArrOutStream, so the exported bytes appear there only
            // after writeWorkbook writes and closes it.
            wb = Workbook.createWorkbook(byteArrOutStream);
        }
        catch (IOException ex)
        {
            // The IOException is only printed; the null check below turns it into a false result
            // with errorMsg set.
            ex.printStackTrace();
        }

        if (wb == null)
        {
            errorMsg = "创建可写工作簿时失败！";
            return false;
        }

        // The sheet is inserted at index 0 under the table name with the excluded characters
        // removed.
        WritableSheet ws = wb.createSheet(JqLib.strExclude(tableName, WorkSheetNameExcludes),0);
        if (ws == null)
        {
            errorMsg = "创建可写工作表时失败！";
            return false;
        }

        try
        {
            // Any exception raised while writing cells, including a non-numeric currency edit
            // text, ends up in the catch below.
            writeWorkSheet(ws, gd);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // The exception message is passed through JqLib.getLine with index 0 before being
            // appended to errorMsg.
            errorMsg = new StringBuffer().append("把数据写入到工作表时出现异常：")
                .append(JqLib.getLine(ex.getMessage(), 0)).toString();
            return false;
        }

        // Failures inside writeWorkbook are only printed, so the method still returns true after
        // this call.
        writeWorkbook(wb);

        wb=null;

        return true;
    }

    /**
     * Write must precede close; exceptions from either step are printed and swallowed.
     */
    private void writeWorkbook(WritableWorkbook wb)
    {
        if (wb == null)
            return;

        try
        {
            wb.write();
            wb.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 导出表单标题
     *
     * @param  ws           可写表单对象
     *         columnCount   要书写的数据列数量
     * @return 标题所占行数
     * @throws Exception
     */
    protected int writeTitle(WritableSheet ws, int columnCount) throws Exception
    {
        // The default writes no title, so data starts at sheet row 0; an override returns how many
        // rows it wrote, and data rows are shifted down by that count.
        return 0;
    }

    /**
     * 把GridData数据写入到WritableSheet
     *
     * @param ws      要被写入数据的Excel工作表
     *        gd      保存要写入数据的数据簿
     */
    private void writeWorkSheet(WritableSheet ws, GridData gd) throws Exception
    {
        //初始标题部分行数为0
        int titleRowCount = 0;

        //调用扩展方法，写标题
        titleRowCount = writeTitle(ws, gd.getColCount());

        // Grid cell (j, i) lands at sheet column j-fromColIndex and row
        // i-fromRowIndex+titleRowCount; e.g. with both start indexes at 1 and a 2-row title, grid
        // cell (1,1) goes to sheet cell (0,2).
        GridCell cell;
        for (int i=fromRowIndex;i<gd.getRowCount();i++)
        {
            for (int j = fromColIndex; j < gd.getColCount();j++)
            {
                // getCell takes the column first, then the row.
                cell = gd.getCell(j, i);
                // A null cell is skipped, leaving that sheet cell empty and unformatted.
                if (cell == null)
                    continue;

                WritableCellFormat wcf;
                //数值类型的单元格值
                double f = 0;


                //为提高精度，统一转化为double处理（2:浮点，3:货币）
                if (cell.getDataType() == 2 ||
                    cell.getDataType() == 3)
                {
                    try
                    {
                        // Commas are stripped first, e.g. "1,234.5" parses to 1234.5; an
                        // unparsable value leaves f at 0.
                        f = Double.parseDouble(commaTrim(cell.getCellData()));
                    }
                    catch (NumberFormatException ex)
                    {
                        //无法解析时按0处理
                    }
                }

                if (cell.getDataType() == 2)
                {
                    //若为空，则Excel也为空
                    if (StringUtils.isEmpty(cell.getCellData()))
                    {
                        // An empty float cell becomes an empty text label that still carries the
                        // cell's font, alignment, colour and borders.
                        wcf = newAutoCellFormat(cell);
                        ws.addCell(new Label(j-fromColIndex, i-fromRowIndex+titleRowCount, "", wcf));
                    }
                    //判断是否为千分符
                    else if (cell.getShowText().endsWith("‰"))
                    {
                        // Per-mille values are written as text: f is multiplied by 1000, formatted
                        // with grouping, and the ‰ suffix appended.
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setGroupingUsed(true);

                        String strText = cell.getShowText();
                        String strSuffix = "‰";
                        // Scans back for the last '.' and uses the digits between it and the
                        // trailing ‰ as fixed fraction digits; e.g. "12.34‰" has length 6 and '.'
                        // at 2, giving 6-2-2 = 2. Without a '.' the NumberFormat keeps its default
                        // fraction digits.
                        for (int k=strText.length()-1;k>=0;k--)
                        {
                            if (strText.charAt(k) == '.')
                            {
                                int nDecimal = strText.length() - k - 2;
                                nf.setMinimumFractionDigits(nDecimal);
                                nf.setMaximumFractionDigits(nDecimal);
                                break;
                            }
                        }

                        wcf = newAutoCellFormat(cell);
                        ws.addCell(new Label(j-fromColIndex, i-fromRowIndex+titleRowCount,
                                    new StringBuffer().append(nf.format(f*1000)).append(strSuffix).toString(), wcf));
                    }
                    else
                    {
                        //其他数值（含百分比）按数字格式输出
                        String strFormat = getDataCellFormat(cell);
                        // Percent show text replaces the grouped pattern with getNumFormatStr's
                        // percent pattern, so the cell keeps the raw fraction and Excel displays
                        // it times 100.
                        if (cell.getShowText().endsWith("%"))
                            strFormat = getNumFormatStr(cell);
                        jxl.write.NumberFormat nf = new jxl.write.NumberFormat(strFormat);
                        wcf = new WritableCellFormat(nf);
                        configCellFormat(wcf,cell);
                        // Written as a real number cell, unlike the per-mille branch, so Excel can
                        // compute with it.
                        ws.addCell(new jxl.write.Number(j-fromColIndex, i-fromRowIndex+titleRowCount, f, wcf));
                    }
                }
                else if (cell.getDataType() == 3)
                {
                    // Only an exactly empty currency value becomes an empty label; any other text
                    // goes on to numeric parsing.
                    if ("".equals(cell.getCellData()))
                    {
                        wcf = newAutoCellFormat(cell);
                        ws.addCell(new Label(j-fromColIndex, i-fromRowIndex+titleRowCount, "", wcf));
                    }
                    else
                    {
                        String strFontName = cell.getFontName();
                        int nFontSize = cell.getFontSize();
                        // A null font name falls back to 宋体; configFont then raises the size given
                        // here to at least DFT_FONT_SIZE.
                        WritableFont wf = new WritableFont(WritableFont.createFont((strFontName == null)? "宋体":strFontName), nFontSize);
                        configFont(wf, cell);
                        String strFormat = CURRENCY_FORMAT;
                        CurrencyCellProperty ccp = new CurrencyCellProperty(cell);
                        String strUnitString= ccp.getUnitString();
                        // A one-character unit prefixes both sections of the pattern, e.g. "¥"
                        // gives "¥#,##0.00;¥-#,##0.00", so negatives show as ¥-1,234.00; longer or
                        // empty units keep the plain pattern.
                        if (strUnitString.length() == 1)
                        {
                            strFormat = new StringBuffer().append(strUnitString).append(CURRENCY_FORMAT)
                                .append(";").append(strUnitString).append("-").append(CURRENCY_FORMAT).toString();
                        }
                        WritableCellFormat wcfAll = new WritableCellFormat(wf, new jxl.write.NumberFormat(strFormat));
                        configCellFormat(wcfAll, cell);
                        // The value comes from the edit text, replacing the f parsed from cell
                        // data above; non-numeric text throws here and makes exportSingleTable
                        // return false.
                        f = Double.parseDouble(commaTrim(cell.getEditText()));
                        ws.addCell(new jxl.write.Number(j-fromColIndex, i-fromRowIndex+titleRowCount, f, wcfAll));
                    }
                }
                else
                {
                    wcf = newAutoCellFormat(cell);
                    String strData = cell.getShowText();
                    //仅含空白字符时输出空串
                    if (StringUtils.trim(strData).equals(""))
                        strData = "";
                    //超链接类型输出链接信息
                    if (cell.getDataType() == 9)
                        strData = cell.getLinkInformation()[0];
                    // Every type other than float and currency, hyperlinks included, is written as
                    // a plain text label.
                    ws.addCell(new Label(j-fromColIndex, i-fromRowIndex+titleRowCount, strData, wcf));
                }

                //合并
                if (cell.getCellLeft() == cell.getColNum() &&
                    cell.getCellTop() == cell.getRowNum() &&
                    (cell.getColSpan() > 1 || cell.getRowSpan() > 1))
                {
                    // Only the anchor cell, whose left/top equal its own column/row, triggers the
                    // merge; e.g. an anchor at sheet (0,2) with colSpan 3 and rowSpan 2 merges
                    // (0,2) to (2,3).
                    ws.mergeCells(j-fromColIndex, i-fromRowIndex+titleRowCount, j-fromColIndex+cell.getColSpan()-1, i-fromRowIndex+titleRowCount+cell.getRowSpan()-1);
                }
            }

            //行隐藏
            if (!gd.getRowVisible(i))
            {
                // Hidden rows are first shrunk to height 1; the loop after adjustColWidth reads
                // this row view back and marks it hidden.
                ws.setRowView(i-fromRowIndex+titleRowCount,1);
            }
        }
        // Column sizing runs only after all cells and merges exist, since it measures sheet
        // contents and merged ranges.
        adjustColWidth(ws, gd);

        //行隐藏
        for (int i=fromRowIndex;i<gd.getRowCount();i++)
        {
            if (!gd.getRowVisible(i))
            {
                CellView rv = ws.getRowView(i-fromRowIndex+titleRowCount);
                rv.setHidden(true);
                ws.setRowView(i-fromRowIndex+titleRowCount, rv);
            }
        }
    }

    /**
     * 返回可自动设定格式的新单元格格式对象
     *
     * @param   cell    用来获取格式信息的报表单元格
     * @return  新单元格格式对象
     * @throws  Exception(字体无法创建时抛出)
     */
    private WritableCellFormat newAutoCellFormat(GridCell cell) throws Exception
    {
        // An empty or null font name falls back to 宋体; the format carries font, alignment,
        // background and borders, but no number format.
        WritableFont wf = new WritableFont(WritableFont.createFont(StringUtils.isEmpty(cell.getFontName())?"宋体":cell.getFontName()),cell.getFontSize());
        configFont(wf, cell);
        WritableCellFormat wcf = new WritableCellFormat(wf);
        configCellFormat(wcf, cell);
        return wcf;
    }

    /**
     * 把百分比数值转化为数字格式串
     */
    private String getNumFormatStr(GridCell cell)
    {
        // The % display absorbs two of the cell's decimals, e.g. decimal 4 gives "0.00%", decimal
        // 3 gives "0.0%", and 2 or fewer give "0%".
        NumberCellProperty ncp = new NumberCellProperty(cell);
        String strInt = "0";
        int nDecimal = ncp.getDecimal();
        nDecimal -= 2;
        if (nDecimal > 0)
            strInt = new StringBuffer().append(strInt).append(".").toString();
        for (int j = 1; j <= nDecimal; j++)
        {
            strInt = new StringBuffer().append(strInt).append("0").toString();
        }
        return new StringBuffer().append(strInt).append("%").toString();
    }

    /**
     * 此处固定产生浮点型格式
     */
    private String getDataCellFormat(GridCell cell)
    {
        StringBuffer strBuf = new StringBuffer();

        // Examples: decimal 2 gives "#,##0.00", decimal 0 gives "#,###", and a negative decimal
        // gives "#,###.##########", with up to ten optional fraction digits.
        int nDecimal = new NumberCellProperty(new CellDataProperty(cell)).getDecimal();
        strBuf.append("#,##");
        if (nDecimal > -1)
        {
            if (nDecimal > 0)
                strBuf.append("0.");
            else
                strBuf.append("#");

            for (int j = 0; j < nDecimal; j++)
            {
                strBuf.append("0");
            }
        }
        else
        {
            //指定最大精度
            strBuf.append("#.##########");
        }
        return strBuf.toString();
    }

    /**
     * 配置单元格格式
     */
    private void configCellFormat(WritableCellFormat wcf, GridCell cell) throws Exception
    {
        //若为浮点类型，则强制浮点类型都是右对齐
        if  (cell.getDataType() == 2)
        {
            // Float cells ignore the cell's own horizontal alignment and are always right-aligned.
            wcf.setAlignment(Alignment.RIGHT);
        }
        else
        {
            // Codes 1, 2 and 3 map to left, right and centre; any other code falls back to left.
            switch (cell.getHorzAlign())
            {
                case 1:
                    wcf.setAlignment(Alignment.LEFT);
                    break;
                case 2:
                    wcf.setAlignment(Alignment.RIGHT);
                    break;
                case 3:
                    wcf.setAlignment(Alignment.CENTRE);
                    break;
                default:
                    wcf.setAlignment(Alignment.LEFT);
            }
        }

        // Vertical codes map the same way, but unknown codes default to centre.
        switch (cell.getVertAlign())
        {
            case 1:
                wcf.setVerticalAlignment(VerticalAlignment.TOP);
                break;
            case 2:
                wcf.setVerticalAlignment(VerticalAlignment.BOTTOM);
                break;
            case 3:
                wcf.setVerticalAlignment(VerticalAlignment.CENTRE);
                break;
            default:
                wcf.setVerticalAlignment(VerticalAlignment.CENTRE);
        }

        if (exportBGColor)
        {
            // The background goes through getColour with isFont false, so a value of 0 becomes
            // white.
            Colour cl = getColour(cell.getBackColor(),false);
            wcf.setBackground(cl);
        }
        // Each edge is mapped separately by getBorderLineStyle, where unknown codes become thin
        // lines.
        wcf.setBorder(Border.LEFT, getBorderLineStyle(cell.getLEdgeStyle()));
        wcf.setBorder(Border.TOP, getBorderLineStyle(cell.getTEdgeStyle()));
        wcf.setBorder(Border.RIGHT, getBorderLineStyle(cell.getREdgeStyle()));
        wcf.setBorder(Border.BOTTOM, getBorderLineStyle(cell.getBEdgeStyle()));
    }

    /**
     * 设置Excel字体
     */
    private void configFont(WritableFont wf, GridCell cell)throws Exception
    {
        // Sizes below DFT_FONT_SIZE are raised to it, e.g. 9 becomes 10 while 12 stays 12.
        wf.setPointSize((cell.getFontSize()<DFT_FONT_SIZE)?DFT_FONT_SIZE:cell.getFontSize());
        wf.setBoldStyle(cell.getFontBold()?WritableFont.BOLD:WritableFont.NO_BOLD);
        wf.setItalic(cell.getFontItalic());
        wf.setUnderlineStyle((cell.getFontUnderLine())?UnderlineStyle.SINGLE:UnderlineStyle.NO_UNDERLINE);
        // Font colour uses getColour with isFont true, so unmatched colours fall back to black
        // instead of white.
        wf.setColour(getColour(cell.getFontColor(), true));
    }

    /**
     * 调整所有列的列宽
     */
    private void adjustColWidth(WritableSheet ws, GridData gd) throws Exception
    {
        // Refreshes mergeRangeList first, because cellInColSpanRange consults it for every cell
        // below.
        buildMergeRangeList(ws);
        //自动调整每一列的宽度
        for (int i = 0; i < ws.getColumns();i++)
        {
            // Sheet column i corresponds to grid column i+fromColIndex, undoing the offset applied
            // when writing.
            if (!gd.getColVisible(i+fromColIndex))
            {
                CellView cv = ws.getColumnView(i);
                cv.setHidden(true);
                ws.setColumnView(i,cv);
                continue;
            }

            Cell[] cellArr = ws.getColumn(i);
            if (cellArr == null || cellArr.length == 0)
                continue;

            int nColWidth = 0;
            for (int j = 0; j < cellArr.length;j++)
            {
                Cell cell = cellArr[j];
                //忽略跨列的合并单元格
                if (cellInColSpanRange(cell))
                    continue;

                // Wrapped cells contribute 0, so they never widen the column.
                int nCurWidth = 0;
                //若强制换行，则忽略宽度
                if (!cell.getCellFormat().getWrap())
                {
                    // Width counts bytes in the platform default charset, so "abc" counts 3 while
                    // a CJK character counts 2 or 3 depending on that charset.
                    String strContent = cell.getContents();
                    //按字节数估算宽度，中文字符占多个字节
                    nCurWidth = strContent.getBytes().length;
                }
                if (nCurWidth > nColWidth)
                {
                    nColWidth = nCurWidth;
                }
            }
            // Example: longest content of 3 bytes is raised to 6 and gives a width of 8; 20 bytes
            // gives 22.
            if (nColWidth < MIN_COL_WIDTH)
            {
                nColWidth = MIN_COL_WIDTH;
            }
            //额外保留2个字符的固定宽度
            ws.setColumnView(i, nColWidth +2);
        }
    }

    /**
     * 从单元格属性中获取颜色对象
     * @param   colorValue  颜色整型值
     * @param   isFont      此颜色是否是字体颜色
     * @return  颜色对象
     */
    public static Colour getColour(int colorValue, boolean isFont)
    {
        Colour cl;
        // Integer.toHexString turns a negative value into an eight-digit hex string that is looked
        // up in the fixed table; e.g. -1 becomes "ffffffff", which matches no entry and yields
        // black for fonts, white otherwise.
        if (colorValue < 0)
        {
            cl = getColour(Integer.toHexString(colorValue), isFont);
            return cl;
        }
        // Zero means white only for backgrounds; a zero font colour continues to the RGB split.
        if (colorValue == 0 && !isFont)
            return Colour.WHITE;
        else
        {
            //分解RGB
            int nRed = (0x00FF0000&colorValue)>>16;
            // The value is read as 0xRRGGBB, e.g. 0x3366FF splits into red 51, green 102 and blue
            // 255; higher bits are masked off.
            int nGreen = (0x0000FF00&colorValue)>>8;
            int nBlue = 0x000000FF&colorValue;

            //特殊色
            if (nRed==nGreen && nGreen==nBlue && nBlue == 176)
            {
                // An exact grey of 176,176,176 maps straight to GRAY_25 before any palette search.
                return Colour.GRAY_25;
            }

            // Exact matches against jxl's default palette come first, and the first matching
            // colour in list order wins.
            cl = getMatchColor(nRed, nGreen, nBlue, Colour.getAllColours(), isFont);
            if (cl != null)
            {
                return cl;
            }

            // When JxlColour.getApproximateColor also returns null, the result is black for fonts
            // and white for backgrounds.
            cl = JxlColour.getApproximateColor(colorValue);
            if (cl != null)
            {
                return cl;
            }

            if (isFont)
                return Colour.BLACK;
            else
                return Colour.WHITE;
        }
    }

    /**
     * Maps the exact hex strings produced for negative colour values to fixed jxl colours, several
     * of them depending on isFont.
     */
    private static Colour getColour(String colorValue, boolean isFont)
    {
        if ("ff000000".equals(colorValue))
                return Colour.GRAY_25;
        if ("ff000001".equals(colorValue))
                return Colour.LIGHT_BLUE;
        if ("ff000002".equals(colorValue))
                return Colour.DARK_TEAL;
        if ("ff000003".equals(colorValue))
                return Colour.GREY_50_PERCENT;
        if ("ff000004".equals(colorValue))
                return Colour.GRAY_25;
        if ("ff000005".equals(colorValue))
                return Colour.WHITE;
        if ("ff000006".equals(colorValue))
                return isFont ? Colour.BLACK : Colour.GRAY_80;
        if ("ff000007".equals(colorValue))
                return isFont ? Colour.BLACK : Colour.GRAY_80;
        if ("ff000008".equals(colorValue))
                return isFont ? Colour.BLACK : Colour.GRAY_80;
        if ("ff000009".equals(colorValue))
                return Colour.WHITE;
        if ("ff00000a".equals(colorValue))
                return Colour.GRAY_25;
        if ("ff00000b".equals(colorValue))
                return Colour.GRAY_25;
        if ("ff00000c".equals(colorValue))
                return Colour.GRAY_50;
        if ("ff00000d".equals(colorValue))
                return Colour.DARK_TEAL;
        if ("ff00000e".equals(colorValue))
                return Colour.WHITE;
        if ("ff00000f".equals(colorValue))
                return Colour.GRAY_25;
        if ("ff000010".equals(colorValue))
                return Colour.GRAY_25;
        if ("ff000011".equals(colorValue))
                return Colour.GRAY_25;
        if ("ff000012".equals(colorValue))
                return isFont ? Colour.BLACK : Colour.GRAY_80;
        if ("ff000013".equals(colorValue))
                return Colour.GRAY_25;
        if ("ff000014".equals(colorValue))
                return Colour.WHITE;
        if ("ff000015".equals(colorValue))
                return Colour.GRAY_80;
        if ("ff000016".equals(colorValue))
                return Colour.GRAY_25;
        if ("ff000017".equals(colorValue))
                return isFont ? Colour.BLACK : Colour.GRAY_80;
        if ("ff000018".equals(colorValue))
                return Colour.YELLOW;
        return isFont ? Colour.BLACK : Colour.WHITE;
    }

    /**
     * 在颜色列表中找出RGB值完全相同的颜色
     * @param   nRed        颜色中的红色值
     * @param   nGreen      颜色中的绿色值
     * @param   nBlue       颜色中的蓝色值
     * @param   cls         颜色数组
     * @param   isFont      指示颜色是否是字体颜色
     * @return  从给出的颜色列表中找出的颜色，找不到时返回null
     */
    public static Colour getMatchColor(int nRed, int nGreen, int nBlue, Colour[] cls, boolean isFont)
    {
        // Linear scan returning the first colour whose default RGB equals the requested
        // components, or null when none does.
        for (int i = 0; i < cls.length; i++)
        {
            Colour cl = cls[i];
            //非字体颜色时跳过这几种特殊颜色值
            if (!isFont &&
                ((cl.getValue() == 32750) ||
                 (cl.getValue() == 32767) ||
                 (cl.getValue() == 8)))
            {
                continue;
            }
            jxl.format.RGB rgb = cl.getDefaultRGB();
            if (nRed == rgb.getRed() && nGreen == rgb.getGreen() && nBlue == rgb.getBlue())
            {
                return cl;
            }
        }
        return null;
    }

    /**
     * 把RiceGrid的内部线型转化为Excel边框线类型
     * @param   riceCBorder     RiceGrid的内部边框值
     * @return  转化后的Excel边框线类型
     */
    public static BorderLineStyle getBorderLineStyle(int riceCBorder)
    {
        // Codes 0, 2 and any unknown code give THIN, 1 gives NONE, 7 to 9 give THICK, and 10 to 15
        // give DOUBLE.
        switch (riceCBorder)
        {
            case 0:
                return BorderLineStyle.THIN;
            case 1:
                return BorderLineStyle.NONE;
            case 2:
                return BorderLineStyle.THIN;
            case 3:
                return BorderLineStyle.DASHED;
            case 4:
                return BorderLineStyle.DOTTED;
            case 5:
                return BorderLineStyle.DASH_DOT;
            case 6:
                return BorderLineStyle.DASH_DOT_DOT;
            case 7:
                return BorderLineStyle.THICK;
            case 8:
                return BorderLineStyle.THICK;
            case 9:
                return BorderLineStyle.THICK;
            case 10:
                return BorderLineStyle.DOUBLE;
            case 11:
                return BorderLineStyle.DOUBLE;
            case 12:
                return BorderLineStyle.DOUBLE;
            case 13:
                return BorderLineStyle.DOUBLE;
            case 14:
                return BorderLineStyle.DOUBLE;
            case 15:
                return BorderLineStyle.DOUBLE;
            default:
                return BorderLineStyle.THIN;
        }
    }

    /**
     * 将表中的合并区域加入到一个列表中
     */
    private void buildMergeRangeList(WritableSheet ws)
    {
        // Cleared on every call so ranges from a previous export never affect this sheet's width
        // calculation.
        mergeRangeList.clear();
        Range[] rangeArr = ws.getMergedCells();
        if (rangeArr == null || rangeArr.length == 0)
            return;

        for (int i = 0; i < rangeArr.length;i++)
        {
            mergeRangeList.add(rangeArr[i]);
        }
    }

    /**
     * 判断单元格是否在跨列区域
     */
    private boolean cellInColSpanRange(jxl.Cell cell)
    {
        for (int i = 0; i < mergeRangeList.size();i++)
        {
            Range range = (Range)mergeRangeList.get(i);
            Cell cellTopLeft = range.getTopLeft();
            Cell cellBottomRight = range.getBottomRight();
            // Ranges within a single column are skipped, so only cells under a multi-column merge
            // are left out of width measurement.
            if (cellBottomRight.getColumn() <= cellTopLeft.getColumn())
            {
                continue;
            }

            // The cell is inside when both its column and row lie within the range's inclusive
            // corners.
            if ((cell.getColumn()>=cellTopLeft.getColumn())&&(cell.getColumn() <= cellBottomRight.getColumn()))
            {
                if ((cell.getRow()>=cellTopLeft.getRow())&&(cell.getRow()<=cellBottomRight.getRow()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 去除字符串中的逗号','
     */
    public static String commaTrim(String strSource)
    {
        // Keeps every character except commas, e.g. "-1,234,567.8" becomes "-1234567.8".
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < strSource.length();i++)
        {
            char c = strSource.charAt(i);
            if (c != ',')
                strBuf.append(strSource.charAt(i));
        }
        return strBuf.toString();
    }

    /**
     * Returns the stream the workbook was written into; it holds the workbook only once
     * exportSingleTable has written and closed it.
     */
    public ByteArrayOutputStream getOutStream() {
        return byteArrOutStream;
    }
}
