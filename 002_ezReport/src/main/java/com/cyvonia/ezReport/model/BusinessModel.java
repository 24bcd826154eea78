/*
 * Abstract base for report models that keeps a data source name, an analysis theme, the ZB, filter
 * and parameter lists and a data dictionary, and turns them into a Report. getFloatCtrlItemsPos
 * picks the ZB that controls the float area; createFloatAxis, getLeftZBList and isFastMode all
 * build on that choice. buildeDataSet hands a copy of the ZB list, plus any caliber ZBs, to
 * DataSetListBuilder. loadModel and saveModel map the same state to and from nested BIFF records,
 * and at every level the signs start at 11. Subclasses implement generate, and they own calibers
 * and rptModel, which exchangeAxes needs.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.AnalysisTheme;
import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.ezReport.data.dict.TableItem;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.MemStream;
import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;
import com.cyvonia.util.biff.BIFF;
import com.cyvonia.util.biff.BIFFReader;
import com.cyvonia.util.biff.BIFFWriter;

import java.sql.SQLException;

/**
 * 模型基类
 */
public abstract class BusinessModel {
	// 模型二进制流标示
	protected int modelType;

	// 数据源名称
	protected String dataSourceName;

	// 分析主题
	protected AnalysisTheme theme;

	// 指标列表
	protected ZBList zbs;

	// 过滤条件列表
	protected FilterList filters;

	// 口径列表
	protected CaliberList calibers;

	// 参数列表
	protected ParamList params;

	// 报表模型
	protected ReportModel rptModel;

	// 数据字典引用
	protected IDataDict dataDict;

	// 模型流格式的开头
	public final static int MODEL_SIMPLEFLOAT = 1;
	/**
	 * Further model type codes. loadModel stores the int read under sign 11 as it is, without
	 * checking it against these constants.
	 */
	public final static int MODEL_SIMPLECALIBER = 2;
	public final static int MODEL_FLOATCALIBER = 3;
	public final static int MODEL_COMPLEX = 4;

	/**
	 * 构建模型对象
	 */
	protected BusinessModel(IDataDict dataDict) {
		// Every theme, table and field lookup goes through the dictionary, so a null reference is
		// rejected up front rather than failing later inside those lookups.
		if (dataDict == null) {
			throw new IllegalArgumentException("空的数据字典引用");
		}
		// calibers, rptModel and theme are not created here and stay null until they are set.
		// buildeDataSet passes calibers along unchanged, and exchangeAxes dereferences rptModel.
		this.zbs = new ZBList();
		this.filters = new FilterList();
		this.params = new ParamList();
		this.dataDict = dataDict;
	}

	// ==============================公有方法===========================================

	/**
	 * 获取模型类型
	 * 
	 * @return
	 */
	public int getModelType() {
		return modelType;
	}

	/**
	 * 设置数据源名称
	 * 
	 * @param dataSourceName
	 */
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/**
	 * set analysuis theme.
	 * 
	 * @param themeName
	 * @throws DictException
	 */
	public void setAnalysisTheme(String themeName) throws DictException {
		if (themeName == null) {
			throw new IllegalArgumentException("设置的分析主题对象名称为null!");
		}
		// The field is assigned before the null check, so an unknown name leaves theme null when
		// the IllegalArgumentException is thrown.
		this.theme = this.dataDict.getTheme(themeName);
		if (this.theme == null) {
			throw new IllegalArgumentException("不支持的分析主题名称:" + themeName);
		}
	}

	/**
	 * get zb list.
	 * 
	 * @return
	 */
	public ZBList getZbList() {
		return this.zbs;
	}

	/**
	 * get filter list.
	 * 
	 * @return
	 */
	public FilterList getFilterList() {
		return this.filters;
	}

	/**
	 * get param list.
	 * 
	 * @return
	 */
	public ParamList getParamList() {
		return this.params;
	}

	/**
	 * get data dictionary.
	 * 
	 * @return
	 */
	public IDataDict getDataDict() {
		return this.dataDict;
	}

	// ==========================================内部内部方法==========================================

	/**
	 * build simple axis.
	 * 
	 * @return
	 */
	protected SimpleAxis createSimpleAxis() {
		return new SimpleAxis();
	}

	/**
	 * 在指标列表中查询可筛选的指标
	 * <p>
	 * 优先级:在查询区主题中设置了可筛选项-->枚举指标-->根据数据类型
	 * 
	 * @return -1如果指标列表为空
	 */
	protected int getFloatCtrlItemsPos() {
		// An empty list is the only case that yields -1. For any other list, the method returns a
		// valid index, falling back to 0 when no rule matches.
		if (zbs.getCount() == 0) {
			return -1;
		}

		int themePos = -1;
		int enumPos = -1;
		int timePos = -1;
		ZBItem zb = null;
		TableFieldItem field = null;
		String[] tableLst = null;
		if (this.theme != null && theme.getTableNames() != null) {
			// Theme table names are separated by semicolons: "A;B" gives ["A","B"], and a ZB
			// counts as a theme match when its table name equals one of them exactly, with case
			// taken into account.
			tableLst = this.theme.getTableNames().split(";");
		}
		try {
			for (int i = 0; i < zbs.getCount(); i++) {
				zb = zbs.getZb(i);
				TableItem table = this.dataDict.getTable(zb.getTableName());
				// When the ZB refers to the table's calc field, the dictionary is not asked for a
				// column. A blank TableFieldItem is used instead, so its default option and data
				// type decide the checks below.
				if (!zb.getFieldName().equalsIgnoreCase(table.getCalcField())) {
					field = this.dataDict.getTableField(zb.getTableName(),
							zb.getFieldName());
				} else {
					field = new TableFieldItem();
				}
				if (field == null) {
					throw new DictException("数据字典中没有找到列表中的"
							+ zb.getTableName() + ":" + zb.getFieldName()
							+ "字段");
				}
				// Only ZBs whose field option has bit 0x01 set are candidates for the first two
				// priorities, theme table and enum. A theme match is only searched for until one
				// is found.
				if ((field.getOption() & 0x01) != 0) {
					// 校验可筛选列是否在主表中
					if (themePos == -1 && tableLst != null) {
						for (int j = 0; j < tableLst.length; j++) {
							if (zb.getTableName().equals(tableLst[j])) {
								themePos = i;
								break;
							}
						}
					}
					if (enumPos == -1) {
						enumPos = i;
					}
				}
				// Data type 6 is the lowest priority, and only the first such ZB is remembered.
				if (field.getDataType() == 6
						&& timePos == -1) {
					timePos = i;
				}
				// A theme match outranks every other rule, so the scan stops at the first one.
				if (themePos != -1) {
					break;
				}
			}
		} catch (DictException dx) {
			dx.printStackTrace();
		}

		// Example with ZBs [a: type 6, b: flag set, table not in theme, c: flag set, table in
		// theme]. At i=0 timePos becomes 0, at i=1 enumPos becomes 1, and at i=2 themePos becomes
		// 2 and the loop breaks, so the result is 2. With no flags and no type 6, the result is 0.
		if (themePos != -1) {
			return themePos;
		} else if (enumPos != -1) {
			return enumPos;
		} else if (timePos != -1) {
			return timePos;
		} else {
			return 0;
		}
	}

	/**
	 * get cell type.
	 * 
	 * @return
	 */
	protected int getCellType() {
		// Returns 1 when any ZB has a non-zero statistic value and 2 otherwise. createFloatAxis
		// uses this as the cell type of the control ZB.
		boolean haveStatistic = false;
		for (int i = 0; i < zbs.getCount(); i++) {
			if (zbs.getZb(i).getStatisticType().getValue() != 0) {
				haveStatistic = true;
				break;
			}
		}
		return haveStatistic ? 1 : 2;
	}

	/**
	 * build float axis.
	 * 
	 * @return
	 */
	protected FloatAxis createFloatAxis() {
		FloatAxis axis = new FloatAxis();
		if (zbs.getCount() == 0) {
			return axis;
		}
		int floatPos = -1;
		// The list is known to be non-empty here, so floatPos is a real index and the area is
		// always built.
		floatPos = getFloatCtrlItemsPos();
		FloatArea area = null;
		int i = 0;
		if (floatPos != -1) {
			area = new FloatArea();
			// ZBs before the control ZB go into the area with cell type 0. The control ZB is added
			// last, and ZBs after it are left out of the axis; getLeftZBList returns them.
			for (i = 0; i < floatPos; i++) {
				area.addZB(this.zbs.getZb(i), 0);
			}
			// The flag is set on the shared ZBItem itself, so the change stays in this.zbs and is
			// written out by saveModel.
			zbs.getZb(i).setIsFloatCtrl(true);
			area.addZB(this.zbs.getZb(i), getCellType());
			axis.add(area);
		}
		return axis;
	}

	/**
	 * 获取指标列表减去可筛选项
	 * 
	 * @return
	 */
	protected ZBList getLeftZBList() {
		// Returns the ZBs after the control ZB. With 5 ZBs and floatPos 2, that is items 3 and 4.
		// An empty list gives floatPos -1, the loop runs zero times, and the result is an empty
		// list.
		int floatPos = getFloatCtrlItemsPos();
		ZBList left = new ZBList();
		for (int i = floatPos + 1; i < zbs.getCount(); i++) {
			left.add(zbs.getZb(i));
		}
		return left;
	}

	/**
	 * build caliber axis.
	 * 
	 * @return
	 */
	protected CaliberAxis createCaliberAxis() {
		return new CaliberAxis();
	}

	/**
	 * get fast mode flag.
	 * 
	 * @return
	 */
	protected boolean isFastMode() {
		// Fast mode needs two things: no ZB may have value type 6 or 7, and the control ZB chosen
		// by getFloatCtrlItemsPos must pass allowFastMode.
		boolean fastMode = true;
		// value types 6 and 7 require normal mode
		for (int i = 0; i < zbs.getCount(); i++) {
			int valueType = zbs.getZb(i).getValueType();
			if (valueType == 6 || valueType == 7) {
				fastMode = false;
				break;
			}
		}
		if (fastMode) {
			// 执行快速模式的匹配时,需要保证可筛选区域的指标是符合快速模式的
			int floatPos = getFloatCtrlItemsPos();
			ZBItem item = zbs.getZb(floatPos);
			fastMode = allowFastMode(item);
		}
		return fastMode;
	}

	/**
	 * allow fast mode
	 * 
	 * @param item
	 * @return
	 */
	protected boolean allowFastMode(ZBItem item) {
		// A ZB with an enum dictionary item always qualifies. Otherwise its field must exist and
		// have data type 6, and a failed or empty lookup disqualifies it.
		if (item.getEnumDictItem() == null) {
			TableFieldItem field = null;
			// 检测字段的数据类型
			try {
				field = this.dataDict.getTableField(item.getTableName(),
						item.getFieldName());
			} catch (DictException dx) {
				dx.printStackTrace();
				return false;
			}
			if (field == null || field.getDataType() != 6) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 交换坐标轴
	 * 
	 * @param dataSourceName
	 * @return
	 * @throws ModelException
	 * @throws DictException
	 * @throws SQLException
	 */
	public Report exchangeAxes(String dataSourceName) throws ModelException,
			DictException, SQLException {
		// 生成数据集合
		Report rpt = new Report();
		// The data set is built into a fresh Report before the axes are touched. The direction of
		// rptModel's ZB list is then toggled, where 1 becomes 0 and anything else becomes 1, so a
		// second call flips it back. Finally the report is generated into the same Report.
		buildeDataSet(dataSourceName, rpt);
		ZBList list = this.rptModel.getZBList();
		list.setDirection(list.getDirection() == 1 ? 0 : 1);
		this.rptModel.exchangeAxes();
		this.rptModel.generate(rpt);
		return rpt;
	}

	/**
	 * 构建报表数据集
	 * @param dataSourceName
	 * @param rpt
	 * @throws DictException
	 * @throws SQLException
	 */
	protected void buildeDataSet(String dataSourceName, Report rpt)
			throws DictException, SQLException {
		// Working on a clone means the caliber ZBs appended below never enter the model's own
		// list.
		ZBList zbList = (ZBList) this.zbs.clone();
		// 口径模式下,口径指标也加入指标列表
		if (this instanceof SimpleCaliberModel
				|| this instanceof FloatCaliberModel) {
			// Both caliber model types are cast to SimpleCaliberModel, so this relies on
			// FloatCaliberModel being a SimpleCaliberModel.
			CaliberList calileList = ((SimpleCaliberModel) this)
					.getCaliberList();
			ZBItem zbItem = null;
			for (int i = 0; i < calileList.size(); i++) {
				zbItem = calileList.get(i).getZBItem();
				// contains keeps a caliber ZB that is already in the list from being added twice.
				if (!zbList.contains(zbItem)) {
					zbList.add(zbItem);
				}
			}
		}
		// build data set list
		DataSetListBuilder builder = new DataSetListBuilder(zbList, this.params,
				this.filters);
		builder.setCaliberList(calibers);
		// Fast mode is decided from this.zbs alone, not from the extended zbList, so caliber ZBs
		// do not affect it.
		builder.setSpeedMode(isFastMode());
		builder.setDataDict(getDataDict());
		builder.setDataSourceName(dataSourceName);
		builder.buildDataSetList(rpt);
	}
	
	// ==============================Model Stream information===================

	/**
	 * 加载模型
	 */
	public void loadModel(Stream stream) throws DictException {
		BIFFReader reader = new BIFFReader(stream);
		try {
			// Top-level signs: 11 model type, 12 data source name, 13 theme name, 14 ZB list, 15
			// filters, 16 params. Each string is read using the record size as its length, and
			// unknown signs are skipped. The theme name is resolved through the dictionary during
			// loading, so an unknown theme aborts the load part way through.
			for (reader.first(); !reader.getEOF(); reader.next()) {
				BIFF biff = reader.getBIFF();
				switch (biff.getSign()) {
				case 11:
					this.modelType = biff.getData().readInt();
					break;
				case 12:
					this.dataSourceName = biff.getData().readString(
							biff.getSize());
					break;
				case 13:
					setAnalysisTheme(biff.getData().readString(biff.getSize()));
					break;
				case 14:
					getZBList(biff.getData());
					break;
				case 15:
					getFilterList(biff.getData());
					break;
				case 16:
					getParamList(biff.getData());
					break;
				default:
					break;
				}
			}
		} catch (StreamException ex) {
			// Stream errors are rethrown as DictException, so callers deal with a single checked
			// type. A DictException from the theme lookup passes through unwrapped.
			throw new DictException("读取操作失败", ex);
		}
	}

	/**
	 * get zb list from stream.
	 * 
	 * @param stream
	 * @throws StreamException
	 */
	protected void getZBList(Stream stream) throws StreamException {
		// Clearing first means a load replaces the current ZBs rather than adding to them. Sign 11
		// holds the direction and each sign 12 holds one nested ZB, kept in stream order.
		this.zbs.clear();
		BIFFReader reader = new BIFFReader(stream);
		for (reader.first(); !reader.getEOF(); reader.next()) {
			BIFF biff = reader.getBIFF();
			switch (biff.getSign()) {
			case 11:
				int direction = 0;
				direction = biff.getData().readInt();
				this.zbs.setDirection(direction);
				break;
			case 12:
				ZBItem zb = getZBItem(biff.getData());
				this.zbs.add(zb);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * get zb item from stream.
	 * 
	 * @param stream
	 * @return
	 * @throws StreamException
	 */
	protected ZBItem getZBItem(Stream stream) throws StreamException {
		// Any field that has no record in the stream keeps the ZBItem's default. Sign 17 is
		// optional, matching zbItemToStream, which writes it only when an enum item exists.
		ZBItem zb = new ZBItem();
		BIFFReader reader = new BIFFReader(stream);
		for (reader.first(); !reader.getEOF(); reader.next()) {
			BIFF biff = reader.getBIFF();
			switch (biff.getSign()) {
			case 11:
				zb.setTableName(biff.getData().readString(biff.getSize()));
				break;
			case 12:
				zb.setFieldName(biff.getData().readString(biff.getSize()));
				break;
			case 13:
				zb.setTitle(biff.getData().readString(biff.getSize()));
				break;
			case 14:
				zb.setValueType(biff.getData().readInt());
				break;
			case 15:
				zb.setStatisticType(getStatisticType(biff.getData()));
				break;
			case 16:
				zb.setOrderType(biff.getData().readInt());
				break;
			case 17:
				zb.setEnumDictItem(getEnumDictItem(biff.getData()));
				break;
			case 18:
				zb.setIsStatisticItem(biff.getData().readBool());
				break;
			case 19:
				zb.setIsFloatCtrl(biff.getData().readBool());
				break;
			default:
				break;
			}
		}
		return zb;
	}

	/**
	 * get statistic type from stream.
	 * 
	 * @param stream
	 * @return
	 * @throws StreamException
	 */
	protected StatisticType getStatisticType(Stream stream)
			throws StreamException {
		// Only sign 11, the statistic value, is read, and any other records are skipped.
		StatisticType statType = new StatisticType();
		BIFFReader reader = new BIFFReader(stream);
		for (reader.first(); !reader.getEOF(); reader.next()) {
			BIFF biff = reader.getBIFF();
			if (biff.getSign() == 11) {
				statType.setValue(biff.getData().readInt());
			}
		}
		return statType;
	}

	/**
	 * get enum dict item from stream.
	 * 
	 * @param stream
	 * @return
	 * @throws StreamException
	 */
	protected EnumDictItem getEnumDictItem(Stream stream)
			throws StreamException {
		EnumDictItem item = new EnumDictItem();
		BIFFReader reader = new BIFFReader(stream);
		for (reader.first(); !reader.getEOF(); reader.next()) {
			BIFF biff = reader.getBIFF();
			switch (biff.getSign()) {
			case 11:
				item.setGuid(biff.getData().readString(biff.getSize()));
				break;
			case 12:
				item.setName(biff.getData().readString(biff.getSize()));
				break;
			case 13:
				item.setTitle(biff.getData().readString(biff.getSize()));
				break;
			case 14:
				item.setCodeField(biff.getData().readString(biff.getSize()));
				break;
			case 15:
				item.setMeanField(biff.getData().readString(biff.getSize()));
				break;
			case 16:
				item.setSourceTable(biff.getData().readString(biff.getSize()));
				break;
			case 17:
				item.setTreeType(biff.getData().readInt());
				break;
			case 18:
				item.setTreeInfoStr(biff.getData().readString(biff.getSize()));
				break;
			default:
				break;
			}
		}
		return item;
	}

	/**
	 * get filter list from stream.
	 * 
	 * @param stream
	 * @throws StreamException
	 */
	protected void getFilterList(Stream stream) throws StreamException {
		// Loading replaces the current filters. Each sign 11 record is one nested filter stream,
		// parsed by getFilter.
		this.filters.clear();
		BIFFReader reader = new BIFFReader(stream);
		for (reader.first(); !reader.getEOF(); reader.next()) {
			BIFF biff = reader.getBIFF();
			if (biff.getSign() == 11) {
				Filter filter = getFilter(biff.getData());
				this.filters.add(filter);
			}
		}
	}

	/**
	 * get filter from stream.
	 * 
	 * @param stream
	 * @return
	 * @throws StreamException
	 */
	protected Filter getFilter(Stream stream) throws StreamException {
		Filter filter = new Filter();
		BIFFReader reader = new BIFFReader(stream);
		for (reader.first(); !reader.getEOF(); reader.next()) {
			BIFF biff = reader.getBIFF();
			switch (biff.getSign()) {
			case 11:
				filter.setGuid(biff.getData().readString(biff.getSize()));
				break;
			case 12:
				filter.setTitle(biff.getData().readString(biff.getSize()));
				break;
			case 13:
				filter.setFormulation(biff.getData().readString(biff.getSize()));
				break;
			default:
				break;
			}
		}
		return filter;
	}

	/**
	 * get param list from stream.
	 * 
	 * @param stream
	 * @throws StreamException
	 */
	protected void getParamList(Stream stream) throws StreamException {
		// Like the ZB and filter lists, the parameter list is cleared first, so loading replaces
		// any parameters already present.
		this.params.clear();
		BIFFReader reader = new BIFFReader(stream);
		for (reader.first(); !reader.getEOF(); reader.next()) {
			BIFF biff = reader.getBIFF();
			if (biff.getSign() == 11) {
				Param param = getParam(biff.getData());
				this.params.add(param);
			}
		}
	}

	/**
	 * get param from stream.
	 * 
	 * @param stream
	 * @return
	 * @throws StreamException
	 */
	protected Param getParam(Stream stream) throws StreamException {
		// The signs here mirror paramToStream: 11 table, 12 field, 13 title and 14 type.
		Param param = new Param();
		BIFFReader reader = new BIFFReader(stream);
		for (reader.first(); !reader.getEOF(); reader.next()) {
			BIFF biff = reader.getBIFF();
			switch (biff.getSign()) {
			case 11:
				param.setTableName(biff.getData().readString(biff.getSize()));
				break;
			case 12:
				param.setFieldName(biff.getData().readString(biff.getSize()));
				break;
			case 13:
				param.setTitle(biff.getData().readString(biff.getSize()));
				break;
			case 14:
				param.setType(biff.getData().readInt());
				break;
			default:
				break;
			}
		}
		return param;
	}

	/**
	 * save model to stream.
	 * 
	 * @return
	 * @throws DictException
	 */
	public Stream saveModel() throws DictException {
		MemStream stream = new MemStream();
		BIFFWriter writer = new BIFFWriter(stream);
		try {
			// The signs mirror loadModel. theme.getName() is dereferenced, so a theme must have
			// been set. calibers and rptModel are not written, so a reloaded model does not have
			// them. Each nested list is stored as the bytes of its own MemStream.
			writer.write((byte) 11, this.modelType);
			writer.write((byte) 12, this.dataSourceName);
			writer.write((byte) 13, this.theme.getName());
			writer.write((byte) 14, zbListToStream(zbs).getBytes());
			writer.write((byte) 15,
					filterListToStream(this.filters).getBytes());
			writer.write((byte) 16,
					paramListToStream(this.params).getBytes());
		} catch (StreamException ex) {
			throw new DictException("写入操作失败", ex);
		}
		return stream;
	}

	/**
	 * zb list to stream.
	 * 
	 * @param list
	 * @return
	 * @throws StreamException
	 */
	protected Stream zbListToStream(ZBList list) throws StreamException {
		MemStream stream = new MemStream();
		BIFFWriter writer = new BIFFWriter(stream);
		// The direction is written first, then one record per ZB in list order. Keeping the order
		// lets getFloatCtrlItemsPos pick the same position after a round trip.
		writer.write((byte) 11, list.getDirection());
		for (int i = 0; i < list.getCount(); i++) {
			writer.write((byte) 12, zbItemToStream(list.getZb(i))
					.getBytes());
		}
		return stream;
	}

	/**
	 * zb item to stream.
	 * 
	 * @param zb
	 * @return
	 * @throws StreamException
	 */
	protected Stream zbItemToStream(ZBItem zb) throws StreamException {
		MemStream stream = new MemStream();
		BIFFWriter writer = new BIFFWriter(stream);
		writer.write((byte) 11, zb.getTableName());
		writer.write((byte) 12, zb.getFieldName());
		writer.write((byte) 13, zb.getTitle());
		writer.write((byte) 14, zb.getValueType());
		writer.write((byte) 15, statisticTypeToStream(
				zb.getStatisticType()).getBytes());
		writer.write((byte) 16, zb.getOrderType());
		// The enum item is written only when present. A reloaded ZB therefore keeps a null enum
		// item, which allowFastMode then checks through the field's data type.
		if (zb.getEnumDictItem() != null)
			writer.write((byte) 17, enumDictItemToStream(
					zb.getEnumDictItem()).getBytes());
		writer.write((byte) 18, zb.getIsStatisticItem());
		writer.write((byte) 19, zb.getIsFloatCtrl());
		return stream;
	}

	/**
	 * statistic type to stream.
	 * 
	 * @param statisticType
	 * @return
	 * @throws StreamException
	 */
	protected Stream statisticTypeToStream(StatisticType statisticType)
			throws StreamException {
		MemStream stream = new MemStream();
		BIFFWriter writer = new BIFFWriter(stream);
		writer.write((byte) 11, statisticType.getValue());
		return stream;
	}

	/**
	 * enum dict item to stream.
	 * 
	 * @param item
	 * @return
	 * @throws StreamException
	 */
	protected Stream enumDictItemToStream(EnumDictItem item)
			throws StreamException {
		MemStream stream = new MemStream();
		BIFFWriter writer = new BIFFWriter(stream);
		writer.write((byte) 11, item.getGuid());
		writer.write((byte) 12, item.getName());
		writer.write((byte) 13, item.getTitle());
		writer.write((byte) 14, item.getCodeField());
		writer.write((byte) 15, item.getMeanField());
		// The value from getSouceTable is written under sign 16, which getEnumDictItem reads back
		// with setSourceTable.
		writer.write((byte) 16, item.getSouceTable());
		writer.write((byte) 17, item.getTreeType());
		writer.write((byte) 18, item.getTreeInfoStr());
		return stream;
	}

	/**
	 * filter list to stream.
	 * 
	 * @param list
	 * @return
	 * @throws StreamException
	 */
	protected Stream filterListToStream(FilterList list)
			throws StreamException {
		MemStream stream = new MemStream();
		BIFFWriter writer = new BIFFWriter(stream);
		// Each filter becomes one sign 11 record holding its nested stream, which is the only sign
		// getFilterList reads.
		for (int i = 0; i < list.size(); i++) {
			writer.write((byte) 11, filterToStream(list.get(i))
					.getBytes());
		}
		return stream;
	}

	/**
	 * filter to stream.
	 * 
	 * @param filter
	 * @return
	 * @throws StreamException
	 */
	protected Stream filterToStream(Filter filter) throws StreamException {
		MemStream stream = new MemStream();
		BIFFWriter writer = new BIFFWriter(stream);
		writer.write((byte) 11, filter.getGuid());
		writer.write((byte) 12, filter.getTitle());
		writer.write((byte) 13, filter.getFormulation());
		return stream;
	}

	/**
	 * param list to stream.
	 * 
	 * @param list
	 * @return
	 * @throws StreamException
	 */
	protected Stream paramListToStream(ParamList list)
			throws StreamException {
		MemStream stream = new MemStream();
		BIFFWriter writer = new BIFFWriter(stream);
		for (int i = 0; i < list.size(); i++) {
			writer.write((byte) 11, paramToStream(list.get(i))
					.getBytes());
		}
		return stream;
	}

	/**
	 * param to stream.
	 * 
	 * @param param
	 * @return
	 * @throws StreamException
	 */
	protected Stream paramToStream(Param param) throws StreamException {
		MemStream stream = new MemStream();
		BIFFWriter writer = new BIFFWriter(stream);
		// The param records use the same signs that getParam reads back.
		writer.write((byte) 11, param.getTableName());
		writer.write((byte) 12, param.getFieldName());
		writer.write((byte) 13, param.getTitle());
		writer.write((byte) 14, param.getType());
		return stream;
	}

	/**
	 * 获取一个报表模型
	 * 
	 * @param dataSourceName
	 * @return
	 * @throws DictException
	 * @throws ModelException
	 * @throws SQLException
	 */
	public abstract com.cyvonia.ezReport.report.Report generate(
			String dataSourceName) throws DictException, ModelException,
			SQLException;
}
