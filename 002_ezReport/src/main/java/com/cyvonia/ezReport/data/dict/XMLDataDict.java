package com.cyvonia.ezReport.data.dict;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 数据字典Xml文件操作
 * <p>
 * 封装了SAX流解析功能，将解析获得的内容缓存。
 *
 */
public class XMLDataDict implements IDataDict {

	/**
	 * Every query below reads what this handler collected during parsing, so nothing is available
	 * until loadFromFile or loadFromStream has run.
	 */
	DataDictHandler dataDictHandler = new DataDictHandler();

	/* 从XML文件中读取XML数据字典 */
	/**
	 * 从Xml文件读取数据字典
	 *
	 * @param filename Xml定义文件
	 * @throws DictException .
	 */
	public void loadFromFile(String filename) throws DictException {
		// Any failure, such as a missing file or a parse error, reaches the caller as a
		// DictException that wraps the cause.
		File xmlFile = new File(filename);
		FileInputStream inputFile;
		try {
			inputFile = new FileInputStream(xmlFile);
			try {
				loadFromStream(inputFile);
			} finally {
				inputFile.close();
			}
		} catch (Exception e) {
			throw new DictException(e);
		}
	}

	/**
	 * 从输入流读取数据字典
	 *
	 * @param in 输入流
	 * @throws DictException .
	 */
	public void loadFromStream(InputStream in) throws DictException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// If the factory does not support either feature, setFeature throws, and loading fails
			// with a DictException instead of parsing with the feature left on.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			// The stream is not closed here, so the caller keeps ownership of it.
			parser.parse(in, dataDictHandler);
		} catch (Exception e) {
			throw new DictException(e);
		}
	}

	/**
	 * 获得指定名称的主题
	 *
	 * @param name 主题名称
	 * @return
	 * @throws DictException .
	 */
	public AnalysisTheme getTheme(String name) throws DictException {
		// This dictionary keeps no themes, so TableGroup.setTheme(String) with a non-empty name
		// fails when used with it.
		throw new DictException("尚未支持的方法");
	}

	/**
	 * 获得主题列表
	 *
	 * @return 主题列表
	 * @throws DictException .
	 */
	public AnalysisTheme[] getThemes() throws DictException {
		throw new DictException("尚未支持的方法");
	}

	/**
	 * 获得所有表的定义
	 *
	 * @return 所有表
	 * @throws DictException .
	 */
	public TableItem[] getTables() throws DictException {
		// Collection.toArray builds a new array on every call, so changing the result does not
		// touch the handler's map.
		return (TableItem[]) (dataDictHandler.getTables().values()
				.toArray(new TableItem[0]));
	}

	/**
	 * 返回指定名称的表
	 *
	 * @param name 表名
	 * @return 表对象
	 * @throws DictException .
	 */
	public TableItem getTable(String name) throws DictException {
		// Names are matched ignoring case. The loop does not stop at a match, so when several
		// names differ only in case, the last one in array order wins. The result is null when
		// nothing matches.
		TableItem table_Item[] = this.getTables();
		TableItem tableItem = null;
		for (int i = 0; i < table_Item.length; i++) {
			if (table_Item[i].getName().equalsIgnoreCase(name)) {
				tableItem = table_Item[i];
			}
		}
		return tableItem;
	}

	/**
	 * 获得指定表的所有字段
	 *
	 * @param tableName 表名称
	 * @return 字段列表信息
	 * @throws DictException .
	 */
	public TableFieldItem[] getTableFields(String tableName)
			throws DictException {
		String key = "";
		// The scan finds the stored key that equals tableName ignoring case, and that stored key
		// is then used for the get, so callers need not match the stored case.
		Iterator iterator = dataDictHandler.getTableFields().keySet().iterator();
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			if (key.equalsIgnoreCase(tableName)) {
				break;
			}
		}
		ArrayList fieldList = (ArrayList) dataDictHandler.getTableFields().get(key);
		if (fieldList == null || !key.equalsIgnoreCase(tableName)) {
			return new TableFieldItem[0];
		}
		return (TableFieldItem[]) fieldList.toArray(new TableFieldItem[0]);
	}

	/**
	 * 返回指定名称的字段
	 *
	 * @param tableName 表名
	 * @param fieldName 字段名
	 * @return 字段对象
	 * @throws DictException .
	 */
	public TableFieldItem getTableField(String tableName, String fieldName)
			throws DictException {
		// Exceptions from getTableFields propagate. The first field whose name matches ignoring
		// case is returned, or null when none does.
		TableFieldItem[] fields = this.getTableFields(tableName);
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(fieldName)) {
				return fields[i];
			}
		}
		return null;
	}

	/**
	 * 获得指定表的筛选条件列表
	 *
	 * @param tableName 表名
	 * @return 筛选条件列表
	 * @throws DictException .
	 */
	public TableFilterItem[] getTableFilters(String tableName)
			throws DictException {
		HashMap filters = dataDictHandler.getTableFilters();
		String key = "";
		// Here the key is found by the same case-insensitive scan as in getTableFields.
		Iterator iterator = filters.keySet().iterator();
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			if (key.equalsIgnoreCase(tableName)) {
				break;
			}
		}
		ArrayList filterList = (ArrayList) filters.get(key);
		if (filterList == null || !key.equalsIgnoreCase(tableName)) {
			return new TableFilterItem[0];
		}
		return (TableFilterItem[]) filterList.toArray(new TableFilterItem[0]);
	}

	/**
	 * 获得引用编码项目
	 *
	 * @return 编码项目列表
	 * @throws DictException .
	 */
	public CaliberItem[] getCalibers() throws DictException {
		return (CaliberItem[]) dataDictHandler.getCalibers().values().toArray(
				new CaliberItem[0]);
	}

	/**
	 * 返回指定名称的编码项目
	 *
	 * @param name 名称
	 * @return 编码项目对象
	 * @throws DictException .
	 */
	public CaliberItem getCaliber(String name) throws DictException {
		// The first caliber whose name matches ignoring case is returned, or null when none does.
		CaliberItem[] calTmp = this.getCalibers();
		for (int i = 0; i < calTmp.length; i++) {
			if (calTmp[i].getName().equalsIgnoreCase(name)) {
				return calTmp[i];
			}
		}
		return null;
	}

	/**
	 * 获得编码项目的子项
	 *
	 * @param caliberName 编码项目名称
	 * @return 子项列表
	 * @throws DictException .
	 */
	public CaliberEntryItem[] getCaliberEntrys(String caliberName)
			throws DictException {
		HashMap entrys = dataDictHandler.getCaliberEntrys();
		String key = "";
		// The stored caliber name is found ignoring case, and that stored key is used for the get.
		Iterator iterator = entrys.keySet().iterator();
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			if (key.equalsIgnoreCase(caliberName)) {
				break;
			}
		}
		ArrayList entryList = (ArrayList) entrys.get(key);
		if (entryList == null || !key.equalsIgnoreCase(caliberName)) {
			return new CaliberEntryItem[0];
		}
		return (CaliberEntryItem[]) entryList.toArray(new CaliberEntryItem[0]);
	}

	/**
	 * 返回指定的编码项目
	 *
	 * @param guid 标识
	 * @return 编码项目对象
	 * @throws DictException .
	 */
	public CaliberEntryItem getCaliberEntry(String guid) throws DictException {
		CaliberEntryItem entry = null;
		String key = "";
		// 在各编码项目的子项列表中查找
		Iterator iterator = dataDictHandler.getCaliberEntrys().values().iterator();
		while (entry == null && iterator.hasNext()) {
			ArrayList entryItems = (ArrayList) iterator.next();
			for (int i = 0; i < entryItems.size(); i++) {
				CaliberEntryItem entryItem = (CaliberEntryItem) entryItems.get(i);
				key = entryItem.getGuid();
				// GUIDs are compared ignoring case.
				if (key.equalsIgnoreCase(guid)) {
					entry = entryItem;
					break;
				}
			}
		}
		return entry;
	}

	/**
	 * 获得枚举类型列表
	 *
	 * @return 枚举类型列表
	 * @throws DictException .
	 */
	public EnumDictItem[] getEnumDicts() throws DictException {
		return (EnumDictItem[]) dataDictHandler.getEnumDicts().values().toArray(
				new EnumDictItem[0]);
	}

	/**
	 * 返回指定名称的枚举类型
	 *
	 * @param name 枚举类型名称
	 * @return 枚举类型
	 * @throws DictException .
	 */
	public EnumDictItem getEnumDict(String name) throws DictException {
		String key = "";
		// The stored enum name is found ignoring case, and that stored key is used for the get.
		Iterator iterator = dataDictHandler.getEnumDicts().keySet().iterator();
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			if (key.equalsIgnoreCase(name)) {
				break;
			}
		}
		if (!key.equalsIgnoreCase(name)) {
			return null;
		}
		return (EnumDictItem) dataDictHandler.getEnumDicts().get(key);
	}

	/**
	 * 返回从属关系
	 *
	 * @param name 名称
	 * @return 从属关系
	 * @throws DictException .
	 */
	public RelationItem getRelation(String name) throws DictException {
		String key = "";
		// The stored relation name is found ignoring case, and that stored key is used for the
		// get.
		Iterator iterator = dataDictHandler.getRelations().keySet().iterator();
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			if (key.equalsIgnoreCase(name)) {
				break;
			}
		}
		if (!key.equalsIgnoreCase(name)) {
			return null;
		}
		return (RelationItem) dataDictHandler.getRelations().get(key);
	}

	/**
	 * 返回指定表之间的从属关系
	 *
	 * @param firstName 第一个表名
	 * @param secondName 第二个表名
	 * @return 从属关系
	 * @throws DictException .
	 */
	public RelationItem getRelation(String firstName, String secondName)
			throws DictException {
		RelationItem relationItem = null;
		RelationItem[] relations = this.getRelations();
		String tmp1;
		String tmp2;
		for (int i = 0; i < relations.length; i++) {
			tmp1 = relations[i].getTable1Name();
			tmp2 = relations[i].getTable2Name();
			// && binds tighter than ||, so the two table names match in either order. Each match
			// replaces the previous one, so the last relation in array order wins, and the result
			// is null when none matches.
			if (tmp1.equalsIgnoreCase(firstName)
					&& tmp2.equalsIgnoreCase(secondName)
					|| tmp1.equalsIgnoreCase(secondName)
					&& tmp2.equalsIgnoreCase(firstName)) {
				relationItem = relations[i];
			}
		}
		return relationItem;
	}

	/**
	 * 返回所有从属关系
	 *
	 * @return 从属关系列表
	 * @throws DictException .
	 */
	public RelationItem[] getRelations() throws DictException {
		return (RelationItem[]) (dataDictHandler.getRelations().values()
				.toArray(new RelationItem[0]));
	}

	/**
	 * 获得指定下级组的列表
	 *
	 * @param guid 标识
	 * @return 下级组列表
	 * @throws DictException .
	 */
	public TableGroupItem[] getTableGroups(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 返回指定组的所有表
	 *
	 * @param guid 标识
	 * @return
	 * @throws DictException .
	 */
	public TableItem[] getTablesByGroup(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 返回指定组
	 *
	 * @param guid 标识
	 * @return 组定义
	 * @throws DictException .
	 */
	public TableGroupItem getTableGroup(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 增加分析主题
	 *
	 * @param theme 分析主题
	 */
	public void addAnalysisThemes(AnalysisTheme theme) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 添加编码项
	 *
	 * @param item 编码项
	 */
	public void addCaliber(CaliberItem item) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 为编码项添加子项
	 *
	 * @param caliberName 编码项名称
	 * @param entry 编码项子项
	 */
	public void addCaliberEntry(String caliberName, CaliberEntryItem entry) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 添加枚举类型
	 *
	 * @param enumItem 枚举类型
	 * @throws DictException .
	 */
	public void addEnumDict(EnumDictItem enumItem) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 添加从属关系
	 *
	 * @param relation 从属关系
	 * @throws DictException .
	 */
	public void addRelation(RelationItem relation) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 添加表
	 *
	 * @param table 表定义
	 * @throws DictException .
	 */
	public void addTable(TableItem table) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 添加字段
	 *
	 * @param tableName 表名
	 * @param field 字段
	 * @throws DictException .
	 */
	public void addTableField(String tableName, TableFieldItem field) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 添加筛选条件
	 *
	 * @param tableName 表名
	 * @param filter 筛选条件
	 * @throws DictException .
	 */
	public void addTableFilter(String tableName, TableFilterItem filter) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 添加分组
	 *
	 * @param group 分组项
	 * @throws DictException .
	 */
	public void addTableGroup(TableGroupItem group) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 添加表到指定组
	 *
	 * @param guidTable 表的标识
	 * @param guidGroup 组的标识
	 * @throws DictException .
	 */
	public void addTableToGroup(String guidTable, String guidGroup) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除分析主题
	 *
	 * @param name 分析主题
	 */
	public void delAnalysisThemes(String name) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 根据GUID删除编码项目
	 *
	 * @param guid 标识
	 * @throws DictException .
	 */
	public void delCaliberByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定编码
	 *
	 * @param name 名称
	 * @throws DictException .
	 */
	public void delCaliberByName(String name) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除编码定义
	 *
	 * @param guid 标识
	 * @throws DictException .
	 */
	public void delCaliberEntry(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定编码的所有条目
	 *
	 * @param name 名称
	 * @throws DictException .
	 */
	public void delCaliberEntrys(String name) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定的枚举类型
	 *
	 * @param guid 标识
	 * @throws DictException .
	 */
	public void delEnumDictByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定名称的枚举类型
	 *
	 * @param name 名称
	 * @throws DictException .
	 */
	public void delEnumDictByName(String name) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除从属关系
	 *
	 * @param guid 从属关系标识
	 * @throws DictException .
	 */
	public void delRelationByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定关系
	 *
	 * @param name 名称
	 * @throws DictException .
	 */
	public void delRelationByName(String name) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定的表
	 *
	 * @param guid 标识
	 * @throws DictException .
	 */
	public void delTableByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定名称的表
	 *
	 * @param name 名称
	 * @throws DictException .
	 */
	public void delTableByName(String name) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定的字段
	 *
	 * @param guid 标识
	 * @throws DictException .
	 */
	public void delTableFieldByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定表，指定名称的字段
	 *
	 * @param tableName 表名
	 * @param fieldName 字段名
	 * @throws DictException .
	 */
	public void delTableFieldByName(String tableName, String fieldName) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定表的所有字段
	 *
	 * @param tableName 表名
	 * @throws DictException .
	 */
	public void delTableFields(String tableName) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定的筛选条件
	 *
	 * @param guid 标识
	 * @throws DictException .
	 */
	public void delTableFilter(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定的筛选条件
	 *
	 * @param tableName 表名
	 * @throws DictException .
	 */
	public void delTableFilters(String tableName) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 删除指定的分组
	 *
	 * @param guid 标识
	 * @throws DictException .
	 */
	public void delTableGroupByGuid(String guid) throws DictException {
		throw new DictException("尚未支持！");
	}

	// 交换顺序
	/**
	 * 交换分析主题
	 *
	 * @param guid
	 * @param guid1
	 * @throws DictException .
	 */
	public void exchangeAnalysisThemes(String guid, String guid1) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 交换编码项列表
	 *
	 * @param guid
	 * @param guid1
	 * @throws DictException .
	 */
	public void exchangeCaliber(String guid, String guid1) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 交换编码
	 *
	 * @param guid
	 * @param guid1
	 * @throws DictException .
	 */
	public void exchangeCaliberEntry(String guid, String guid1) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 交换枚举类型
	 *
	 * @param guid
	 * @param guid1
	 * @throws DictException .
	 */
	public void exchangeEnumDict(String guid, String guid1) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 交换从属关系
	 *
	 * @param guid
	 * @param guid1
	 * @throws DictException .
	 */
	public void exchangeRelation(String guid, String guid1) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 交换字段列表
	 *
	 * @param tableGuid
	 * @param fieldGuid
	 * @throws DictException .
	 */
	public void exchangeTableFields(String tableGuid, String fieldGuid) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 交换筛选条件
	 *
	 * @param guid
	 * @param guid1
	 * @throws DictException .
	 */
	public void exchangeTableFilters(String guid, String guid1) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 交换分组
	 *
	 * @param guidGroup
	 * @param guidGroup1
	 * @throws DictException .
	 */
	public void exchangeTableGroups(String guidGroup, String guidGroup1) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 交换表
	 *
	 * @param guid1
	 * @param guid2
	 * @param guidGroup
	 * @throws DictException .
	 */
	public void exchangeTables(String guid1, String guid2, String guidGroup) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 交换
	 *
	 * @param guid1
	 * @param guid2
	 * @throws DictException .
	 */
	public void exchangeTables(String guid1, String guid2) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 从组中移出表信息
	 *
	 * @param guidTable
	 * @param guidGroup
	 * @throws DictException .
	 */
	public void removeTableFromGroup(String guidTable, String guidGroup)
			throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 修改主题
	 *
	 * @param theme
	 * @throws DictException .
	 */
	public void updateAnalysisThemes(AnalysisTheme theme) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 修改编码项目
	 *
	 * @param caliber
	 * @throws DictException .
	 */
	public void updateCaliber(CaliberItem caliber) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 修改编码项目的子项
	 *
	 * @param caliberName
	 * @param entry
	 * @throws DictException .
	 */
	public void updateCaliberEntry(String caliberName, CaliberEntryItem entry)
			throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 修改枚举类型
	 *
	 * @param enumDict
	 * @throws DictException .
	 */
	public void updateEnumDict(EnumDictItem enumDict) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 修改表间关系
	 *
	 * @param relation
	 * @throws DictException .
	 */
	public void updateRelation(RelationItem relation) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 修改表定义
	 *
	 * @param table
	 * @throws DictException .
	 */
	public void updateTable(TableItem table) throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 修改表字段定义
	 *
	 * @param table
	 * @param field
	 * @throws DictException .
	 */
	public void updateTableField(String table, TableFieldItem field)
			throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 修改表的筛选条件
	 *
	 * @param table
	 * @param filter
	 * @throws DictException .
	 */
	public void updateTableFilter(String table, TableFilterItem filter)
			throws DictException {
		throw new DictException("尚未支持！");
	}

	/**
	 * 修改表的分组定义
	 *
	 * @param group
	 * @throws DictException .
	 */
	public void updateTableGroup(TableGroupItem group) throws DictException {
		throw new DictException("尚未支持！");
	}
}
