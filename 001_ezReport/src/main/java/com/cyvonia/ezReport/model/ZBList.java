/*
 * Keeps an ordered list of ZBItem indicator items and lays them out in a Report. Each item gets a
 * title cell, a data cell bound to a dataset field, and optionally a statistic cell. direction
 * decides whether successive items advance along columns (DIRECTION_COL) or along rows.
 * setDataDict must be called before createZBMaps or createStatisticMap, because both read field
 * metadata from it for types, decimals and formats. createZBMaps calls createStatisticMap for
 * items whose statistic value is 2 or 4, unless floatCtrl is set.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.NumberCellProperty;
import com.cyvonia.util.StringUtils;

import java.util.ArrayList;

/**
 * 指标列表。
 * 
 */
public class ZBList implements Cloneable {
	/**
	 * 普通并列方向的枚举量,指标项目在列。
	 */
	public static final int DIRECTION_COL = 0;
	/**
	 * Any direction value other than DIRECTION_COL takes the row branch in calcColGridCount,
	 * calcRowGridCount, removeStatisticZBs and both map builders.
	 */
	public static final int DIRECTION_ROW = 1;

	public void setDataDict(IDataDict dt) {
		dataDict = dt;
	}

	public IDataDict getDataDict() {
		return dataDict;
	}

	/**
	 * 指标项目的缺省日期格式（年月日）
	 */
	private final static String DateFormateStr = "@302";

	/**
	 * 指标项目的缺省日期时间格式（年月日 时分）
	 */
	private final static String DateTimeFormatStr = "@404";

	/**
	 * 指标项目的缺省日期时间格式（年月日 时分秒）
	 */
	private final static String DateTimeSecondFormatStr = "@420";

	/**
	 * 列表中的指标项目集合。
	 */
	private ArrayList zbItems = new ArrayList();

	/**
	 * 列表的方向
	 */
	private int direction;

	/**
	 * 数据字典信息
	 */
	private IDataDict dataDict;

	/**
	 * 返回列表中指标的个数
	 * 
	 * @return 返回列表中指标的个数
	 */
	public int getCount() {
		return zbItems.size();
	}

	/**
	 * 返回列表中的某一个指标项目
	 * 
	 * @param index
	 *            索引
	 * @return 返回列表中的某一个指标项目
	 */
	public ZBItem getZb(int index) {
		// An index outside 0..getCount()-1 makes the list throw IndexOutOfBoundsException.
		return (ZBItem) zbItems.get(index);
	}

	/**
	 * 返回列表中是否包含指定的指标项目的取值分类设置
	 * 
	 * @return 是否包含
	 */
	public boolean getHasVaueKind() {
		// Stops at the first item with a nonzero value type; an empty list returns false, as do
		// the other getHas* scans below.
		for (int i = 0; i < zbItems.size(); i++) {
			if (((ZBItem) zbItems.get(i)).getValueType() != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回列表中是否包含指定的指标项目的统计分类设置
	 * 
	 * @return 是否包含
	 */
	public boolean getHasStatistic() {
		for (int i = 0; i < zbItems.size(); i++) {
			if (((ZBItem) zbItems.get(i)).getStatisticType().getValue() != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 把列表中所有的统计项删除
	 * 
	 * @param rpt
	 */
	public void removeStatisticZBs(Report rpt) {
		// After a removal, i-- makes the next pass re-read the item that shifted into slot i. Each
		// removed item also deletes the grid's last column (column direction) or last row, so
		// three removed items shrink the grid by three.
		for (int i = 0; i < zbItems.size(); i++) {
			if (((ZBItem) zbItems.get(i)).getIsStatisticItem()) {
				zbItems.remove(i);
				i--;
				if (getDirection() == DIRECTION_COL) {
					rpt.getGrid().deleteCol(rpt.getGrid().getColCount() - 1, 1);
				} else {
					rpt.getGrid().deleteRow(rpt.getGrid().getRowCount() - 1, 1);
				}
			}
		}
	}

	/**
	 * 返回列表中是否包含指定的指标项目的累和统计设置
	 * 
	 * @return 是否包含
	 */
	public boolean getHasAddUpStatistic() {
		for (int i = 0; i < zbItems.size(); i++) {
			if (((ZBItem) zbItems.get(i)).getStatisticType().isAddup()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回列表中是否包含指定的指标项目的合计统计设置
	 * 
	 * @return 是否包含
	 */
	public boolean getHasSumStatistic() {
		for (int i = 0; i < zbItems.size(); i++) {
			if (((ZBItem) zbItems.get(i)).getStatisticType().isSum()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回列表中是否包含指定的指标项目的平均统计设置
	 * 
	 * @return 是否包含
	 */
	public boolean getHasAvgStatistic() {
		for (int i = 0; i < zbItems.size(); i++) {
			if (((ZBItem) zbItems.get(i)).getStatisticType().isAvg()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回列表中是否包含指定的指标项目的百分比统计设置
	 * 
	 * @return 是否包含
	 */
	public boolean getHasPercentStatistic() {
		for (int i = 0; i < zbItems.size(); i++) {
			if (((ZBItem) zbItems.get(i)).getStatisticType().isPercent()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回列表中是否包含指定的指标项目的统计项设置。
	 * 
	 * @return 是否包含
	 */
	public boolean getHasStaZB() {
		for (int i = 0; i < zbItems.size(); i++) {
			if (((ZBItem) zbItems.get(i)).getIsStatisticItem()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回列表的方向
	 * 
	 * @return 返回列表的方向
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * 设置列表的方向
	 * 
	 * @param direction
	 *            方向
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * 计算列表的列项数
	 * 
	 * @return 列表的列项数
	 */
	public int calcColGridCount() {
		// With 3 items, row direction gives 3 here and 1 from calcRowGridCount; column direction
		// gives 1 here and 3 there.
		return (direction == DIRECTION_COL) ? 1 : zbItems.size();
	}

	/**
	 * 计算列表的行项数
	 * 
	 * @return 列表的行项数
	 */
	public int calcRowGridCount() {
		return (direction == DIRECTION_COL) ? zbItems.size() : 1;
	}

	/**
	 * 增加一个指标项目
	 * 
	 * @param item
	 *            指标项目
	 * @return 是否增加成功
	 */
	public boolean add(ZBItem item) {
		return zbItems.add(item);
	}

	/**
	 * 在列表的某一位置上插入一个指标项目
	 * 
	 * @param index
	 *            位置
	 * @param item
	 *            指标项目
	 */
	public void add(int index, ZBItem item) {
		zbItems.add(index, item);
	}

	/**
	 * 清除列表中的所有指标项目
	 */
	public void clear() {
		zbItems.clear();
	}

	/**
	 * 删除列表的某个指标项目
	 * 
	 * @param index
	 *            位置
	 * @return 删除
	 */
	public Object remove(int index) {
		return zbItems.remove(index);
	}

	/**
	 * 是否包含这个指标项目
	 * 
	 * @param item
	 *            指标
	 * @return 是否包含这个指标项目
	 */
	public boolean contains(ZBItem item) {
		return zbItems.contains(item);
	}

	/**
	 * 根据指标项目的统计信息,在报表中生成相关的单元格运算关系个绑定处理
	 * 
	 * @param rpt
	 *            报表
	 * @param zb
	 *            指标项目
	 * @param col
	 *            列位置
	 * @param row
	 *            行位置
	 * @throws ModelException
	 * @throws DictException
	 */
	public void createStatisticMap(Report rpt, ZBItem zb, int col, int row)
			throws ModelException, DictException {
		if (dataDict == null) {
			throw new ModelException("没有设置数据字典信息！");
		}
		// info may be null; the decimal settings below are then skipped but the expression is
		// still written.
		TableFieldItem info = dataDict.getTableField(zb.getTableName(), zb
				.getFieldName());
		int i = 0, j = 0, anchorJ = 0, anchorI = 0, k = 0, l = 0;
		// The target cell is always (col, row), and the expression points at [row, column] of the
		// item's data cell. For example, createZBMaps in column direction passes (col+n, row+1),
		// giving "[row, col+n, SUM]". In row direction it passes (col+1, row+n), giving "[row+n,
		// col, SUM]".
		if (getDirection() == ZBList.DIRECTION_COL) {
			k = anchorI = col;
			j = (row - 1);
			l = anchorJ = row;
		} else {
			anchorI = (col - 1);
			j = anchorJ = row;
			k = col;
			l = anchorJ;
		}
		// When getCellEx returns null, no number format or alignment is applied, but the mapping
		// expression is still created.
		GridCell cell = rpt.getGrid().getCellEx(k, l);
		NumberCellProperty property = null;
		if (cell != null) {
			property = new NumberCellProperty(cell);
		}
		if (zb.getStatisticType().isSum()) {
			String expression = new StringBuffer().append("[").append(j).append(", ").append(
					anchorI).append(", SUM]").toString();
			// Reusing an existing mapping at (k, l) keeps one Cell per position when the method
			// runs again.
			Cell mapCell = rpt.getCells().find(k, l);
			if (mapCell == null) {
				mapCell = rpt.getCells().add();
				mapCell.setCol(k);
				mapCell.setRow(l);
			}
			mapCell.setExpression(expression);
			if (info != null) {
				if (property != null)
					property.setDecimal(info.getDecimal());
			}
		} else if (zb.getStatisticType().isAvg()) {
			String expression = new StringBuffer().append("[").append(j).append(", ").append(
					anchorI).append(", AVG]").toString();
			Cell mapCell = rpt.getCells().find(k, l);
			if (mapCell == null) {
				mapCell = rpt.getCells().add();
				mapCell.setCol(k);
				mapCell.setRow(l);
			}
			if (info != null) {
				if (property != null)
					if (info.getDecimal() == 0) {
						property.setDecimal(2);
					} else {
						property.setDecimal(info.getDecimal());
					}
			}
			mapCell.setExpression(expression);
		}
		if (cell != null) {
			cell.setHorzAlign(2);
			cell.setDataType(2);
			// The modified GridCell is written back with setCell so its alignment and data type
			// are stored in the grid.
			rpt.getGrid().setCell(k, l, cell);
		}
	}

	/**
	 * 根据指标项目的信息,在报表中生成相关的单元格运算关系个绑定处理
	 * 
	 * @param rpt
	 *            报表
	 * @param col
	 *            开始列
	 * @param row
	 *            开始行
	 * @param showTitle
	 *            是否显示指标的标题
	 * @param groupCondition
	 *            带有分组的查询条件
	 * @throws ModelException
	 * @throws DictException
	 */
	public void createZBMaps(Report rpt, int col, int row, boolean showTitle,
			String groupCondition, boolean floatCtrl) throws ModelException,
			DictException {
		// Per item n, the title goes to (k, j), the data mapping to (mi, mj) and the statistic to
		// (pi, pj). For example, with col=2, row=3, n=1 in column direction: title (3,2), data
		// (3,3), statistic (3,4). In row direction: title (1,4), data (2,4), statistic (3,4).
		int i = 0, j = 0, mi = 0, mj = 0, pi = 0, pj = 0, k = 0, l = 0;
		GridCell cell;
		Cell mapCell = null;
		NumberCellProperty property;
		TableFieldItem info = null;
		if (dataDict == null) {
			throw new ModelException("没有设置数据字典信息");
		}
		for (int n = 0; n < zbItems.size(); n++) {
			ZBItem zb = (ZBItem) zbItems.get(n);
			// 计算标题、数据和统计单元格的位置
			if (direction == ZBList.DIRECTION_COL) { // 普通并列
				k = i = col + n;
				j = (row - 1);
				mi = col + n;
				mj = row;
				pi = mi;
				pj = row + 1;
			} else { // 反转并列
				k = i = col - 1;
				j = row + n;
				mi = col;
				mj = row + n;
				pi = col + 1;
				pj = mj;
			}
			// 增加自动统计项目
			if (!floatCtrl) {// 如果做动态数据反写设计，不进行统计设置
				// Statistic values 2 and 4 are the ones given a computed cell; statistic items
				// themselves never get one.
				if (!zb.getIsStatisticItem()) {
					if (zb.getStatisticType().getValue() == 4
							|| zb.getStatisticType().getValue() == 2) {
						createStatisticMap(rpt, zb, pi, pj);
					}
				}
			}
			cell = rpt.getGrid().getCellEx(mi, mj);
			// 生成千分符数值格式
			property = new NumberCellProperty(cell);
			property.setThoundsMarks(true);

			// info is refreshed only for non-statistic items, so a statistic item reuses the info
			// of the last non-statistic item before it, or null if none precedes it.
			if (!zb.getIsStatisticItem()) {
				info = dataDict.getTableField(zb.getTableName(), zb
						.getFieldName()); // 取指标项目在数据字典中的注释
			}
			// 一般数据项目的类型和统计项目不匹配,不能进行统计运算
			if (!zb.getIsStatisticItem()) {
				// Throws when a statistic is set, value type is not 5, and the dictionary type is
				// neither 3 nor 5. A field missing from the dictionary (null info) passes.
				if ((zb.getStatisticType().getValue() != 0)
						&& (zb.getValueType() != 5)
						&& (info != null) && (info.getDataType() != 3)
						&& (info.getDataType() != 5)) {
					throw new ModelException("非数值类型不能进行统计运算 ");
				}
			}

			// 生成表头
			if (showTitle) {
				GridCell titleCell = rpt.getGrid().getCellEx(k, j);
				titleCell.setString(((ZBItem) zbItems.get(n)).getTitle());
				titleCell.setHorzAlign(3);
				titleCell.setSilverHead(true);
				rpt.getGrid().setCell(k, j, titleCell);
			}

			// 挂接表定义
			if (floatCtrl) {
				cell.setSilverHead(true);
				rpt.getGrid().setCell(mi, mj, cell);
			}

			// Finds or adds the mapping at the data cell, so repeated generation updates the
			// existing binding.
			mapCell = rpt.getCells().find(mi, mj);
			if (mapCell == null) {
				mapCell = rpt.getCells().add();
				mapCell.setCol(mi);
				mapCell.setRow(mj);
			}
			if (floatCtrl) {
				cell.setSilverHead(true);
				rpt.getGrid().setCell(mi, mj, cell);
			}
			String expression = "";
			// 生成绑定表达式
			if (!zb.getIsStatisticItem()) {
				// Binds against the first dataset definition: with dataset name ds and field amt
				// the expression is "ds[amt]".
				String tName = rpt.getDataSetDefs().get(0).getName();
				expression = new StringBuffer().append(tName).append('[')
						.append(zb.getFieldName()).append(']').toString();
				// 取代码字段/名称字段分离的数据字典信息
				EnumDictItem enumDict = zb.getEnumDictItem();
				// An enum dictionary wraps the binding as ReadData(dictName, codeField, meanField,
				// ds[field]).
				if (enumDict != null) { // 采用 ReadData 函数来读出代码对应的名称
					expression = new StringBuffer().append("ReadData(").append(
							enumDict.getName()).append(", ").append(
									enumDict.getCodeField()).append(", ").append(
											enumDict.getMeanField()).append(", ").append(
													tName).append("[").append(zb.getFieldName())
					.append("])").toString();
				}
				// Type-2 fields with a non-empty format string are treated as date text. The
				// display format is picked by searching for "ss" first, then "hh". For example,
				// "yyyy-MM-dd hh:mm" contains "hh" but not "ss", so DateTimeFormatStr is used and
				// the expression becomes DATEVALUE(expr, "yyyy-MM-dd hh:mm"). Value type 5 skips
				// this conversion.
				if ((info != null) && (info.getDataType() == 2)
						&& !(info.getFormatString().equalsIgnoreCase(""))) {
					// 数据项是字符串型的日期或日期时间,要生成相应的日期值
					String formate = info.getFormatString();
					// 日期型的数据不能设置取值方式
					if (zb.getValueType() == 5) {
						cell.setDataType(2);
						cell.setHorzAlign(2);
					} else {
						if (formate.indexOf("ss") != -1) {
							mapCell.setFormatStr(DateTimeSecondFormatStr);
						} else {
							if (formate.indexOf("hh") != -1) {
								mapCell.setFormatStr(DateTimeFormatStr);
							} else {
								mapCell.setFormatStr(DateFormateStr);
							}
						}
						expression = new StringBuffer().append("DATEVALUE(").append(
								expression).append(", \"").append(
										info.getFormatString()).append("\")").toString();
					}
				}
				if ((info != null) && ((info.getDataType() == 5)
						|| (info.getDataType() == 3) || (zb
						.getValueType() == 5))) {
					cell.setDataType(2);
					cell.setHorzAlign(2);
					// 设置小数位数
					if (info.getDataType() == 3 && zb.getValueType() != 5) {
						property.setDecimal(info.getDecimal());
					}
				}
			} else {
				// 统计项
				cell.setDataType(2);
				cell.setHorzAlign(2);
				if (zb.getStatisticType().isAddup()) {
					// 累计公式，上一单元格的结果值
					int x = 0, y = 0;
					// AddUp refers to the previous item's data cell. In column direction that is
					// [row, mi-1]; in row direction it is [mj-1, col].
					if (direction == ZBList.DIRECTION_COL) {
						x = mj;
						y = mi - 1;
					} else {
						x = mj - 1;
						y = mi;
					}
					expression = new StringBuffer().append("AddUp([").append(x).append(
							", ").append(y).append("])").toString();
					if (info != null
							&& ((info.getDataType() == 3) && zb.getValueType() != 5)) {
						property.setDecimal(info.getDecimal());
					}
				} else {
					// 百分比
					if (direction == ZBList.DIRECTION_COL) {
						expression = new StringBuffer().append("[").append(
								mj).append(", ").append(mi - 1).append("]").append(
										" /").append("[").append(mj + 1).append(", ")
						.append(mi - 1).append("]").toString();
					} else {
						expression = new StringBuffer().append("[").append(mj - 1)
						.append(", ").append(mi).append("]").append(" /").append(
								"[").append(mj - 1).append(", ").append(mi + 1)
								.append("]").toString();
					}
					// Percent cells use 4 decimals with no thousands separators, replacing the
					// separator setting made above.
					property.setDecimal(4);
					property.setThoundsMarks(false);
					property.setIsPercent(true);
					cell.setDataType(2);
				}
			}
			// Type 6 with value type 2 gets value kind 0. For date-text fields, the next block
			// then overrides the result, reducing value types 1 and 2 to 0.
			if (info != null && ((info.getDataType() == 6) && (zb
					.getValueType() == 2))) {
				mapCell.setValueKind(0);
			} else {
				mapCell.setValueKind(zb.getValueType());
			}
			if ((info != null) && ((info.getDataType() == 2)
					&& !(info.getFormatString().equalsIgnoreCase("")))) {
				if (zb.getValueType() == 2
						|| zb.getValueType() == 1)
					mapCell.setValueKind(0);
				else
					mapCell.setValueKind(zb.getValueType());
			}
			// An empty or null group condition leaves any existing condition on the mapping
			// untouched.
			if (groupCondition != null && groupCondition.length() != 0) {
				mapCell.setCondition(groupCondition);
			}
			// Type-6 fields with a format string and no enum dictionary name are wrapped as
			// FindByKey("format", expr, ";"). For float-controlled items under floatCtrl, the
			// unwrapped expression is saved first as the list expression.
			if ((info != null) && (StringUtils.isEmpty(info.getEnumDictName())
					&& (info.getDataType() == 6 &&
					!StringUtils.isEmpty(info.getFormatString())))) {
				if (floatCtrl == true && zb.getIsFloatCtrl() == true) {
					//  处理行可变绑定行变化时的数据加载
					mapCell.setListExpression(expression);
				}
				// 用 FindByKey 函数按字典格式串转换取值
				expression = new StringBuffer().append("FindByKey(\"").append(
						info.getFormatString()).append("\", ").append(expression)
						.append(", \";\")").toString();
			}
			// The expression is set only after all wrapping steps, and the cell is written back so
			// its type, alignment and format changes reach the grid.
			mapCell.setExpression(expression);
			rpt.getGrid().setCell(mi, mj, cell);
		}
	}

	/**
	 * 复制一份列表,复制的是列表中包含的指标项目对象引用列表
	 * 
	 * @return 新的指标列表
	 */
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so dataDict and direction are shared with the
			// copy. The item list is then rebuilt.
			ZBList obj = (ZBList) super.clone();
			obj.zbItems = new ArrayList(getCount());
			// Each slot holds the result of the item's own clone() rather than the original
			// reference, so adding or removing items in the copy leaves this list unchanged.
			for (int i = 0; i < getCount(); i++) {
				obj.zbItems.add(this.getZb(i).clone());
			}
			return obj;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}
}
