package com.cyvonia.ezReport.data.dict;

/**
 * <p>Title: ezWork/ReportModel</p>
 *
 * <p>Description: 报表系统之数据模型接口</p>
 *
 */
public interface IDataDict {

	/**
	 * 获取口径
	 * @param name String
	 * @return CaliberItem
	 */
	public CaliberItem getCaliber(String name) throws DictException;
	
	/**
	 * 获取分析主题
	 * @param name String
	 * @return AnalysisTheme
	 */
	public AnalysisTheme getTheme(String name) throws DictException;

	/**
	 * 获取所有分析主题
	 * @return AnalysisTheme[]
	 */
	public AnalysisTheme[] getThemes() throws DictException;

	/**
	 * 获取枚举字典
	 * @param name String
	 * @return EnumDictItem
	 */
	public EnumDictItem getEnumDict(String name) throws DictException;

	/**
	 * 获取所有枚举词典
	 * @return EnumDictItem[]
	 */
	public EnumDictItem[] getEnumDicts() throws DictException;

	/**
	 * 获取口径条目
	 * @param caliberGuid String
	 * @return CaliberEntryItem[]
	 */
	public CaliberEntryItem[] getCaliberEntrys(String caliberGuid) throws DictException;

	/**
	 * 获取口径条目
	 * @param entryGuid String
	 * @return CaliberEntryItem
	 */
	public CaliberEntryItem getCaliberEntry(String entryGuid) throws DictException;

	/**
	 * 获取口径定义
	 * @return CaliberItem[]
	 */
	public CaliberItem[] getCalibers() throws DictException;

	/**
	 * 获取关连定义
	 * @param guid String
	 * @return RelationItem
	 * @throws DictException
	 */
	public RelationItem getRelation(String guid) throws DictException;

	/**
	 * 获取关连定义
	 * @return RelationItem[]
	 * @throws DictException
	 */
	public RelationItem[] getRelations() throws DictException;

	/**
	 * 获取两个表之间的指定关连
	 * @param mainTable String
	 * @param subTable String
	 * @return RelationItem
	 */
	public RelationItem getRelation(String mainTable, String subTable) throws
			DictException;

	/**
	 * 根据表单名获取表单
	 * @return TableItem
	 */
	public TableItem getTable(String tableName) throws DictException;

	/**
	 * 根据表单名和字段名获取表单字段
	 * @return TableFieldItem
	 */
	public TableFieldItem getTableField(String tableName, String fieldName) throws
			DictException;

	/**
	 * 根据表单名获取表单字段
	 * @return TableFieldItem[]
	 */
	public TableFieldItem[] getTableFields(String tableName) throws DictException;

	/**
	 * 根据表单名获取表单过滤
	 * @return TableFilterItem[]
	 */
	public TableFilterItem[] getTableFilters(String tableName) throws
			DictException;

	/**
	 * 获取所有表单(TableItem)
	 * @return TableItem[]
	 */
	public TableItem[] getTables() throws DictException;

	/**
	 * 获取数据表目录
	 * @param pGuid String
	 * @return TableGroupItem[]
	 */
	public TableGroupItem[] getTableGroups(String pGuid) throws DictException;

	/**
	 * 获取数据表目录
	 * @param guid String
	 * @return TableGroupItem
	 */
	public TableGroupItem getTableGroup(String guid) throws DictException;

	/**
	 * 获取数据表目录中的所有表
	 * @param guid String
	 * @return TableItem[]
	 */
	public TableItem[] getTablesByGroup(String guid) throws DictException;

	/**
	 * 添加分析主题
	 */
	public void addAnalysisThemes(AnalysisTheme theme) throws DictException;

	/**
	 * 添加口径
	 * @param item CaliberItem
	 */
	public void addCaliber(CaliberItem item) throws DictException;

	/**
	 * 口径内添加口径项目
	 */
	public void addCaliberEntry(String caliberGuid, CaliberEntryItem entry) throws
			DictException;

	/**
	 * 添加枚举字典
	 */
	public void addEnumDict(EnumDictItem item) throws DictException;

	/**
	 * 添加表链接
	 */
	public void addRelation(RelationItem item) throws DictException;

	/**
	 * 添加表
	 * @param item TableItem
	 */
	public void addTable(TableItem item) throws DictException;

	/**
	 * 添加表字段
	 */
	public void addTableField(String tableGuid, TableFieldItem field) throws
			DictException;

	/**
	 * 添加表过滤(条件)
	 */
	public void addTableFilter(String tableGuid, TableFilterItem filter) throws
			DictException;

	/**
	 * 添加表单目录
	 */
	public void addTableGroup(TableGroupItem item) throws DictException;

	/**
	 * 将指定表添加到目录中
	 */
	public void addTableToGroup(String tableGuid, String tgrpGuid) throws
			DictException;

	/**
	 * 删除分析主题
	 */
	public void delAnalysisThemes(String guid) throws DictException;

	/**
	 * 删除口径（通过GUID）
	 * @param guid String
	 */
	public void delCaliberByGuid(String guid) throws DictException;

	/**
	 * 删除口径（通过名称）
	 * @param name String
	 */
	public void delCaliberByName(String name) throws DictException;

	/**
	 * 删除口径条目（通过GUID）
	 * @param guid String
	 */
	public void delCaliberEntry(String guid) throws DictException;

	/**
	 * 删除口径所有条目（通过GUID）
	 * @param guid String
	 */
	public void delCaliberEntrys(String guid) throws DictException;

	/**
	 * 删除枚举字典（通过GUID）
	 */
	public void delEnumDictByGuid(String guid) throws DictException;

	/**
	 * 删除枚举字典（通过名称）
	 */
	public void delEnumDictByName(String name) throws DictException;

	/**
	 * 删除关联定义(GUID)
	 */
	public void delRelationByGuid(String guid) throws DictException;

	/**
	 * 删除关联定义(名字串)
	 * @param name String
	 */
	public void delRelationByName(String name) throws DictException;

	/**
	 * 删除指定表定义
	 * @param guid String
	 */
	public void delTableByGuid(String guid) throws DictException;

	/**
	 * 删除指定表定义
	 * @param name String
	 */
	public void delTableByName(String name) throws DictException;

	/**
	 * 删除指定字段
	 * @param guid String
	 */
	public void delTableFieldByGuid(String guid) throws DictException;

	/**
	 * 删除指定表的指定字段
	 * @param tableGuid String
	 * @param fieldName String
	 */
	public void delTableFieldByName(String tableGuid, String fieldName) throws
			DictException;

	/**
	 * 删除指定表的所有字段
	 * @param tableGuid String
	 */
	public void delTableFields(String tableGuid) throws DictException;

	/**
	 * 删除指定过滤
	 * @param tableGuid String
	 */
	public void delTableFilter(String tableGuid) throws DictException;

	/**
	 * 删除指定表的所有过滤
	 * @param tableGuid String
	 */
	public void delTableFilters(String tableGuid) throws DictException;

	/**
	 * 删除指定数据表目录（及其下属）
	 * @param guid String
	 */
	public void delTableGroupByGuid(String guid) throws DictException;

	/**
	 * 交换分析主题
	 */
	public void exchangeAnalysisThemes(String guid1, String guid2) throws
			DictException;

	/**
	 * 交换口径
	 */
	public void exchangeCaliber(String guid1, String guid2) throws DictException;

	/**
	 * 交换口径条目
	 */
	public void exchangeCaliberEntry(String guid1, String guid2) throws
			DictException;

	/**
	 * 交换字典
	 */
	public void exchangeEnumDict(String guid1, String guid2) throws DictException;

	/**
	 * 交换关联
	 */
	public void exchangeRelation(String guid1, String guid2) throws DictException;

	/**
	 * 交换表字段
	 */
	public void exchangeTableFields(String guid1, String guid2) throws
			DictException;

	/**
	 * 交换表过滤
	 */
	public void exchangeTableFilters(String guid1, String guid2) throws
			DictException;

	/**
	 * 交换表单目录
	 */
	public void exchangeTableGroups(String guid1, String guid2) throws
			DictException;

	/**
	 * 交换表单（对象类型）
	 */
	public void exchangeTables(String guid1, String guid2, String tableGrouop) throws
			DictException;

	/**
	 * 交换表单
	 */
	public void exchangeTables(String guid1, String guid2) throws DictException;

	/**
	 * 从表单目录中移除指定表
	 */
	public void removeTableFromGroup(String tableGuid, String tgrpGuid) throws
			DictException;

	/**
	 * 更新分析主题
	 */
	public void updateAnalysisThemes(AnalysisTheme item) throws DictException;

	/**
	 * 更新口径
	 * @param item CaliberItem
	 */
	public void updateCaliber(CaliberItem item) throws DictException;

	/**
	 * 更新口径条目
	 */
	public void updateCaliberEntry(String caliberGuid, CaliberEntryItem entry) throws
			DictException;

	/**
	 * 更新枚举字典
	 */
	public void updateEnumDict(EnumDictItem item) throws DictException;

	/**
	 * 更新关联定义
	 */
	public void updateRelation(RelationItem item) throws DictException;

	/**
	 * 更新表定义
	 * @param item TableItem
	 */
	public void updateTable(TableItem item) throws DictException;

	/**
	 * 更新表字段定义
	 */
	public void updateTableField(String tableGuid, TableFieldItem item) throws
			DictException;

	/**
	 * 更新表字段过滤
	 */
	public void updateTableFilter(String tableGuid, TableFilterItem item) throws
			DictException;

	/**
	 * 更新表单目录
	 */
	public void updateTableGroup(TableGroupItem item) throws DictException;
}
