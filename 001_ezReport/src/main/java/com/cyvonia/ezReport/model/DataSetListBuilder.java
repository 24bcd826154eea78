/*
 * Builds the dataset definitions of a report from the chosen indicator fields, parameters and
 * filters. The public entry point is buildDataSetList: it first checks that the data dictionary
 * and data source name were set through the setters, then adds a main SQL dataset whose fields
 * come from the dictionary. Each enum-typed field gets its own code/meaning dataset. The main
 * dataset's SQL text is then put together from the field, join, filter, parameter and ORDER BY
 * pieces. Building the parameter clauses also adds Parameter objects, enum datasets and label/edit
 * display controls to the same Report, so it relies on the report field having been stored first.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.EnumDictItem;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.RelationItem;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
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

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * 构造报表结构信息
 */
public class DataSetListBuilder {
	//指标字段列表
	private ZBList zbList;
	//参数设置
	private ParamList params;
	//过滤条件设置
	private FilterList filters;
	//数据字典接口
	private IDataDict dataDict;
	//数据源名称
	private String dataSourceName;
	
	/**
	 * Set at the start of buildDataSetList and read by generateParameter and generateParaDisplay,
	 * which both write into this report while the SQL is being built.
	 */
	private Report report;
	
	//参数名称控件left的常量值
	private static final int LABEL_LEFT = 0;
	//参数名称控件height的常量值
	private static final int LABEL_HEIGHT = 12;
	//参数名称控件width的常量值
	private static final int LABEL_WIDTH = 200;
	//参数名称控件backcolor的常量值
	private static final int LABEL_BACKCOLOR = 0xFFFFFF;
	
	//参数值控件left的常量值
	private static final int EDIT_LEFT = 210;
	//参数值控件height的常量值
	private static final int EDIT_HEIGHT = 20;
	//参数值控件width的常量值
	private static final int EDIT_WIDTH = 120;
	//参数值控件backcolor的常量值
	private static final int EDIT_BACKCOLOR = 0xFF000005;
	
	//字体颜色的常量值
	private static final int FONTCOLOR = 0;
	//字体名称的常量值
	private static final String FONTNAME = "宋体";
	//字体大小的常量值
	private static final int FONTSIZE = 9;
	
	//主数据集的定义常量字符串
	private static final String MAINDATASETNAME = "主数据集";
	
	/**
	 * 参数设置对话框管理参数需要的数据
	 * @param zbList 指标字段信息
	 * @param params 参数设置信息
	 * @param filters 过滤条件设置信息
	 */
	public DataSetListBuilder(ZBList zbList, ParamList params, FilterList filters) {
		// Only the three lists are taken here; dataDict and dataSourceName must still be supplied
		// through their setters, or checkProperty rejects the build.
		this.zbList = zbList;
		this.params = params;
		this.filters = filters;
	}

	/**
	 * 获取数据集中的数据需要的指标的信息
	 * @return 指标列表信息
	 */
	public ZBList getFields() {
		return zbList;
	}

	/**
	 * 获取参数设置信息
	 * @return 参数列表
	 */
	public ParamList getParams() {
		return params;	
	}
	
	/**
	 * 获取过滤条件设置信息
	 * @return 过滤列表信息
	 */
	public FilterList getFilters() {
		return filters;
	}

	/**
	 * 获取数据字典接口
	 * @return 数据字典接口
	 */
	public IDataDict getDataDict() {
		return dataDict;
	}

	/**
	 * 设置数据字典接口
	 * @param dataDict
	 */
	public void setDataDict(IDataDict dataDict) {
		this.dataDict = dataDict;
	}
	
	/**
	 * 设置数据源名称
	 * @param dataSourceName
	 */
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
	
	/**
	 * 构造报表定义中数据集列表定义信息,所传递的参数是Report对象
	 * @param report 报表对象
	 */
	public void buildDataSetList(Report report) throws DictException, SQLException {
		// Stored before anything else because the parameter helpers called deep inside buildSQLStr
		// read this.report rather than taking it as an argument.
		this.report = report;
		
		//检查属性设置
		checkProperty();
		
		// The name is taken after add(), so it counts the new entry: an empty list gives DS1, and
		// a report that already has two datasets gives DS3.
		DataSetDefList dataSetDefs = this.report.getDataSetDefs();
		//首先添加主数据集定义
		DataSetDef dataSetDef = dataSetDefs.add();
		//主数据集名称
		dataSetDef.setName("DS" + dataSetDefs.size());
		//主数据集类型：SQL
		dataSetDef.setDataSetType(0);
		//主数据集结果来自于数据源
		dataSetDef.setDataSourceName(dataSourceName);
		//取得数据需要的Table
		ArrayList tables = numOfTables();
		// numOfTables counts distinct table titles, not names, so fields from two tables that
		// share a title still give that single title here.
		if(tables.size() > 1) {
			dataSetDef.setTitle(MAINDATASETNAME);
		} else {
			dataSetDef.setTitle(tables.get(0).toString());
		}
		//取得该主数据集的字段列表对象
		FieldDefs fieldDefs = dataSetDef.getFields();
		// Reused across iterations; the enum block below writes to the FieldDef that was just
		// added for the same indicator.
		FieldDef fieldDef = null;
		//添加该数据集的字段定义信息
		for(int i = 0; i < zbList.getCount(); i++) {
			ZBItem zbItem = zbList.getZb(i);
			TableFieldItem item = null;
			try {
				// A null item means the dictionary has no such field. It gets no FieldDef, but
				// buildSQLbyFields reads zbList directly and still selects it.
				item = dataDict.getTableField(zbItem.getTableName(), zbItem.getFieldName());
			} catch(DictException e) {
				throw new DictException("通过数据字典接口获取数据字段项失败", e);
			}
			if(item != null) {
				//添加字段
				fieldDef = fieldDefs.add();
				//字段名称
				fieldDef.setName(item.getName());
				//字段标题
				fieldDef.setTitle(item.getTitle());
				//字段的源表
				fieldDef.setTableName(zbItem.getTableName());
				//字段在源表中的字段名称
				fieldDef.setFieldName(item.getName());
				//字段的数据类型
				fieldDef.setDataType(item.getDataType());
				//是否可以录入
				fieldDef.setCaninput(false);
				if(item.getDataType() == 6) {
					//如果字段是文本字段，那么需要设置该字段的大小
					fieldDef.setDataSize(item.getSize());
				}
				// An empty enum dictionary name marks a plain field; any other value triggers an
				// enum dataset lookup.
				if(!item.getEnumDictName().equals("")) {
					//如果该字段为枚举型字段，那么提取枚举字典对象
					String enumDictName = item.getEnumDictName();
					EnumDictItem enumDict = null;
					try {
						enumDict = dataDict.getEnumDict(enumDictName);
					} catch(DictException e) {
						throw new DictException("通过数据字典接口获取枚举字典失败", e);
					}
					if(enumDict != null) {
						// The name returned may differ from the dictionary name after
						// de-duplication, and the EnumDictDef must point at that returned name.
						// Two fields using the same dictionary each add a dataset, for example
						// DICT and DICT_1.
						String dataSetName = addEnumDataSet(enumDict, dataSetDefs);
						EnumDictDef enumDictDef = new EnumDictDef();
						enumDictDef.setDataSetName(dataSetName);
						enumDictDef.setCodeField(enumDict.getCodeField());
						enumDictDef.setMeanField(enumDict.getMeanField());
						enumDictDef.setTreeType(enumDict.getTreeType());
						// For tree type 1 the tree info string is a parent column name; any other
						// type stores it as a structure string. The same mapping is repeated in
						// generateParameter.
						if(enumDictDef.getTreeType() == 1) {
							enumDictDef.setParentField(enumDict.getTreeInfoStr());
						} else {
							enumDictDef.setStructStr(enumDict.getTreeInfoStr());
						}
						fieldDef.setEnumDictDef(enumDictDef);
					}
				}
			}
		}
		
		//SQL定义语句字符串
		dataSetDef.setDefineText(buildSQLStr());
	}
	
	//添加枚举字典数据集
	private String addEnumDataSet(EnumDictItem enumDict, DataSetDefList dataSetDefs) throws DictException {
		//获取枚举字典代码字段、枚举字典含义字段、枚举字典树形信息字段名称、枚举字典来源表
		String codeField = enumDict.getCodeField();
		String meanField = enumDict.getMeanField();
		// Stays null unless the dictionary is tree type 1, and that null is what later decides
		// whether a third column is selected and defined.
		String treeInfoField = null;
		if(enumDict.getTreeType() == 1) {
			treeInfoField = enumDict.getTreeInfoStr();
		}
		String sourceTable = enumDict.getSouceTable();
		
		//构成枚举字典SQL语句的字符串
		String select = "SELECT ";
		String fieldSeperate = ", ";
		String from = " FROM ";
		String sql = null;
		
		// With table T, code C and meaning M this gives "SELECT T.C, T.M"; the branch below
		// appends either a space or ", T.P", ending as "SELECT T.C, T.M  FROM T" or "SELECT T.C,
		// T.M, T.P FROM T".
		String field = select + sourceTable + "." + codeField + fieldSeperate + sourceTable + "." + meanField;
		
		if(treeInfoField == null) {
			field += " ";
		} else {
			field += fieldSeperate + sourceTable + "." + treeInfoField;
		}
		
		sql = field + from + sourceTable;

		//检查枚举字典名称在数据集定义列表中是否存在，如果存在改变枚举数据集的名称
		String enumDictName = checkDataSetName(dataSetDefs, enumDict.getName());
		
		//添加枚举数据集定义
		DataSetDef enumDataSetDef = dataSetDefs.add();
		//枚举数据集名称
		enumDataSetDef.setName(enumDictName);
		//枚举数据集的标题
		enumDataSetDef.setTitle(enumDict.getTitle());
		//枚举数据集类型：SQL
		enumDataSetDef.setDataSetType(0);
		//枚举数据集的源为数据源
		enumDataSetDef.setDataSourceName(dataSourceName);
		// The enum dataset is plain SQL against the same data source as the main dataset.
		enumDataSetDef.setDefineText(sql);
		//添加字段的定义
		FieldDefs fieldDefs = enumDataSetDef.getFields();
		FieldDef fieldDef = fieldDefs.add();
		fieldDef.setName(codeField);
		fieldDef.setTableName(sourceTable);
		fieldDef.setFieldName(codeField);
		// Every enum column is declared with data type 6, whatever its type in the dictionary;
		// only the size is taken from the dictionary entry of the source table.
		fieldDef.setDataType(6);
		fieldDef.setCaninput(false);
		// getTableField must return an entry for the code column of the source table here, because
		// its size is read directly.
		fieldDef.setDataSize(dataDict.getTableField(sourceTable, codeField).getSize());
		
		fieldDef = fieldDefs.add();
		fieldDef.setName(meanField);
		fieldDef.setTableName(sourceTable);
		fieldDef.setFieldName(meanField);
		fieldDef.setDataType(6);
		fieldDef.setCaninput(false);
		fieldDef.setDataSize(dataDict.getTableField(sourceTable, meanField).getSize());
		
		if(treeInfoField != null) {
			fieldDef = fieldDefs.add();
			fieldDef.setName(treeInfoField);
			fieldDef.setTableName(sourceTable);
			fieldDef.setFieldName(treeInfoField);
			fieldDef.setDataType(6);
			fieldDef.setCaninput(false);
			fieldDef.setDataSize(dataDict.getTableField(sourceTable, treeInfoField).getSize());
		}
		
		// Returns the possibly suffixed name, which callers store in EnumDictDef.setDataSetName.
		return enumDataSetDef.getName();
	}
	
	//返回指标字段涉及的所有表的标题列表（不重复）
	private ArrayList numOfTables() throws DictException {
		// Each indicator's table is resolved through the dictionary, and its title is added once
		// using equals, so the result keeps the order in which titles first appear.
		ArrayList tables = new ArrayList();
		for(int i = 0; i < zbList.getCount(); i++) {
			String name = dataDict.getTable(zbList.getZb(i).getTableName()).getTitle();
			if(!tables.contains(name)) {
				tables.add(name);
			}
		}
		return tables;
	}
	
	//检查数据集定义名称是否在数据集定义列表中存在，如果存在，在名称后面加上数字
	private String checkDataSetName(DataSetDefList dataSetDefList, String initName) {
		String name = initName;
		// DICT, if taken, becomes DICT_1, then DICT_2. Only the part before the first underscore
		// is kept, so a taken A_B_1 becomes A_2. A name whose last segment is not a number gets
		// _1 appended, as DICT does.
		while(isDataSetExsit(dataSetDefList, name)) {
			String[] names = name.split("_");
			// The 1–9 digit limit keeps parseInt within int range; a longer numeric tail is
			// treated as non-numeric, so _1 is appended to the whole name.
			if(names.length > 1 && names[names.length - 1].matches("\\d{1,9}")) {
				int id = Integer.parseInt(names[names.length - 1]);
				id += 1;
				name = (new StringBuffer()).append(names[0]).append("_").append(id).toString();
			} else {
				name = (new StringBuffer()).append(name).append("_").append(1).toString();
			}
		}
		return name;
	}
	
	//判断数据集定义名称在数据集定义列表中是否存在
	private boolean isDataSetExsit(DataSetDefList dataSetDefList, String dataSetName) {
		// A linear, case-sensitive scan over every dataset already in the list, including enum
		// datasets added earlier in the same build.
		boolean isExsit = false;
		for(int i = 0; i < dataSetDefList.size(); i++) {
			if(dataSetDefList.get(i).getName().equals(dataSetName)) {
				isExsit = true;
				break;
			}
		}
		return isExsit;
	}

	//构建SQL语句定义字符串
	private String buildSQLStr() throws DictException, SQLException {
		// The order matters: the field part ends with WHERE (1=1), so the filter and parameter
		// parts can each start with AND, and ORDER BY must come last. The parameter step also
		// registers parameters and display controls on the report.
		StringBuffer SQLStr = new StringBuffer();
		//FIELDS
		SQLStr.append(buildSQLbyFields());
		//FILTERS
		SQLStr.append(buildSQLbyFilters());
		//PARAMS
		SQLStr.append(buildSQLbyParams());
		//ORDERBY
		SQLStr.append(buildOrderBy());
		
		return SQLStr.toString();
	}
	
	//选中了指标字段列表后生成的SQL语句
	private String buildSQLbyFields() throws DictException {
		// Tables are collected in the order they first appear among the indicators. They are
		// listed comma-separated in FROM, and the join conditions are added to WHERE.
		ArrayList tableList = new ArrayList();
		ZBItem zbItem = null;
		StringBuffer SQLStr = new StringBuffer();
		SQLStr.append("SELECT ");
		
		for(int i = 0; i < zbList.getCount(); i++) {
			zbItem = zbList.getZb(i);
			//取得数据集需要的源表
			if(!tableList.contains(zbItem.getTableName())) {
				tableList.add(zbItem.getTableName());
			}
			SQLStr.append(zbItem.getTableName()).append(".").append(zbItem.getFieldName());
			if(i != zbList.getCount() - 1) {
				SQLStr.append(", ");
			}
		}
		// Each clause starts on a new line, using a CR LF pair.
		SQLStr.append((char)13).append((char)10);
		SQLStr.append("FROM ");
		for(int i = 0; i < tableList.size(); i++) {
			SQLStr.append(tableList.get(i).toString());
			if(i != tableList.size() - 1) {
				SQLStr.append(", ");
			}
		}
		SQLStr.append((char)13).append((char)10);
		// The always-true condition lets every join, filter and parameter clause be appended
		// uniformly as " AND ...".
		SQLStr.append("WHERE (1=1)");

		// With zero or one table there is nothing to join, so no relation lookups are made.
		if(tableList.size() <= 1) {
			return SQLStr.toString();
		}
		
		//多个Table，查询表之间的关联关系
		RelationItem relation = null; 
		try {
			// Each unordered pair is queried once; for tables A, B and C the pairs are (A,B),
			// (A,C) and (B,C). Pairs with no relation are skipped.
			for(int i = 0; i < tableList.size(); i++) {
				for(int j = i + 1; j < tableList.size(); j++) {
					relation = dataDict.getRelation(tableList.get(i).toString(), tableList.get(j).toString());
					
					if(relation == null) {
						continue;
					}
					String table1 = relation.getTable1Name();
					String table2 = relation.getTable2Name();
					// The key columns are semicolon-separated and paired by position. For example,
					// "id;ver" with "a_id;a_ver" gives " AND A.id=B.a_id AND A.ver=B.a_ver", using
					// the table names the relation itself reports.
					String[] table1Fieldnames = relation.getTable1FieldNames().split(";");
					String[] table2Fieldnames = relation.getTable2FieldNames().split(";");
					for(int k = 0; k < table1Fieldnames.length; k++) {
						SQLStr.append(" AND ").append(table1).append(".").append(table1Fieldnames[k]).append("=")
							  .append(table2).append(".").append(table2Fieldnames[k]);
					}
				}
			}
		} catch(DictException e) {
			// The cause's message is also appended to the new message, unlike the other wrapped
			// dictionary errors.
			throw new DictException("通过数据字典接口获取关联关系数组失败" + e.getMessage(), e);
		}
		return SQLStr.toString();
	}
	
	//设置过滤条件引起的源表和数据集之间的过滤条件
	private String buildSQLbyFilters() throws DictException, SQLException {
		StringBuffer filterSQL = new StringBuffer();
		// A single parser instance is reused for every filter; the ToNiporlan listener gives it
		// access to the dictionary.
		SyntaxParser parser = new SyntaxParser();
		parser.setSyntaxListener(new ToNiporlan(dataDict));
		parser.hasCellSyntax = true;
		parser.hasStarSyntax = false;
		parser.hasMakeNiporlan = true;
		Niporlan niporlan = null;
		DataSource conn = null;
		// The data source is resolved even when there are no filters, so an unknown name fails the
		// build here.
		conn = DataSourceManager.findDataSource(dataSourceName);
		if(conn == null) {
			throw new DictException("没有找到指定数据源：" + dataSourceName);
		}
		//遍历过滤条件
		for(int i = 0; i < filters.size(); i++) {
			//通过分析器分析公式
			if(parser.judge(decodeHtml(filters.get(i).getFormulation()), new CommonData()) != 0) {
				// Any non-zero result from judge means the formula failed to parse, and the
				// parser's own message is passed on.
				throw new DictException(parser.getErrorMessage());
			}
			//得到NIPORLAN矩阵
			niporlan = parser.getNiporlan();
			// Each filter becomes a separate AND clause on its own line.
			filterSQL.append((char)13).append((char)10).append(" AND ");
			//调用Niporlan2SQL接口，通过NIPORLAN矩阵生成SQL语句，填入到数据集定义中
			try {
				// A new translator is created for each filter, and its DataException is rewrapped
				// as a DictException.
				filterSQL.append(
						new Niporlan2SQL(conn, dataDict).transConditionNiporlanToSQL(niporlan));
			} catch (DataException e) {
				throw new DictException("通过NIPORLAN矩阵生成过滤条件SQL语句失败", e);
			}
		}
		return filterSQL.toString();
	}
	
	//生成参数
	private String buildSQLbyParams() throws DictException {
		// For each parameter this both returns SQL text and, through add2ParamList, adds Parameter
		// definitions and display controls to the report.
		StringBuffer SQLStr = new StringBuffer();
		Param param = null;
		for(int i = 0; i < params.size(); i++) {
			param = params.get(i);
			
			//生成参数数据
			String[] paramNames = add2ParamList(param);
			
			//生成查询SQL语句，同时生成参数对象
			String tableName = param.getTableName();
			String fieldName = param.getFieldName();
			// This is fetched again here even though generateParameter already checked the same
			// field, because the type and format string decide which clause shape is used.
			TableFieldItem tableItem = dataDict.getTableField(tableName, fieldName);
			if(tableItem == null) {
				throw new DictException("获取数据字段项失败，请检查数据字典中的" 
						+ tableName + "[" + fieldName + "]" + "字段");
			}
			SQLStr.append((char)13).append((char)10);		
			// Type 1 is a range: paramNames[0] becomes the lower bound (>=) and paramNames[1] the
			// upper bound (<=).
			if(param.getType() == 1) {
				//区间比较
				if(tableItem.getDataType() == 2 && !tableItem.getFormatString().equals("")) {
					// For parameter P, table T, field D and format F this emits {=if IsNull([P])
					// then "" else " AND T.D>='" + FORMATDATE([P], "F")+"'"}. An empty parameter
					// therefore drops the condition.
					SQLStr.append("{=if IsNull([").append(paramNames[0]).append("]) then \"\" else ").append("\" AND ").append(tableName)
						.append(".").append(fieldName).append(">='").append("\" + ").append("FORMATDATE([")
						.append(paramNames[0]).append("], \"").append(tableItem.getFormatString()).append("\")")
						.append("+").append("\"'\"}");
					SQLStr.append((char)13).append((char)10);
					SQLStr.append("{=if IsNull([").append(paramNames[1]).append("]) then \"\" else ").append("\" AND ").append(tableName)
						.append(".").append(fieldName).append("<='").append("\" + ").append("FORMATDATE([")
						.append(paramNames[1]).append("], \"").append(tableItem.getFormatString()).append("\")")
						.append("+").append("\"'\"}");
				} else {
					// The non-date form emits {=if IsNull([P]) then "" else " AND T.D>=?P"},
					// leaving the value as a ?P placeholder.
					SQLStr.append("{=if IsNull([").append(paramNames[0]).append("]) then \"\" else ").append("\" AND ").append(tableName)
						.append(".").append(fieldName).append(">=").append("?").append(paramNames[0]).append("\"}");
					SQLStr.append((char)13).append((char)10);
					SQLStr.append("{=if IsNull([").append(paramNames[1]).append("]) then \"\" else ").append("\" AND ").append(tableName)
						.append(".").append(fieldName).append("<=").append("?").append(paramNames[1]).append("\"}");
				}
				// Skips the single-comparison code below, which only uses paramNames[0].
				continue;
			}
			//其它比较类型
			String strRelation = "";
			switch(param.getType()) {
			case 0:
				strRelation = "<=";
				break;
			case 2:
				strRelation = ">=";
				break;
			case 3:
				strRelation = "=";
				break;
			}
			if(tableItem.getDataType() == 2 && !tableItem.getFormatString().equals("")) {
				//时间型字段
				SQLStr.append("{=if IsNull([").append(paramNames[0]).append("]) then \"\" else ").append("\" AND ").append(tableName)
					.append(".").append(fieldName).append(strRelation).append("'").append("\" + ").append("FORMATDATE([")
					.append(paramNames[0]).append("], \"").append(tableItem.getFormatString()).append("\")")
					.append("+").append("\"'\"}");
			} else {
				SQLStr.append("{=if IsNull([").append(paramNames[0]).append("]) then \"\" else ").append("\" AND ").append(tableName)
					.append(".").append(fieldName).append(strRelation).append("?").append(paramNames[0]).append("\"}");
			}
		}
		return SQLStr.toString();
	}
	
	//添加到参数设置对话框中的数据集和显示控件列表
	private String[] add2ParamList(Param param) throws DictException {
		// The second slot stays null unless the parameter is a range (type 1).
		String[] paramNames = new String[2];
		paramNames[0] = generateParameter(param); 
		// Each display is built right after its parameter, so controls are added in parameter
		// order and get matching tab orders.
		generateParaDisplay(param, paramNames[0], true);
		if(param.getType() == 1) {
			paramNames[1] = generateParameter(param); 
			generateParaDisplay(param, paramNames[1], false);
		}
		return paramNames;
	}
	
	private String generateParameter(Param param) throws DictException {
		//首先要考虑值日期型、枚举型或者其它，包括参数的命名规则
		//参数列表对象，属于report
		Parameters parameters = report.getParameters();
		String tableName = param.getTableName();
		String fieldName = param.getFieldName();
		// The base name is table_field plus 0, for example T_F0. When that is taken,
		// checkParameterName makes it T_F1, which is also how the upper bound of a range is named.
		TableFieldItem field = dataDict.getTableField(tableName, fieldName);
		
		if(field == null) {
			throw new DictException("从数据字典中获取" + tableName + "[" + fieldName + "]失败");
		}
		//参数定义的对象
		Parameter parameter = null;
		//参数名称的规则
		String paraName = checkParameterName(parameters, tableName + "_" + fieldName + 0);
		//添加参数
		parameter = parameters.add();
		//参数名称
		parameter.setName(paraName);
		//参数的标题
		parameter.setTitle(param.getTitle());
		//设置参数的数据类型
		parameter.setDataType(field.getDataType());
		//设置参数的控件类型：为可选
		parameter.setCanNull(true);

		//根据数据字典项中的配置设置参数的类型（枚举型或者公式）
		if(!field.getEnumDictName().equals("")) {
			//枚举类型
			//生成枚举字典：主数据集中有该字段时沿用其枚举字典，否则为参数添加枚举数据集
			FieldDef mainField = report.getDataSetDefs().get(0).getFields().find(fieldName);
			EnumDictDef enumDictDef = null;
			// When the main field exists but has no enum definition, enumDictDef stays null and
			// the parameter is not marked as a dictionary type.
			if(mainField != null) {
				enumDictDef = mainField.getEnumDictDef();
			} else {
				// Otherwise a new enum dataset is added just for this parameter, with the same
				// tree-type mapping as in buildDataSetList.
				EnumDictItem enumDict = dataDict.getEnumDict(field.getEnumDictName());
				if(enumDict != null) {
					enumDictDef = new EnumDictDef();
					enumDictDef.setDataSetName(addEnumDataSet(enumDict, report.getDataSetDefs()));
					enumDictDef.setCodeField(enumDict.getCodeField());
					enumDictDef.setMeanField(enumDict.getMeanField());
					enumDictDef.setTreeType(enumDict.getTreeType());
					if(enumDictDef.getTreeType() == 1) {
						enumDictDef.setParentField(enumDict.getTreeInfoStr());
					} else {
						enumDictDef.setStructStr(enumDict.getTreeInfoStr());
					}
				}
			}
			// Dictionary type 1 is set only when an enum definition was actually found.
			if(enumDictDef != null) {
				parameter.setEnumDictDef(enumDictDef);
				parameter.setDictType(1);
			}
		}
		// Type 6 with a format string is read as code=meaning pairs separated by semicolons:
		// "0=No;1=Yes" adds ("0","No") and ("1","Yes"). Segments such as "a=b=c" or "1=" do not
		// split into exactly two parts and throw.
		if(field.getDataType() == 6 && !field.getFormatString().equals("")) {
			//简单枚举类型
			String[] enumInfo = field.getFormatString().split(";");
			for(int i = 0; i < enumInfo.length; i++) {
				String[] seps = enumInfo[i].split("=");
				if(seps.length != 2) {
					throw new DictException("简单枚举类型：格式化字符串没有配置正确");
				}
				parameter.addEnum(seps[0], seps[1]);
			}
		}
		return paraName;
	}
	
	//检查对应的参数定义的名称是否在定义列表中存在
	private String checkParameterName(Parameters paraList, String initParaName) {
		// This loops until the name is free. For example, a taken T_F0 splits into "T_F" and "0"
		// and becomes T_F1; a taken name with no digit tail gets 0 appended.
		String paraName = initParaName;
		while(paraList.find(paraName) != null) {
			String [] seps = splitSuffixNum(paraName);
			if(seps == null) {
				continue;
			}
			if(seps[1].equals("")) {
				paraName += 0;
				continue;
			}
			int suffix = Integer.parseInt(seps[1]);
			suffix += 1;
			paraName = seps[0] + suffix;
		}
		return paraName;
	}
	
	//将字符串末尾的数字分割出来
	private String[] splitSuffixNum(String str) {
		// The method scans backwards to the last non-digit. "T_F12" gives ["T_F","12"] and "ABC"
		// gives ["ABC",""], while a null or empty string gives null.
		String[] seps = null;
		if(str == null || str.equals("")) {
			return seps;
		} else {
			seps = new String[2];
			int from = str.length() - 1;
			for(int i = from; i >= 0; i--) {
				if(str.charAt(i) < '0' || str.charAt(i) > '9') {
					from = i + 1;
					break;
				}
			}
			seps[0] = str.substring(0, from);
			seps[1] = str.substring(from);
			return seps;
		}
	}

	//生成参数对应的参数题目控件和参数值控件
	private void generateParaDisplay(Param param, String paraName, boolean isFirst) throws DictException {
		//首先获取参数在参数列表中的编号index，确认label控件的top值为index * 30 + top0，
		//确认输入框edit控件的top值为index * 30 + top0 - 5
		int index = params.getIndex(param);
		// Rows are 30 pixels apart and the edit sits 5 pixels above its label: index 0 gives label
		// top 45 and edit top 40, and index 2 gives 105 and 100. Both halves of a range share the
		// same index and therefore the same row.
		int top0 = 45;
		int top1 = top0 + (index * 30);
		int top2 = top1 - 5;
		//label left = 0, width = 200
		//edit label left = 210, width = 120, height = 20
		//字体设置使用默认的
		//参数名称和参数显示控件的前缀相同
		String tableName = param.getTableName();
		String fieldName = param.getFieldName();
		String labelName = paraName + "_label";
		String editName = paraName + "_edit";
		//获取参数显示列表对象
		ParaDisplays paraDisplays = report.getParaDisplays();
		
		TableFieldItem field = dataDict.getTableField(tableName, fieldName);
		
		if(field == null) {
			throw new DictException("从数据字典中获取" + tableName + "[" + fieldName + "]失败");
		}
		// Type 1 fields get no label; instead the edit itself shows the title, through the flag
		// passed below.
		if(field.getDataType() != 1) {
			generateLabel(paraDisplays, param, top1, labelName, isFirst);
		}
		generateEdit(paraDisplays, param, top2, editName, paraName, field.getDataType() == 1, isFirst);
	}
		
	private void generateLabel(ParaDisplays paraDisplays, Param param, int top, 
							   String labelName, boolean isFirst) {
		//添加一个参数控件定义
		ParaDisplayCtrl paraLabel = new ParaDisplayCtrl();
		//说明文字为参数的Title
		if(param.getType() == 1 && !isFirst) {
			// The "到" label goes at 335 with width 10, between the first edit (210 to 330) and the
			// second edit at 350.
			paraLabel.setText("到");
			paraLabel.setLeft(335);
			paraLabel.setWidth(10);
		} else { 
			// The comparison caption from getTip is appended, for example title plus "区间从：" for a
			// range.
			paraLabel.setText(param.getTitle() + getTip(param));
			paraLabel.setLeft(LABEL_LEFT);
			paraLabel.setWidth(LABEL_WIDTH);
		}
		
		//控件名称
		paraLabel.setName(labelName);
		//label 的isinput属性为false表示label，而edit的isinput为true
		paraLabel.setIsInput(false);
		//对齐属性：alRight
		paraLabel.setTextAlign(2);
		//对应参数的顺序
		paraLabel.setTop(top);
		paraLabel.setHeight(LABEL_HEIGHT);
		//序号的值
		paraLabel.setTabOrder(paraDisplays.size() + 1);
		paraLabel.setBackColor(LABEL_BACKCOLOR);
		paraLabel.setFontColor(FONTCOLOR);
		paraLabel.setFontName(FONTNAME);
		paraLabel.setFontSize(FONTSIZE);
		//添加
		paraDisplays.add(paraLabel);
	}
	
	private void generateEdit(ParaDisplays paraDisplays, Param param, int top, String paraEditName, 
							  String paraName, boolean dataTypeFlag, boolean isFirst) {
		//添加一个参数控件定义
		ParaDisplayCtrl paraEdit = new ParaDisplayCtrl();
		//区间参数的第二个输入框放在右侧
		if(param.getType() == 1 && !isFirst) {
			// This places the second range input to the right of the "到" label, on the same row as
			// the first input.
			paraEdit.setLeft(350);
		} else { 
			paraEdit.setLeft(EDIT_LEFT);
		}
		
		paraEdit.setName(paraEditName);
		paraEdit.setParaName(paraName);
		//label 的isinput属性为false表示label，而edit的isinput为true
		paraEdit.setIsInput(true);
		//对齐属性：alLeft
		paraEdit.setTextAlign(1);
		//序号
		paraEdit.setTabOrder(paraDisplays.size() + 1);
		//对应的参数顺序
		paraEdit.setTop(top);
		paraEdit.setHeight(EDIT_HEIGHT);
		paraEdit.setWidth(EDIT_WIDTH);
		paraEdit.setBackColor(EDIT_BACKCOLOR);
		paraEdit.setFontColor(FONTCOLOR);
		paraEdit.setFontName(FONTNAME);
		paraEdit.setFontSize(FONTSIZE);
		//如果参数是是否字段，那么控件文字显示参数的标题
		if(dataTypeFlag) {
			paraEdit.setText(param.getTitle());
		}
		//添加
		paraDisplays.add(paraEdit);
	}
	
	//构造排序条款
	private String buildOrderBy() {
		// Indicators with order type 0 are left out; type 2 sorts descending and any other
		// non-zero type uses the default ascending order. For example, A.x with type 1 and B.y
		// with type 2 give "ORDER BY A.x, B.y DESC".
		StringBuffer SQLStr = new StringBuffer();
		ZBList orderList = new ZBList();
		ZBItem zbItem = null;
		//获取要排序的字段列表，构成排序列表
		for(int i = 0; i < zbList.getCount(); i++) {
			zbItem = zbList.getZb(i);
			if(zbItem.getOrderType() == 0) {
				continue;
			}
			orderList.add(zbItem);
		}
		// With no sorted fields, the result is an empty string and no ORDER BY is added.
		if(orderList.getCount() > 0) {
			SQLStr.append((char)13).append((char)10).append("ORDER BY ");
		}
		
		for(int i = 0; i < orderList.getCount(); i++) {
			zbItem = orderList.getZb(i);
			
			SQLStr.append(zbItem.getTableName()).append(".").append(zbItem.getFieldName());
			
			if(zbItem.getOrderType() == 2) {
				SQLStr.append(" DESC");
			}
			if(i < orderList.getCount() - 1) {
				SQLStr.append(", ");
			}
		}
		return SQLStr.toString();
	}
	
	//获取参数显示信息中参数的关系
	private String getTip(Param param) {
		// The captions line up with the operators in buildSQLbyParams; unknown types get no
		// caption.
		switch(param.getType()) {
		case 0:
			return "小于等于：";
		case 1:
			return "区间从：";
		case 2:
			return "大于等于：";
		case 3:
			return "等于：";
		default:
			return "";
		}
	}
	
	//检查属性是否设置
	private void checkProperty() throws DictException {
		// This runs before anything is added to the report, so a missing dictionary leaves the
		// dataset list unchanged.
		if(dataDict == null) {
			throw new DictException("数据字典接口未设置");
		}
		// An empty data source name is rejected here, before any dataset is built or any lookup in
		// DataSourceManager.
		if(dataSourceName.equals("")) {
			throw new DictException("数据源名称未设置");
		}
	}
	
	//将转义后的大于号、小于号恢复为符号形式
	private String decodeHtml(String src) {
		// Only the all-lower and all-upper entity forms are decoded; mixed case such as &Gt; is
		// left as it is.
		return src.replaceAll("&gt;", ">").replaceAll("&GT;", ">")
    			.replaceAll("&lt;", "<").replaceAll("&LT;", "<");
	}
}
