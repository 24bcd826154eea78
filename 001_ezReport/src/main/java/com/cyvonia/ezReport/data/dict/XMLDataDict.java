/*
 * Loads a data dictionary from XML with a SAX parser and answers lookups for tables, fields,
 * filters, calibers, caliber entries, enum dictionaries and relations. Both load methods send
 * their parse events into the one DataDictHandler created in the constructor, and the lookups read
 * the maps that handler exposes, so a load call must come before lookups for them to reflect the
 * file. Name lookups are case-insensitive linear scans over map keys or values rather than direct
 * map gets. Parser and I/O failures are wrapped in DictException.
 */
package com.cyvonia.ezReport.data.dict;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class XMLDataDict implements IDataDict {

    /**
     * Creates the handler that will hold the parsed content; it lives as long as this object and
     * each load parses into it.
     */
    public XMLDataDict(){
      dataDictHandler = new DataDictHandler();
    }
    
    /**
     * Opens the path as a file stream and delegates to loadFromStream; a missing or unreadable
     * file surfaces as a DictException wrapping the I/O exception.
     */
    public void loadFromFile(String dataDictFilePath) throws DictException{
        InputStream input = null;
        File dataDictFile = new File(dataDictFilePath);
        try {
            input = new FileInputStream(dataDictFile);
            loadFromStream(input);
            input.close();
        } catch (Exception e) {
           throw new DictException(e);
        } finally {
            // Runs whether or not parsing threw, so the file handle is released on the failure
            // path too; an error while closing is swallowed so the DictException from parsing is
            // the one the caller sees.
            if(input != null){
                try { input.close(); } catch (Exception e) { }
            }
        }
    }
  
    /**
     * Parses the whole stream synchronously into dataDictHandler; the caller owns the stream and
     * must close it, as loadFromFile does.
     */
    public void loadFromStream(InputStream input) throws DictException{
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // 不解析外部实体
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = spf.newSAXParser();
            // Results land in the shared handler's maps rather than being returned here.
            saxParser.parse(input, dataDictHandler); 
        } catch (Exception e){
           throw new DictException(e);
        }
    }
    
    /**
     * 得到指定名称的主题
     *
     * @param String argThemeName 主题名称
     * @return AnalysisTheme
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public AnalysisTheme getTheme(String argThemeName)throws DictException{
        throw new DictException("尚未支持的方法");
    }
    
    /**
     * 得到主题列表
     * @return AnalysisTheme[]
     * @exception DictException
     */
    public AnalysisTheme[] getThemes()throws DictException{
        throw new DictException("尚未支持的方法");
    }
    
    /**
     * 得到表定义列表
     *
     * @return TableItem[]
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public TableItem[] getTables()throws DictException{
       // Copies the handler's table map values into a new array in that map's iteration order; an
       // empty map gives a zero-length array.
       return (TableItem[])dataDictHandler.getTables().values().toArray(new TableItem[0]);
    }
    
    /**
     * 得到指定名称的表定义
     *
     * @param String
     *            argTableName 表名称
     * @return TableItem
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public TableItem getTable(String argTableName)throws DictException{
        // Scans every table without stopping early, so when two names differ only in case the
        // later one in iteration order wins; returns null when none matches.
        TableItem[] tableItems = this.getTables();
        TableItem tableItem = null;
        for(int i=0;i<tableItems.length;i++){
            if(tableItems[i].getName().equalsIgnoreCase(argTableName)){
                tableItem = tableItems[i];
            }
        }
        return tableItem;
    }
    
    /**
     * 得到指定表的字段列表
     *
     * @param String argTableName 表名称
     * @return TableFieldItem[]
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public TableFieldItem[] getTableFields(String argTableName)throws DictException{
        // Resolves the argument to the stored key ignoring case. The loop breaks on a match, but
        // when nothing matches tableName is left at the last key examined, which is why the name
        // is checked again below.
        Iterator it = dataDictHandler.getTableFields().keySet().iterator();
        String tableName = "";
        while(it.hasNext()){
            tableName = (String)it.next();
            if(tableName.equalsIgnoreCase(argTableName)){
                break;
            }
        }
        ArrayList tableFields = (ArrayList)dataDictHandler.getTableFields().get(tableName);
        // Example: with keys ORDERS and ITEMS, argument orders returns the ORDERS list; argument
        // foo leaves tableName at whichever key came last, fails the recheck, and a zero-length
        // array is returned instead of that table's fields.
        if(tableFields == null || !tableName.equalsIgnoreCase(argTableName)){
            return new TableFieldItem[0];
        }
        return (TableFieldItem[])tableFields.toArray(new TableFieldItem[0]);
    }
    
    /**
     * 得到指定表的字段
     *
     * @param String argTableName 表名称
     * @param String argTableFieldFieldName 字段名称
     * @return TableFieldItem
     * @throws DictException
     */
    public TableFieldItem getTableField(String argTableName,String argTableFieldFieldName)throws DictException{
        // Reuses the case-insensitive table lookup, so an unknown table gives an empty array and
        // therefore null here; the first field whose name matches ignoring case is returned.
        TableFieldItem[] items = getTableFields(argTableName);
        for(int i=0;i<items.length;i++){
            if(items[i].getName().equalsIgnoreCase(argTableFieldFieldName)){
                return items[i];
            }
        }
        return null;
    }
    
    /**
     * 得到指定表的预定义过滤条件列表
     *
     * @param String argTableName 表名称
     * @return TableFilterItem[]
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public TableFilterItem[] getTableFilters(String argTableName)throws DictException{
        // Same key-scan pattern as getTableFields: break on a case-insensitive match, then recheck
        // because an unmatched scan leaves the last key in tableName.
        HashMap map = dataDictHandler.getTableFilters();
        Iterator it = map.keySet().iterator();
        String tableName = "";
        while(it.hasNext()){
            tableName = (String)it.next();
            if(tableName.equalsIgnoreCase(argTableName)){
                break;
            }
        }
        // A missing list and a failed match both give an empty array, so callers get an array
        // rather than null.
        if(map.get(tableName) == null || !tableName.equalsIgnoreCase(argTableName)){
            return new TableFilterItem[0];
        }
        return (TableFilterItem[])((ArrayList)map.get(tableName)).toArray(new TableFilterItem[0]);
    }
    
    /**
     * 得到口径定义列表
     * @return CaliberItem[]
     * @exception DictException
     */
    public CaliberItem[] getCalibers()throws DictException{
        // Snapshot of all caliber definitions in the map's iteration order.
        return (CaliberItem[])dataDictHandler.getCalibers().values().toArray(new CaliberItem[0]);
    }
    
    /**
     * 得到指定名称的口径定义
     *
     * @param String argCaliberName 口径名称
     * @return CaliberItem
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public CaliberItem getCaliber(String argCaliberName)throws DictException{
        // Unlike getTable, this returns the first case-insensitive match in iteration order, or
        // null.
        CaliberItem[] caliberItems = getCalibers();
        for(int i=0;i<caliberItems.length;i++){
            if(caliberItems[i].getName().equalsIgnoreCase(argCaliberName)){
                return caliberItems[i];
            }
        }
        return null;
    }
    
    /**
     * 得到指定口径项定义列表
     *
     * @param String argCaliberName 口径名称
     * @return CaliberEntryItem[]
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public CaliberEntryItem[] getCaliberEntrys(String argCaliberName)throws DictException{
        // Entries are grouped in lists under their caliber name; the lookup mirrors
        // getTableFilters and returns an empty array for an unknown name.
        HashMap map = dataDictHandler.getCaliberEntrys();
        Iterator it = map.keySet().iterator();
        String caliberName = "";
        while(it.hasNext()){
            caliberName = (String)it.next();
            if(caliberName.equalsIgnoreCase(argCaliberName)){
                break;
            }
        }
        if(map.get(caliberName) == null || !caliberName.equalsIgnoreCase(argCaliberName)){
            return new CaliberEntryItem[0];
        }
        return (CaliberEntryItem[])((ArrayList)map.get(caliberName)).toArray(new CaliberEntryItem[0]);
    }
    
    /**
     * 得到口径项定义
     *
     * @param String
     *            argCaliberItemGUID 口径项GUID
     * @return CaliberEntryItem
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public CaliberEntryItem getCaliberEntry(String argCaliberItemGUID)throws DictException{
        CaliberEntryItem caliberEntryItem = null;
        // 口径项列表按口径名称存放，逐个列表查找
        Iterator lists = dataDictHandler.getCaliberEntrys().values().iterator();
        // The outer loop stops as soon as a match is set, so the first entry found across the
        // lists wins; GUIDs compare ignoring case, and null means no list holds the GUID.
        while(caliberEntryItem == null && lists.hasNext()){
            ArrayList entries = (ArrayList)lists.next();
            // Null list values are skipped instead of dereferenced.
            if(entries == null){
                continue;
            }
            for(int i=0;i<entries.size();i++){
                CaliberEntryItem item = (CaliberEntryItem)entries.get(i);
                if(item.getGuid().equalsIgnoreCase(argCaliberItemGUID)){
                    caliberEntryItem = item;
                    break;
                }
            }
        }
        return caliberEntryItem;
    }
    
    /**
     * 得到枚举数据字典列表
     *
     * @return EnumDictItem[]
     *                  
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public EnumDictItem[] getEnumDicts()throws DictException{
        // Snapshot of all enum dictionaries in the map's iteration order.
        return (EnumDictItem[])dataDictHandler.getEnumDicts().values().toArray(new EnumDictItem[0]);
    }
    
    /**
     * 得到指定名称的枚举数据字典项 
     *              
     * @param argName 枚举项名称
     * @return EnumDictItem
     * @throws DictException 获取数据字典失败时抛出
     */
    public EnumDictItem getEnumDict(String argName)throws DictException{
       // Resolves the argument to the exact stored key ignoring case, then reads the map with that
       // key; the recheck below covers the unmatched case where the loop ends on the last key.
       Iterator it = dataDictHandler.getEnumDicts().keySet().iterator();
       String enumDataDictName = ""; 
       while(it.hasNext()){
           enumDataDictName = (String)it.next();
           if(enumDataDictName.equalsIgnoreCase(argName)){
               break;
           }
       } 
       // A null argument also lands here, since equalsIgnoreCase(null) is false, so null is
       // returned.
       if(!enumDataDictName.equalsIgnoreCase(argName)){
           return null;
       }
       return (EnumDictItem)dataDictHandler.getEnumDicts().get(enumDataDictName);
    } 
    
    /**
     * 得到指定名称的表间关系定义
     *
     * @param String argRelationName 表间关系名称
     * @return RelationItem
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public RelationItem getRelation(String argRelationName)throws DictException{
        // Same resolve-then-get pattern as getEnumDict; null when no relation name matches
        // ignoring case.
        Iterator it = dataDictHandler.getRelations().keySet().iterator();        
        String relationName = "";  
        while(it.hasNext()){
            relationName = (String)it.next();
            if(relationName.equalsIgnoreCase(argRelationName)){
                break;
            }
        }
        if(!relationName.equalsIgnoreCase(argRelationName)){
            return null;
        }
        return (RelationItem)dataDictHandler.getRelations().get(relationName);
    }
    
    /**
     * 得到指定两个表的表间关系定义
     *
     * @param String argFirstTableName 表名称
     * @param String argSecondTableName 表名称
     * @return RelationItem
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public RelationItem getRelation(String argFirstTableName,String argSecondTableName)throws DictException{
        RelationItem result2RelationItem = null;
        // Matches regardless of argument order: a relation with table1 A and table2 B is found for
        // (A, B) and for (B, A). All relations are scanned, so the last match wins, and null means
        // none links the two tables.
        RelationItem[] tableRelationItem = getRelations();
        for(int i=0;i<tableRelationItem.length;i++){
            String table1Name = tableRelationItem[i].getTable1Name();
            String table2Name = tableRelationItem[i].getTable2Name();
            if((table1Name.equalsIgnoreCase(argFirstTableName)&&table2Name.equalsIgnoreCase(argSecondTableName))
                ||(table1Name.equalsIgnoreCase(argSecondTableName)&&table2Name.equalsIgnoreCase(argFirstTableName))){
                result2RelationItem = tableRelationItem[i];
            }            
        }
        return result2RelationItem;
    }
    
    
    
    /**
     * 得到表间关系定义列表
     *
     * @return RelationItem[]
     *
     * @exception DictException
     *                获取数据字典失败时抛出
     */
    public RelationItem[] getRelations()throws DictException{
        // Snapshot of all relations in the map's iteration order; getRelation(String, String)
        // scans this array.
        return (RelationItem[])dataDictHandler.getRelations().values().toArray(new RelationItem[0]);
    }
    
    
    /**       
    *  得到表分组列表               
    * @param String argTableGroupName 表分组名称
    * @return TableGroupItem[] 
    * @throws DictException 尚未支持
    */
   public TableGroupItem[] getTableGroups(String argTableGroupName)throws DictException{
       throw new DictException("尚未支持！");
    }
    
    /**
     * 得到指定表分组下的表列表
     *
     * @param String argTableGroupName 表分组名称
     * @return TableItem[]
     *           
     * @throws DictException 尚未支持
     */
    public TableItem[] getTablesByGroup(String argTableGroupName)throws DictException{
        throw new DictException("尚未支持！");
    }
 
   /**       
    * 得到表分组定义          
    * @param String argTableGroupName 表分组名称                  
    * @return TableGroupItem 
    * @throws DictException 尚未支持
    */
   public TableGroupItem getTableGroup(String argTableGroupName)throws DictException{
       throw new DictException("尚未支持！");
    }
   
   /**
    * The one handler shared by loading and by the lookups; set in the constructor and not
    * reassigned in this class.
    */
   DataDictHandler  dataDictHandler = null;

}
