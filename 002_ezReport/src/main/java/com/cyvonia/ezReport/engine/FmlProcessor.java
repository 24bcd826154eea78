/*
 * Evaluates report formulas against three kinds of data: dataset fields, formula variables and
 * report grid cells. The parser calls back into getValue and setValue for each reference.
 * parseSimple validates the reference, fixes its value type and records it in readCells or
 * writeCells. Only when syntaxchecking is off do getData or setData move actual values.
 * buildCheckFormula and buildCalculateFormula compile formulas with syntax checking on, and
 * finishOneExpress turns the collected references into FmlItem objects on the report frame's check
 * and calculation managers; runCheckFormula and runCalculateFormula later execute them. An
 * initialize overload must run first, since it supplies the data environment, report frame, parser
 * and variable manager.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.input.RecordBuffer;
import com.cyvonia.ezReport.report.Formula;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.DataCell;
import com.cyvonia.syntax.DictMeaningEvent;
import com.cyvonia.syntax.FloatCopyEvent;
import com.cyvonia.syntax.FloatStatEvent;
import com.cyvonia.syntax.LinkPlusEvent;
import com.cyvonia.syntax.Niporlan;
import com.cyvonia.syntax.SyntaxCellTitleEvent;
import com.cyvonia.syntax.SyntaxEvent;
import com.cyvonia.syntax.SyntaxParser;
import com.cyvonia.syntax.UnitStateEvent;
import com.cyvonia.syntax.WildcardAreasEvent;
import com.cyvonia.syntax.WildcardInfo;
import com.cyvonia.util.IntList;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.StringList;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class FmlProcessor extends EngineFunctionListener {

	protected String owner = null;

	protected DataEnv dataEnv = null;

	protected FmlVarMngr fmlvarmgr = null;

	// 共用的一般性数据
	protected CommonData tmpdata = new CommonData();


	// 表达式解析监听器
	protected ArrayList listeners = null;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public FmlVarMngr getVarManager() {
		return fmlvarmgr;
	}

	/**
	 * The first manager passed in is kept as is; later calls copy the new manager's contents into
	 * it through assign, so code holding the first instance sees the update rather than a new
	 * object.
	 */
	public void setVarManager(FmlVarMngr _fmlvarmgr) {
		if (fmlvarmgr == null)
			fmlvarmgr = _fmlvarmgr;
		else
			fmlvarmgr.assign(_fmlvarmgr);
	}

	public void initialize(DataEnv dataenv, ReportFrame reportframe) {
		initialize(dataenv, reportframe, new FmlVarMngr());
	}

	/**
	 * Each initialize overload installs a fresh SyntaxParser, so parser flags set by earlier
	 * builds do not carry over.
	 */
	public void initialize(DataEnv dataenv, ReportFrame reportframe,
			FmlVarMngr varmgr) {
		dataEnv = dataenv;
		this.reportFrame = reportframe;
		this.setParser(new SyntaxParser());
		setVarManager(varmgr);
	}

	/**
	 * Builds its own ReportFrame from the report and data environment instead of taking one.
	 */
	public void initialize(DataEnv dataenv, Report report, FmlVarMngr varmgr) {
		dataEnv = dataenv;
		reportFrame = new ReportFrame(report, dataenv);
		this.setParser(new SyntaxParser());
		setVarManager(varmgr);
	}

	public DataEnv geDataEnv() {
		return dataEnv;
	}

	/**
	 * Parser callback for a read reference: parseDataCell types and validates the cell, and a
	 * nonzero code aborts at once. Listeners then see the cell, and data is fetched only outside
	 * syntax checking.
	 */
	public int getValue(SyntaxEvent se) {
		int ret = this.parseDataCell(se.dataCell, se.value, true);
		if (ret != 0)
			return ret;
		notifyParseListeners(se.dataCell, true);
		if (!syntaxchecking) {
			this.getNiValue(se);
		}
		return 0;
	}
	
	/**
	 * Write counterpart of getValue; setNiValue stores the value only outside syntax checking.
	 */
	public int setValue(SyntaxEvent se) {
		int ret = this.parseDataCell(se.dataCell, se.value, false);
		if (ret != 0)
			return ret;
		notifyParseListeners(se.dataCell, false);
		if (!syntaxchecking) {
			this.setNiValue(se);
		}
		return 0;
	}

	/**
	 * Any exception while reading turns the result into null, so a failing source evaluates as an
	 * empty value instead of stopping the expression.
	 */
	public void getNiValue(SyntaxEvent se) {
		try {
			this.getData(se.dataCell, se.value);
		} catch (Exception e) {
			se.value.isNull = true;
		}
	}

	/**
	 * Write failures are printed and swallowed, and the expression keeps running.
	 */
	public void setNiValue(SyntaxEvent se) {
		try {
			this.setData(se.dataCell, se.value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stat lookups are delegated: during syntax checking the listener only parses the reference,
	 * otherwise it reads the value. Without a listener a fixed error code is returned, and an
	 * exception's message is left in SyntaxParser.exceptionMessage.
	 */
	public int getStatValue(SyntaxEvent se) {
		if (statParseListener == null)
			return 1003;
		try {
			if (syntaxchecking) {
				return statParseListener.parseStatValue(se.dataCell, se.value);
			} else {
				return statParseListener.readStatValue(se.dataCell, se.value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SyntaxParser.exceptionMessage = e.getMessage();
			return 9999;
		}
	}

	private StatParseListener statParseListener;

	public void setStatParseListener(StatParseListener listener) {
		this.statParseListener = listener;
	}

	/**
	 * This and the three callbacks below always return a fixed error code, so these syntax
	 * features are rejected whenever the parser reaches them.
	 */
	public int getUnitState(UnitStateEvent se) {
		return 1003;
	}

	public int getFloatStat(FloatStatEvent se) {
		return 1042;
	}

	public int execFloatCopy(FloatCopyEvent se) {
		return 1042;
	}

	public int getLinkPlus(LinkPlusEvent se) {
		return 1042;
	}

	public static final String[] STAT_TITLES = { "", "求和", "计数", "最大", "最小",
			"平均", "第一个", "最后一个", "累计" };

	/**
	 * tableOffset encodes the source of a resolved reference: zero or more is a dataset field
	 * index, and the two negative values mark a formula variable or a grid cell.
	 */
	protected static final int TYPE_FIELD = 0;
	protected static final int TYPE_FML_VAR = -111;
	protected static final int TYPE_DATA_CELL = -222;

	public void getCellTitle(SyntaxCellTitleEvent se) {
		se.cellTitle = revertDataCell(se.dataCell, false, true);
	}

	/**
	 * Renders a reference back to text. Year and term values of 10000 or more are relative and
	 * print as a plus sign with the offset, so year 10003 becomes ",+3" followed by KindSigns[1].
	 * A grid cell with tableName T, row 3, column 5 and no extras gives "T[3,5]". Dimensions
	 * appear only when isForBJS is set, and conditions and stat signs only when isShowCond is set.
	 */
	private String revertDataCell(DataCell dc, boolean isForBJS,
			boolean isShowCond) {
		String tname = "", dimen = "", cond = "";

		if (dc.year != 0) {
			tname += ",";
			if (dc.year < 10000) {
				tname += String.valueOf(dc.year);
			} else {
				tname += "+";
				tname += String.valueOf(dc.year - 10000);
			}
			tname += DataCell.KindSigns[1];
		}

		if (dc.termKind != 0) {
			// tname starts as an empty string and is never null here, so the comma is always added
			// before the term part.
			if (tname != null) {
				tname += ",";
			}
			if (dc.term != 0) {
				if (dc.term < 10000) {
					tname += String.valueOf(dc.term);
				} else {
					tname += "+";
					tname += String.valueOf(dc.term - 10000);
				}
			}
			tname += DataCell.KindSigns[dc.termKind];
		}

		if (isForBJS && dc.dimens != null && !dc.dimens.isEmpty()) {
			Iterator iter = dc.dimens.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				dimen += new StringBuffer().append(',').append(key).append('=')
						.toString();
				dimen += new StringBuffer().append('"').append(
						(String) dc.dimens.get(key)).append('"').toString();
			}
		}

		if (isShowCond) {
			if (dc.hasCond) {
				cond += new StringBuffer().append(",'").append(dc.condition)
						.append("'").toString();
			}
			if (dc.statMode != 0) {
				cond += new StringBuffer().append(',').append(
						DataCell.StatSigns[dc.statMode]).toString();
			}
		}

		if (dc.isZB) {
			return new StringBuffer().append('[').append(dc.zbName).append(
					tname).append(dimen).append(cond).append(']').toString();
		} else {
			return new StringBuffer().append(dc.tableName).append('[').append(
					String.valueOf(dc.row)).append(',').append(
					String.valueOf(dc.col)).append(tname).append(dimen).append(
					cond).append(']').toString();
		}
	}

	/**
	 * Collects the column and row areas a wildcard covers. Any wildcard naming a task or table
	 * makes the method return with both areas null. Number 0 means the whole table: data columns
	 * and rows are fetched once, then header cells inside the data are removed. Otherwise the
	 * first column or row wildcard fetches its list, and each later one is applied to that list
	 * through excludeDataCols or excludeDataRows.
	 */
	public void getWildcardAreas(WildcardAreasEvent se) {
		se.lanAreas = null;
		se.hangAreas = null;

		IntList dataLans = null;
		IntList dataRows = null;

		for (int i = 0; i < se.wildcardInfos.length; i++) {
			WildcardInfo info = se.wildcardInfos[i];
			if (info.taskName != null && info.taskName.length() > 0)
				return; // 如果指定表，不能处理
			String rsrc = info.tableName;
			if (rsrc != null && rsrc.length() > 0)
				return; // 如果指定表，不能处理
			if (info.number == 0) {
				if (dataLans == null)
					dataLans = reportFrame.getDataCols(info.number); // 全表，剔除表头
				if (dataRows == null)
					dataRows = reportFrame.getDataRows(info.number); // 全表，剔除表头

				// 剔除数据内的表头
				reportFrame.excludeDataCols(dataRows, dataLans);
				reportFrame.excludeDataRows(dataLans, dataRows);
			} else {
				if (info.isLan) {
					if (dataLans == null)
						dataLans = reportFrame.getDataCols(info.number);
					else
						reportFrame.excludeDataCols(info.number, dataLans);
				} else {
					if (dataRows == null)
						dataRows = reportFrame.getDataRows(info.number);
					else
						reportFrame.excludeDataRows(info.number, dataRows);
				}
			}
		}

		// A side with no wildcard stays null rather than becoming an empty array.
		if (dataLans != null)
			se.lanAreas = dataLans.toArray();

		if (dataRows != null)
			se.hangAreas = dataRows.toArray();

	}

	/**
	 * Always returns a fixed error code, so dictionary meanings are never resolved here.
	 */
	public int getDictMeaning(DictMeaningEvent se) {
		return 1015;
	}

	////////////////////////////////////////////////////////////////////////////////
	// 语法解析处理
	protected ArrayList readCells = new ArrayList();

	protected ArrayList writeCells = new ArrayList();

	// 算术、逻辑解析完毕
	public void finishOneExpress(boolean _syntaxchecking) {
		if (buildingCheckFormula != null) {
			if (!_syntaxchecking) {
				checkFormulaFinish();
			}
			resetFormula();
		}
		if (buildingCalcFormula != null) {
			if (!_syntaxchecking) {
				calculateFormulaFinish();
			}
			resetFormula();
		}
	}

	/**
	 * Screens out reference forms this processor cannot handle before parseSimple runs. References
	 * to another task, writes carrying a condition, stat mode or dimensions, non-empty conditions,
	 * stat mode 8 and any dimensions each return their own code. A condition marker with an empty
	 * condition and no stat mode gets default stat mode 9, and then passes as a read.
	 */
	protected int parseDataCell(DataCell dc, CommonData cd, boolean isRead) {
		if (dc.taskName != null && !dc.taskName.equals("")) { // 另表数据
			if (!isRead)
				return 1037;
			return 1011;
		}

		if (dc.hasCond) {
			if (!isRead)
				return 1036;
			if (!JqLib.isEmpty(dc.condition))
				return 1041;
			else if (dc.statMode == 0)
				dc.statMode = 9; // 省略统计方式时使用默认方式
		}

		if (dc.statMode != 0) {
			if (!isRead)
				return 1036;

			if (dc.statMode == 8)
				return 1042; // 未完成
		}

		if (dc.dimens != null && dc.dimens.size() > 0) {
			if (!isRead)
				return 1036;
			return 1051;
		}

		return parseSimple(dc, cd, isRead);
	}

	/**
	 * An indicator name with no table and no variable of that name is tried as a column-row
	 * string. It becomes a grid position only when both parts are above 0 and below the frame's
	 * column and row counts; otherwise the reference stays an indicator.
	 */
	protected void convertDataCellPosition(DataCell dc) {
		if ((dc.tableName == null || dc.tableName.length() == 0) && dc.isZB
				&& fmlvarmgr.find(dc.zbName) == null) {
			int[] cr = JqLib.stringToColRow(dc.zbName);
			if (cr == null || cr[0] <= 0 || cr[0] >= reportFrame.getColCount()
					|| cr[1] <= 0 || cr[1] >= reportFrame.getRowCount())
				return;
			dc.isZB = false;
			dc.col = cr[0];
			dc.row = cr[1];
		}

	}

	/**
	 * Resolves a reference to one of three sources, sets cd.type to its value type, and copies
	 * that type into dc.offset for getData. A table name picks a dataset field; an indicator name
	 * without a dataset picks a variable, CurrentValue or an environment property; anything else
	 * is a grid cell. It returns 0 on success or an error code. dimenInfos and tableOffset are
	 * reset first so results from an earlier parse cannot leak.
	 */
	protected final int parseSimple(DataCell dc, CommonData cd, boolean isRead) {
		dc.dimenInfos = null;
		dc.tableOffset = 0;
		int fieldCount = 0;
		InputDataSet ids = null;

		convertDataCellPosition(dc);

		// 资料集
		if (dc.tableName != null && dc.tableName.length() > 0) {
			if (dataEnv == null)
				return 1013;

			// 执行项无处取Values值
			if (buildingCheckFormula != null)
				return 1063;

			try {
				ids = dataEnv.getDataSet(dc.tableName);
				if (ids == null)
					return 1013;
				// The dataset is opened here so its metadata and field count are available.
				ids.open();
				fieldCount = ids.getMetaData().getFieldCount();
			} catch (Exception e) {
				e.printStackTrace();
				return 1013;
			}
		}
		// 资料名称
		if (dc.isZB && ids == null) {
			if (dc.statMode != 0)
				return 1042;

			FmlVar fv = fmlvarmgr.find(dc.zbName);
			if (fv == null)
				fv = fmlvarmgr.checkAutoVar(dc.zbName);
			if (fv != null) {
				cd.type = FmlBase.toCommonType(fv);
			} else if (isRead && currentValueDataType != 0&& "CurrentValue".equalsIgnoreCase(dc.zbName)) {
				cd.type = FmlBase.toCommonType(currentValueDataType);
			} else if (isRead && isDataEnvProperty(dc.zbName)) {
				cd.type = getDataEnvPropertyType(dc.zbName);
			} else {
				return 1012;
			}

			dc.tableOffset = TYPE_FML_VAR;

			if (dc.termKind != 0) {
				return 1022; // 变量不能在select语句中
			}

			if (dc.year != 0 || dc.term != 0) {
				return 1022;
			}

			if (dc.fetchMean) {
				return 1015;
			}

			if (!isRead) {
				// 只读
				return 1032;
			}
		} else if (ids != null) {
			if (dc.statMode != 0)
				return 1042;

			// A formula may use only one dataset. The first table name seen is kept in
			// dataSourceName and compared case-insensitively, and any other table returns an error
			// until resetFormula clears it.
			if (dataSourceName != null
					&& !dataSourceName.equalsIgnoreCase(dc.tableName))
				return 1063;

			dataSourceName = dc.tableName;

			boolean isIndexAsName = false;
			dc.tableOffset = ids.fieldIndexOf(dc.zbName);
			// A name that is not a field but is numeric is taken as a one-based field index. For
			// example, "3" with five fields gives offset 3, and zbName is then replaced by that
			// field's real name. Offsets outside 1..fieldCount are rejected.
			if (dc.tableOffset < 0 && JqLib.isNumberString(dc.zbName)) {
				dc.tableOffset = Integer.parseInt(dc.zbName);
				isIndexAsName = true;
			}

			if (dc.tableOffset <= 0 || dc.tableOffset > fieldCount) // 字段索引、是否字段名
				return 1012; // 没有此字段
			try {
				if (isIndexAsName) {
					dc.zbName = ids.getMetaData().getFieldName(
							(dc.tableOffset));
				}
				cd.type = FmlBase.toCommonType(ids.getMetaData().getFieldType(
						(dc.tableOffset)));
			} catch (DBException e) {
				e.printStackTrace();
				return 1013;
			}

			if (dc.termKind != 0) {
				return 1022; // 变量不能在select语句中
			}

			if (dc.year != 0 || dc.term != 0) {
				return 1022;
			}

			if (dc.fetchMean) {
				return 1015;
			}

			if (!isRead) {
				// 只读
				return 1032;
			}
		} else {
			dc.tableOffset = TYPE_DATA_CELL;

			// With no CellBase at this position, the type comes from the grid cell's declared data
			// type; stat modes are rejected because there is nothing to aggregate.
			CellBase cb = reportFrame.getCell(dc.col, dc.row);
			if (cb == null) {

				if (dc.statMode != 0)
					return 1042; // 没有统计数据
				// 按表格单元的数据类型确定取值类型
				switch (reportFrame.getReport().getGrid().getCell(dc.col,
						dc.row).getDataType()) {
				case 1:
					cd.type = 3;
					break;
				case 2:
					cd.type = 2;
					break;
				case 3:
					cd.type = 2;
					break;
				case 4:
					cd.type = 5;
					break;
				case 5:
					cd.type = 6;
					break;
				default:
					cd.type = 2;
					break;
				}
			} else {
				// Each cell or sum reference is recorded once; stat reads record the cell's sum
				// reference instead of the cell, so dependency tracking sees the aggregate.
				if (isRead) {
					// 统计引用列表
					if (dc.statMode != 0) {
						CellSumReference csr = cb.getSumReference();
						if (readCells.indexOf(csr) < 0)
							readCells.add(csr);
					} else if (readCells.indexOf(cb) < 0) {
						readCells.add(cb);
					}
				} else {
					if (writeCells.indexOf(cb) < 0) {
						writeCells.add(cb);
					}
				}

				try {
					// zbName is rewritten to the column-row string, which getData later uses as
					// the key into priorityData.
					dc.zbName = JqLib.colRowToString(dc.col, dc.row); // 修正规则表达式
																		// 规则中A<>R5C7
					if (!isRead && syntaxchecking && cb.getDataType() == 0) { // 表示写入，规则表达引用新格子
						if (cd.type != 0) {
							((SimpleCellValue) cb).setDataType(FmlBase.toAppType(cd.type)); // 规则表达引用新格子，设置其数据类型
						}
					} else {
						// A parsing cell referenced with a term kind is typed as 2; stat mode 5
						// also forces 2 and stat mode 2 forces 1, overriding the cell's own type.
						if (cb.isParsing() && dc.termKind != 0) {
							cd.type = 2;
						} else {
							cd.type = FmlBase.toCommonType(cb.getDataType());
						}
						// 平均值
						if (dc.statMode == 5){
							cd.type = 2;
						}
						// 计数
						if (dc.statMode == 2){
							cd.type = 1;
						}
					}
				} catch (FmlException fce) {
					fce.printStackTrace();
					SyntaxParser.exceptionMessage = fce.getMessage();
					return 9999;
				}
			}

			// Years are never accepted on grid cells. A term kind is allowed only as 10 on a cell
			// with a column parent, or 9 on a cell with a row parent, and never on a classify
			// cell. A term without a term kind is rejected.
			if (dc.year != 0) {
				return 19070980;
			}

			if (dc.termKind != 0) {
				if (cb == null)
					return 19070980;
				if (cb.isClassify())
					return 19070980;
				if (dc.termKind == 10
						|| dc.termKind == 9) {
					if (dc.termKind == 10
							&& !cb.hasColParent())
						return 19070980;
					if (dc.termKind == 9
							&& !cb.hasRowParent())
						return 19070980;
				} else
					return 19070980;
			} else if (dc.term != 0) {
				return 1022;
			}

			if (dc.fetchMean) {
				return 1015; // 未支持
			}
		}

		// 完成
		dc.offset = cd.type; // 设置Type

		return 0;
	}

	/**
	 * Reads the value for a reference resolved earlier by parseSimple, using dc.offset as the
	 * type. cd starts as a null value of that type and is filled from the source chosen by
	 * tableOffset. A non-null statItem leaves cd untouched.
	 */
	protected void getData(DataCell dc, CommonData cd) throws Exception {
		if (dc.statItem != null) { // == AFUNC_STAT

		} else {
			cd.isNull = true;
			cd.type = dc.offset;
			cd.initNullValue();
			//
			if (dc.tableOffset >= 0) { // Field
			    // When the frame loads from the data center, the field is read by name from the
			    // dataset's current record instead of by index from the InputDataSet.
			    if(!reportFrame.isLoadFromDataCenter()){
					InputDataSet ids = dataEnv.getDataSet(dc.tableName);
					//读数据之前，要开启
					ids.open();
					switch (dc.offset) {
					case 1:
						cd.cdInt = ids.getInt(dc.tableOffset);
						break;
					case 2:
						cd.cdReal = ids.getDouble(dc.tableOffset);
						break;
					case 3:
						cd.cdString = ids.getString(dc.tableOffset);
						if (cd.cdString != null) {
							cd.cdString = cd.cdString.trim();
						}
						break;
					case 5:
						cd.cdBool = ids.getBoolean(dc.tableOffset);
						break;
					case 6:
						cd.setDateValue(ids.readDate(dc.tableOffset));
						break;
					default:
						throw new DBException("不支持的数据类型");
					}
					// wasNull reflects the column just read, so it must follow the typed getter.
					cd.isNull = ids.wasNull();
			    }else{
			    	RecordBuffer rb=reportFrame.getDataCenter().findDataset(dc.tableName).getCurrentRecord();
			    	FmlBase.toCommonData(rb.getData(rb.findField(dc.zbName)),cd);
			    }
				if (cd.isNull)
					cd.initNullValue();
			} else if (dc.tableOffset == TYPE_FML_VAR) { // 变量
				FmlVar fv = fmlvarmgr.find(dc.zbName);
				if (fv == null)
					fv = fmlvarmgr.checkAutoVar(dc.zbName);
				if (fv != null) {
					FmlBase.vartoCommonData(fv, cd);
				}
				else if (this.currentValueDataType != 0
						&& "CurrentValue".equalsIgnoreCase(dc.zbName)) {
					// CurrentValue 的原始数据类型受限
					if (currentValueDataType == 5
							|| currentValueDataType == 3) {
						FmlBase.toCommonData(currentValue, cd);
					} else {
						throw new FmlException("[CurrentValue]只能用于数值类型");
					}
				} else if (isDataEnvProperty(dc.zbName)) {
					FmlBase.toCommonData(dataEnv.getProperty(dc.zbName), cd);
				}
			} else if (dc.tableOffset == TYPE_DATA_CELL) { // 数据格子
				CellBase cb = reportFrame.getCell(dc.col, dc.row);
				// With no CellBase, the grid's stored text is parsed by type. Booleans, dates and
				// strings are null only when the text is null. For other types, empty or
				// non-numeric text gives null, so "12.5" yields 12.5 and "abc" yields null.
				if (cb == null) { // 此格子无数据
					String s = reportFrame.getReport().getGrid().getCellData(
							dc.col, dc.row);
					cd.isNull = JqLib.isEmpty(s);
					if (cd.type == 5) {
						cd.cdBool = DataLib.stringToBool(s);
						cd.isNull = s == null;
					} else if (cd.type == 6) {
						if (cd.cdDate == null)
							cd.cdDate = new GregorianCalendar();
						cd.cdDate.setTime((Date) DataLib.parseValue(s,
								2, null, false));
						cd.isNull = s == null;
					} else if (cd.type == 3) {
						cd.cdString = s;
						cd.isNull = s == null;
					}
					else {
						if (JqLib.isEmpty(s)) {
							cd.isNull = true;
						} else {
							cd.isNull = false;
							try {
								cd.cdReal = Double.parseDouble(s);
							} catch (NumberFormatException nfe) {
								cd.isNull = true;
							}
						}
					}
				} else { // 格子内有数据
					// With a CellBase, a stat mode reads the cell's statistic. A valid locator
					// reads the value at that location, passing dc.term as the column child for
					// term kind 10 or as the row child for kind 9. Otherwise a value set through
					// setPriorityCellData for this cell name wins over the cell's calculating
					// value.
					if (dc.statMode != 0) {
						FmlBase.toCommonData(cb.getStatData(dc.statMode), cd);
					} else if (locator.isValid()) {
						int col_child = 0; // 列参数
						int row_child = 0; // 行参数
						if (dc.termKind == 10) {
							col_child = dc.term;
						} else if (dc.termKind == 9) {
							row_child = dc.term;
						}
						FmlBase.toCommonData(cb.getValue(locator, col_child,
								row_child), cd);
					} else {
						int index = priorityData.indexOf(dc.zbName);
						if (index >= 0) {
							FmlBase.toCommonData(priorityData.getObject(index), cd);
						} else {
							FmlBase.toCommonData(cb.getCalculatingValue(), cd); // 可能要转换类型
						}						
					}
				}
			}
		}
	}

	/**
	 * Only DataPageStart, in any letter case, counts as an environment property, and its type is
	 * always 1.
	 */
	private boolean isDataEnvProperty(String varName) {
		return "DataPageStart".equalsIgnoreCase(varName);
	}

	private int getDataEnvPropertyType(String varName) {
		return 1;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// 设置优先数据
	private StringList priorityData = new StringList();

	// 前一次表达式优先
	public void resetPriorityData() {
		priorityData.clear();
	}

	/**
	 * Keys must match the column-row name that parseSimple writes into zbName, or getData will not
	 * find them.
	 */
	public void setPriorityCellData(String key, Object cv) {
		priorityData.setObject(key, cv);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// 数据位置
	private ValueLocator locator = new ValueLocator();

	public static final String CURRENT_VALUE_NAME = "CurrentValue";

	public void clearValueLocation() {
		locator.clearLocation();
	}

	/**
	 * The location decides which expanded value getData reads and setData writes; while the
	 * locator is invalid, cell writes are ignored.
	 */
	public void setValueLocation(final CellValue cv, int expand_col,
			int expand_row) {
		locator.setLocation(cv, expand_col, expand_row);
	}

	public void setValueLocation(List listcols, List listrows, int expand_col,
			int expand_row) {
		locator.setLocation(listcols, listrows, expand_col, expand_row);
	}

	/**
	 * Writing a dataset field throws. A variable write goes through the variable manager, using
	 * checkAutoVar when no variable of that name exists; an unknown variable is ignored. A cell
	 * write needs both a CellBase and a valid locator, otherwise nothing is stored.
	 */
	protected void setData(DataCell dc, CommonData cd) throws Exception {
		if (dc.tableOffset >= 0) { // Field
			throw new FmlException("来源数据不能修改");
		} else if (dc.tableOffset == TYPE_FML_VAR) { // 变量
			FmlVar fv = fmlvarmgr.find(dc.zbName);
			if (fv == null)
				fv = fmlvarmgr.checkAutoVar(dc.zbName);
			if (fv != null) {
				fv.setValue(FmlBase.toAppData(cd));
			}
		} else if (dc.tableOffset == TYPE_DATA_CELL) { // 数据格子			
			CellBase cb = reportFrame.getCell(dc.col, dc.row);
			if (cb != null && locator.isValid()) {
				cb.setValue(locator, FmlBase.toAppData(cd));
			}
		}
	}

	/**
	 * Clears per-formula state: the chosen data source and the read and write reference lists.
	 * Each build calls it first so references never mix across formulas.
	 */
	public void resetFormula() {
		dataSourceName = null;
		readCells.clear();
		writeCells.clear();
	}

	/**
	 * Also clears priority data, value location, the stat listener and CurrentValue. Variables and
	 * parse listeners are kept.
	 */
	public void resetAll() {
		resetFormula();
		resetPriorityData();
		clearValueLocation();
		setStatParseListener(null);
		this.clearCurrentValue();
	}

	//
	// 构建公式（仅用于条件）
	public final Niporlan buildCondition(String expression) throws FmlException {
		// Compiles a condition with parser.judge, with no description or error-data output. Empty
		// input or an empty compiled result gives null, which judge treats as true. syntaxchecking
		// is on only during the parse, so callbacks type references without reading data.
		if (expression == null || expression.length() == 0)
			return null;
		syntaxchecking = true;

		try {
			resetFormula(); // 变量、参数清零
			parser.hasMakeNiporlan = true;
			parser.hasStarSyntax = false;
			parser.hasExpDescription = !true;
			parser.hasExpVision = !true;
			parser.hasExpVisionBanlance = !true;

			if (parser.judge(expression, tmpdata) != 0)
				throw new FmlException(parser.getErrorMessage());

			Niporlan npl = parser.getNiporlan();
			return npl == null || npl.isEmpty() ? null : npl;
		} finally {
			syntaxchecking = false;
		}
	}

	// 构建公式（仅用于表达式）
	public final Niporlan buildExpression(String expression)
			throws FmlException {
		// tmpdata is reset to a null string before parsing, and its type afterwards is what
		// getLastExprType reports.
		tmpdata.isNull = true;
		tmpdata.type = 3;
		if (expression == null || expression.length() == 0)
			return null;
		syntaxchecking = true;

		try {
			resetFormula(); // 变量、参数清零
			parser.hasMakeNiporlan = true;
			parser.hasStarSyntax = false;
			parser.hasExpDescription = false;
			parser.hasExpVision = false;
			parser.hasExpVisionBanlance = false;
			if (parser.attract(expression, tmpdata) != 0)
				throw new FmlException(parser.getErrorMessage());

			Niporlan npl = parser.getNiporlan();
			return npl == null || npl.isEmpty() ? null : npl;
		} finally {
			syntaxchecking = false;
		}
	}

	public final int getLastExprType() {
		return FmlBase.toAppType(tmpdata.type);
	}

	public final String getDataSourceName() {
		return dataSourceName;
	}

	public ArrayList getReadItems() {
		return readCells;
	}
	
	/**
	 * True only when every read item is a classify CellBase. Any sum reference or non-classify
	 * cell gives false, and an empty list gives true.
	 */
	public boolean checkReadItemIsClassify(){
		for (int i = 0; i < readCells.size(); i++){
	    	if((readCells.get(i)) instanceof CellSumReference){
	    		return false;
	    	}else{
		    	if(!((CellBase)readCells.get(i)).isClassify){
		    		return false;
		    	}
	    	}
	    }
		return true;
	}

	/**
	 * Adds each read item not yet in the target list, so this formula adds no duplicates.
	 */
	public void combineReadItems(ArrayList calculateItems) {
		for (int i = 0; i < readCells.size(); i++) {
			Object rc = readCells.get(i);
			if (calculateItems.indexOf(rc) < 0) {
				calculateItems.add(rc);
			}
		}
	}

	public final boolean judge(Niporlan condition) {
		if (condition == null)
			return true;
		return parser.judge(condition);
	}

	/**
	 * Runs a compiled expression and converts the result to an application value; a null
	 * expression gives null without touching the parser.
	 */
	public final Object evaluate(Niporlan expression) {
		tmpdata.isNull = true;
		tmpdata.type = 3;
		if (expression == null)
			return null;
		parser.attract(expression, tmpdata);
		return FmlBase.toAppData(tmpdata);
	}

	public final Object evaluate(String expression) throws FmlException {
		Niporlan npl = buildExpression(expression);
		if (npl == null)
			return null;
		return evaluate(npl);
	}

	//
	// CurrentValue
	private Object currentValue;

	/**
	 * Zero means no CurrentValue is set; parseSimple and getData check it before resolving
	 * CurrentValue.
	 */
	private int currentValueDataType = 0;

	public void setCurrentValue(Object value, int dataType) {
		currentValue = value;
		currentValueDataType = dataType;
	}

	public void clearCurrentValue() {
		currentValue = null;
		currentValueDataType = 0;
	}

	//
	// 跟踪表达式解析，注意：不要在监听器内修改DataCell内容！
	public void shareListeners(ArrayList sharedListeners) {
		this.listeners = sharedListeners;
	}

	/**
	 * A listener already in the list is not added twice.
	 */
	public void addParseListener(FmlParseListener listener) {
		if (listeners == null)
			this.listeners = new ArrayList();
		if (listeners.indexOf(listener) < 0)
			listeners.add(listener);
	}

	public void notifyParseListeners(DataCell dc, boolean isRead) {
		if (listeners == null)
			return;
		for (int i = 0; i < listeners.size(); i++) {
			((FmlParseListener) listeners.get(i)).useDataCell(dc, isRead);
		}
	}

	//
	// 审核表达式部分
	public void buildCheckFormula(Formula cf) throws FmlException {
		// buildingCheckFormula stays set during the parse, so finishOneExpress can record the
		// result and dataset fields are refused. A description is generated only if the formula
		// has none. errorCount marks the manager's size beforehand, so only items added by this
		// parse get their error-data expressions compiled.
		resetFormula();
		syntaxchecking = true;

		try {
			parser.hasMakeNiporlan = true;
			parser.hasStarSyntax = true;
			parser.hasExpDescription = (cf.getDescription() == null || cf
					.getDescription().length() == 0);
			parser.hasExpVision = true;
			parser.hasExpVisionBanlance = true;
			parser.setDefineExpVision(null);
			buildingCheckFormula = cf;
			int errorCount = reportFrame.checkFmlManager.size();
			if (parser.judge(cf.getExpression(), tmpdata) != 0)
				throw new FmlException(parser.getErrorMessage());

			buildingCheckFormula = null;
			// 审核公式错误表达式
			for (int i = errorCount; i < reportFrame.checkFmlManager.size(); i++) {
				parseCheckErrorData(reportFrame.checkFmlManager
						.get(i));
			}

		} finally {
			syntaxchecking = false;
			buildingCheckFormula = null;

		}
	}

	private Formula buildingCheckFormula = null;

	/**
	 * Packs the parsed check into an FmlItem with the read references and their column and row
	 * scopes. A failing scope calculation is stored as errorMessage rather than thrown, and
	 * parseCheckErrorData later turns it into an FmlException.
	 */
	protected void checkFormulaFinish() {
		FmlItem cvf = new FmlItem(buildingCheckFormula);
		cvf.setNiporlan(parser.getNiporlan());

		if (JqLib.isEmpty(cvf.getDescription()))
			cvf.setDescription(parser.getExpDescription());
		if (!cvf.isErrorDataDefined()) // 元搜索错误表达式，有可能是从备注中分析的
			cvf.setErrorDataItems(parser.getExpVision());

		// 读取项
		for (int i = 0; i < readCells.size(); i++) {
			cvf.addReadObject(readCells.get(i));
		}

		try {

			cvf.colScope = CellValue.judgeColScope(readCells);
			cvf.rowScope = CellValue.judgeRowScope(readCells);

		} catch (Exception e) {
			e.printStackTrace();
			cvf.errorMessage = e.getMessage();
		}
		reportFrame.checkFmlManager.add(cvf);
	}

	/**
	 * Compiles the semicolon-separated error-data expressions of a check item, unless the item
	 * already has some. Empty pieces and pieces that fail to parse are skipped. The text after
	 * "//" becomes the stored label, so "x//Total" is stored as "Total" with the Niporlan compiled
	 * from the whole piece, while "x//" keeps its full text.
	 */
	protected void parseCheckErrorData(FmlItem item) throws FmlException {
		if (item.errorMessage != null) {
			throw new FmlException(new StringBuffer().append("审核公式语法错误：\n")
					.append(item.getExpression()).append("\n错误信息：\n").append(
							item.errorMessage).toString());
		}

		if (item.getErrorDataCount() > 0)
			return;

		String sets = item.getErrorDataItems();
		if (sets == null)
			return;
		StringTokenizer st = new StringTokenizer(sets, ";");
		while (st.hasMoreTokens()) {
			String itemSet = st.nextToken();
			if (itemSet == null || itemSet.equals(""))
				continue;
			// Each piece is parsed on its own, so the reference lists are cleared first.
			resetFormula();
			if (parser.attract(itemSet, tmpdata) != 0)
				continue;
			int pos = itemSet.indexOf("//"); // 不包括
			if (pos >= 0 && itemSet.length() > pos + 2)
				itemSet = itemSet.substring(pos + 2);
			item.addErrorDataItem(itemSet, parser.getNiporlan());

		}

	}

	/**
	 * Reused by every runCheckFormula call and emptied at its start.
	 */
	StringBuffer errorBuffer = new StringBuffer(512);

	/**
	 * Evaluates a compiled check. When it fails, returns an FmlErrorItem whose value text lists
	 * each error-data expression with its current value, as "a = 1; b = 2". A passing check
	 * returns null.
	 */
	public FmlErrorItem runCheckFormula(FmlItem item) {
		// 执行审核表达式
		FmlErrorItem errorItem = null;

		if (!judge(item.getNiporlan())) {
			// 审核错误项
			errorItem = new FmlErrorItem(item);
			errorBuffer.setLength(0);
			for (int j = 0; j < item.getErrorDataCount(); j++) {
				errorBuffer.append(item.getErrorDataExpression(j));
				errorBuffer.append(" = ");
				errorBuffer.append(DataLib.valuesToString(evaluate(item
						.getErrorDataNiporlan(j)), true));
				if (j < item.getErrorDataCount() - 1)
					errorBuffer.append("; ");
			}
			errorItem.setErrorDataValue(errorBuffer.toString());
		}

		return errorItem;
	}

	//
	// 重新计算依赖公式
	public void buildCalculateFormula(Formula cf) throws FmlException {
		// Compiles a calculation formula through parser.evaluate; with buildingCalcFormula set,
		// finishOneExpress stores the result in calcFmlManager.
		resetFormula();
		syntaxchecking = true;

		try {
			parser.hasMakeNiporlan = true;
			parser.hasStarSyntax = true;
			parser.hasExpDescription = false;
			parser.hasExpVision = false;
			parser.hasExpVisionBanlance = false;

			buildingCalcFormula = cf;

			if (parser.evaluate(cf.getExpression()) != 0)
				throw new FmlException(parser.getErrorMessage());

			buildingCalcFormula = null;

		} finally {
			syntaxchecking = false;
			buildingCalcFormula = null;
		}
	}
	
	private Formula buildingCalcFormula = null;

	/**
	 * Write references are also appended to readCells, so the column and row scopes cover both the
	 * cells read and the cells written.
	 */
	protected void calculateFormulaFinish() {
		FmlItem cvf = new FmlItem(buildingCalcFormula);
		cvf.setNiporlan(parser.getNiporlan());

		// 读取项
		for (int i = 0; i < readCells.size(); i++) {
			cvf.addReadObject(readCells.get(i));
		}

		for (int i = 0; i < writeCells.size(); i++) {
			cvf.addWriteObject(writeCells.get(i));
			//加入readitem依赖公式。
			readCells.add(writeCells.get(i));
		}
		
		try {

			cvf.colScope = CellValue.judgeColScope(readCells);
			cvf.rowScope = CellValue.judgeRowScope(readCells);

		} catch (Exception e) {
			e.printStackTrace();
			cvf.errorMessage = e.getMessage();
		}
		reportFrame.calcFmlManager.add(cvf);
	}

	/**
	 * Executes the compiled expression; its return code is ignored, and values reach cells and
	 * variables through setValue.
	 */
	public void runCalculateFormula(FmlItem item) {
		parser.evaluate(item.getNiporlan());// 执行项中的表达式
	}
	
	
	/**
	 * Clears the environment, parser and variable manager, so no parsing or data access can follow
	 * this call.
	 */
	public void destroy() {
		dataEnv = null;
		parser = null;
		fmlvarmgr = null;
	}
}
