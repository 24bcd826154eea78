/*
 * Builds an in-memory data dictionary from XML through SAX callbacks: startElement sends each of
 * seven tag names to an add method, which validates the attributes, gives the new item a fresh
 * Guid and stores it in one of seven insertion-ordered maps. Tables, calibers, enum dictionaries
 * and relations are keyed by their own names. Fields and filters are grouped in lists under the
 * most recent table name, and caliber entries under the most recent caliber name, so element order
 * in the document decides grouping. Any validation or parse failure is rethrown as a SAXException,
 * which stops parsing, and callers read the results through the getters afterwards.
 */
package com.cyvonia.ezReport.data.dict;

import com.cyvonia.util.Guid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 数据字典读取处理类，通过SAX方式读取数据字典配置文件。
 *
 */
public class DataDictHandler extends DefaultHandler {
    /**
     * These tag names are compared with qName using equals, so matching is case-sensitive and a
     * prefixed tag would not match.
     */
    private static final String tableNode = "table";
    private static final String fieldNode = "field";
    private static final String filterNode = "filter";
    private static final String caliberNode = "caliber";
    private static final String caliberEntryNode = "entry";
    private static final String enumDictNode = "enumdict";
    private static final String relationNode = "relation";

    // 数据表
    private HashMap tables = new LinkedHashMap();

    // 数据表和表字段映射
    private HashMap tableFields = new LinkedHashMap();

    // 数据表和过滤条件
    private HashMap tableFilters = new LinkedHashMap();

    // 口径
    private HashMap calibers = new LinkedHashMap();

    // 口径条目
    private HashMap caliberEntrys = new LinkedHashMap();

    // 枚举字典
    private HashMap enumDicts = new LinkedHashMap();

    // 关联关系
    private HashMap relations = new LinkedHashMap();

    // 临时变量
    private String tableName = null;
    /**
     * Name of the caliber most recently added, which addCaliberEntry uses as its grouping key. It
     * stays null until the first caliber is read and nothing resets it, so entries after a skipped
     * caliber go to the previous one.
     */
    private String caliberName = null;

    public DataDictHandler() {
    }

    /**
     * The getters return the handler's own map objects, so a caller who changes a returned map
     * changes this handler's results. This map holds, for each caliber name, an ArrayList of
     * CaliberEntryItem in document order.
     */
    public HashMap getCaliberEntrys() {
        return caliberEntrys;
    }

    public HashMap getCalibers() {
        return calibers;
    }

    public HashMap getEnumDicts() {
        return enumDicts;
    }

    public HashMap getRelations() {
        return relations;
    }

    /**
     * For each table name, an ArrayList of TableFieldItem in the order the fields appear.
     */
    public HashMap getTableFields() {
        return tableFields;
    }

    /**
     * For each table name, an ArrayList of TableFilterItem; filters are not checked for
     * duplicates.
     */
    public HashMap getTableFilters() {
        return tableFilters;
    }

    public HashMap getTables() {
        return tables;
    }

    /**
     * Reads one table element: an empty name skips it, a duplicate name or empty title rejects it,
     * and tabletype is normalised to 0 or 1 before the table becomes the current one.
     */
    private void addTable(Attributes attr) throws SAXException {
        try {
            // When an attribute is absent, getValue returns null and trim throws a
            // NullPointerException, which the catch below turns into a SAXException, so name,
            // title and description must all be present.
            String strName = attr.getValue("name").trim();
            // Returning here leaves tableName unchanged, so fields and filters that follow a
            // nameless table are filed under the previous table.
            if (strName.equals("")){
                // 表名称为空时忽略该表
                return;
            }
            TableItem tableItem = new TableItem();
            tableItem.setGuid(Guid.newGuid());
            // A duplicate is detected only against tables already read; the Guid made above is
            // unused on this path.
            if (tables.get(strName) != null) {
                throw new DictException("\u6570\u636e\u8868[" + strName + "]\u5df2\u7ecf\u5b58\u5728\uff01");
            }
            tableItem.setName(strName);

            String strTitle = attr.getValue("title").trim();
            if (strTitle.equals("")) {
                throw new DictException("\u6570\u636e\u8868\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }
            tableItem.setTitle(strTitle);
            tableItem.setDescription(attr.getValue("description").trim());

            // tabletype is not trimmed, so a value such as " 1" fails every test below and is
            // rejected.
            String strType = attr.getValue("tabletype");
            // Examples: "" becomes 0, text containing the first escaped marker becomes 0, text
            // containing the second becomes 1, "0" and "1" stay as they are, and "2" throws.
            if (strType.equals("")) {
                strType = "0";
            } else if (strType.indexOf("\u8868") != -1) {
                strType = "0";
            } else if (strType.indexOf("\u89c6\u56fe") != -1) {
                strType = "1";
            } else if (strType.equals("1") || strType.equals("0") || strType.equals("")) {
                // 已是合法取值，保持不变
            } else {
                throw new DictException("\u8868\u7c7b\u578b\u6307\u5b9a\u9519\u8bef\uff01");
            }
            // After the branches above, strType is exactly "0" or "1", so valueOf cannot fail
            // here.
            tableItem.setTableType(Integer.valueOf(strType));

            // Recording the name makes this table the key for every later field and filter element
            // until the next valid table.
            tableName = tableItem.getName();
            tables.put(tableName,tableItem);
        } catch (Exception e) {
            throw new SAXException("\u6570\u636e\u8868\u914d\u7f6e\u9519\u8bef\uff1a" + e.getMessage());
        }
    }

    /**
     * Reads one field element into the current table's list, mapping datatype to 1, 2, 3, 5 or 6
     * and requiring a positive size for type 6.
     */
    private void addTableField(Attributes attr) throws SAXException {
        try {
            String strName = attr.getValue("name").trim();
            // An empty name is skipped silently, while an empty title aborts parsing.
            if (strName.equals("")){
                return;
            }
            TableFieldItem tableFieldItem = new TableFieldItem();
            tableFieldItem.setGuid(Guid.newGuid());
            tableFieldItem.setName(strName);

            String strTitle = attr.getValue("title").trim();
            if (strTitle.equals("")) {
                throw new DictException("\u6570\u636e\u5b57\u6bb5\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }
            tableFieldItem.setTitle(strTitle);
            tableFieldItem.setDescription(attr.getValue("description").trim());

            String strType = attr.getValue("datatype").trim();
            // Each test accepts either a digit code or text containing an escaped marker, checked
            // in this order, so text with markers of two kinds takes the first matching branch.
            // Example: "5" gives 5, while "4" matches nothing and is rejected.
            if ((strType.indexOf("\u5e03\u5c14") != -1) || strType.equals("1")) {
                tableFieldItem.setDataType(1);
            } else if ((strType.indexOf("\u65e5\u671f") != -1) || (strType.indexOf("\u65f6\u95f4") != -1) || strType.equals("2")) {
                tableFieldItem.setDataType(2);
            } else if ((strType.indexOf("\u6d6e\u70b9") != -1) || strType.equals("3")) {
                tableFieldItem.setDataType(3);
            } else if ((strType.indexOf("\u6574\u6570") != -1) || strType.equals("5")) {
                tableFieldItem.setDataType(5);
            } else if ((strType.indexOf("\u5b57\u7b26") != -1) || strType.equals("6")) {
                tableFieldItem.setDataType(6);
            } else {
                throw new DictException("\u6570\u636e\u5b57\u6bb5\u7c7b\u578b\u6307\u5b9a\u9519\u8bef\uff01");
            }

            // 字符类型需要指定长度
            if (tableFieldItem.getDataType() == 6) {
                // Only character fields of type 6 read the size attribute, so for them it must be
                // present.
                strType = attr.getValue("size").trim();
                try {
                    // A non-numeric size such as "abc" throws NumberFormatException, which passes
                    // the inner catch and reaches the outer one; "0" or "-3" fail the range test.
                    int nSize = Integer.parseInt(strType);
                    if (nSize < 1) {
                        throw new DictException("\u5b57\u6bb5\u957f\u5ea6\u4e0d\u80fd\u5c0f\u4e8e1\uff01");
                    }
                    tableFieldItem.setSize(nSize);
                } catch (DictException e) {
                    throw new DictException(e.getMessage());
                }

            }

            // decimal is optional: an empty value leaves it unset, but non-numeric text makes
            // parseInt throw.
            strType = attr.getValue("decimal").trim();
            if (!strType.equals("")) {
                tableFieldItem.setDecimal(Integer.parseInt(strType));
            }

            tableFieldItem.setFormatString(attr.getValue("formatstring").trim());
            // option has no empty-value guard, so every field element must carry a numeric option
            // attribute.
            tableFieldItem.setOption(Integer.parseInt(attr.getValue("option").trim()));
            tableFieldItem.setEnumDictName(attr.getValue("enumdict").trim());
            tableFieldItem.setCaliberName(attr.getValue("caliber").trim());
            tableFieldItem.setCategroy(attr.getValue("category").trim());

            // Field names must be unique within one table, which a linear scan of that table's
            // list checks. Example: field "ID" under tables A and B is accepted, but twice under A
            // it is rejected.
            if (tableFields.get(tableName) != null) {
                ArrayList tableFieldItems = (ArrayList) tableFields.get(tableName);
                for (int k = 0; k < tableFieldItems.size(); k++) {
                    TableFieldItem oTableFieldItem = (TableFieldItem) tableFieldItems.get(k);
                    if (oTableFieldItem.getName().equals(tableFieldItem.getName())) {
                        throw new DictException("\u6570\u636e\u5b57\u6bb5[" + tableFieldItem.getName() + "]\u5df2\u7ecf\u5b58\u5728!");
                    }
                }
                tableFieldItems.add(tableFieldItem);
            } else {
                // The first field of a table creates its list. If no table has been read yet,
                // tableName is null, and LinkedHashMap accepts that as a key.
                ArrayList tableFieldItems = new ArrayList();
                tableFieldItems.add(tableFieldItem);
                tableFields.put(tableName, tableFieldItems);
            }
        } catch (Exception e) {
            throw new SAXException("\u6570\u636e\u5b57\u6bb5\u914d\u7f6e\u9519\u8bef\uff1a" + e.getMessage());
        }
    }

    /**
     * Filters are identified by title, not name: an empty title skips the element, an empty
     * formula rejects it, and each filter is appended under the current table.
     */
    private void addTableFilter(Attributes attr) throws SAXException {
        try {
            String strTitle = attr.getValue("title").trim();
            if (strTitle.equals("")) {
                return;
            }
            TableFilterItem oTableFilterItem = new TableFilterItem();
            oTableFilterItem.setGuid(Guid.newGuid());
            oTableFilterItem.setTitle(strTitle);

            String strFormula = attr.getValue("formula").trim();
            if (strFormula.equals("")) {
                throw new DictException("\u8fc7\u6ee4\u6761\u4ef6\u516c\u5f0f\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }

            oTableFilterItem.setFormula(strFormula);
            oTableFilterItem.setDescription(attr.getValue("description").trim());

            if (tableFilters.get(tableName) != null) {
                ArrayList oTableFilterItems = (ArrayList) tableFilters.get(tableName);
                oTableFilterItems.add(oTableFilterItem);
            } else {
                ArrayList oTableFilterItems = new ArrayList();
                oTableFilterItems.add(oTableFilterItem);
                tableFilters.put(tableName, oTableFilterItems);
            }
        } catch (Exception e) {
            throw new SAXException("\u8fc7\u6ee4\u6761\u4ef6\u914d\u7f6e\u9519\u8bef\uff1a" + e.getMessage());
        }
    }

    /**
     * Follows addTable's pattern for calibers, but description is stored without trim, so it may
     * be null when the attribute is absent.
     */
    private void addCaliber(Attributes attr) throws SAXException {
        try {
            String strName = attr.getValue("name").trim();
            if (strName.equals("")) {
                return;
            }
            CaliberItem caliberItem = new CaliberItem();
            caliberItem.setGuid(Guid.newGuid());
            if (calibers.get(strName) != null) {
                throw new DictException("\u53e3\u5f84[" + strName + "]\u5df2\u7ecf\u5b58\u5728\uff01");
            }
            caliberItem.setName(strName);

            String strTitle = attr.getValue("title").trim();
            if (strTitle.equals("")) {
                throw new DictException("\u53e3\u5f84\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }
            caliberItem.setTitle(strTitle);
            caliberItem.setDescription(attr.getValue("description"));
            // Sets the current caliber that later entry elements are grouped under.
            caliberName = caliberItem.getName();
            calibers.put(caliberName, caliberItem);
        } catch (Exception e) {
            throw new SAXException("\u53e3\u5f84\u914d\u7f6e\u9519\u8bef\uff1a" + e.getMessage());
        }
    }

    /**
     * Entries are appended under caliberName with no duplicate check; before any caliber is read
     * they go under a null key.
     */
    private void addCaliberEntry(Attributes attr) throws SAXException {
        try {
            String strTitle = attr.getValue("title").trim();
            if (strTitle.equals("")) {
                return;
            }
            CaliberEntryItem oCaliberEntryItem = new CaliberEntryItem();
            oCaliberEntryItem.setGuid(Guid.newGuid());
            oCaliberEntryItem.setTitle(strTitle);
            String strFormula = attr.getValue("formula").trim();
            if (strFormula.equals("")) {
                throw new DictException("\u53e3\u5f84\u6761\u76ee\u516c\u5f0f\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }
            oCaliberEntryItem.setFormula(strFormula);

            if (caliberEntrys.get(caliberName) != null) {
                ArrayList caliberEntrieArrayList = (ArrayList) caliberEntrys.get(caliberName);
                caliberEntrieArrayList.add(oCaliberEntryItem);
            } else {
                ArrayList caliberEntrieArrayList = new ArrayList();
                caliberEntrieArrayList.add(oCaliberEntryItem);
                caliberEntrys.put(caliberName, caliberEntrieArrayList);
            }
        } catch (Exception e) {
            throw new SAXException("\u53e3\u5f84\u6761\u76ee\u914d\u7f6e\u9519\u8bef\uff1a" + e.getMessage());
        }
    }

    /**
     * Only an empty name skips the element; an empty title, codefield, meanfield or sourcetable
     * rejects it.
     */
    private void addEnumDict(Attributes attr) throws SAXException {
        try {
            String strName = attr.getValue("name").trim();
            if (strName.equals("")) {
                return;
            }
            EnumDictItem enumDictItem = new EnumDictItem();
            enumDictItem.setGuid(Guid.newGuid());
            if (enumDicts.get(strName) != null) {
                throw new DictException("\u679a\u4e3e\u5b57\u5178[" + strName + "]\u5df2\u7ecf\u5b58\u5728\uff01");
            }

            enumDictItem.setName(strName);
            String strTitle = attr.getValue("title").trim();
            if (strTitle.equals("")) {
                throw new DictException("\u679a\u4e3e\u5b57\u5178\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }
            enumDictItem.setTitle(strTitle);

            String strCodeField = attr.getValue("codefield").trim();
            if (strCodeField.equals("")) {
                throw new DictException("\u679a\u4e3e\u5b57\u5178\u7f16\u7801\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }
            enumDictItem.setCodeField(strCodeField);

            String strMeanField = attr.getValue("meanfield").trim();
            if (strMeanField.equals("")) {
                throw new DictException("\u679a\u4e3e\u5b57\u5178\u53d6\u503c\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }
            enumDictItem.setMeanField(strMeanField);

            String strTable = attr.getValue("sourcetable").trim();
            if (strTable.equals("")) {
                throw new DictException("\u679a\u4e3e\u5b57\u5178\u6765\u6e90\u6570\u636e\u8868\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }
            enumDictItem.setSourceTable(strTable);

            // treetype must match exactly, with no substring test: "0" or the first escaped word
            // gives 0, "1" or the second gives 1, and an empty value is rejected.
            String strTreeType = attr.getValue("treetype").trim();
            if (strTreeType.equals("\u7236\u7f16\u7801") || strTreeType.equals("0")) {
                enumDictItem.setTreeType(0);
            } else if (strTreeType.equals("\u7ed3\u6784\u7f16\u7801") || strTreeType.equals("1")) {
                enumDictItem.setTreeType(1);
            } else {
                throw new DictException("\u6811\u578b\u7c7b\u578b\u6307\u5b9a\u9519\u8bef\uff01");
            }

            enumDictItem.setTreeInfoStr(attr.getValue("treeinfostr").trim());
            // Enum dictionaries change neither tableName nor caliberName, so one placed between a
            // table and its fields does not affect grouping.
            enumDicts.put(enumDictItem.getName(), enumDictItem);
        } catch (Exception e) {
            throw new SAXException("\u679a\u4e3e\u5b57\u5178\u914d\u7f6e\u9519\u8bef\uff1a" + e.getMessage());
        }
    }

    /**
     * Stores both table names and their field lists as the raw strings given, without looking them
     * up in the tables map or comparing their lengths; empty values are rejected.
     */
    private void addRelation(Attributes attr) throws SAXException {
        try {
            String strName = attr.getValue("name").trim();
            if (strName.equals("")) {
                return;
            }
            RelationItem relationItem = new RelationItem();
            relationItem.setGuid(Guid.newGuid());
            if (relations.get(strName) != null) {
                throw new DictException("\u5173\u8054\u5173\u7cfb[" + strName + "]\u5df2\u7ecf\u5b58\u5728\uff01");
            }
            relationItem.setName(strName);

            String strTable1Name = attr.getValue("table1name").trim();
            if (strTable1Name.equals("")) {
                throw new DictException("\u5173\u8054\u5173\u7cfb\u88681\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }
            relationItem.setTable1Name(strTable1Name);

            String strTable2Name = attr.getValue("table2name").trim();
            if (strTable2Name.equals("")) {
                throw new DictException("\u5173\u8054\u5173\u7cfb\u88682\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            }
            relationItem.setTable2Name(strTable2Name);

            String strTable1Fields = attr.getValue("table1fieldnames").trim();
            if (strTable1Fields.equals("")) {
                throw new DictException("\u88681\u5173\u8054\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
            }
            relationItem.setTable1FieldNames(strTable1Fields);

            String strTable2Fields = attr.getValue("table2fieldnames").trim();
            if (strTable2Fields.equals("")) {
                throw new DictException("\u88682\u5173\u8054\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
            }
            relationItem.setTable2FieldNames(strTable2Fields);

            relationItem.setDescription(attr.getValue("description").trim());
            relations.put(relationItem.getName(), relationItem);

        } catch (Exception e) {
            throw new SAXException("\u5173\u8054\u5173\u7cfb\u914d\u7f6e\u9519\u8bef\uff1a" + e.getMessage());
        }
    }

    /**
     * This class handles start tags only: grouping state lasts until the next table or caliber
     * replaces it, and any tag not listed here is ignored.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // The seven tag names differ, so at most one add method runs for each element.
        if (qName.equals(tableNode))
            addTable(attributes);

        if (qName.equals(fieldNode))
            addTableField(attributes);

        if (qName.equals(filterNode))
            addTableFilter(attributes);

        if (qName.equals(caliberNode))
            addCaliber(attributes);

        if (qName.equals(caliberEntryNode))
            addCaliberEntry(attributes);

        if (qName.equals(enumDictNode))
            addEnumDict(attributes);

        if (qName.equals(relationNode))
            addRelation(attributes);
    }
}
