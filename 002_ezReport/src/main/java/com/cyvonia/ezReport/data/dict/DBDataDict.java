/*
 * Stores and reads the report data dictionary in the JQSYS_DD_* tables of one named JDBC data
 * source. The dictionary holds themes, calibers and their entries, enum dictionaries, table
 * relations, tables with their fields and filters, table groups, and the links that place tables
 * in groups. Each method opens its own connection through openConnection, runs a prepared
 * statement, commits writes itself, closes statement and connection in nested finally blocks, and
 * wraps errors in DictException. Inserts take the GUID from the caller's item but draw the sort
 * value from OrderGenerator; several reads sort by that value, and the exchange helpers swap two
 * such values to reorder items. The data source name is the only state kept between calls, so no
 * connection outlives a method.
 */
package com.cyvonia.ezReport.data.dict;

import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.util.OrderGenerator;
import com.cyvonia.util.StringUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

/** 
 * 功能：数据库数据字典值管理类
 */
public class DBDataDict implements IDataDict, Serializable {
    /**
     * 数据源名
     */
    private String dataSourceName;

    /**
     * 未指定父分组时使用的空GUID
     */
    private static final String nullGuid = "00000000000000000000000000000000";

    /**
	 * @param dataSourceName
	 */
	public DBDataDict(String dataSourceName) {
		super();
		// Only the name is kept; the data source is looked up again on every openConnection call.
		// A source registered after construction is therefore still found, and a wrong name fails
		// on first use rather than here. Keeping just a String also means serializing this object
		// carries no live database resource.
		this.dataSourceName = dataSourceName;
	}

	/**
     * 打开数据连接对象，注意必须是设置为手动提交事务模式
     * @return 	返回JDBC数据连接对象
     * @throws SQLException 	处理数据库出错
     */
    protected Connection openConnection() throws SQLException{
        // DataSourceManager is asked afresh each time, so each call sees the current registration
        // for this name rather than one cached on the instance.
        DataSource ds = DataSourceManager.findDataSource(dataSourceName);
        // A missing data source is turned into an SQLException so it goes through the same catch
        // blocks as database errors, and callers receive it inside a DictException whose message
        // names the data source.
        if (ds == null){
            throw new SQLException("数据源不存在：" + dataSourceName);
        }else{
        	// A new connection is handed out per call and the calling method owns it and must
        	// close it. Auto-commit is not set here; every writer below calls commit explicitly
        	// after its statement.
        	return ds.getConnection();
        }
    }
    
    /**
     * 添加主题，方法会自动处理排序号
     * @param item 	主题对象
     * @throws DictException 	处理方法执行输出错误
     */
    public void addAnalysisThemes(AnalysisTheme item) throws DictException {
        // The theme's table list is stored as the single string returned by getTableNames, with no
        // splitting or checking of the names inside it.
        String sql = "INSERT INTO JQSYS_DD_ANALYSISTHEMES(AT_GUID, AT_NAME, AT_TITLE, AT_DESCRIPTION, AT_TABLENAMES, AT_ORDER)" +
        " VALUES(?, ?, ?, ?, ?, ?)";
        try{
            // The connection is opened inside the outer try, so a missing data source or a failed
            // connect is caught by the SQLException handler below and reported as a DictException.
            Connection conn = this.openConnection();
            try{
                // Statement and connection sit in separate nested try/finally blocks so the
                // statement is closed first and the connection is closed even when prepare,
                // execute or commit throws. An exception thrown by a close call in a finally block
                // replaces any exception already in flight.
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getGuid());
                    stmt.setString(2, item.getName());
                    stmt.setString(3, item.getTitle());
                    stmt.setString(4, item.getDescription());
                    stmt.setString(5, item.getTableNames());
                    // The sort value comes from OrderGenerator.newOrder() rather than from the
                    // item, so the caller cannot choose the position. Later reorders go through
                    // exchangeAnalysisThemes, which swaps these stored values.
                    stmt.setString(6, OrderGenerator.newOrder());
                    stmt.executeUpdate();
                    // Commit runs only after executeUpdate returns normally; if the insert throws,
                    // commit is skipped and the finally blocks still close the statement and
                    // connection.
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            // The driver's message is appended to a fixed prefix and the SQLException is kept as
            // the cause, so the original error code stays reachable from the DictException.
            throw new DictException("添加主题产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 添加口径，方法会自动处理排序号
     * @param item 	口径对象
     * @throws DictException 	处理方法执行输出错误
     */
    public void addCaliber(CaliberItem item) throws DictException {
        // The GUID is taken from the item, so the caller must set it before calling; this class
        // never generates GUIDs.
        String sql = "INSERT INTO JQSYS_DD_CALIBERS(CB_GUID, CB_NAME, CB_TITLE, CB_DESCRIPTION, CB_ORDER) " +
                "VALUES(?, ?, ?, ?, ?)";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getGuid());
                    stmt.setString(2, item.getName());
                    stmt.setString(3, item.getTitle());
                    stmt.setString(4, item.getDescription());
                    // As with the other inserts, CB_ORDER is filled from the generator.
                    // getCalibers sorts by this column and exchangeCaliber swaps it.
                    stmt.setString(5, OrderGenerator.newOrder());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("添加口径产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 向口径中添加口径条目
     * @param caliberName 	口径名称
     * @param item 	口径条目对象
	 * @throws DictException 	处理方法执行输出错误
	 */
    public void addCaliberEntry(String caliberName, CaliberEntryItem item) throws DictException {
        // An entry is tied to its caliber by the caliber's name in CE_CALIBERNAME, not by the
        // caliber's GUID. getCaliberEntrys and delCaliberEntrys look entries up through the same
        // name.
        String sql = "INSERT INTO JQSYS_DD_CALIBERENTRYS(CE_GUID, CE_CALIBERNAME, CE_TITLE, CE_FORMULA, CE_ORDER) " +
                "VALUES(?, ?, ?, ?, ?)";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getGuid());
                    // The caliberName argument, not anything on the item, decides which caliber
                    // the new entry belongs to.
                    stmt.setString(2, caliberName);
                    stmt.setString(3, item.getTitle());
                    stmt.setString(4, item.getFormula());
                    stmt.setString(5, OrderGenerator.newOrder());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("添加口径条目产生错误：" + err.getMessage(), err);
        }
    }

    /**
	 * 向枚举字典中添加枚举字典项，方法会自动处理排序号
	 * @param item 	枚举字典项
	 * @throws DictException 	处理方法执行输出错误
	 */
	public void addEnumDict(EnumDictItem item) throws DictException {
        // Nine placeholders match nine columns, and the setter indexes below must follow the same
        // order. ED_TREETYPE is bound as an int, and every other value is bound as a string.
        String sql = "INSERT INTO JQSYS_DD_ENUMDICTS(ED_GUID, ED_NAME, ED_TITLE, ED_CODEFIELD, ED_MEANFIELD, ED_SOURCETABLE, ED_TREETYPE, ED_TREEINFOSTR, ED_ORDER) " + 
                "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getGuid());
                    stmt.setString(2, item.getName());
                    stmt.setString(3, item.getTitle());
                    stmt.setString(4, item.getCodeField());
                    stmt.setString(5, item.getMeanField());
                    stmt.setString(6, item.getSouceTable());
                    stmt.setInt(7, item.getTreeType());
                    stmt.setString(8, item.getTreeInfoStr());  
                    // ED_ORDER is filled from the generator. getEnumDicts does not sort by it, but
                    // exchangeEnumDict swaps it.
                    stmt.setString(9, OrderGenerator.newOrder());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("添加枚举字典产生错误：" + err.getMessage(), err);
        }
	}
	
    /**
     * 向关联关系中添加关联项
     * @param item 	关联关系对象
     * @throws DictException 	处理方法执行输出错误
     */
    public void addRelation(RelationItem item) throws DictException {
        // Table 1 and table 2 are stored in the order the item gives them. getRelation(String,
        // String) searches both orders, so a reversed pair still finds this row.
        String sql = "INSERT INTO JQSYS_DD_RELATIONS(RL_GUID, RL_NAME, RL_TABLE1NAME, RL_TABLE2NAME, RL_TABLE1FIELDNAMES, RL_TABLE2FIELDNAMES, RL_DESCRIPTION, RL_ORDER) " +
                "VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getGuid());
                    stmt.setString(2, item.getName());
                    stmt.setString(3, item.getTable1Name());
                    stmt.setString(4, item.getTable2Name());
                    // The field-name lists are stored as single strings each; their format is
                    // whatever the caller supplies and is not parsed here.
                    stmt.setString(5, item.getTable1FieldNames());
                    stmt.setString(6, item.getTable2FieldNames());
                    stmt.setString(7, item.getDescription());
                    stmt.setString(8, OrderGenerator.newOrder());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("添加关联关系产生错误：" + err.getMessage(), err);
        }
    }
    
    /**
     * 向数据集中添加数据表项
     * @param item 	数据表对象
     * @throws DictException 	处理方法执行输出错误
     */
    public void addTable(TableItem item) throws DictException {
        // TB_CALCFIELD is written here, but only getTable reads it back. getTables and
        // getTablesByGroup return items without a calc field.
        String sql = "INSERT INTO JQSYS_DD_TABLES(TB_GUID, TB_NAME, TB_TITLE, TB_TABLETYPE, TB_DESCRIPTION, TB_ORDER, TB_CALCFIELD) VALUES(?, ?, ?, ?, ?, ?, ?)";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getGuid());
                    stmt.setString(2, item.getName());
                    stmt.setString(3, item.getTitle());
                    // TB_TABLETYPE is bound as an int. The same column is read with getInt in each
                    // table read, so both sides must agree on the numeric meaning.
                    stmt.setInt(4, item.getTableType());
                    stmt.setString(5, item.getDescription());
                    stmt.setString(6, OrderGenerator.newOrder());
                    stmt.setString(7, item.getCalcField());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("添加数据表产生错误：" + err.getMessage(), err);
        }
    }
    
    /**
     * 向指定数据表中添加表字段项，方法会自动处理排序号
     * @param tableName 	数据表名 
     * @param item 	表字段对象
     * @throws DictException 	处理方法执行输出错误
     */
    public void addTableField(String tableName, TableFieldItem item) throws DictException {
        // Fourteen placeholders match fourteen columns. The setter indexes below follow the column
        // list exactly, and FD_ORDER comes last.
        String sql = "INSERT INTO JQSYS_DD_TABLEFIELDS(FD_GUID, FD_TABLENAME, " +
				"FD_NAME, FD_TITLE, FD_DESCRIPTION, FD_DATATYPE, FD_DECIMAL, " +
				"FD_SIZE, FD_FORMATSTR, FD_OPTION, FD_ENUMDICT, FD_CALIBER, FD_CATEGORY, FD_ORDER) " +
				"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; 
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getGuid());
                    // The field is linked to its table by the tableName argument, which goes into
                    // FD_TABLENAME. getTableFields, delTableFields and delTableFieldByName all
                    // select on that stored name.
                    stmt.setString(2, tableName);
                    stmt.setString(3, item.getName());
                    stmt.setString(4, item.getTitle());
                    stmt.setString(5, item.getDescription());
                    // Data type, decimal, size and option are bound with setInt, so they are
                    // stored as numbers and read back with getInt by getTableField and
                    // getTableFields.
                    stmt.setInt(6, item.getDataType());
                    stmt.setInt(7, item.getDecimal());
                    stmt.setInt(8, item.getSize());
                    stmt.setString(9, item.getFormatString());
                    stmt.setInt(10, item.getOption());
                    stmt.setString(11, item.getEnumDictName());
                    stmt.setString(12, item.getCaliberName());
                    stmt.setString(13, item.getCategroy());
                    // FD_ORDER is drawn from the generator. getTableFields sorts by it and
                    // exchangeTableFields swaps it.
                    stmt.setString(14, OrderGenerator.newOrder());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("添加数据字段产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 向数据表过滤条件中添加条件，方法会自动处理排序号
     * @param tableName 	数据表名
     * @param item 	过滤条件对象
     * @throws DictException 	出错时产生的异常
     */
    public void addTableFilter(String tableName, TableFilterItem item) throws DictException { 
        // A filter is attached to its table by name through the tableName argument, in the same
        // way as fields.
        String sql = "INSERT INTO JQSYS_DD_TABLEFILTERS(FT_GUID, FT_TABLENAME, FT_TITLE, FT_FORMULA, FT_DESCRIPTION, FT_ORDER) " +
                "VALUES(?, ?, ?, ?, ?, ?)";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getGuid());
                    stmt.setString(2, tableName);
                    stmt.setString(3, item.getTitle());
                    stmt.setString(4, item.getFormula());
                    stmt.setString(5, item.getDescription());
                    // FT_ORDER is filled from the generator. exchangeTableFilters swaps it, but
                    // getTableFilters does not sort by it.
                    stmt.setString(6, OrderGenerator.newOrder());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("添加过虑条件产生错误：" + err.getMessage(), err);
        }
    }
    
    /**
     * 向数据字典中添加一个分组，方法会自动处理排序号
     * @param item 	分组对象
     * @throws DictException 	执行该功能时产生的异常
     */
    public void addTableGroup(TableGroupItem item) throws DictException { 
        // GRP_PARENTGUID is stored exactly as the item gives it. getTableGroups finds top-level
        // groups by comparing against the class's placeholder key, so a group meant to appear at
        // the top level must carry that placeholder as its parent.
        String sql = "INSERT INTO JQSYS_DD_TABLEGRPS(GRP_GUID, GRP_NAME, GRP_TITLE, GRP_DESCR, GRP_PARENTGUID, GRP_ORDER, GRP_ISHIDDEN) " +
				"VALUES(?, ?, ?, ?, ?, ?, ?)";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getGuid());
                    stmt.setString(2, item.getName());
                    stmt.setString(3, item.getTitle());
                    stmt.setString(4, item.getDescription());
                    stmt.setString(5, item.getParentGuid());
                    stmt.setString(6, OrderGenerator.newOrder());
                    // The hidden flag is stored with setBoolean and read back with getBoolean by
                    // getTableGroups and getTableGroup.
                    stmt.setBoolean(7, item.getIsHidden());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("添加分组产生错误：" + err.getMessage(), err);
        }
    }

    /** 
     * 在指定分组中添加表项
     * @param reportGuid 	表GUID 
     * @param groupGuid	组GUID
     * @throws DictException 
     */
    public void addTableToGroup(String reportGuid, String groupGuid) throws DictException {
		 // Each link row has its own REL_ORDER, so one table can hold a different position in each
		 // group it belongs to. That per-group position is what getTablesByGroup sorts by and what
		 // exchangeTables(groupGuid, ...) swaps.
		 String sql = "INSERT INTO JQSYS_DD_TABLERELS(REL_RPTGUID, REL_GRPGUID, REL_ORDER) " + 
	 				"VALUES(?, ?, ?)";
	     try{
	         Connection conn = this.openConnection();
	         try{
	             PreparedStatement stmt = conn.prepareStatement(sql);
	             try{
	                 stmt.setString(1, reportGuid);
	                 stmt.setString(2, groupGuid);
	                 // A fresh generator value is stored for each link, independent of the table's
	                 // own TB_ORDER.
	                 stmt.setString(3, OrderGenerator.newOrder());
	                 stmt.executeUpdate();
	                 conn.commit();
	             }finally{
	                 stmt.close();
	             }
	         }finally{
	             conn.close();
	         }
	     }catch (SQLException err){
	         throw new DictException("添加分组数据表产生错误：" + err.getMessage(), err);
	     }
	}

    /**
     * 删除主题
     * @param guid 	主题GUID
     * @throws DictException 	执行该功能时产生的异常
     */
    public void delAnalysisThemes(String guid) throws DictException {
        // The row is matched by GUID. When no row matches, executeUpdate affects nothing and the
        // method still commits and returns without error.
        String sql = "DELETE FROM JQSYS_DD_ANALYSISTHEMES WHERE AT_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, guid);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("删除主题产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 根据GUID删除口径
     * @param guid 	口径GUID
     * @throws DictException 	执行该功能时产生的异常
     */
    public void delCaliberByGuid(String guid) throws DictException {
        // Only the caliber row is removed. Its entries in JQSYS_DD_CALIBERENTRYS are keyed by
        // caliber name and stay unless delCaliberEntrys is called as well.
        String sql = "DELETE FROM JQSYS_DD_CALIBERS WHERE CB_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, guid);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("根据GUID删除口径产生错误：" + err.getMessage(), err);
        }
    }

    /**
	 * 根据名称删除口径
	 * @param name 	口径名称
	 * @throws DictException 	执行该功能时产生的异常
	 */
    public void delCaliberByName(String name) throws DictException {
        // Every caliber row whose name equals the argument is removed in one statement; a name
        // that matches nothing is not reported.
        String sql = "DELETE FROM JQSYS_DD_CALIBERS WHERE CB_NAME = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, name);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("根据名称删除口径产生错误：" + err.getMessage(), err);
        }
    }
    /**
     * 根据条目的GUID删除口径条目
     * @param guid 	口径条目的GUID
     * @throws DictException 	执行该功能时产生的异常
     */
    public void delCaliberEntry(String guid) throws DictException {
        // Removes the single entry whose GUID matches; other entries of the same caliber keep
        // their order values.
        String sql = "DELETE FROM JQSYS_DD_CALIBERENTRYS WHERE CE_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, guid);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("根据GUID删除口径条目产生错误：" + err.getMessage(), err);
        }
    }

    /**
	 * 根据某口径的名称，删除该口径的所有口径条目
	 * @param caliberName 	口径名称
	 * @throws DictException 	出错时产生的异常
	 */
	public void delCaliberEntrys(String caliberName) throws DictException {
        // Removes every entry whose stored caliber name matches, which is how all entries of one
        // caliber are cleared in one call.
        String sql = "DELETE FROM JQSYS_DD_CALIBERENTRYS WHERE CE_CALIBERNAME = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, caliberName);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("根据名称删除口径条目产生错误：" + err.getMessage(), err);
        }
	}

	/**
	 * 根据枚举字典的GUID，从枚举字典中删除枚举字典
	 * @param guid 	枚举字典GUID
	 * @throws DictException 	出错时产生的异常	
	 */
	public void delEnumDictByGuid(String guid) throws DictException {
        // Deletion by GUID touches only the enum dictionary row. Table fields that name this
        // dictionary in FD_ENUMDICT are not changed here.
        String sql = "DELETE FROM JQSYS_DD_ENUMDICTS WHERE ED_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, guid);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("根据GUID删除枚举字典产生错误：" + err.getMessage(), err);
        }
	}

	/**
	 * 根据名称从枚举字典中删除枚举字典
	 * @param name 	枚举字典名称
	 * @throws DictException 	出错时产生的异常
	 */
	public void delEnumDictByName(String name) throws DictException {
	    // Every enum dictionary row with this name is removed; zero matches still commit without
	    // error.
	    String sql = "DELETE FROM JQSYS_DD_ENUMDICTS WHERE ED_NAME = ?";
		try{
			Connection conn = this.openConnection();
			try{
				PreparedStatement stmt = conn.prepareStatement(sql);
				try{
					stmt.setString(1, name);
					stmt.executeUpdate();
					conn.commit();
				}finally{
				    stmt.close();
				}
			}finally{
			    conn.close();
			}
		}catch (SQLException err){
			throw new DictException("根据名称删除枚举字典产生错误：" + err.getMessage(), err);
		}
	}

    /**
     * 根据GUID从关联关系中删除关联项
     * @param guid 	关联项GUID
     * @throws DictException 	执行该功能时产生的异常
     */
    public void delRelationByGuid(String guid) throws DictException {
        // Only the relation row with this GUID is removed.
        String sql = "DELETE FROM JQSYS_DD_RELATIONS WHERE RL_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, guid);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("根据GUID删除关联关系产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 根据名称删除关联项
     * @param name 	关联项名称
     * @throws DictException 	执行该功能时产生的异常
     */
    public void delRelationByName(String name) throws DictException {
        // All relation rows carrying this name are removed in one statement.
        String sql = "DELETE FROM JQSYS_DD_RELATIONS WHERE RL_NAME = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, name);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("根据名称删除关联关系产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 根据GUID值从数据集中删除相应数据表项
     * @param guid 	数据表项GUID
     * @throws DictException 	执行该功能时产生的异常
     */
    public void delTableByGuid(String guid) throws DictException {
        // Only the table row goes. Fields and filters keyed by the table's name, and link rows in
        // JQSYS_DD_TABLERELS keyed by its GUID, are left for delTableFields, delTableFilters and
        // removeTableFromGroup.
        String sql = "DELETE FROM JQSYS_DD_TABLES WHERE TB_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, guid);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("根据GUID删除数据表产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 根据名称删除数据表
     * @param name 	数据表名称
     * @throws DictException 	执行该功能时产生的异常
     */
    public void delTableByName(String name) throws DictException {
        // Removes every table row with this name. The same rows as in the GUID variant stay behind
        // in the field, filter and link tables.
        String sql = "DELETE FROM JQSYS_DD_TABLES WHERE TB_NAME = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, name);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("跟据名称删除数据表产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 根据GUID值，删除相应的数据字段
     * @param guid 	数据字段GUID值
     * @throws DictException 	执行该功能时产生的异常
     */
    public void delTableFieldByGuid(String guid) throws DictException {
        // Removes one field by its GUID without touching the other fields of the table.
        String sql = "DELETE FROM JQSYS_DD_TABLEFIELDS WHERE FD_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, guid);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("跟据GUID删除数据字段产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 根据数据表名称和字段名称删除数据字段
     * @param tableName 	数据表名称
     * @param fieldName 	字段名称
     * @throws DictException 	执行该功能时产生的异常
     */
    public void delTableFieldByName(String tableName, String fieldName) throws DictException {
        // Both the table name and the field name must match, so a field name shared by several
        // tables is removed only from the named table.
        String sql = "DELETE FROM JQSYS_DD_TABLEFIELDS WHERE FD_TABLENAME = ? AND FD_NAME = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, tableName);
                    stmt.setString(2, fieldName);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("跟据名称删除数据字段产生错误：" + err.getMessage(), err);
        }
    }
    
    /**
     * 根据数据表名，删除数据表的所有数据字段
     * @param tableName 	数据表名
     * @throws DictException 	执行该功能时产生的异常
     */
	public void delTableFields(String tableName) throws DictException {
        // Clears all fields stored under this table name, the companion step to deleting a table
        // by name.
        String sql = "DELETE FROM JQSYS_DD_TABLEFIELDS WHERE FD_TABLENAME = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, tableName);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("跟据表名删除数据字段产生错误：" + err.getMessage(), err);
        }
	}

	/**
	 * 根据过滤条件GUID，从过滤条件中删除数据条件
	 * @param guid 	过滤条件GUID
	 * @throws DictException 	出错时产生的异常
	 */
	public void delTableFilter(String guid) throws DictException {
        // Removes one filter by its GUID.
        String sql = "DELETE FROM JQSYS_DD_TABLEFILTERS WHERE FT_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, guid);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("跟据GUID删除过滤条件产生错误：" + err.getMessage(), err);
        }
	}

	/**
	 * 根据某个数据表名，删除该表的所有过滤条件
	 * @param tableName 	表名
	 * @throws DictException 	出错时产生的异常
	 */
	public void delTableFilters(String tableName) throws DictException {
        // Clears every filter stored under this table name.
        String sql = "DELETE FROM JQSYS_DD_TABLEFILTERS WHERE FT_TABLENAME = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, tableName);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("跟据表名删除数据字段产生错误：" + err.getMessage(), err);
        }		
	}

    /**
     * 根据GUID从字典中删除一个分组
     * @param guid 	需要删除的分组GUID
     * @throws DictException 	执行该功能时产生的异常
     */
    public void delTableGroupByGuid(String guid) throws DictException {
        // Only the group row is removed. Child groups that point to it through GRP_PARENTGUID and
        // link rows whose REL_GRPGUID equals this GUID are not touched.
        String sql = "DELETE FROM JQSYS_DD_TABLEGRPS WHERE GRP_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, guid);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("跟据GUID删除分组产生错误：" + err.getMessage(), err);
        }
    }

	/**
	 * 交换两个对象排序号的内部方法
	 * @param tableName 	绑定表名称
	 * @param keyColumnName 	主键字段名称
	 * @param orderColumnName 	排序字段名称
	 * @param guid1 	对象GUID值1
	 * @param guid2 	对象GUID值2
	 * @throws DictException 	执行该功能时产生的异常
	 */
	private void exchange(String tableName, String keyColumnName, String orderColumnName, String guid1, String guid2) throws DictException {
		// Table and column names are joined into the SQL text because they cannot be bound as
		// parameters. The callers in this class pass fixed names, and only the two GUIDs are
		// bound.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ").append(orderColumnName).append(", ").append(keyColumnName).append(" FROM ").append(tableName);
		sql.append(" WHERE ").append(keyColumnName).append(" = ? OR ");
		sql.append(keyColumnName).append(" = ?");
		try{
			Connection conn = this.openConnection();
			try{
				// The result set must be scrollable and updatable: the swap moves back with
				// previous() after reading the second row and writes through updateRow(). A
				// forward-only or read-only result set would fail at those calls.
				PreparedStatement stmt = conn.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				try{
					stmt.setString(1, guid1);
					stmt.setString(2, guid2);
					ResultSet rs = stmt.executeQuery();
					try{
						// Two rows are needed for a swap. If either GUID is missing, or both
						// arguments are the same GUID so only one row comes back, nothing is
						// written and the method returns without error.
						if (rs.next()){
							// Column 1 is the order column because the SELECT lists it first. The
							// key column is selected only so the row can be updated.
							String order1 = rs.getString(1);
							if (rs.next()){
								String order2 = rs.getString(1);
								// The first row's order is written into the second row, then the
								// cursor steps back and the second row's order is written into the
								// first. For example, rows A with "a5" and B with "a9" end as A
								// "a9" and B "a5". The swap is symmetric, so the order in which
								// the database returns the two rows does not matter.
								rs.updateString(orderColumnName, order1);
								rs.updateRow();
								rs.previous();
								rs.updateString(orderColumnName, order2);
								rs.updateRow();
								// The commit comes after both updateRow calls, so the two changed
								// order values are made permanent together.
								conn.commit();
							}
						}
					}finally{
						rs.close();
					}
				}finally{
					stmt.close();
				}
			}finally{
				conn.close();
			}
		}catch (Exception err){
			// This handler catches any Exception, not just SQLException, so errors raised by the
			// cursor or update calls also reach the caller as a DictException carrying this
			// message.
			throw new DictException("交换数据表顺序产生错误：" + err.getMessage(), err);
		}
	}
	
    /**
     * 交换两个主题对象的顺序
     * @param guid1 	主题GUID1
     * @param guid2 	主题GUID2
     * @throws DictException 	执行该功能时产生的异常
     */
    public void exchangeAnalysisThemes(String guid1, String guid2)
            throws DictException {
        // Swaps the AT_ORDER values of two themes through the shared exchange routine.
        this.exchange("JQSYS_DD_ANALYSISTHEMES", "AT_GUID", "AT_ORDER", guid1, guid2);
    }

    /**
     * 交换两个口径对象的顺序
     * @param guid1 	口径GUID值1
     * @param guid2 	口径GUID值2
     * @throws DictException 	执行该功能时产生的异常
     */
    public void exchangeCaliber(String guid1, String guid2) throws DictException {
        // Swaps CB_ORDER of two calibers, which changes their positions in getCalibers.
        this.exchange("JQSYS_DD_CALIBERS", "CB_GUID", "CB_ORDER", guid1, guid2);
    }

    /**
	 * 交换口径条目的顺序
	 * @param guid1 	口径条目GUID1
	 * @param guid2 	口径条目GUID2
	 * @throws DictException 	执行该功能时产生的异常
	 */
	public void exchangeCaliberEntry(String guid1, String guid2) throws DictException {
        // Swaps CE_ORDER of two entries. The GUIDs are not checked to belong to the same caliber,
        // so the swap is only meaningful for entries read from one getCaliberEntrys list.
        this.exchange("JQSYS_DD_CALIBERENTRYS", "CE_GUID", "CE_ORDER", guid1, guid2);
	}

	/**
	 * 交换两个枚举字典项的顺序
	 * @param guid1 	枚举字典项GUID1
	 * @param guid2 	枚举字典项GUID2
	 * @throws DictException 	执行该功能时产生的异常
	 */
	public void exchangeEnumDict(String guid1, String guid2) throws DictException {
        // Swaps ED_ORDER of two enum dictionaries.
        this.exchange("JQSYS_DD_ENUMDICTS", "ED_GUID", "ED_ORDER", guid1, guid2);
	}

	/**
     * 交换两个关联关系对象的顺序
     * @param guid1 	关联关系GUID值1
     * @param guid2 	关联关系GUID值2
     * @throws DictException 	执行该功能时产生的异常
     */
    public void exchangeRelation(String guid1, String guid2) throws DictException {
        // Swaps RL_ORDER of two relations.
        this.exchange("JQSYS_DD_RELATIONS", "RL_GUID", "RL_ORDER", guid1, guid2);
    }
    
    /**
     * 交换两个数据字段项的顺序
     * @param guid1 	数据字段GUID值1
     * @param guid2 	数据字段GUID值2
     * @throws DictException 	执行该功能时产生的异常
     */
    public void exchangeTableFields(String guid1, String guid2) throws DictException {
        // Swaps FD_ORDER of two fields, which changes their positions in getTableFields.
        this.exchange("JQSYS_DD_TABLEFIELDS", "FD_GUID", "FD_ORDER", guid1, guid2);
    }

    /**
     * 交换两个过滤条件的顺序
     * @param guid1 	过滤条件GUID1
     * @param guid2 	过滤条件GUID2
     * @throws DictException 	出错时产生的异常
     */
    public void exchangeTableFilters(String guid1, String guid2) throws DictException {
        // Swaps FT_ORDER of two filters.
        this.exchange("JQSYS_DD_TABLEFILTERS", "FT_GUID", "FT_ORDER", guid1, guid2);
    }

	/**
	 * 交换两个分组对象的顺序
	 * @param guid1 	分组对象GUID值1
	 * @param guid2 	分组对象GUID值2
	 * @throws DictException 	执行功能产生的异常
	 */
	public void exchangeTableGroups(String guid1, String guid2) throws DictException {
        // Swaps GRP_ORDER of two groups, which changes their positions among siblings in
        // getTableGroups.
        this.exchange("JQSYS_DD_TABLEGRPS", "GRP_GUID", "GRP_ORDER", guid1, guid2);
	}
	
	/**
     * 交换两个数据表项的顺序
     * @param guid1 	数据表项GUID值1
     * @param guid2 	数据表项GUID值2
     * @throws DictException 	执行该功能产生的异常
     */
    public void exchangeTables(String guid1, String guid2) throws DictException {
        // Swaps the global TB_ORDER used by getTables and by the ungrouped listing; positions
        // inside any group are separate and unchanged.
        this.exchange("JQSYS_DD_TABLES", "TB_GUID", "TB_ORDER", guid1, guid2);
    }

	/**
	 * 交换指定分组中两个数据表的顺序
     * @param groupGuid 	分组GUID
	 * @param guid1 	数据表GUID1
	 * @param guid2 	数据表GUID2
	 * @throws DictException 	执行功能产生的异常
	 */
	public void exchangeTables(String groupGuid, String guid1, String guid2) throws DictException {
        // This overload swaps positions inside one group by editing REL_ORDER on the link rows,
        // leaving the tables' own TB_ORDER alone.
        StringBuffer sql = new StringBuffer();
        // The group filter keeps the swap inside the given group even when the same tables are
        // linked into other groups. The parentheses make the OR apply only to the two table GUIDs.
        sql.append("SELECT REL_ORDER, REL_RPTGUID, REL_GRPGUID FROM JQSYS_DD_TABLERELS WHERE REL_GRPGUID = ? AND (REL_RPTGUID = ? OR REL_RPTGUID = ?)");
        try{
        	Connection conn = this.openConnection();
            try{
            	// It is scrollable and updatable for the same reason as in exchange: the cursor
            	// steps back with previous() and writes with updateRow().
            	PreparedStatement stmt = conn.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                try{
            	    stmt.setString(1, groupGuid);
					stmt.setString(2, guid1);
                    stmt.setString(3, guid2);
                    ResultSet rs = stmt.executeQuery();
                    try{
                    	// If the group does not link both tables, fewer than two rows come back
                    	// and nothing changes.
                    	if (rs.next()){
                    		String order1 = rs.getString(1);
                    		if (rs.next()){
                    			String order2 = rs.getString(1);
                    			// The same cross-assignment as in exchange, applied to REL_ORDER:
                    			// the first row's value goes to the second row and, after
                    			// previous(), the second row's value goes to the first.
                    			rs.updateString("REL_ORDER", order1);
                    			rs.updateRow();
                    			rs.previous();
                    			rs.updateString("REL_ORDER", order2);
                    			rs.updateRow();
                    			// Both link rows are committed together after both updates
                    			// succeed.
                    			conn.commit();
                    		}
                    	}
                    }finally{
                    	rs.close();
                    }
                }finally{
            		stmt.close();
                }
        	}finally{
                conn.close();
            }
        }catch (Exception err){
        	throw new DictException("交换数据表顺序产生错误：" + err.getMessage(), err);
        }
	}

    /**
     * 读取指定名称的主题
     * @param name 	主题名称
     * @return 	返回主题对象
     * @throws DictException 	执行功能产生的异常
     */
    public AnalysisTheme getTheme(String name) throws DictException {
        // The name filter is combined with ORDER BY AT_ORDER, so if several themes share a name
        // the one with the lowest order value is returned.
        String sql = "SELECT AT_GUID, AT_NAME, AT_TITLE, AT_DESCRIPTION, AT_TABLENAMES FROM JQSYS_DD_ANALYSISTHEMES WHERE AT_NAME = ? ORDER BY AT_ORDER";
        try{
        	Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, name);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        AnalysisTheme item= null;
                        if (rs.next()){
                            item = new AnalysisTheme();
                            item.setGuid(rs.getString(1));
                            item.setName(rs.getString(2));
                            item.setTitle(rs.getString(3));
                            item.setDescription(rs.getString(4));
                            item.setTableNames(rs.getString(5));
                        }else{
                        	// A missing theme is an error here rather than a null return, unlike
                        	// getTableGroup and getRelation(String, String).
                        	throw new DictException("没有找到主题 【" + name + "】");
                        }
                        return item;
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (Exception err){
        	// This catch takes any Exception, so failures other than SQLException are also
        	// reported under the read-error message.
        	throw new DictException("读取主题产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 加载主题列表
     * @return 返回主题列表
     */
    public AnalysisTheme[] getThemes() throws DictException {
        AnalysisTheme themes[] = null;
        // There is no ORDER BY, so themes come back in whatever order the database returns, not by
        // AT_ORDER.
        String sql = "SELECT AT_GUID, AT_NAME, AT_TITLE, AT_DESCRIPTION, AT_TABLENAMES FROM JQSYS_DD_ANALYSISTHEMES ";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    ResultSet rs = stmt.executeQuery();
                    try{
                        ArrayList list = new ArrayList();
                        AnalysisTheme item = null;
                        while (rs.next()){
                            item = new AnalysisTheme();
                            item.setGuid(rs.getString(1));
                            item.setName(rs.getString(2));
                            item.setTitle(rs.getString(3));
                            item.setDescription(rs.getString(4));
                            item.setTableNames(rs.getString(5));
                            list.add(item);
                        }
                        // Converting with a zero-length typed array yields an AnalysisTheme[]. An
                        // empty table gives an empty array, and the null start value survives only
                        // on the path that throws.
                        themes = (AnalysisTheme[])list.toArray(new AnalysisTheme[0]);
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("加载主题列表产生错误：" + err.getMessage(), err);
        }
        return themes;
    }

    /**
	 * 加载所有数据表项列表，按排序号排列
	 * @return 	返回数据表项对象列表
	 * @throws DictException 	出错时产生的异常
	 */
	public TableItem[] getTables() throws DictException {
        TableItem tables[] = null;
         // Rows are sorted by the global TB_ORDER. TB_CALCFIELD is not selected, so items from
         // this list have no calc field set; use getTable for that value.
         String sql = "SELECT TB_GUID, TB_NAME, TB_TITLE, TB_TABLETYPE, TB_DESCRIPTION FROM JQSYS_DD_TABLES ORDER BY TB_ORDER";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    ResultSet rs = stmt.executeQuery();
                    try{
                        TableItem table = null;
                        ArrayList list = new ArrayList();
                        while (rs.next()){
                            table = new TableItem();
                            table.setGuid(rs.getString(1));
                            table.setName(rs.getString(2));
                            table.setTitle(rs.getString(3));
                            table.setTableType(rs.getInt(4));
                            table.setDescription(rs.getString(5));
                            list.add(table);
                        }
                        // The list is converted to a typed array; with no table rows the result is
                        // an empty array, not null.
                        tables = (TableItem[])list.toArray(new TableItem[0]);
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("加载数据表产生错误：" + err.getMessage(), err);
        }
        return tables;
	}
	
	/**
	 * 根据数据表的名称，读取某一个数据表项。
	 * @param name 	数据表名
	 * @return 	返回数据表项对象
	 * @throws DictException 	出错时产生的异常
	 */
	public TableItem getTable(String name) throws DictException {
        // Unlike the list queries, this one also reads TB_CALCFIELD, so it is the read that
        // returns the value stored by addTable and updateTable.
        String sql ="SELECT TB_GUID, TB_NAME, TB_TITLE, TB_TABLETYPE, TB_DESCRIPTION, TB_CALCFIELD " +
        		 " FROM JQSYS_DD_TABLES WHERE TB_NAME = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, name);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        TableItem table = null;
                        // Only the first matching row is used; if several tables share the name,
                        // which one is returned depends on the database because there is no ORDER
                        // BY.
                        if (rs.next()){
                            table = new TableItem();
                            table.setGuid(rs.getString(1));
                            table.setName(rs.getString(2));
                            table.setTitle(rs.getString(3));
                            table.setTableType(rs.getInt(4));
                            table.setDescription(rs.getString(5));
                            table.setCalcField(rs.getString(6));
                        }else{
                        	// A missing table raises a DictException naming it instead of
                        	// returning null.
                        	throw new DictException("没有找到数据表【" + name + "】");
                        }
                        return table;
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("读取数据表产生错误：" + err.getMessage(), err);
        }
	}

	/**
	 * 根据数据表的名称与数据字段的名称，获取某一个数据字段项
	 * @param tableName 	数据表名
	 * @param fieldName 	数据字段名
	 * @return 	返回数据字段项类型
	 * @throws DictException 	出错时产生的异常
	 */
	public TableFieldItem getTableField(String tableName, String fieldName) throws DictException {
        // Both table name and field name must match. ORDER BY FD_ORDER makes the lowest-ordered
        // row win when duplicates exist.
        String sql = "SELECT FD_GUID, FD_NAME, FD_TITLE, FD_DESCRIPTION, FD_DATATYPE, FD_DECIMAL, FD_SIZE, FD_FORMATSTR, FD_OPTION, FD_ENUMDICT, FD_CALIBER, FD_CATEGORY" +
                " FROM JQSYS_DD_TABLEFIELDS WHERE FD_TABLENAME = ? and FD_NAME = ? ORDER BY FD_ORDER";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, tableName);
                    stmt.setString(2, fieldName);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        TableFieldItem field = null;
                        if (rs.next()){
                            field = new TableFieldItem();
                            // Columns are read by name here rather than by position, so the
                            // mapping stays correct if the SELECT list is reordered.
                            field.setGuid(rs.getString("FD_GUID"));
                            field.setName(rs.getString("FD_NAME"));
                            field.setTitle(rs.getString("FD_TITLE"));
                            field.setDescription(rs.getString("FD_DESCRIPTION"));
                            field.setDataType(rs.getInt("FD_DATATYPE"));
                            field.setDecimal(rs.getInt("FD_DECIMAL"));
                            field.setSize(rs.getInt("FD_SIZE"));
                            field.setFormatString(rs.getString("FD_FORMATSTR"));
                            field.setOption(rs.getInt("FD_OPTION"));
                            field.setEnumDictName(rs.getString("FD_ENUMDICT"));
                            field.setCaliberName(rs.getString("FD_CALIBER"));
                            field.setCategroy(rs.getString("FD_CATEGORY"));
                        }else{
                        	// A missing field is an error whose message names both the table and
                        	// the field.
                        	throw new DictException("在数据表【" + tableName + "】中没有找到数据字段【" + fieldName +"】");
                        }
                        return field;
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("读取字段产生错误：" + err.getMessage(), err);
        }
	}

	/**
     * 根据数据表的名称，加载该数据表下的所有数据字段。
     * @param tableName 	数据表名
     * @return 	返回相应的数据字段对象列表
     * @throws DictException 	出错时产生的异常
     */
    public TableFieldItem[] getTableFields(String tableName) throws DictException {
       
        // Same column set as getTableField, but for all fields of one table, sorted by FD_ORDER so
        // the list follows the positions set by addTableField and exchangeTableFields.
        String sql="SELECT FD_GUID, FD_NAME, FD_TITLE, FD_DESCRIPTION, FD_DATATYPE, FD_DECIMAL, FD_SIZE, FD_FORMATSTR, FD_OPTION, FD_ENUMDICT, FD_CALIBER, FD_CATEGORY" +
                " FROM JQSYS_DD_TABLEFIELDS WHERE FD_TABLENAME = ? ORDER BY FD_ORDER";
        // The list is created before the connection opens so it exists for the return inside the
        // try. A table with no fields yields an empty array.
        ArrayList fieldList = new ArrayList();
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, tableName);
                    ResultSet rs = stmt.executeQuery();
                    try{
                    	TableFieldItem field = null;
                        while (rs.next()){
                        	field = new TableFieldItem();
                            field.setGuid(rs.getString("FD_GUID"));
                            field.setName(rs.getString("FD_NAME"));
                            field.setTitle(rs.getString("FD_TITLE"));
                            field.setDescription(rs.getString("FD_DESCRIPTION"));
                            field.setDataType(rs.getInt("FD_DATATYPE"));
                            field.setDecimal(rs.getInt("FD_DECIMAL"));
                            field.setSize(rs.getInt("FD_SIZE"));
                            field.setFormatString(rs.getString("FD_FORMATSTR"));
                            field.setOption(rs.getInt("FD_OPTION"));
                            field.setEnumDictName(rs.getString("FD_ENUMDICT"));
                            field.setCaliberName(rs.getString("FD_CALIBER"));
                            field.setCategroy(rs.getString("FD_CATEGORY"));
                            fieldList.add(field);
                        }
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
            // The array is built after the finally blocks have closed the result set, statement
            // and connection, because it reads only the in-memory list.
            return (TableFieldItem[])fieldList.toArray(new TableFieldItem[0]);
        }catch (SQLException err){
        	throw new DictException("加载数据表【" + tableName + "】下的字段列表产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 读取数据表下的所有过滤条件
     * @param tableName 	数据表名称
     * @return 	返回过虑条件对象列表
     * @throws DictException 	出错时产生的异常
     */
    public TableFilterItem[] getTableFilters(String tableName) throws DictException {
        // FT_TABLENAME is selected as column 2 but not copied onto the items, so the returned
        // filters carry no table name. There is no ORDER BY, so the order is the database's, not
        // FT_ORDER.
        String sql = "SELECT FT_GUID, FT_TABLENAME, FT_TITLE, FT_FORMULA, FT_DESCRIPTION FROM JQSYS_DD_TABLEFILTERS WHERE FT_TABLENAME = ?";
        ArrayList list = new ArrayList();
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, tableName);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        TableFilterItem item = null;
                        while (rs.next()){
                            item = new TableFilterItem();
                            // Positions 1, 3, 4 and 5 are read; position 2 is skipped, and the
                            // item's table name is left unset.
                            item.setGuid(rs.getString(1));
                            item.setTitle(rs.getString(3));
                            item.setFormula(rs.getString(4));
                            item.setDescription(rs.getString(5));
                            list.add(item);
                        }
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("加载数据表【" + tableName + "】下过滤条件列表产生错误：" + err.getMessage(), err);
        }
        return (TableFilterItem[])list.toArray(new TableFilterItem[0]);
    }

    /**
     * 读取指定名称的口径
     * @param name 	口径名称
     * @return 	返回口径对象
     * @throws DictException 	处理该功能时产生的异常
     */
    public CaliberItem getCaliber(String name) throws DictException {
    	// Looks up by name with no ORDER BY; if names repeat, the first row the database returns
    	// is used.
    	String sql = "SELECT CB_GUID, CB_NAME, CB_TITLE, CB_DESCRIPTION FROM JQSYS_DD_CALIBERS WHERE CB_NAME = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, name);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        CaliberItem item = null;
                        if (rs.next()){
                            item = new CaliberItem();
                            item.setGuid(rs.getString(1));
                            item.setName(rs.getString(2));
                            item.setTitle(rs.getString(3));
                            item.setDescription(rs.getString(4));
                        }else{
                        	// A missing caliber raises a DictException naming it.
                        	throw new DictException("没有找到口径【" + name + "】");
                        }
                        return item;
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("读取口径产生错误：" + err.getMessage(), err);
        }
    }

    /**
	 * 获取某一个口径下的口径条目列表
	 * @param caliberName 	口径名称
	 * @return 	返回口径条目列表
	 * @throws DictException 	出错时产生的异常
	 */
	public CaliberEntryItem[] getCaliberEntrys(String caliberName) throws DictException {
        // Entries are selected by caliber name and sorted by CE_ORDER. CE_CALIBERNAME itself is
        // not read back, so items carry only GUID, title and formula.
        String sql = "SELECT CE_GUID, CE_TITLE, CE_FORMULA FROM JQSYS_DD_CALIBERENTRYS WHERE CE_CALIBERNAME = ? ORDER BY CE_ORDER";
        ArrayList list = new ArrayList();
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, caliberName);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        CaliberEntryItem item = null;
                        while (rs.next()){
                            item = new CaliberEntryItem();
                            item.setGuid(rs.getString(1));
                            item.setTitle(rs.getString(2));
                            item.setFormula(rs.getString(3));
                            list.add(item);
                        }
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("读取口径条目产生错误：" + err.getMessage(), err);
        }
        // An unknown caliber name yields an empty array rather than an error.
        return (CaliberEntryItem[])list.toArray(new CaliberEntryItem[0]);
	}

	/**
     * 读取指定的口径条目
     * @param guid 	口径条目GUID
     * @return 	返回口径条目对象
     * @throws DictException 	执行功能产生的异常
     */
    public CaliberEntryItem getCaliberEntry(String guid) throws DictException {
        // Looks up one entry by GUID. The caliber name is not selected, so the returned item does
        // not say which caliber it belongs to.
        String sql = "SELECT CE_GUID, CE_TITLE, CE_FORMULA FROM JQSYS_DD_CALIBERENTRYS WHERE CE_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, guid);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        CaliberEntryItem item = null;
                        if (rs.next()){
                            item = new CaliberEntryItem();
                            item.setGuid(rs.getString(1));
                            item.setTitle(rs.getString(2));
                            item.setFormula(rs.getString(3));   
                        }else{
                        	// Not finding the GUID is reported as an error whose message does not
                        	// include the GUID.
                        	throw new DictException("没有找到指定的口径条目");
                        }
                        return item;
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("读取口径条目产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 读取口径列表
     * @return 	返回口径列表
     * @throws DictException 	执行功能时产生的异常
     */
    public CaliberItem[] getCalibers() throws DictException {
        // All calibers, sorted by CB_ORDER, so positions set by exchangeCaliber show here.
        String sql = "SELECT CB_GUID, CB_NAME, CB_TITLE, CB_DESCRIPTION FROM JQSYS_DD_CALIBERS ORDER BY CB_ORDER";
        ArrayList list = new ArrayList();
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    ResultSet rs = stmt.executeQuery();
                    try{
                        CaliberItem item = null;
                        while (rs.next()){
                            item = new CaliberItem();
                            item.setGuid(rs.getString(1));
                            item.setName(rs.getString(2));
                            item.setTitle(rs.getString(3));
                            item.setDescription(rs.getString(4));
                            list.add(item);
                        }
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("加载口径列表产生错误：" + err.getMessage(), err);
        }
        // An empty calibers table yields an empty array.
        return (CaliberItem[])list.toArray(new CaliberItem[0]);
    }

    /**
     * 读取指定名称的枚举字典
     * @param name 	枚举字典名称
     * @return 	返回枚举字典操作对象
     * @throws DictException 	出错时产生的异常
     */
    public EnumDictItem getEnumDict(String name) throws DictException {
		// The source table is read from column 6 into setSourceTable; the matching writer reads it
		// from getSouceTable, and both refer to ED_SOURCETABLE.
		String sql = "SELECT ED_GUID, ED_NAME, ED_TITLE, ED_CODEFIELD, ED_MEANFIELD, ED_SOURCETABLE, ED_TREETYPE, ED_TREEINFOSTR FROM JQSYS_DD_ENUMDICTS WHERE ED_NAME = ?";
		try{
		    Connection conn = this.openConnection();
		    try{
		        PreparedStatement stmt = conn.prepareStatement(sql);
		        try{
		            stmt.setString(1, name);
					ResultSet rs = stmt.executeQuery();
		            try{
		                EnumDictItem item = null;
		                if (rs.next()){
		                    item = new EnumDictItem();
		                    item.setGuid(rs.getString(1));
		                    item.setName(rs.getString(2));
		                    item.setTitle(rs.getString(3));
		                    item.setCodeField(rs.getString(4));
		                    item.setMeanField(rs.getString(5));
		                    item.setSourceTable(rs.getString(6));
		                    item.setTreeType(rs.getInt(7));
		                    item.setTreeInfoStr(rs.getString(8));   
		                }else{
		                	// A missing enum dictionary raises a DictException naming it.
		                	throw new DictException("没有找到枚举字典【" + name + "】");
		                }
		                return item;
		            }finally{
		                rs.close();
		            }
		        }finally{
		            stmt.close();
		        }
		    }finally{
		        conn.close();
		    }
		}catch (SQLException err){
			throw new DictException("读取枚举字典产生错误：" + err.getMessage(), err);
		}
    }
    
    /**
     * 读取所有枚举字典列表
     * @return 	返回枚举字典列表
     * @throws DictException 	执行功能产生的异常
     */
    public EnumDictItem[] getEnumDicts() throws DictException {
        // There is no ORDER BY, so the list is in database order and ED_ORDER does not affect it.
        String sql = "SELECT ED_GUID, ED_NAME, ED_TITLE, ED_CODEFIELD, ED_MEANFIELD, ED_SOURCETABLE, ED_TREETYPE, ED_TREEINFOSTR FROM JQSYS_DD_ENUMDICTS";
        ArrayList list = new ArrayList();
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    ResultSet rs = stmt.executeQuery();
                    try{
                        EnumDictItem item = null;
                        while (rs.next()){
                            item = new EnumDictItem();
                            item.setGuid(rs.getString(1));
                            item.setName(rs.getString(2));
                            item.setTitle(rs.getString(3));
                            item.setCodeField(rs.getString(4));
                            item.setMeanField(rs.getString(5));
                            item.setSourceTable(rs.getString(6));
                            item.setTreeType(rs.getInt(7));
                            item.setTreeInfoStr(rs.getString(8));   
                            list.add(item);
                        }
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("加载枚举字典列表产生错误：" + err.getMessage(), err);
        }
        // An empty table yields an empty array.
        return (EnumDictItem[])list.toArray(new EnumDictItem[0]);
    }

    /**
     * 读取指定的关联关系
     * @param name 	关联关系名称
     * @return 	返回关联关系对象
     * @throws DictException 	执行功能产生的异常
     */
    public RelationItem getRelation(String name) throws DictException {
        // Lookup by relation name; a missing name is an error, while the table-pair lookup below
        // returns null instead.
        String sql = "SELECT RL_GUID, RL_NAME, RL_TABLE1NAME, RL_TABLE2NAME, " + 
        		"RL_TABLE1FIELDNAMES, RL_TABLE2FIELDNAMES, RL_DESCRIPTION FROM JQSYS_DD_RELATIONS WHERE RL_NAME = ?";
        try{
        	Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, name);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        RelationItem item = null;
                        if (rs.next()){
                            item = new RelationItem();
                            item.setGuid(rs.getString(1));
                            item.setName(rs.getString(2));
                            item.setTable1Name(rs.getString(3));
                            item.setTable2Name(rs.getString(4));
                            item.setTable1FieldNames(rs.getString(5));
                            item.setTable2FieldNames(rs.getString(6));
                            item.setDescription(rs.getString(7));
                        }else{
                        	// The not-found message includes the relation name.
                        	throw new DictException("没有找到关联关系【" + name + "】");
                        }
                        return item;
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("读取关联关系产生错误：" + err.getMessage(), err);
        }
    }

    /**
	 * 根据数据表名称，从关联关系中读取指定的关联关系，两个方向都会查找
	 * @param table1Name 	数据表名称
	 * @param table2Name 	数据表名称
	 * @return 	返回关联关系项，没有找到时返回null
	 * @throws DictException 	执行功能产生的异常
	 */
	public RelationItem getRelation(String table1Name, String table2Name) throws DictException {
        // The same query text serves both directions; only the parameter values are swapped
        // between the two runs.
        String sql = "SELECT RL_GUID, RL_NAME, RL_TABLE1NAME, RL_TABLE2NAME" +
                ", RL_TABLE1FIELDNAMES, RL_TABLE2FIELDNAMES, RL_DESCRIPTION " +
                "FROM JQSYS_DD_RELATIONS WHERE RL_TABLE1NAME = ? and RL_TABLE2NAME = ?";
        try{
        	Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    // The item is declared outside the result-set block so it can be returned
                    // after the finally has closed whichever result set was open last.
                    RelationItem item = null;
                    stmt.setString(1, table1Name);
                    stmt.setString(2, table2Name);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        if (rs.next()){
                            item = new RelationItem();
                            item.setGuid(rs.getString(1));
                            item.setName(rs.getString(2));
                            item.setTable1Name(rs.getString(3));
                            item.setTable2Name(rs.getString(4));
                            item.setTable1FieldNames(rs.getString(5));
                            item.setTable2FieldNames(rs.getString(6));
                            item.setDescription(rs.getString(7));
                        }else{
                        	// 检测相反的关联关系是否存在
                        	rs.close();
                        	// Parameters are cleared and bound in swapped order to look for the
                        	// reverse relation on the same prepared statement.
                        	stmt.clearParameters();
                            stmt.setString(1, table2Name);
                            stmt.setString(2, table1Name);
                            // Reassigning rs means the finally closes the second result set; the
                            // first was closed just above. For example, a relation stored as
                            // (ORDERS, CUSTOMERS) requested as (CUSTOMERS, ORDERS) misses the
                            // first query, is found by the second, and comes back with table1Name
                            // ORDERS, so the caller must check which side is which.
                            rs = stmt.executeQuery();
                            if (rs.next()){
                                item = new RelationItem();
                                item.setGuid(rs.getString(1));
                                item.setName(rs.getString(2));
                                item.setTable1Name(rs.getString(3));
                                item.setTable2Name(rs.getString(4));
                                item.setTable1FieldNames(rs.getString(5));
                                item.setTable2FieldNames(rs.getString(6));
                                item.setDescription(rs.getString(7));
                            }
                        }
                    }finally{
                        rs.close();
                    }
                    // Null is returned when neither direction matches. This is not an error,
                    // unlike the name lookup above.
                    return item;
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("读取关联关系产生错误：" + err.getMessage(), err);
        }
	}

    /**
     * 读取所有关联关系列表
     * @return 	返回关联关系列表
     * @throws DictException 	执行功能产生的异常
     */
    public RelationItem[] getRelations() throws DictException {
        // There is no ORDER BY, so relations come back in database order rather than by RL_ORDER.
        String sql = "SELECT RL_GUID, RL_NAME, RL_TABLE1NAME, RL_TABLE2NAME, " + 
        		"RL_TABLE1FIELDNAMES, RL_TABLE2FIELDNAMES, RL_DESCRIPTION FROM JQSYS_DD_RELATIONS";
        ArrayList list = new ArrayList();
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                	ResultSet rs = stmt.executeQuery();
                    try{
                        RelationItem item = null;
                        while (rs.next()){
                            item = new RelationItem();
                            item.setGuid(rs.getString(1));
                            item.setName(rs.getString(2));
                            item.setTable1Name(rs.getString(3));
                            item.setTable2Name(rs.getString(4));
                            item.setTable1FieldNames(rs.getString(5));
                            item.setTable2FieldNames(rs.getString(6));
                            item.setDescription(rs.getString(7));
                            list.add(item);
                        }
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("加载关联关系列表产生错误：" + err.getMessage(), err);
        }
        // An empty relations table yields an empty array.
        return (RelationItem[])list.toArray(new RelationItem[0]);
    }

    /**
	 * 获取指定分组下的所有子分组
	 * @param parentGuid 	父分组GUID
	 * @return 	返回子分组
	 * @throws DictException 	处理该方法产生的异常
	 */
	public TableGroupItem[] getTableGroups(String parentGuid) throws DictException {
        // When StringUtils.isEmpty reports the parent as empty, the class's placeholder key is
        // used instead, so the equality test in the query finds groups stored with that
        // placeholder as their parent.
        if (StringUtils.isEmpty(parentGuid)) {
            parentGuid = nullGuid;
        }
        // Only direct children of the given parent are returned, sorted by GRP_ORDER. Deeper
        // levels need one call per group.
        String sql = "SELECT GRP_GUID, GRP_NAME, GRP_TITLE, GRP_DESCR, GRP_PARENTGUID, GRP_ISHIDDEN FROM JQSYS_DD_TABLEGRPS WHERE GRP_PARENTGUID = ? ORDER BY GRP_ORDER";
        ArrayList list = new ArrayList();
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, parentGuid);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        TableGroupItem group = null;
                        while (rs.next()){
                            group = new TableGroupItem();
                            group.setGuid(rs.getString(1));
                            group.setName(rs.getString(2));
                            group.setTitle(rs.getString(3));
                            group.setDescription(rs.getString(4));
                            group.setParentGuid(rs.getString(5));
                            // The hidden flag is only read; hidden groups are returned like any
                            // other group, and filtering is left to the caller.
                            group.setIsHidden(rs.getBoolean(6));
                            list.add(group);
                        }
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
            // A parent with no children yields an empty array.
            return (TableGroupItem[])list.toArray(new TableGroupItem[0]);
        }catch (SQLException err){
        	throw new DictException("读取分组对象产生错误：" + err.getMessage(), err);
        }
	}

    /**
     * 读取指定分组下的数据表；分组GUID为空时返回不属于任何分组的数据表
     * @param groupGuid 	分组GUID
     * @return 	返回数据表列表
     * @throws DictException 	处理该方法产生的异常
     */
    public TableItem[] getTablesByGroup(String groupGuid) throws DictException {
        // The same emptiness check decides both the SQL text and whether a parameter is bound, so
        // the two always stay consistent.
        boolean isNullGroup = StringUtils.isEmpty(groupGuid);
        ArrayList list = new ArrayList();
        // Without a group, the query lists tables that have no link row in any group, sorted by
        // the global TB_ORDER. With a group, it joins link rows to tables and sorts by the
        // per-group REL_ORDER. For example, a table at TB_ORDER position 1 can sit last in a group
        // if its link row's REL_ORDER is highest.
        String sql = isNullGroup ? "SELECT TB_GUID, TB_NAME, TB_TITLE, TB_TABLETYPE, TB_DESCRIPTION" +
                " FROM JQSYS_DD_TABLES WHERE JQSYS_DD_TABLES.TB_GUID NOT IN (SELECT REL_RPTGUID FROM JQSYS_DD_TABLERELS)" +
                " ORDER BY JQSYS_DD_TABLES.TB_ORDER" : "SELECT TB_GUID, TB_NAME, TB_TITLE, TB_TABLETYPE, TB_DESCRIPTION" +
                " FROM JQSYS_DD_TABLERELS, JQSYS_DD_TABLES WHERE JQSYS_DD_TABLES.TB_GUID = JQSYS_DD_TABLERELS.REL_RPTGUID" +
                " AND JQSYS_DD_TABLERELS.REL_GRPGUID = ? ORDER BY JQSYS_DD_TABLERELS.REL_ORDER";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    // Only the grouped query has a placeholder; binding one on the ungrouped query
                    // would fail because it has no parameter slot.
                    if (!isNullGroup)stmt.setString(1, groupGuid);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        TableItem table = null;
                        while (rs.next()){
                            table = new TableItem();
                            table.setGuid(rs.getString(1));
                            table.setName(rs.getString(2));
                            table.setTitle(rs.getString(3));
                            table.setTableType(rs.getInt(4));
                            table.setDescription(rs.getString(5));
                            list.add(table);
                        }
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
            // An empty group, or no ungrouped tables, yields an empty array.
            return (TableItem[])list.toArray(new TableItem[0]);
        }catch (SQLException err){
        	throw new DictException("读取分组数据表对象产生错误：" + err.getMessage(), err);
        }
    }

    /**
	 * 根据名称读取分组
	 * @param name 	分组名称
	 * @return 	返回分组对象，没有找到时返回null
	 * @throws DictException 	处理该方法产生的异常
	 */
	public TableGroupItem getTableGroup(String name) throws DictException {
        // Lookup by group name with no ORDER BY; with duplicate names the first row returned wins.
        String sql = "SELECT GRP_GUID, GRP_NAME, GRP_TITLE, GRP_DESCR, GRP_PARENTGUID, GRP_ISHIDDEN FROM JQSYS_DD_TABLEGRPS WHERE GRP_NAME = ? ";
         try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, name);
                    ResultSet rs = stmt.executeQuery();
                    try{
                        if (rs.next()){
                            TableGroupItem group = new TableGroupItem();
                            group.setGuid(rs.getString(1));
                            group.setName(rs.getString(2));
                            group.setTitle(rs.getString(3));
                            group.setDescription(rs.getString(4));
                            group.setParentGuid(rs.getString(5));
                            group.setIsHidden(rs.getBoolean(6));
                            // Returning from inside the try still runs the finally blocks, so the
                            // result set, statement and connection are closed before the group
                            // reaches the caller.
                            return group;
                        }else{
                            // Null, not an exception, signals that no group has this name, unlike
                            // getTable and getCaliber.
                            return null;
                        }
                    }finally{
                        rs.close();
                    }
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
        	throw new DictException("读取分组对象产生错误：" + err.getMessage(), err);
        }
	}
	
    /**
     * 从指定分组中移除指定数据表
     * @param reportGuid 	表GUID
     * @param groupGuid	组GUID
	 * @throws DictException 
     */
	public void removeTableFromGroup(String reportGuid, String groupGuid) throws DictException{
        // Both GUIDs must match, so only this one link is removed. The table itself stays, and
        // once it has no links left it appears in getTablesByGroup's ungrouped list.
        String sql = "DELETE FROM JQSYS_DD_TABLERELS WHERE REL_RPTGUID = ? AND REL_GRPGUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, reportGuid);
                    stmt.setString(2, groupGuid);
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
            	conn.close();
            }
        }catch (SQLException err){
            throw new DictException("从分组中移除数据表产生错误：" + err.getMessage(), err);
        }
	}

    /**
     * 更新主题
     * @param item 	主题对象
     * @throws DictException 	处理该功能产生的异常
     */
    public void updateAnalysisThemes(AnalysisTheme item) throws DictException {
        // The GUID selects the row; name, title, description and table list are overwritten.
        // AT_ORDER is not in the SET list, so the theme keeps its position.
        String sql = "UPDATE JQSYS_DD_ANALYSISTHEMES SET AT_NAME = ?, AT_TITLE = ?, AT_DESCRIPTION = ?, AT_TABLENAMES = ? WHERE AT_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getName());
                    stmt.setString(2, item.getTitle());
                    stmt.setString(3, item.getDescription());
                    stmt.setString(4, item.getTableNames());
                    stmt.setString(5, item.getGuid());
                    // The affected row count is not checked; an unknown GUID updates nothing and
                    // the call still succeeds.
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("更新主题产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 更新口径
     * @param item 	口径对象
     * @throws DictException 	执行该方法产生的异常
     */
    public void updateCaliber(CaliberItem item) throws DictException {
        // Renaming a caliber here does not rewrite CE_CALIBERNAME on its entries, which are linked
        // by the old name. Entries must be moved with updateCaliberEntry to follow the new name.
        String sql = "UPDATE JQSYS_DD_CALIBERS SET CB_NAME = ?, CB_TITLE = ?" +
                ", CB_DESCRIPTION = ? WHERE CB_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, item.getName());
                    stmt.setString(2, item.getTitle());
                    stmt.setString(3, item.getDescription());
                    stmt.setString(4, item.getGuid());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("更新口径产生错误：" + err.getMessage(), err);
        }
    }

    /**
     * 更新口径条目
     * @param caliberName 	口径名称
     * @param item 	口径条目对象
     * @throws DictException 	更新口径条目产生的异常
     */
    public void updateCaliberEntry(String caliberName, CaliberEntryItem item) throws DictException {
        // CE_CALIBERNAME is set from the argument, so passing a different caliber name moves the
        // entry to that caliber while keeping its CE_ORDER value.
        String sql = "UPDATE JQSYS_DD_CALIBERENTRYS SET CE_CALIBERNAME = ?, CE_TITLE = ?, CE_FORMULA = ? WHERE CE_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, caliberName);
                    stmt.setString(2, item.getTitle());
                    stmt.setString(3, item.getFormula());
                    stmt.setString(4, item.getGuid());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("更新口径条目产生错误：" + err.getMessage(), err);
        }
    }

    /**
	 * 更新枚举字典
	 * @param item 	枚举字典对象
	 * @throws DictException 	处理方法执行产生的错误
	 */
	public void updateEnumDict(EnumDictItem item) throws DictException {
	    // All descriptive columns are replaced by GUID; ED_ORDER is left as it is.
	    String sql = "UPDATE JQSYS_DD_ENUMDICTS SET ED_NAME = ?, " +
                "ED_TITLE = ?, ED_CODEFIELD = ?, ED_MEANFIELD = ?, " +
                "ED_SOURCETABLE = ?, ED_TREETYPE = ?, " +
                "ED_TREEINFOSTR = ? WHERE ED_GUID = ?";
		try{
		    Connection conn = this.openConnection();
		    try{
		        PreparedStatement stmt = conn.prepareStatement(sql);
		        try{
		        	stmt.setString(1, item.getName());
		            stmt.setString(2, item.getTitle());
		            stmt.setString(3, item.getCodeField());
		            stmt.setString(4, item.getMeanField());
		            // The source table value comes from getSouceTable, the same getter used by
		            // addEnumDict.
		            stmt.setString(5, item.getSouceTable());
		            stmt.setInt(6, item.getTreeType());
		            stmt.setString(7, item.getTreeInfoStr());
		            stmt.setString(8, item.getGuid());
		            stmt.executeUpdate();
		            conn.commit();
		        }finally{
		            stmt.close();
		        }
		    }finally{
		        conn.close();
		    }
		}catch (SQLException err){
		    throw new DictException("更新枚举字典产生错误：" + err.getMessage(), err);
		}
	}
	
    /**
     * 更新关联关系
     * @param item 	关联关系对象
     * @throws DictException 	处理该功能产生的异常
     */
	public void updateRelation(RelationItem item) throws DictException {
		// Names and both table sides are rewritten as given. Flipping table 1 and table 2 here
		// changes the orientation that getRelation(String, String) reports back.
		String sql = "UPDATE JQSYS_DD_RELATIONS SET RL_NAME = ?, RL_TABLE1NAME = ?, " +
				"RL_TABLE2NAME = ?, RL_TABLE1FIELDNAMES = ?, RL_TABLE2FIELDNAMES = ?, RL_DESCRIPTION = ? WHERE RL_GUID = ?";
		try{
			Connection conn = this.openConnection();
			try{
			    PreparedStatement stmt = conn.prepareStatement(sql);
			    try{
			    	stmt.setString(1, item.getName());
					stmt.setString(2, item.getTable1Name());
			        stmt.setString(3, item.getTable2Name());
			        stmt.setString(4, item.getTable1FieldNames());
                    stmt.setString(5, item.getTable2FieldNames());
                    stmt.setString(6, item.getDescription());
			        stmt.setString(7, item.getGuid());
                    stmt.executeUpdate();
					conn.commit();
			    }finally{
			    	stmt.close();
			    }
			}finally{
			   conn.close();
			}
		}catch (SQLException err){
			throw new DictException("更新关联关系产生错误：" + err.getMessage(), err);
		}
	}
	
    /**
     * 更新数据表
     * @param table 	数据表对象
     * @throws DictException 	处理该功能产生的异常
     */
    public void updateTable(TableItem table) throws DictException {
        // Changing TB_NAME here does not update FD_TABLENAME or FT_TABLENAME. Fields and filters
        // stored under the old name stay attached to that name.
        String sql = "UPDATE JQSYS_DD_TABLES SET TB_NAME = ?, " +
                "TB_TITLE = ?, TB_TABLETYPE = ?, " +
                "TB_DESCRIPTION = ?, TB_CALCFIELD = ? WHERE TB_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, table.getName());
                    stmt.setString(2, table.getTitle());
                    // TB_TABLETYPE is written as an int, matching the getInt reads.
                    stmt.setInt(3, table.getTableType());
                    stmt.setString(4, table.getDescription());
                    stmt.setString(5, table.getCalcField());
                    stmt.setString(6, table.getGuid());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("更新数据表产生错误：" + err.getMessage(), err);
        }
    }
	
	/**
	 * 更新数据字段
	 * @param tableName 	数据表名称
	 * @param item 	数据字段项
	 * @throws DictException 	出错时产生的异常
	 */
    public void updateTableField(String tableName, TableFieldItem item)
            throws DictException {
         // FD_TABLENAME is part of the update, so a field can be moved to another table by name.
         // FD_ORDER is not set, so the field keeps its position value.
         String sql = "UPDATE JQSYS_DD_TABLEFIELDS SET FD_TABLENAME = ?, FD_NAME = ?, " + 
             		 "FD_TITLE = ?, FD_DESCRIPTION = ?, FD_DATATYPE = ?, FD_DECIMAL = ?, FD_SIZE = ?, " + 
         		 	"FD_FORMATSTR = ?, FD_OPTION = ?, FD_ENUMDICT = ?, FD_CALIBER = ?, FD_CATEGORY = ? WHERE FD_GUID = ?";
		try{
			Connection conn = this.openConnection();
			try{
			    PreparedStatement stmt = conn.prepareStatement(sql);
				try{
				    // The tableName argument, not a value on the item, decides the field's table
				    // after the update.
				    stmt.setString(1, tableName);
			        stmt.setString(2, item.getName());
			        stmt.setString(3, item.getTitle());
			        stmt.setString(4, item.getDescription());
                    stmt.setInt(5, item.getDataType());
                    stmt.setInt(6, item.getDecimal());
                    stmt.setInt(7, item.getSize());
                    stmt.setString(8, item.getFormatString());
                    stmt.setInt(9, item.getOption());
                    stmt.setString(10, item.getEnumDictName());
                    stmt.setString(11, item.getCaliberName());
                    stmt.setString(12,item.getCategroy());
                    stmt.setString(13, item.getGuid());
			        stmt.executeUpdate();
			        conn.commit();
			    }finally{
			    	stmt.close();
			    }
            }finally{
            	conn.close();
            }
        }catch (SQLException err){
            throw new DictException("更新数据字段产生错误：" + err.getMessage(), err);
        }
    }

	/**
	 * 更新过滤条件
	 * @param tableName 	数据表名称
	 * @param filterItem 	过滤条件项
	 * @throws DictException 	出错时产生的异常
	 */
	public void updateTableFilter(String tableName, TableFilterItem filterItem) throws DictException {
         // As with fields, FT_TABLENAME comes from the argument, so this can reattach a filter to
         // another table; FT_ORDER is unchanged.
         String sql = "UPDATE JQSYS_DD_TABLEFILTERS SET FT_TABLENAME = ?, FT_TITLE = ?, " + 
             		 "FT_FORMULA = ?, FT_DESCRIPTION = ? WHERE FT_GUID = ?";
		try{
			Connection conn = this.openConnection();
			try{
			    PreparedStatement stmt = conn.prepareStatement(sql);
				try{
				    stmt.setString(1, tableName);
			        stmt.setString(2, filterItem.getTitle());
			        stmt.setString(3, filterItem.getFormula());
			        stmt.setString(4, filterItem.getDescription());
			        stmt.setString(5, filterItem.getGuid());
                    stmt.executeUpdate();
			        conn.commit();
			    }finally{
			    	stmt.close();
			    }
            }finally{
            	conn.close();
            }
        }catch (SQLException err){
            throw new DictException("更新过滤条件产生错误：" + err.getMessage(), err);
        }
	}

	/**
	 * 更新分组信息
	 * @param group 	分组对象
	 * @throws DictException 	执行该功能方法产生的异常
	 */
	public void updateTableGroup(TableGroupItem group) throws DictException {
        // GRP_PARENTGUID is written as given, so this can move a group under another parent.
        // Writing the placeholder key makes the group top-level for getTableGroups. GRP_ORDER is
        // not updated.
        String sql = "UPDATE JQSYS_DD_TABLEGRPS SET GRP_NAME = ?, GRP_TITLE = ?, GRP_DESCR = ?, GRP_PARENTGUID = ?, GRP_ISHIDDEN = ? WHERE GRP_GUID = ?";
        try{
            Connection conn = this.openConnection();
            try{
                PreparedStatement stmt = conn.prepareStatement(sql);
                try{
                    stmt.setString(1, group.getName());
                    stmt.setString(2, group.getTitle());
                    stmt.setString(3, group.getDescription());
                    stmt.setString(4, group.getParentGuid());
                    // The hidden flag is stored with setBoolean, matching the getBoolean reads in
                    // the group queries.
                    stmt.setBoolean(5, group.getIsHidden());
                    stmt.setString(6, group.getGuid());
                    stmt.executeUpdate();
                    conn.commit();
                }finally{
                    stmt.close();
                }
            }finally{
                conn.close();
            }
        }catch (SQLException err){
            throw new DictException("更新分组信息产生错误：" + err.getMessage(), err);
        }
	}

}
