/*
 * Collects report-wide overrides and per-cell-name ReportCellMap entries, with every value
 * starting at -1, which leaves the report as it is. The overrides are a number display option,
 * minimum float rows and four print settings. applyTo pushes each set value onto a Report in
 * order: the number option, then float rows on cells of type 1 or 2. Next, each cell map is
 * applied to the cells carrying its name. Last, the print settings are serialized into the grid's
 * extra data.
 */
package com.cyvonia.ezReport.util;

import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.Cells;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.PrintOptions;
import com.cyvonia.util.MemStream;
import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表选项信息类
 * <p>在此包含：数字显示选项、打印设置选项、报表最小变动行数</p>
 * 
 */
public class ReportOptions {
	
	private int numDispOption ;
	private int minFloatRows ;
	private int printZoom ;
	private int printMode ;
	private int printPageRows ;
	private int printOrientation ;
	private List cellmaps ;
	
	{
		numDispOption = DEFAULT_OPTION;
		minFloatRows = DEFAULT_OPTION;
		printZoom = DEFAULT_OPTION;
		printMode = DEFAULT_OPTION;
		printPageRows = DEFAULT_OPTION;
		printOrientation = DEFAULT_OPTION;
		cellmaps = new ArrayList();
	}
	/**
	 * 默认选项，也就是说选项采用默认值时，可以把操作设置为该选项
	 */	
	public static final int DEFAULT_OPTION = -1;
	/**
	 * 打印模式：普通打印
	 */	
	public static final int PRINT_MODE_COMMON = 0;
	/**
	 * 打印模式：套打
	 */
	public static final int PRINT_MODE_OVERPRINT = 1;
	/**
	 * 打印方向：纵向
	 */	
	public static final int PRINT_PAGE_VERTICAL = 1;
	/**
	 * 打印方向：横向
	 */
	public static final int PRINT_PAGE_HORIZON = 2;
	
	
	public void applyTo(Report rpt){
		if(numDispOption != DEFAULT_OPTION){
			rpt.setNumberDisplayOption(numDispOption);
		}
		if(minFloatRows != DEFAULT_OPTION){
			Cells os = rpt.getCells();
			Cell cell ;
			for(int i = 0;i < os.size();i++){
				cell = os.get(i);
				// The report-wide minimum goes only to cells of type 1 or 2. It runs before the
				// cell maps, so a map's own value replaces it on list controllers the map covers.
				if(cell.getCellType() == 1 || cell.getCellType() == 2){
					cell.setMinFloatRows(minFloatRows);
				}
			}		
		}
		ReportCellMap map ;
		for(int i = 0;i < this.cellmaps.size();i++){
			map = (ReportCellMap)cellmaps.get(i);
			// Maps with nothing set or with no name are skipped; a name may match several cells,
			// and each one is updated.
			if(!map.isDefault() && map.getCellName() != null && map.getCellName().length() != 0){
				List list = rpt.getCells().getCellsByName(map.getCellName());
				for(int j = 0;j < list.size();j++){
					map.applyTo(rpt,(Cell)list.get(j));
				}
			}
		}
		
		// If any one of the four print settings is set, all four are written, so unset ones are
		// stored as -1.
		if(!isDefaultPrint()){
			PrintOptions opt = new PrintOptions();
			opt.setMode(printMode);
			opt.setZoom(printZoom);
			opt.setPageRows(printPageRows);
			opt.setOrientation(printOrientation);
			Stream stream = new MemStream();
			try {
				opt.saveToStream(stream);
				// If serialization fails, the trace is printed and setData is not called.
				rpt.getGrid().getExtDatas().setData("print.options",stream.getBytes());
			} catch (StreamException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取数字显示属性
	 */
	public int getNumberDisplyOption() {
		return numDispOption;
	}

	/**
	 * 设置数字显示属性
	 */
	public void setNumberDisplayOption(int numberOption) {
		this.numDispOption = numberOption;
	}

	/**
	 * 获取行域的最小浮动行数
	 */
	public int getMinFloatRows() {
		return minFloatRows;
	}

	/**
	 * 设置行域的最小浮动行数
	 */
	public void setMinFloatRows(int floatRows) {
		this.minFloatRows = floatRows;
	}


	/**
	 * 获取打印时的显示比例
	 */
	public int getPrintZoom() {
		return printZoom;
	}

	/**
	 * 设置打印时的显示比例
	 */
	public void setPrintZoom(int zoom) {
		this.printZoom = zoom;
	}

	/**
	 * 获取打印模式 
	 * @return 如果是0，表示是普通打印模式；如果是1，表示是套打模式。
	 */
	public int getPrintMode() {
		return printMode;
	}

	/**
	 * 设置打印模式 
	 * @param mode 如果是0，表示是普通打印模式；如果是1，表示是套打模式。
	 */
	public void setPrintMode(int mode) {
		this.printMode = mode;
	}

	/**
	 * 获取分页模式行数 
	 * @return 分页的模式的行数
	 */
	public int getPrintPageRows() {
		return printPageRows;
	}

	/**
	 * 获取打印方向（横向/纵向） 
	 * @return 打印方向，1表示的是纵向；2表示的是横向；如果是-1，表示默认
	 */
	public int getPrintOrientation() {
		return printOrientation;
	}

	/**
	 * 设置打印方向（横向/纵向） 
	 * @param orientation 打印方向，1表示的是纵向；2表示的是横向；如果是-1，表示默认
	 */
	public void setPrintOrientation(int orientation) {
		this.printOrientation = orientation;
	}
	
	/**
	 * 设置分页模式行数 
	 * @param pageRows 分页的模式的行数
	 */
	public void setPrintPageRows(int pageRows) {
		this.printPageRows = pageRows;
	}
	
	/**
	 * Finds an entry by name ignoring case or adds a new one. The entry returned is the one kept
	 * in cellmaps, so setting its fields changes what applyTo does.
	 */
	public ReportCellMap setCellMap(String cellName) {
		ReportCellMap cs = null ;
		for(int i = 0;i < cellmaps.size();i++){
			cs = (ReportCellMap)cellmaps.get(i);
			if(cellName.equalsIgnoreCase(cs.getCellName())){
				return cs ; 
			}
		}
		cs = new ReportCellMap(cellName);
		cellmaps.add(cs);
		return cs;
	}
	public void removeCellMap(String cellName){
		// The loop walks backwards so that removing an entry does not shift ones still unchecked;
		// every matching entry is removed.
		for(int i = cellmaps.size() - 1;i >= 0;i--){
			if(cellName.equalsIgnoreCase(((ReportCellMap)cellmaps.get(i)).getCellName())){
				cellmaps.remove(i);
			}
		}
	}
	
	/**
	 * Only the four print settings count here; the number option and float rows do not.
	 */
	public boolean isDefaultPrint(){
		return printMode == DEFAULT_OPTION && printPageRows == DEFAULT_OPTION
			&& printZoom == DEFAULT_OPTION && printOrientation == DEFAULT_OPTION;
	}
}
