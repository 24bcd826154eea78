/*
 * Turns a selection of indicator fields, parameter settings and filter conditions into dataset
 * definitions on a report. The caller builds it with those lists, then sets the data dictionary
 * and data source name, and may set a caliber list and speed mode. It then calls buildDataSetList,
 * which checks those properties and adds a main dataset whose fields come from the dictionary. It
 * adds one lookup dataset for each field that has an enum dictionary, and stores a query text
 * built from SELECT/FROM/WHERE, filter clauses, parameter clauses, GROUP BY and ORDER BY. Building
 * the parameter clauses also adds report parameters and positioned label/edit display controls as
 * side effects.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.RelationItem;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.ezReport.data.dict.TableItem;
import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.DataSetDefList;
import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.ezReport.report.FieldDef;
import com.cyvonia.ezReport.report.FieldDefs;
import com.cyvonia.ezReport.report.ParaDisplayCtrl;
import com.cyvonia.ezReport.report.ParaDisplays;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Parameters;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.Niporlan;
import com.cyvonia.syntax.SyntaxParser;
import com.cyvonia.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * 自动创建数据集树的工具类（报表系统内部使用）
 */
public class DataSetListBuilder {

	/**
	 * Drives the main dataset's fields, the SELECT list, the FROM tables, and the grouping and
	 * ordering candidates; it is read in list order throughout.
	 */
	private ZBList zbList;						//选中的指标列表
	private ParamList params;					//选中的配置参数
	private FilterList filters;					//选中的过滤条件
	private CaliberList caliberList;			//自定义口径列表
	private IDataDict dataDict;					//数据字典
	/**
	 * Must be non-empty before a build; it is written into the main and every enum dataset and is
	 * used to look up the DataSource for filter translation.
	 */
	private String dataSourceName;				//数据源
	/**
	 * Assigned at the start of buildDataSetList and read by the parameter and display helpers, so
	 * those helpers only work during a build.
	 */
	private Report report;						//当前报表

	//是否为极速模式
	private boolean SpeedMode;

	//界面控件的布局和属性
	private static final int LABEL_LEFT = 0;			//LABEL控件的LEFT值
	/**
	 * The label spans x 0..200 and the edit starts at EDIT_LEFT 210, leaving a 10-pixel gap
	 * between them on each parameter row.
	 */
	private static final int LABEL_HEIGHT = 12;			//LABEL控件的HEIGHT值
	private static final int LABEL_WIDTH = 200;			//LABEL控件的WIDTH值
	private static final int LABEL_BACKCOLOR = 0xFFFFFF;	//LABEL控件的BACKCOLOR值
	/**
	 * The edit spans x 210..330, which is why the range-end label "到" is placed at 335 and the
	 * range-end edit at 350 in generateLabel and generateEdit.
	 */
	private static final int EDIT_LEFT = 210;			//EDIT控件的LEFT值
	private static final int EDIT_HEIGHT = 20;			//EDIT控件的HEIGHT值
	private static final int EDIT_WIDTH = 120;			//EDIT控件的WIDTH值
	private static final int EDIT_BACKCOLOR = 0xFF000005;	//EDIT控件的BACKCOLOR值

	private static final int FONTCOLOR = 0;			//字体颜色
	private static final String FONTNAME = "宋体";	//字体名称
	private static final int FONTSIZE = 9;			//字体大小

	/**
	 * Used as the main dataset title when the indicators come from more than one distinct table
	 * title.
	 */
	private static final String MAINDATASETNAME = "主数据集";	//主数据集名称

	/**
	 * 构造方法
	 * @param zbList 指标列表
	 * @param params 配置参数
	 * @param filters 过滤条件
	 */
	public DataSetListBuilder(ZBList zbList, ParamList params, FilterList filters)
	{
		// Only stores the references; nothing is validated here, and the dictionary and data
		// source name must still be set through setters before buildDataSetList.
		this.zbList = zbList;
		this.params = params;
		this.filters = filters;
	}

	/**
	 * 获取包含的指标字段列表
	 * @return ZBList
	 */
	public ZBList getFields()
	{
		return this.zbList;
	}

	/**
	 * 获取配置参数列表
	 * @return ParamList
	 */
	public ParamList getParams()
	{
		return this.params;
	}

	/**
	 * 获取过滤条件列表
	 * @return FilterList
	 */
	public FilterList getFilters()
	{
		return this.filters;
	}

	/**
	 * 获取自定义口径列表
	 * @return CaliberList
	 */
	public CaliberList getCaliberList()
	{
		return this.caliberList;
	}

	/**
	 * 设置自定义口径列表
	 * @param caliberList 自定义口径列表
	 */
	public void setCaliberList(CaliberList caliberList)
	{
		// May stay null; buildGroupBy skips caliber fields when it is.
		this.caliberList = caliberList;
	}



	/**
	 * 获取数据字典接口
	 * @return IDataDict
	 */
	public IDataDict getDataDict()
	{
		return this.dataDict;
	}

	/**
	 * 获取极速模式标记
	 * @return boolean
	 */
	public boolean getSpeedMode()
	{
		return this.SpeedMode;
	}

	/**
	 * 设置极速模式标记
	 * @param SpeedMode 极速模式标记
	 */
	public void setSpeedMode(boolean SpeedMode)
	{
		// When true, buildSQLbyFields wraps columns in aggregates, buildGroupBy emits a GROUP BY,
		// and count indicators get data type 5 in the dataset.
		this.SpeedMode = SpeedMode;
	}

	/**
	 * 设置数据字典接口
	 * @param dataDict 数据字典接口
	 */
	public void setDataDict(IDataDict dataDict)
	{
		this.dataDict = dataDict;
	}

	/**
	 * 设置数据源名称
	 * @param dataSourceName 数据源名称
	 */
	public void setDataSourceName(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}

	/**
	 * 数据集树构建方法
	 * @param report 当前报表
	 * @throws DictException 使用错误、使用非法等
	 * @throws SQLException SQL执行错误
	 */
	public void buildDataSetList(Report report) throws DictException, SQLException
	{
		//属性有效性检查
		this.report = report;
		// The report is stored first because the parameter helpers reached from buildSQLStr read
		// this.report; checkProperty fails fast before anything is added to the report.
		checkProperty();

		//为报表添加数据集
		DataSetDefList dataSets = report.getDataSetDefs();
		// The name uses the list size after adding, e.g. a report that already holds 2 datasets
		// gets "DS3"; unlike enum datasets, this name is not checked for duplicates.
		DataSetDef dataSet = dataSets.add();
		dataSet.setName("DS" + dataSets.size());

		// Type 0 is also used for every enum lookup dataset built in addEnumDataSet.
		dataSet.setDataSetType((short)0);
		dataSet.setDataSourceName(this.dataSourceName);
		//设置数据集的标题：如果是多表，给为主数据集，否则，取表名
		ArrayList tableTitleList = numOfTables();
		// numOfTables deduplicates by title, so two tables with the same title count as one; at
		// least one indicator is required, since an empty list makes get(0) throw.
		if (tableTitleList.size() > 1) {
			dataSet.setTitle(MAINDATASETNAME);
		}
		else {
			dataSet.setTitle(tableTitleList.get(0).toString());
		}

		//为数据集添加字段
		FieldDefs fields = dataSet.getFields();
		TableItem table = null;
		TableFieldItem tableFieldItem = null;
		for (int i = 0; i < this.zbList.getCount(); i++)
		{
			ZBItem item = this.zbList.getZb(i);

			//获得对应的表字段
			tableFieldItem = null;
			try
			{
				// An indicator whose field name equals the table's calc field has no dictionary
				// entry, so a synthetic field item with data type 5 and the indicator's own title
				// is built instead.
				table = this.dataDict.getTable(item.getTableName());
				if (!item.getFieldName().equals(table.getCalcField()))
				{
					tableFieldItem = this.dataDict.getTableField(item.getTableName(), item.getFieldName());
				}
				else
				{
					//对自定义字段的处理，对自定义字段的处理就需要构造一个字段项
					tableFieldItem = new TableFieldItem();
					tableFieldItem.setName(item.getFieldName());
					tableFieldItem.setTitle(item.getTitle());
					tableFieldItem.setDataType(5);
				}
			}
			catch(DictException de)
			{
				// The first dictionary failure stops the loop, leaving the dataset already added
				// to the report with only the fields processed so far.
				throw new DictException("通过数据字典接口获取数据字段项失败", de);
			}

			//如果字段项存在则设置字段
			if (tableFieldItem != null)
			{
				//计算数据集字段的数据类型
				FieldDef field = fields.add();
				field.setName(tableFieldItem.getName());
				field.setTitle(tableFieldItem.getTitle());
				field.setTableName(item.getTableName());
				field.setFieldName(tableFieldItem.getName());

				//极速模式下，记录数指标的数据类型固定为5
				if (this.SpeedMode && item.getValueType() == 5) {
					field.setDataType(5);
				}
				else {
					field.setDataType(tableFieldItem.getDataType());
				}

				//数据集字段不可输入
				field.setCaninput(false);

				// Only data type 6 fields carry a size; the same type 6 is used for every enum
				// lookup column.
				if (tableFieldItem.getDataType() == 6)
				{
					field.setDataSize(tableFieldItem.getSize());
				}

				//处理字段的枚举字典标记：向数据集集合中添加枚举数据集
				if (!tableFieldItem.getEnumDictName().equals(""))
				{
					String itemDefName = tableFieldItem.getEnumDictName();
					EnumDictItem enumDictItem = null;
					try
					{
						enumDictItem = this.dataDict.getEnumDict(itemDefName);
					}
					catch(DictException de)
					{
						throw new DictException("通过数据字典接口获取枚举字典失败", de);
					}
					if (enumDictItem != null)
					{
						// The returned definition points at the lookup dataset just added, by its
						// final, possibly suffixed, name.
						field.setEnumDictDef(addEnumDictDefByItem(enumDictItem, dataSets));
					}
				}
			}
		}

		//对数据集的定义文本进行赋值
		dataSet.setDefineText(buildSQLStr());
	}

	/**
	 * 添加枚举字典到数据集集合中（同时返回可直接使用的枚举字典定义对象）
	 * @param item 枚举字典项
	 * @param dataSets 数据集集合
	 * @return EnumDictDef
	 */
	private EnumDictDef addEnumDictDefByItem(EnumDictItem item, DataSetDefList dataSets) throws DictException
	{
		//向数据集中添加枚举字典
		String dataSetName = addEnumDataSet(item, dataSets);

		//构造枚举字典的定义对象
		EnumDictDef enumDictDef = new EnumDictDef();
		// Uses the name returned by addEnumDataSet, which may differ from the dictionary item's
		// name when that name was already taken.
		enumDictDef.setDataSetName(dataSetName);
		enumDictDef.setCodeField(item.getCodeField());
		enumDictDef.setMeanField(item.getMeanField());
		enumDictDef.setTreeType(item.getTreeType());

		//根据树形枚举字典还是简单枚举字典设置上层字段名或者结构串
		if (enumDictDef.getTreeType() == 1)
		{
			// Tree type 1 means the tree info string names a parent field, matching the third
			// column addEnumDataSet selects; for other types it is stored as a structure string
			// instead.
			enumDictDef.setParentField(item.getTreeInfoStr());
		}
		else
		{
			enumDictDef.setStructStr(item.getTreeInfoStr());
		}

		return enumDictDef;
	}

	/**
	 * 添加枚举字典对应的数据集到集合中
	 * @param item 枚举字典对象
	 * @param dataSets 数据集树
	 * @return String
	 */
	private String addEnumDataSet(EnumDictItem item, DataSetDefList dataSets) throws DictException
	{
		//根据枚举字典项创建数据集
		String codeField = item.getCodeField();
		// The query selects the code and meaning columns plus, for tree type 1 only, the parent
		// column, all qualified with the source table.
		String meanField = item.getMeanField();
		String upField = null;
		if (item.getTreeType() == 1)
		{
			upField = item.getTreeInfoStr();
		}
		String tableName = item.getSouceTable();
		// E.g. table T, code CODE, meaning NAME, tree type 1 with parent PID gives "SELECT T.CODE,
		// T.NAME, T.PID FROM T"; without a parent the select list ends in an extra space before "
		// FROM T".
		String sql = "SELECT " + tableName + "." + codeField + ", " + tableName + "." + meanField + ((upField == null) ? " " : (", " + tableName + "." + upField));
		sql += " FROM " + tableName;

		//获取不重复的数据集名称
		String dataSetName = checkDataSetName(dataSets, item.getName());

		//添加数据集
		DataSetDef dataSet = dataSets.add();
		dataSet.setName(dataSetName);
		dataSet.setTitle(item.getTitle());

		dataSet.setDataSetType((short)0);

		dataSet.setDataSourceName(this.dataSourceName);
		dataSet.setDefineText(sql);

		//为数据集添加字段
		FieldDefs fields = dataSet.getFields();
		FieldDef field = fields.add();
		field.setName(codeField);
		field.setTableName(tableName);
		field.setFieldName(codeField);
		// Every lookup column is typed 6 regardless of its dictionary type; only its size is taken
		// from the dictionary.
		field.setDataType(6);

		//数据集字段不可输入
		field.setCaninput(false);
		// The code, meaning and parent columns must exist in the dictionary under the enum's
		// source table, since their sizes are read here.
		TableFieldItem tableFieldItem = this.dataDict.getTableField(tableName, codeField);
		field.setDataSize(tableFieldItem.getSize());

		field = fields.add();
		field.setName(meanField);
		field.setTableName(tableName);
		field.setFieldName(meanField);
		field.setDataType(6);

		//数据集字段不可输入
		field.setCaninput(false);
		tableFieldItem = this.dataDict.getTableField(tableName, meanField);
		field.setDataSize(tableFieldItem.getSize());

		if (upField != null)
		{
			field = fields.add();
			field.setName(upField);
			field.setTableName(tableName);
			field.setFieldName(upField);
			field.setDataType(6);

			//数据集字段不可输入
			field.setCaninput(false);
			tableFieldItem = this.dataDict.getTableField(tableName, upField);
			field.setDataSize(tableFieldItem.getSize());
		}

		return dataSet.getName();
	}

	/**
	 * 获取指标集合中包含的表的标题列表
	 * @return ArrayList
	 */
	private ArrayList numOfTables() throws DictException
	{
		//要返回的表标题列表
		ArrayList numOfTable = new ArrayList();

		//根据指标的所属表进行汇总
		for (int i = 0; i < this.zbList.getCount(); i++)
		{
			// Each indicator's table is looked up in the dictionary, so an unknown table name
			// fails the title calculation before any field is added.
			String tableName = this.zbList.getZb(i).getTableName();
			TableItem tableItem = this.dataDict.getTable(tableName);
			String tableTitle = tableItem.getTitle(); 
			if (!numOfTable.contains(tableTitle))
			{
				// Titles are kept in first-appearance order; only the count and the first entry
				// are used by buildDataSetList.
				numOfTable.add(tableTitle);
			}
		}

		//返回表标题列表
		return numOfTable;
	}

	/**
	 * 检查数据集名称的重复性，重复时按"_n"后缀递增
	 * @param dataSets 数据集列表
	 * @param dataSetName 数据集名称
	 * @return String
	 */
	private String checkDataSetName(DataSetDefList dataSets, String dataSetName)
	{
		// Loops until the name is free, e.g. "Dept" taken gives "Dept_1", and "Dept_1" taken gives
		// "Dept_2"; "a_b" has a non-numeric suffix, so it becomes "a_b_1".
		while(isDataSetExsit(dataSets, dataSetName))
		{
			int pos = dataSetName.lastIndexOf('_');
			// The suffix is limited to 1–9 digits, so parseInt and the increment stay within int
			// range (at most 999999999 + 1).
			if (pos >= 0 && dataSetName.substring(pos + 1).matches("[0-9]{1,9}"))
			{
				int count = Integer.parseInt(dataSetName.substring(pos + 1));
				count ++;
				dataSetName = dataSetName.substring(0, pos) + "_" + count;
			}
			else
			{
				dataSetName = dataSetName + "_" + String.valueOf(1);
			}
		}
		return dataSetName;
	}

	/**
	 * 判断指定名称的数据集是否存在
	 * @param dataSets 集合
	 * @param dataSetName 数据集名称
	 * @return boolean
	 */
	private boolean isDataSetExsit(DataSetDefList dataSets, String dataSetName)
	{
		// Linear, case-sensitive name comparison over all datasets in the report, including those
		// that existed before this build.
		for (int i = 0; i < dataSets.size(); i++)
		{
			if (dataSets.get(i).getName().equals(dataSetName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据指标列表、配置参数列表和过滤条件列表构建数据集定义串
	 * @return String
	 * @throws DictException 使用错误、使用非法等
	 * @throws SQLException SQL执行错误
	 */
	private String buildSQLStr() throws DictException, SQLException
	{
		//StringBuffer变量
		StringBuffer buffer = new StringBuffer();

		//缓存指定的分组地段列表
		ZBList groupList = new ZBList();

		//构建SELECT字句
		buffer.append(buildSQLbyFields(groupList));

		//构建WHERE字句：根据过滤条件生成字句
		buffer.append(buildSQLbyFilters());

		//构建WHERE字句：根据配置参数信息生成子句
		buffer.append(buildSQLbyParams());

		//构建GROUP子句
		buffer.append(buildGroupBy(groupList));

		//构建ORDER_BY子句
		buffer.append(buildOrderBy(groupList));

		//返回结果
		return buffer.toString();
	}

	/**
	 * 根据指标选择列表生成SELECT子句
	 * @param groupList 保存分组默认字段
	 * @return String
	 */
	private String buildSQLbyFields(ZBList groupList) throws DictException
	{
		//保存表名称的数组
		ArrayList tablesName = new ArrayList();

		//缓存SQL语句
		StringBuffer sql = new StringBuffer();
		// The SELECT list, FROM list and join conditions are built together here, so buildSQLStr
		// can append filter and parameter clauses straight after "WHERE (1=1)".
		sql.append("SELECT ");

		//生成SELECT子句中的对应字段
		for (int i = 0; i < this.zbList.getCount(); i++)
		{
			ZBItem zb = this.zbList.getZb(i);
			// Tables are collected in first-appearance order, which fixes the FROM order and the
			// order in which table pairs are joined.
			if (!tablesName.contains(zb.getTableName()))
			{
				tablesName.add(zb.getTableName());
			}

			//先考察本项是否为极速模式
			if (this.SpeedMode)
			{
				//根据指标的计算类型（有：SUM、AVG、COUNT、MAX、MIN）设置相应的内容
				switch (zb.getValueType())
				{
					// For value type 0 the dictionary data type decides: types 5, 3 and 8 are
					// summed under the field's own name, and any other type stays a plain column
					// and becomes a grouping field.
					case 0:		//常规值时将该字段作为分组字段处理
						{
							//对计算项采用相应的字段进行计算
							int dataType = this.dataDict.getTableField(zb.getTableName(), zb.getFieldName()).getDataType();
							if ((dataType == 5) || (dataType == 3) || (dataType == 8))
							{
								sql.append("SUM(");
								sql.append(zb.getTableName() + "." + zb.getFieldName());
								sql.append(")");
								sql.append(" ");
								sql.append(zb.getFieldName());
							}
							else
							{
								sql.append(zb.getTableName() + "." + zb.getFieldName());

								//将该字段作为分组默认字段进行缓存
								if (groupList != null)
								{
									// Only these fields go into groupList, so they are the only
									// ORDER BY candidates for buildOrderBy.
									groupList.add(zb);
								}
							}
						}
						break;
					// Cases 1–5 map to SUM, AVG, MAX, MIN and COUNT, each aliased with the bare
					// field name so the result column keeps the field's name.
					case 1:		//发生额时按照求和处理
						{
							//对计算项采用相应的字段进行计算
							sql.append("SUM(");
							sql.append(zb.getTableName() + "." + zb.getFieldName());
							sql.append(")");
							sql.append(" ");
							sql.append(zb.getFieldName());
						}
						break;
					case 2:		//平均值时按照求平均值处理
						{
							//对计算项采用相应的字段进行计算
							sql.append("AVG(");
							sql.append(zb.getTableName() + "." + zb.getFieldName());
							sql.append(")");
							sql.append(" ");
							sql.append(zb.getFieldName());
						}
						break;
					case 3:		//最大值时按照求最大值处理
						{
							//对计算项采用相应的字段进行计算
							sql.append("MAX(");
							sql.append(zb.getTableName() + "." + zb.getFieldName());
							sql.append(")");
							sql.append(" ");
							sql.append(zb.getFieldName());
						}
						break;
					case 4:		//最小值时按照求最小值处理
						{
							//对计算项采用相应的字段进行计算
							sql.append("MIN(");
							sql.append(zb.getTableName() + "." + zb.getFieldName());
							sql.append(")");
							sql.append(" ");
							sql.append(zb.getFieldName());
						}
						break;
					case 5:		//记录数时按照求记录数处理
						{
							//对计算项采用相应的字段进行计算
							sql.append("COUNT(");
							sql.append(zb.getTableName() + "." + zb.getFieldName());
							sql.append(")");
							sql.append(" ");
							sql.append(zb.getFieldName());
						}
						break;
				}
			}
			else
			{
				// Outside speed mode nothing is aggregated and groupList stays empty, so no GROUP
				// BY or ORDER BY is produced later.
				sql.append(zb.getTableName() + "." + zb.getFieldName());
			}
			// A separator follows every item except the last.
			if (i != (this.zbList.getCount() - 1))
			{
				sql.append(", ");
			}
		}

		//FROM子句
		sql.append('\r').append('\n');
		sql.append("FROM ");
		for (int i = 0; i < tablesName.size(); i++)
		{
			sql.append(tablesName.get(i).toString());
			if (i != (tablesName.size() - 1))
			{
				sql.append(", ");
			}
		}

		//WHERE子句中表之间的关联属性
		sql.append('\r').append('\n');
		// The always-true condition lets every later join, filter and parameter clause start with
		// " AND ".
		sql.append("WHERE (1=1)");

		//多张表时设置相应的关系
		if (tablesName.size() > 1)
		{
			RelationItem relationItem = null;
			try
			{
				// Each unordered pair of tables is asked for a relation once, in the order
				// (earlier, later) of first appearance; a null relation adds no join condition.
				for (int i = 0; i < tablesName.size(); i++)
				{
					for (int j = i + 1; j < tablesName.size(); j++)
					{
						String firstTable = tablesName.get(i).toString();
						String secondTable = tablesName.get(j).toString();
						relationItem = this.dataDict.getRelation(firstTable, secondTable);
						if (relationItem != null)
						{
							String table1Name = relationItem.getTable1Name();
							String table2Name = relationItem.getTable2Name();
							// The two semicolon-separated field lists pair up by position, e.g.
							// "A;B" and "X;Y" give " AND T1.A=T2.X AND T1.B=T2.Y"; table1's list
							// sets the count.
							String[] table1FieldNames = relationItem.getTable1FieldNames().split(";");
							String[] table2FieldNames = relationItem.getTable2FieldNames().split(";");
							for (int k = 0; k < table1FieldNames.length; k++)
							{
								sql.append(" AND " + table1Name + "." + table1FieldNames[k] + "=" + table2Name + "." + table2FieldNames[k]);
							}
						}
					}
				}
			}
			catch(DictException de)
			{
				throw new DictException("通过数据字典接口获取关联关系数组失败" + de.getMessage(), de);
			}
		}

		//输出结果
		return sql.toString();
	}

	/**
	 * 从过滤条件列表生成WHERE子句
	 * @return String
	 */
	private String buildSQLbyFilters() throws DictException, SQLException
	{
		//StringBuffer变量
		StringBuffer buffer = new StringBuffer();

		//生成语法解释树
		SyntaxParser syntaxParser = new SyntaxParser();
		// The ToNiporlan listener resolves names against the data dictionary while each filter
		// formula is parsed into a Niporlan tree.
		syntaxParser.setSyntaxListener(new ToNiporlan(this.dataDict));
		syntaxParser.hasCellSyntax = true;
		syntaxParser.hasStarSyntax = false;
		syntaxParser.hasMakeNiporlan = true;
		int errorCode = 0;
		Niporlan nip = null;

		//根据指定的数据源生成对应的SQL分析类
		DataSource dataSource = DataSourceManager.findDataSource(this.dataSourceName);
		// The data source is looked up even when there are no filters, so a name with no
		// registered DataSource fails the whole build.
		if (dataSource == null)
		{
			throw new DictException("没有找到指定数据源：" + this.dataSourceName);
		}
		else
		{
			for (int i = 0; i < this.filters.size(); i++)
			{
				//获取过滤条件对应的语法解释树
				errorCode = syntaxParser.judge(decodeHtml(this.filters.get(i).getFormulation()), new CommonData());
				if (errorCode != 0)
				{
					throw new DictException(syntaxParser.getErrorMessage());
				}
				else
				{
					//构建语法解释树
					nip = syntaxParser.getNiporlan();

					//生成相应的SQL子句
					buffer.append('\r').append('\n');
					buffer.append(" AND ");
					try
					{
						// A new translator is made per filter over the same DataSource and
						// dictionary; its DataException is rethrown as a DictException carrying
						// the cause.
						buffer.append(new Niporlan2SQL(dataSource, this.dataDict).transConditionNiporlanToSQL(nip));
					}
					catch(DataException dataException)
					{
						throw new DictException("过滤条件转换为SQL失败：" + dataException.getMessage(), dataException);
					}
				}
			}
		}

		//返回解析后的STring串
		return buffer.toString();
	}

	/**
	 * 根据配置参数构建WHERE子句
	 * @return String
	 * @throws DictException 使用错误、使用非法等
	 */
	private String buildSQLbyParams() throws DictException
	{
		//StringBuffer变量
		StringBuffer buffer = new StringBuffer();

		//加入到配置参数列表化中的名称串
		String[] paramNames = null;

		Param param = null;
		String tableName = null;
		String fieldName = null;
		TableFieldItem tableFieldItem = null;
		for (int i = 0; i < this.params.size(); i++)
		{
			// add2ParamList runs first, so the report parameters and display controls exist before
			// the clause that refers to them by name is written.
			param = this.params.get(i);
			//创建报表参数
			paramNames = add2ParamList(param);

			tableName = param.getTableName();
			fieldName = param.getFieldName();

			//获取对应的字段项
			tableFieldItem = this.dataDict.getTableField(tableName, fieldName);
			if (tableFieldItem == null)
			{
				throw new DictException("获取数据字段项失败，请检查数据字典中的" + tableName + "[" + fieldName + "]字段");
			}
			// The text appended below is not plain SQL but template expressions evaluated later,
			// e.g. for table ORD, field AMT and parameter ORD_AMT0: {=if IsNull([ORD_AMT0]) then
			// "" else " AND ORD.AMT>=?ORD_AMT0"}.
			buffer.append('\r').append('\n');

			//生成标准的WHERE子句：类型1为区间
			if ( param.getType() == 1)
			{
				//如果时间类型则依据字段的格式串构建Niporlan串，否则构建简单串
				if ((tableFieldItem.getDataType() == 2) && (!tableFieldItem.getFormatString().equals("")))
				{
					// Range type 1 uses the two names from add2ParamList: the first as the lower
					// bound (>=), the second as the upper bound (<=); each side drops out when its
					// value is null.
					buffer.append("{=if IsNull([" + paramNames[0] + "]) then " + "\"\"" + " else " + "\" AND " + tableName + "." + fieldName + ">=" + "'\"" + " + FORMATDATE([" + paramNames[0] + "], \"" + tableFieldItem.getFormatString() + "\")" + "+\"'\"}");
					buffer.append('\r').append('\n');
					buffer.append("{=if IsNull([" + paramNames[1] + "]) then " + "\"\"" + " else " + "\" AND " + tableName + "." + fieldName + "<=" + "'\" + FORMATDATE([" + paramNames[1] + "], \"" + tableFieldItem.getFormatString() + "\")" + "+\"'\"}");
				}
				else
				{
					buffer.append("{=if IsNull([" + paramNames[0] + "]) then " + "\"\"" + " else " + "\" AND " + tableName + "." + fieldName + ">=?" + paramNames[0] + "\"}");
					buffer.append('\r').append('\n');
					buffer.append("{=if IsNull([" + paramNames[1] + "]) then " + "\"\"" + " else " + "\" AND " + tableName + "." + fieldName + "<=?" + paramNames[1] + "\"}");
				}
			}
			else
			{
				String type = "";
				switch(param.getType())
				{
					// The operators match the tips in getTip: 0 is <=, 2 is >= and 3 is =.
					case 0:		//小于等于
						type = "<=";
						break;
					case 2:		//大于等于
						type = ">=";
						break;
					case 3:		//等于
						type = "=";
						break;
				}

				//如果时间类型则依据字段的格式串构建Niporlan串，否则构建简单串
				if ((tableFieldItem.getDataType() == 2) && (!tableFieldItem.getFormatString().equals("")))
				{
					buffer.append("{=if IsNull([" + paramNames[0] + "]) then " + "\"\"" + " else " + "\" AND " + tableName + "." + fieldName + type + "'\"" + " + FORMATDATE([" + paramNames[0] + "], \"" + tableFieldItem.getFormatString() + "\")" + "+\"'\"}");
				}
				else
				{
					buffer.append("{=if IsNull([" + paramNames[0] + "]) then " + "\"\"" + " else " + "\" AND " + tableName + "." + fieldName + type + "?" + paramNames[0] + "\"}");
				}
			}
		}

		//返回结果
		return buffer.toString();
	}

	/**
	 * 将指标加入到配置参数列表中
	 * @param param 当前指标项
	 * @return String[2]
	 */
	private String[] add2ParamList(Param param) throws DictException
	{
		//加入到配置参数列表化中的名称串
		String[] paramNames = new String[2];

		//对参数进行缓存，区间类型需要两个参数
		paramNames[0] = generateParameter(param);
		// The first control pair is marked as the range start, or as the only pair for
		// single-value types.
		generateParaDisplay(param, paramNames[0], true);
		if (param.getType() == 1) {
			// Only range type 1 fills the second slot; otherwise it stays null, and only the type
			// 1 branch of buildSQLbyParams reads it.
			paramNames[1] = generateParameter(param);
			generateParaDisplay(param, paramNames[1], false);
		}
		return paramNames;
	}

	/**
	 * 自动创建参数
	 * @param param 参数信息
	 * @return String
	 * @throws DictException 使用错误、使用非法等
	 */
	private String generateParameter(Param param) throws DictException
	{
		//从当前报表中获取其参数集合
		Parameters parameters = this.report.getParameters();

		//获得字段本身信息
		String tableName = param.getTableName();
		String fieldName = param.getFieldName();
		TableFieldItem tableFieldItem = this.dataDict.getTableField(tableName, fieldName);
		if (tableFieldItem == null)
		{
			throw new DictException("从数据字典中获取" + tableName + "[" + fieldName + "]失败");
		}

		//获得参数名称
		String paramName = null;

		//创建参数对象
		paramName = checkParameterName(parameters, tableName + "_" + fieldName + 0);
		Parameter parameter = parameters.add();
		parameter.setName(paramName);
		parameter.setTitle(param.getTitle());
		parameter.setDataType(tableFieldItem.getDataType());
		// Nullable so the IsNull checks in the parameter clauses can drop an unfilled condition.
		parameter.setCanNull(true);

		EnumDictDef enumDictDef = null;
		if (!StringUtils.isEmpty(tableFieldItem.getEnumDictName()))
		{
			// The lookup uses the report's first dataset; reusing that field's enum definition
			// avoids adding a second lookup dataset for the same dictionary.
			FieldDef fieldDef = this.report.getDataSetDefs().get(0).getFields().find(fieldName);
			if (fieldDef != null) {
				enumDictDef = fieldDef.getEnumDictDef();
			}
			else {
				TableFieldItem fieldItem = this.dataDict.getTableField(tableName, fieldName);
				if(StringUtils.isEmpty(fieldItem.getEnumDictName())) {
					enumDictDef = null;
				}
				else {
					// Otherwise a new lookup dataset is added to the report just for this
					// parameter.
					enumDictDef = addEnumDictDefByItem(this.dataDict.getEnumDict(fieldItem.getEnumDictName()), this.report.getDataSetDefs());
				}
			}
			if (enumDictDef == null)
			{
				throw new DictException("枚举字典查找失败：" + tableFieldItem.getEnumDictName());
			}
			parameter.setEnumDictDef(enumDictDef);
			parameter.setDictType(1);
		}

		//如果为字符类型且存在格式串则生成简单枚举列表
		if ((tableFieldItem.getDataType() == 6) && (!tableFieldItem.getFormatString().equals("")))
		{
			// E.g. "1=Yes;2=No" gives enum pairs (1, Yes) and (2, No); any entry that does not
			// split into exactly two parts on '=' aborts the build.
			String[] formats = tableFieldItem.getFormatString().split(";");
			String[] items = null;
			for (int i = 0; i < formats.length; i++)
			{
				items = formats[i].split("=");
				if (items.length != 2)
				{
					throw new DictException("简单枚举类型：格式化字符串没有配置正确");
				}
				parameter.addEnum(items[0], items[1]);
			}
		}

		return paramName;
	}

	/**
	 * 给定参数名，检查参数名称的重复性，如果重复则递增末尾数字直到不重复
	 * @param parameters 参数集合
	 * @param paramName 参数名称
	 * @return String
	 */
	private String checkParameterName(Parameters parameters, String paramName)
	{
		//按照名称末尾数字递增的规则进行查找
		while(parameters.find(paramName) != null)
		{
			// E.g. "T_F0" taken becomes "T_F1"; a name with no trailing digits, such as "ABC",
			// gets a 0 appended to give "ABC0".
			String[] items = splitSuffixNum(paramName);
			if (items != null)
			{
				if (items[1].equals(""))
				{
					paramName = paramName + 0;
				}
				else
				{
					int index = Integer.parseInt(items[1]);
					index ++;
					paramName = items[0] + index;
				}
			}
		}
		return paramName;
	}

	/**
	 * 把参数的名字后面的数据分割成相应的部分
	 * @param paramName 给定名字
	 * @return String[]
	 */
	private String[] splitSuffixNum(String paramName)
	{
		//要返回的数组
		String[] items = null;

		//如果参数合法则继续，否则返回未定义
		if ((paramName != null) && (!paramName.equals("")))
		{
			items = new String[2];
			// Scans backward over trailing digits, so index ends at the first digit of the suffix,
			// e.g. "T_F12" splits into "T_F" and "12".
			int index = paramName.length() - 1;
			for (int i = index; i >= 0; i--)
			{
				if ((paramName.charAt(i) >= '0') && (paramName.charAt(i) <= '9'))
				{
					continue;
				}
				index = i + 1;
				break;
			}
			// Without a trailing digit index stays at the length, giving an empty suffix; a name
			// of digits only keeps index at its last character, so "123" splits into "12" and "3".
			items[0] = paramName.substring(0, index);
			items[1] = paramName.substring(index);

			return items;
		}
		else
		{
			return items;
		}
	}

	/**
	 * 自动创建显示控件
	 * @param param 参数项信息
	 * @param paramName 参数名
	 * @param isBegin 是否为区间的起始参数
	 * @throws DictException 使用错误、使用非法等
	 */
	private void generateParaDisplay(Param param, String paramName, boolean isBegin) throws DictException
	{
		//根据参数列表确定自动创建控件的参数
		int index = this.params.getIndex(param);
		// One row per parameter position, 30 pixels apart, e.g. position 0 puts the label at 45
		// and the edit at 40, and position 1 at 75 and 70; a range's end controls share the
		// start's row.
		int top = index * 30 + 45;
		//文本框的TOP比标签的TOP高5像素
		int edittop = index * 30 + 40;
		String tableName = param.getTableName();
		String fieldName = param.getFieldName();
		// Control names derive from the parameter name, so they are as unique as the names given
		// by checkParameterName.
		String labelName = paramName + "_label";
		String editName = paramName + "_edit";

		//从当前报表中获取控件集合
		ParaDisplays paraDisplays = this.report.getParaDisplays();

		//获得字段本身信息
		TableFieldItem tableFieldItem = this.dataDict.getTableField(tableName, fieldName);
		if (tableFieldItem == null)
		{
			throw new DictException("从数据字典中获取" + tableName + "[" + fieldName + "]失败");
		}

		//当字段数据类型为1（复选框）时，不需要Label，否则仍需要
		if (tableFieldItem.getDataType() != 1)
		{
			generateLabel(paraDisplays, param, top, labelName, isBegin);
		}
		// For data type 1 the edit is flagged as a check box, and generateEdit shows the parameter
		// title on it in place of the omitted label.
		generateEdit(paraDisplays, param, edittop, editName, paramName, tableFieldItem.getDataType() == 1, isBegin);
	}

	/**
	 * 自动创建Label标签
	 * @param paraDisplays 控件集合
	 * @param param 参数对象
	 * @param top 控件位置
	 * @param name 控件名称
	 * @param isBegin 是否为区间的起始参数
	 */
	private void generateLabel(ParaDisplays paraDisplays, Param param, int top, String name, boolean isBegin)
	{
		//控件对象
		ParaDisplayCtrl paraDisplayCtrl = new ParaDisplayCtrl();
		// The range-end label "到" sits at 335 with width 10, between the start edit ending at 330
		// and the end edit at 350.
		if ((param.getType() == 1) && !isBegin) {
			paraDisplayCtrl.setText("到");
			paraDisplayCtrl.setLeft(335);
			paraDisplayCtrl.setWidth(10);
			paraDisplayCtrl.setFontBold(true);
		}
		else {
			// E.g. title "Amount" with type 0 gives "Amount小于等于：".
			paraDisplayCtrl.setText(param.getTitle() + getTip(param));
			paraDisplayCtrl.setLeft(LABEL_LEFT);
			paraDisplayCtrl.setWidth(LABEL_WIDTH);
		}
		paraDisplayCtrl.setName(name);
		paraDisplayCtrl.setIsInput(false);
		paraDisplayCtrl.setTextAlign((short)2);
		paraDisplayCtrl.setTop(top);
		paraDisplayCtrl.setHeight(LABEL_HEIGHT);
		// Tab order is the control count plus one, so controls tab in creation order: label, then
		// edit.
		paraDisplayCtrl.setTabOrder(paraDisplays.size() + 1);

		//下面四种属性缺省
		paraDisplayCtrl.setBackColor(LABEL_BACKCOLOR);
		paraDisplayCtrl.setFontColor(FONTCOLOR);
		paraDisplayCtrl.setFontName(FONTNAME);
		paraDisplayCtrl.setFontSize(FONTSIZE);

		//添加到集合中
		paraDisplays.add(paraDisplayCtrl);
	}

	/**
	 * 自动创建EDIT编辑框
	 * @param paraDisplays 控件集合
	 * @param param 参数对象
	 * @param top 控件位置
	 * @param name 控件名称
	 * @param paraName 控件对应的数据名称
	 * @param isChecked 是否复选框
	 * @param isBegin 是否为区间的起始参数
	 */
	private void generateEdit(ParaDisplays paraDisplays, Param param, int top, String name, String paraName, boolean isChecked, boolean isBegin)
	{
		//控件对象
		ParaDisplayCtrl paraDisplayCtrl = new ParaDisplayCtrl();
		if ((param.getType() == 1) && !isBegin) {
			// The range-end edit is placed to the right of the "到" label on the same row.
			paraDisplayCtrl.setLeft(350);
		}
		else {
			paraDisplayCtrl.setLeft(EDIT_LEFT);
		}
		paraDisplayCtrl.setName(name);
		paraDisplayCtrl.setParaName(paraName);
		paraDisplayCtrl.setIsInput(true);
		paraDisplayCtrl.setTextAlign((short)1);
		// Set from the count before this control is added, continuing the sequence started by the
		// label.
		paraDisplayCtrl.setTabOrder(paraDisplays.size() + 1);
		paraDisplayCtrl.setTop(top);
		paraDisplayCtrl.setHeight(EDIT_HEIGHT);
		paraDisplayCtrl.setWidth(EDIT_WIDTH);
		paraDisplayCtrl.setBackColor(EDIT_BACKCOLOR);
		paraDisplayCtrl.setFontColor(FONTCOLOR);
		paraDisplayCtrl.setFontName(FONTNAME);
		paraDisplayCtrl.setFontSize(FONTSIZE);

		//如果是复选框则设置显示的文本为参数标题
		if (isChecked)
		{
			paraDisplayCtrl.setText(param.getTitle());
		}

		//将本控件加入到集合中
		paraDisplays.add(paraDisplayCtrl);
	}

	/**
	 * 根据分组字段、浮动控制字段和自定义口径字段生成GROUP子句
	 * @param groupList 集合列表
	 * @return String
	 */
	private String buildGroupBy(ZBList groupList)
	{ 
		//如果非极速返回空串
		if (!this.getSpeedMode()) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();

		//生成最终的分组集合
		ZBList groupTmpList = new ZBList();
		// Grouping works on a copy, so groupList keeps only the plain value-type-0 fields that
		// buildOrderBy will order by.
		for (int i = 0; i < groupList.getCount(); i++)
		{
			groupTmpList.add(groupList.getZb(i));
		}
		for (int i = 0; i < this.zbList.getCount(); i++)
		{
			ZBItem zbItem = this.zbList.getZb(i);
			// Float-control indicators are grouped even when aggregated; duplicates are skipped as
			// judged by ZBList.contains.
			if (zbItem.getIsFloatCtrl() && (!groupTmpList.contains(zbItem)))
			{
				groupTmpList.add(zbItem);
			}
		}

		//添加自定义口径的字段（排重）
		if (this.caliberList != null)
		{
			for (int i = 0; i < this.caliberList.size(); i++)
			{
				// Caliber fields are added after the indicators, so they come last in GROUP BY.
				ZBItem tmpItem = this.caliberList.get(i).getZBItem();
				if (!groupTmpList.contains(tmpItem))
				{
					groupTmpList.add(tmpItem);
				}
			}
		}

		//存在分组字段时添加GROUP BY关键字
		if (groupTmpList.getCount() > 0)
		{
			//添加换行和缩进
			buffer.append('\r').append('\n');
			buffer.append("GROUP BY ");
		}

		//构建GROUP子句
		ZBItem zb = null;
		for (int i = 0; i < groupTmpList.getCount(); i++)
		{
			zb = groupTmpList.getZb(i);
			buffer.append(zb.getTableName() + "." + zb.getFieldName());

			//添加逗号分割信息
			if (i < (groupTmpList.getCount() - 1))
			{
				// Items are joined with a bare comma, unlike the ", " used in SELECT and ORDER BY.
				buffer.append(",");
			}
		}

		return buffer.toString();
	}

	/**
	 * 根据指标列表中的排序字段和分组字段生成ORDER_BY子句
	 * @param groupList 集合列表
	 * @return String
	 */
	private String buildOrderBy(ZBList groupList)
	{
		//StringBuffer变量
		StringBuffer buffer = new StringBuffer();

		//生成最终的排序集合：只保留属于分组字段的排序字段
		ZBList orderList = new ZBList();
		for (int i = 0; i < this.zbList.getCount(); i++)
		{
			ZBItem zb = this.zbList.getZb(i);
			// Only indicators with a nonzero order type that are also grouping fields are ordered,
			// so aggregated, float-control and caliber fields never appear in ORDER BY.
			if (zb.getOrderType() != 0 && groupList.contains(zb))
			{
				orderList.add(zb);
			}
		}

		//查找排序字段
		if (orderList.getCount() > 0)
		{
			//添加换行和缩进
			buffer.append('\r').append('\n');
			buffer.append("ORDER BY ");
		}

		//构建ORDER_BY子句
		ZBItem zb = null;
		for (int i = 0; i < orderList.getCount(); i++)
		{
			zb = orderList.getZb(i);
			buffer.append(zb.getTableName() + "." + zb.getFieldName());
			// Order type 2 is descending; any other nonzero type uses the database's default
			// ascending order.
			if (zb.getOrderType() == 2)
			{
				buffer.append(" DESC");
			}
			if (i < (orderList.getCount() - 1))
			{
				buffer.append(", ");
			}
		}

		return buffer.toString();
	}

	/**
	 * 获取给定参数项的提示字符串
	 * @param param 参数项
	 * @return String
	 */
	private String getTip(Param param) {
		// Type 1 is a range, and 0, 2 and 3 match the <=, >= and = operators used in
		// buildSQLbyParams; any other type gets no tip.
		switch(param.getType())
		{
			case 1:
				return "区间从：";
			case 0:
				return "小于等于：";
			case 2:
				return "大于等于：";
			case 3:
				return "等于：";
		}
		return "";
	}

	/**
	 * 检查理论上构造数据集所必须的属性是否都已经被设置
	 */
	private void checkProperty() throws DictException
	{
		// Both checks run before anything is added to the report, so a failure here leaves the
		// report unchanged.
		if (this.dataDict == null)
		{
			throw new DictException("数据字典接口未设置");
		}
		// Only the empty string is checked here; an unregistered name fails later, in
		// buildSQLbyFilters.
		if (this.dataSourceName.equals(""))
		{
			throw new DictException("数据源名称未设置");
		}
	}

	/**
	 * 解析HTML字符串中指定的数据内容，如 &GT;
	 * @param sourceString 源字符串
	 * @return String 解析后的字符串
	 */
	private String decodeHtml(String sourceString)
	{
		// Only these two entities, in all-lower or all-upper case, are turned back. Others such as
		// &amp; pass through unchanged.
		sourceString = sourceString.replaceAll("&gt;", ">");
		sourceString = sourceString.replaceAll("&GT;", ">");
		sourceString = sourceString.replaceAll("&lt;", "<");
		sourceString = sourceString.replaceAll("&LT;", "<");
		// Applied to each filter formula just before parsing, so escaped comparison signs reach
		// the syntax parser as real operators.
		return sourceString;
	}
}
