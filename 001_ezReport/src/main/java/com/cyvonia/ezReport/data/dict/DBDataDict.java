/*
 * Reads a report data dictionary from JQSYS_DD_ tables in one named data source and turns each row
 * into an item object: themes, tables, fields, filters, calibers and their entries, enum
 * dictionaries, table relations and table groups. Every public method opens its own connection
 * through openConnection and runs one prepared query (two for the table-pair relation lookup).
 * Each then closes the result set, statement and connection in nested finally blocks, so no
 * connection is held between calls. Single-item lookups throw DictException when no row matches,
 * except getRelation(table1, table2), which returns null. List lookups return a zero-length array
 * when nothing matches. Any failure is caught as Exception and rethrown inside a DictException
 * whose message names the lookup.
 */
package com.cyvonia.ezReport.data.dict;

import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.util.StringUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * Serialization carries only the data source name, since no JDBC object is kept in a field; a
 * deserialized copy finds its data source again on its next query.
 */
public class DBDataDict implements IDataDict , Serializable{
	/**
	 * Resolved on every call rather than in the constructor, so an unknown name does not fail at
	 * construction; the error shows up as a DictException on the first query.
	 */
	private String dataSourceName ;
	
	/**
	 * Parent guid that getTableGroups substitutes when no parent is given; groups whose
	 * GRP_PARENTGUID equals this constant form the top level.
	 */
	private static final String nullGuid = "00000000000000000000000000000000" ;
	
	/**
	 * Only stores the name; no connection is attempted here.
	 */
	public DBDataDict(String dataSourceName){
		this.dataSourceName = dataSourceName ;
	}
	
	/**
	 * Reports an unknown name with an SQLException instead of returning null. The caller owns the
	 * returned connection and must close it, which each public method does in its outermost
	 * finally. Every query in this class goes through this method, so overriding it in a subclass
	 * changes where all of them connect.
	 */
	protected Connection openConnection() throws SQLException{
		DataSource ds = DataSourceManager.findDataSource(this.dataSourceName) ;
		if(ds == null) throw new SQLException("数据源不存在："+ dataSourceName) ;
		
		return ds.getConnection() ;
	}
	
	/**
	 * 读取报表主题信息
	 * @return 主题信息，数据库中没有该主题时抛出异常
	 */
	public AnalysisTheme getTheme(String themeName) throws DictException{
		// Only the first row is read, so if several rows share AT_NAME, the ORDER BY makes the one
		// with the lowest AT_ORDER win, because SQL sorts ascending by default.
		String sql = "SELECT AT_GUID, AT_NAME, AT_TITLE, AT_DESCRIPTION, AT_TABLENAMES "
			+"FROM JQSYS_DD_ANALYSISTHEMES WHERE AT_NAME = ? ORDER BY AT_ORDER" ;
		// This try covers the not-found DictException thrown below as well. That exception is
		// caught by the catch at the end and reaches the caller as the cause of a second
		// DictException, not on its own.
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					st.setString(1, themeName) ;
					ResultSet rs = st.executeQuery() ;
					try{
						AnalysisTheme theme = null ;
						if(rs.next()){
							theme = new AnalysisTheme() ;
							theme.setGuid(rs.getString(1)) ;
							theme.setName(rs.getString(2)) ;
							theme.setTitle(rs.getString(3)) ;
							theme.setDescription(rs.getString(4)) ;
							theme.setTableNames(rs.getString(5)) ;
						}else{
							throw new DictException("没有找到主题 【"+ themeName +"】") ;
						}
						return theme ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取主题产生错误:",ex) ;
		}
	}
	
	/**
	 * 获取报表主题信息列表
	 * @return AnalysisTheme[] 报表主题信息列表
	 * @throws DictException
	 */
	public AnalysisTheme[] getThemes() throws DictException{
		// Unlike getTheme there is no ORDER BY, so the array order is whatever the database
		// returns.
		String sql = "SELECT AT_GUID, AT_NAME, AT_TITLE, AT_DESCRIPTION, AT_TABLENAMES "
			+"FROM JQSYS_DD_ANALYSISTHEMES " ;
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					ResultSet rs = st.executeQuery() ;
					try{
						ArrayList list = new ArrayList() ;
						while(rs.next()){
							AnalysisTheme theme = new AnalysisTheme() ;
							theme.setGuid(rs.getString(1)) ;
							theme.setName(rs.getString(2)) ;
							theme.setTitle(rs.getString(3)) ;
							theme.setDescription(rs.getString(4)) ;
							theme.setTableNames(rs.getString(5)) ;
							list.add(theme) ;
						}
						// Passing a typed zero-length array makes toArray return a real
						// AnalysisTheme[] sized to the list, so the cast holds; with no rows the
						// result is an empty array, never null.
						return (AnalysisTheme[]) list.toArray(new AnalysisTheme[0]) ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("加载主题列表产生错误",ex) ;
		}
	}
	
	/**
	 * 获取所有数据字典表信息列表
	 * @return
	 * @throws DictException
	 */
	public TableItem[] getTables() throws DictException{
		try{
			ArrayList list = new ArrayList() ;
			Connection conn = openConnection() ;
			try{
				// Tables come back in TB_ORDER order, which is the same order the ungrouped branch
				// of getTablesByGroup uses.
				PreparedStatement psmt = conn.prepareStatement("SELECT TB_GUID, TB_NAME, TB_TITLE, TB_TABLETYPE, TB_DESCRIPTION FROM JQSYS_DD_TABLES ORDER BY TB_ORDER") ;
				try{
					ResultSet rs = psmt.executeQuery() ;
					try{
						TableItem item = null ;
						while(rs.next()){
							item = new TableItem() ;
							item.setGuid(rs.getString(1)) ;
							item.setName(rs.getString(2)) ;
							item.setTitle(rs.getString(3)) ;
							// getInt returns 0 for an SQL NULL, so a table with no type recorded
							// reads as type 0.
							item.setTableType(rs.getInt(4)) ;
							item.setDescription(rs.getString(5)) ;
							
							list.add(item) ;
						}
						return (TableItem[]) list.toArray(new TableItem[0]) ;
					}finally{
						rs.close() ;
					}
				}finally{
					psmt.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("加载数据表产生错误",ex) ;
		}
	}
	
	/**
	 * 获取数据表，tableName是数据表的真实名称
	 * @param tableName
	 * @return
	 * @throws DictException
	 */
	public TableItem getTable(String tableName) throws DictException{
		// Matches on TB_NAME, the physical table name, not on the title. There is no ORDER BY, so
		// if names repeat, which row comes first depends on the database.
		String sql = "SELECT TB_GUID, TB_NAME, TB_TITLE, TB_TABLETYPE, TB_DESCRIPTION FROM JQSYS_DD_TABLES WHERE TB_NAME = ?" ;
		
		TableItem item = null ;
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement psmt = conn.prepareStatement(sql) ;
				try{
					psmt.setString(1, tableName) ;
					ResultSet rs = psmt.executeQuery() ;
					try{
						// When nothing matches, a plain Exception is thrown and the catch wraps it
						// with the generic read-error message, so the table name survives only in
						// the cause's message.
						if(rs.next()){
							item = new TableItem() ;
							item.setGuid(rs.getString(1)) ;
							item.setName(rs.getString(2)) ;
							item.setTitle(rs.getString(3)) ;
							item.setTableType(rs.getInt(4)) ;
							item.setDescription(rs.getString(5)) ;
						}else
							throw new Exception("没有找到数据表【"+ tableName +"】") ;
					}finally{
						rs.close() ;
					}
				}finally{
					psmt.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取数据表产生错误:",ex) ;
		}
		
		// Reached only after a row was mapped, because every other path throws, so item is never
		// null here.
		return item ;
	}
	
	/**
	 * 获取某个数据表指定的字段信息
	 * @param tableName 数据表名（在jqreport数据库中的真实名称）
	 * @param fieldName  字段名
	 * @return
	 * @throws DictException
	 */
	public TableFieldItem getTableField(String tableName,String fieldName) throws DictException{
		// The ORDER BY matters only when the same field name appears more than once for a table;
		// then the row with the lowest FD_ORDER is returned.
		String sql = "SELECT FD_GUID, FD_NAME, FD_TITLE, FD_DESCRIPTION, FD_DATATYPE, FD_DECIMAL, "
			+"FD_SIZE, FD_FORMATSTR, FD_OPTION, FD_ENUMDICT, FD_CALIBER, FD_CATEGORY "
			+"FROM JQSYS_DD_TABLEFIELDS "
			+"WHERE FD_TABLENAME = ? and FD_NAME = ? ORDER BY FD_ORDER" ;
		
		TableFieldItem item = null ;
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement psmt = conn.prepareStatement(sql) ;
				try{
					psmt.setString(1,tableName) ;
					psmt.setString(2,fieldName) ;
					
					ResultSet rs = psmt.executeQuery() ;
					try{
						if(rs.next()){
							item  = new TableFieldItem() ;
							// Columns are read by label here, not by position as in the other
							// lookups. Reordering the SELECT list is harmless, but renaming a
							// column in the SQL breaks the mapping.
							item.setGuid(rs.getString("FD_GUID")) ;
							item.setName(rs.getString("FD_NAME")) ;
							item.setTitle(rs.getString("FD_TITLE")) ;
							item.setDescription(rs.getString("FD_DESCRIPTION")) ;
							// The four getInt columns (data type, decimal, size, option) become 0
							// when the database holds NULL.
							item.setDataType(rs.getInt("FD_DATATYPE")) ;
							item.setDecimal(rs.getInt("FD_DECIMAL")) ;
							item.setSize(rs.getInt("FD_SIZE")) ;
							item.setFormatString(rs.getString("FD_FORMATSTR")) ;
							item.setOption(rs.getInt("FD_OPTION")) ;
							item.setEnumDictName(rs.getString("FD_ENUMDICT")) ;
							item.setCaliberName(rs.getString("FD_CALIBER")) ;
							item.setCategroy(rs.getString("FD_CATEGORY")) ;
						}else{
							throw new DictException("在数据表【"+ tableName +"】中没有找到数据字段【"+ fieldName +"】") ;
						}
					}finally{
						rs.close() ;
					}
				}finally{
					psmt.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取字段产生错误",ex) ;
		}
		
		return item ;
	}
	
	/**
	 * 获取某个数据表所有字段列表信息
	 * @param tableName
	 * @return
	 * @throws DictException
	 */
	public TableFieldItem[] getTableFields(String tableName) throws DictException{
		// Same columns as getTableField without the name filter. Fields come back in FD_ORDER
		// order, and an unknown table name gives an empty array rather than an error.
		String sql = "SELECT FD_GUID, FD_NAME, FD_TITLE, FD_DESCRIPTION, FD_DATATYPE, FD_DECIMAL, "
			+"FD_SIZE, FD_FORMATSTR, FD_OPTION, FD_ENUMDICT, FD_CALIBER, FD_CATEGORY "
			+"FROM JQSYS_DD_TABLEFIELDS "
			+"WHERE FD_TABLENAME = ? ORDER BY FD_ORDER" ;
		
		ArrayList list = new ArrayList() ;
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement psmt = conn.prepareStatement(sql) ;
				try{
					psmt.setString(1,tableName) ;
					
					ResultSet rs = psmt.executeQuery() ;
					try{
						TableFieldItem item = null ;
						while(rs.next()){
							item  = new TableFieldItem() ;
							item.setGuid(rs.getString("FD_GUID")) ;
							item.setName(rs.getString("FD_NAME")) ;
							item.setTitle(rs.getString("FD_TITLE")) ;
							item.setDescription(rs.getString("FD_DESCRIPTION")) ;
							item.setDataType(rs.getInt("FD_DATATYPE")) ;
							item.setDecimal(rs.getInt("FD_DECIMAL")) ;
							item.setSize(rs.getInt("FD_SIZE")) ;
							item.setFormatString(rs.getString("FD_FORMATSTR")) ;
							item.setOption(rs.getInt("FD_OPTION")) ;
							item.setEnumDictName(rs.getString("FD_ENUMDICT")) ;
							item.setCaliberName(rs.getString("FD_CALIBER")) ;
							item.setCategroy(rs.getString("FD_CATEGORY")) ;
							
							list.add(item) ;
						}
						
						return (TableFieldItem[]) list.toArray(new TableFieldItem[0]) ;
					}finally{
						rs.close() ;
					}
				}finally{
					psmt.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("加载数据表【"+ tableName +"】下的字段列表产生错误",ex) ;
		}
	}
	
	/**
	 * 获取数据表过滤条件列表，tableName是数据表的真实名称
	 * @param tableName
	 * @return
	 * @throws DictException
	 */
	public TableFilterItem[] getTableFilters(String tableName) throws DictException{
		// There is no ORDER BY, so filters come back in database order.
		String sql = "SELECT FT_GUID, FT_TABLENAME, FT_TITLE, FT_FORMULA, FT_DESCRIPTION "
			+"FROM JQSYS_DD_TABLEFILTERS "
			+"WHERE FT_TABLENAME = ?" ;
		
		ArrayList list = new ArrayList() ;
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement psmt = conn.prepareStatement(sql) ;
				try{
					psmt.setString(1, tableName) ;
					ResultSet rs = psmt.executeQuery() ;
					try{
						while(rs.next()){
							TableFilterItem filter = new TableFilterItem() ;
							// The mapping skips column 2 (FT_TABLENAME); by the WHERE clause it
							// always equals the tableName argument.
							filter.setGuid(rs.getString(1)) ;
							filter.setTitle(rs.getString(3)) ;
							filter.setFormula(rs.getString(4)) ;
							filter.setDescription(rs.getString(5)) ;
							
							list.add(filter) ;
						}
						
						return (TableFilterItem[]) list.toArray(new TableFilterItem[0]) ;
					}finally{
						rs.close() ;
					}
				}finally{
					psmt.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("加载数据表【"+ tableName +"】下过滤条件列表产生错误",ex) ;
		}
	}
	
	/**
	 * 根据名称获取口径信息
	 * @param caliberName  口径名称
	 * @return CaliberItem 口径信息,没有找到则抛出异常
	 * @throws DictException
	 */
	public CaliberItem getCaliber(String caliberName) throws DictException{
		// Exact match on CB_NAME with no ORDER BY; only the first matching row is mapped.
		String sql = "SELECT CB_GUID, CB_NAME, CB_TITLE, CB_DESCRIPTION FROM JQSYS_DD_CALIBERS WHERE CB_NAME = ?" ;
		
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					st.setString(1, caliberName) ;
					ResultSet rs = st.executeQuery() ;
					try{
						CaliberItem caliber = null ;
						if(rs.next()){
							caliber = new CaliberItem() ;
							caliber.setGuid(rs.getString(1)) ;
							caliber.setName(rs.getString(2)) ;
							caliber.setTitle(rs.getString(3)) ;
							caliber.setDescription(rs.getString(4)) ;
						}else{
							throw new DictException("没有找到口径【"+ caliberName +"】") ;
						}
						
						return caliber ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取口径产生错误",ex) ;
		}
	}
	
	/**
	 * 获取口径的条目信息
	 * @param caliberName  口径名称
	 * @return CaliberEntryItem[] 口径条目信息,没有找到则返回零长度数组
	 * @throws DictException
	 */
	public CaliberEntryItem[] getCaliberEntrys(String caliberName) throws DictException{
		// Entries are linked to their caliber by its name (CE_CALIBERNAME), not its guid, so
		// renaming a caliber row detaches its entries. They are returned in CE_ORDER order.
		String sql = "SELECT CE_GUID, CE_TITLE, CE_FORMULA FROM JQSYS_DD_CALIBERENTRYS "
			+"WHERE CE_CALIBERNAME = ? ORDER BY CE_ORDER" ;
		
		ArrayList list = new ArrayList() ;
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					st.setString(1, caliberName) ;
					ResultSet rs = st.executeQuery() ;
					try{
						while(rs.next()){
							CaliberEntryItem entry = new CaliberEntryItem() ;
							entry.setGuid(rs.getString(1)) ;
							entry.setTitle(rs.getString(2)) ;
							entry.setFormula(rs.getString(3)) ;
							
							list.add(entry) ;
						}
						
						return (CaliberEntryItem[]) list.toArray(new CaliberEntryItem[0]) ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取口径条目产生错误",ex) ;
		}
	}
	
	/**
	 * 根据标识获取单个口径条目
	 * @param entryGuid  口径条目标识
	 * @return CaliberEntryItem 口径条目信息,没有找到则抛出异常
	 * @throws DictException
	 */
	public CaliberEntryItem getCaliberEntry(String entryGuid) throws DictException{
		// Looks up a single entry by its guid, without needing the caliber's name.
		String sql = "SELECT CE_GUID, CE_TITLE, CE_FORMULA FROM JQSYS_DD_CALIBERENTRYS "
			+"WHERE CE_GUID = ?" ;

		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					st.setString(1, entryGuid) ;
					ResultSet rs = st.executeQuery() ;
					try{
						if(rs.next()){
							CaliberEntryItem entry = new CaliberEntryItem() ;
							entry.setGuid(rs.getString(1)) ;
							entry.setTitle(rs.getString(2)) ;
							entry.setFormula(rs.getString(3)) ;
							
							return entry ;
						}else
							throw new DictException("没有找到指定的口径条目") ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取口径条目产生错误",ex) ;
		}
	}
	
	/**
	 * 获取所有定义的口径对象
	 * @return CaliberItem[] 口径列表,如果数据库中没有记录，将返回零长度数组对象
	 * @throws DictException
	 */
	public CaliberItem[] getCalibers() throws DictException{
		// Ordered by CB_ORDER; getCaliber has no such ordering because it returns only one row.
		String sql = "SELECT CB_GUID, CB_NAME, CB_TITLE, CB_DESCRIPTION FROM JQSYS_DD_CALIBERS ORDER BY CB_ORDER" ;
		
		ArrayList list = new ArrayList() ;
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					ResultSet rs = st.executeQuery() ;
					try{
						while(rs.next()){
							CaliberItem caliber = new CaliberItem() ;
							caliber.setGuid(rs.getString(1)) ;
							caliber.setName(rs.getString(2)) ;
							caliber.setTitle(rs.getString(3)) ;
							caliber.setDescription(rs.getString(4)) ;
							
							list.add(caliber) ;
						}
						
						return (CaliberItem[]) list.toArray(new CaliberItem[0]) ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("加载口径列表产生错误",ex) ;
		}
	}
	
	/**
	 * 获取枚举字典
	 * @param dictName  字典名称
	 * @return 枚举字典对象
	 * @throws DictException
	 */
	public EnumDictItem getEnumDict(String dictName) throws DictException{
		// ED_TREEINFOSTR is passed through as a raw string, and ED_TREETYPE becomes 0 when NULL
		// because of getInt.
		String sql = "SELECT ED_GUID, ED_NAME, ED_TITLE, ED_CODEFIELD, "
			+"ED_MEANFIELD, ED_SOURCETABLE, ED_TREETYPE, ED_TREEINFOSTR "
			+"FROM JQSYS_DD_ENUMDICTS WHERE ED_NAME = ?" ;
		
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					st.setString(1, dictName) ;
					ResultSet rs = st.executeQuery() ;
					try{
						if(rs.next()){
							EnumDictItem item = new EnumDictItem();
							item.setGuid(rs.getString(1)) ;
							item.setName(rs.getString(2)) ;
							item.setTitle(rs.getString(3)) ;
							item.setCodeField(rs.getString(4)) ;
							item.setMeanField(rs.getString(5)) ;
							item.setSourceTable(rs.getString(6)) ;
							item.setTreeType(rs.getInt(7)) ;
							item.setTreeInfoStr(rs.getString(8)) ;
							return item ;
						}else{
							throw new DictException("没有找到枚举字典【"+ dictName +"】") ;
						}
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取枚举字典产生错误",ex) ;
		}
	}
	
	/**
	 * 获取所有枚举字典列表
	 * @return EnumDictItem[]枚举字典列表
	 * @throws DictException
	 */
	public EnumDictItem[] getEnumDicts() throws DictException{
		// There is no ORDER BY, so the array follows database order.
		String sql = "SELECT ED_GUID, ED_NAME, ED_TITLE, ED_CODEFIELD, "
			+"ED_MEANFIELD, ED_SOURCETABLE, ED_TREETYPE, ED_TREEINFOSTR "
			+"FROM JQSYS_DD_ENUMDICTS" ;
		
		ArrayList list = new ArrayList() ;
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					ResultSet rs = st.executeQuery() ;
					try{
						while(rs.next()){
							EnumDictItem item = new EnumDictItem();
							item.setGuid(rs.getString(1)) ;
							item.setName(rs.getString(2)) ;
							item.setTitle(rs.getString(3)) ;
							item.setCodeField(rs.getString(4)) ;
							item.setMeanField(rs.getString(5)) ;
							item.setSourceTable(rs.getString(6)) ;
							item.setTreeType(rs.getInt(7)) ;
							item.setTreeInfoStr(rs.getString(8)) ;
							
							list.add(item) ;
						}
						
						return (EnumDictItem[]) list.toArray(new EnumDictItem[0]) ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("加载枚举字典列表产生错误",ex) ;
		}
	}
	
	/**
	 * 根据名称获取表间关联关系
	 */
	public RelationItem getRelation(String relationName) throws DictException {
		// Looks up a relation by its own name; the table names stored in the row are returned as
		// they are.
		String sql = "SELECT RL_GUID, RL_NAME, RL_TABLE1NAME, RL_TABLE2NAME, "
			+"RL_TABLE1FIELDNAMES, RL_TABLE2FIELDNAMES, RL_DESCRIPTION "
			+"FROM JQSYS_DD_RELATIONS WHERE RL_NAME = ?" ;

		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					st.setString(1, relationName) ;
					ResultSet rs = st.executeQuery() ;
					try{
						if(rs.next()){
							RelationItem relation = new RelationItem() ;
							relation.setGuid(rs.getString(1)) ;
							relation.setName(rs.getString(2)) ;
							relation.setTable1Name(rs.getString(3)) ;
							relation.setTable2Name(rs.getString(4)) ;
							relation.setTable1FieldNames(rs.getString(5)) ;
							relation.setTable2FieldNames(rs.getString(6)) ;
							relation.setDescription(rs.getString(7)) ;
							
							return relation ;
						}else
							throw new DictException("没有找到关联关系【"+ relationName +"】") ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取关联关系产生错误",ex) ;
		}
	}
	
	/**
	 * 获取两张表之间的关联关系，正向找不到时按对换后的表顺序查找，都没有则返回null
	 */
	public RelationItem getRelation(String table1Name,String table2Name) throws DictException {
		// The same SQL serves both directions, first bound as (table1Name, table2Name) and then,
		// if that finds nothing, as (table2Name, table1Name).
		String sql = "SELECT RL_GUID, RL_NAME, RL_TABLE1NAME, RL_TABLE2NAME, "
			+"RL_TABLE1FIELDNAMES, RL_TABLE2FIELDNAMES, RL_DESCRIPTION "
			+"FROM JQSYS_DD_RELATIONS WHERE RL_TABLE1NAME = ? and RL_TABLE2NAME = ?" ;

		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					st.setString(1, table1Name) ;
					st.setString(2, table2Name) ;
					ResultSet rs = st.executeQuery() ;
					try{
						if(rs.next()){
							RelationItem relation = new RelationItem() ;
							relation.setGuid(rs.getString(1)) ;
							relation.setName(rs.getString(2)) ;
							relation.setTable1Name(rs.getString(3)) ;
							relation.setTable2Name(rs.getString(4)) ;
							relation.setTable1FieldNames(rs.getString(5)) ;
							relation.setTable2FieldNames(rs.getString(6)) ;
							relation.setDescription(rs.getString(7)) ;
							
							return relation ;
						}else{
							// The first result set and statement are closed here, and the same
							// local variables are then reassigned, so the enclosing finally blocks
							// close the second pair. By JDBC rules, closing an already closed
							// statement or result set does nothing, so those finally calls are
							// harmless if the second prepare throws.
							rs.close() ;
							st.close() ;
							st = conn.prepareStatement(sql) ;
							//对换表进行查找
							st.clearParameters();
							// Swapped binding: the second argument is matched against
							// RL_TABLE1NAME and the first against RL_TABLE2NAME.
							st.setString(1, table2Name) ;
							st.setString(2, table1Name) ;
							rs = st.executeQuery() ;
							// The returned item keeps the orientation stored in the row, not the
							// caller's. For arguments ("A", "B") and a row stored with table1 B
							// and table2 A, getTable1Name() returns "B", and getTable1FieldNames()
							// holds B's fields. Callers must check which side matches their first
							// argument before pairing field names.
							if(rs.next()){
								RelationItem relation = new RelationItem() ;
								relation.setGuid(rs.getString(1)) ;
								relation.setName(rs.getString(2)) ;
								relation.setTable1Name(rs.getString(3)) ;
								relation.setTable2Name(rs.getString(4)) ;
								relation.setTable1FieldNames(rs.getString(5)) ;
								relation.setTable2FieldNames(rs.getString(6)) ;
								relation.setDescription(rs.getString(7)) ;
								
								return relation ;
							}else
								return null ;
						}
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取关联关系产生错误",ex) ;
		}
	}
	
	/**
	 * 获取默认表间关联关系列表
	 */
	public RelationItem[] getRelations() throws DictException {
		// No filter and no ORDER BY: every stored relation is returned, in database order.
		String sql = "SELECT RL_GUID, RL_NAME, RL_TABLE1NAME, RL_TABLE2NAME, "
			+"RL_TABLE1FIELDNAMES, RL_TABLE2FIELDNAMES, RL_DESCRIPTION "
			+"FROM JQSYS_DD_RELATIONS" ;
		
		ArrayList list = new ArrayList() ;
		
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					ResultSet rs = st.executeQuery() ;
					try{
						while(rs.next()){
							RelationItem relation = new RelationItem() ;
							relation.setGuid(rs.getString(1)) ;
							relation.setName(rs.getString(2)) ;
							relation.setTable1Name(rs.getString(3)) ;
							relation.setTable2Name(rs.getString(4)) ;
							relation.setTable1FieldNames(rs.getString(5)) ;
							relation.setTable2FieldNames(rs.getString(6)) ;
							relation.setDescription(rs.getString(7)) ;
							list.add(relation) ;
						}
						
						return (RelationItem[]) list.toArray(new RelationItem[0]) ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("加载关联关系列表产生错误",ex) ;
		}
	}
	
	/**
	 * 获取分组对象列表，parentGroupGuid是父分组标识，不传入将返回所有的顶层分组对象（父分组标识是全0字符串的对象）
	 */
	public TableGroupItem[] getTableGroups(String parentGroupGuid) throws DictException{
		// When StringUtils.isEmpty reports the argument as empty, nullGuid is substituted, so the
		// query returns top-level groups instead of matching an empty parent value.
		if(StringUtils.isEmpty(parentGroupGuid)) parentGroupGuid = nullGuid ;
		// GRP_ORDER is used for sorting and is selected, but it is not copied into the item.
		String sql = "SELECT GRP_GUID, GRP_NAME, GRP_TITLE, GRP_DESCR, GRP_PARENTGUID, GRP_ORDER"
			+" FROM JQSYS_DD_TABLEGRPS WHERE GRP_PARENTGUID = ? ORDER BY GRP_ORDER" ;
		
		ArrayList list = new ArrayList() ;
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					st.setString(1,parentGroupGuid) ;
					ResultSet rs = st.executeQuery() ;
					try{
						while(rs.next()){
							TableGroupItem group = new TableGroupItem() ;
							group.setGuid(rs.getString(1)) ;
							group.setName(rs.getString(2)) ;
							group.setTitle(rs.getString(3)) ;
							group.setDescription(rs.getString(4)) ;
							// Storing the parent guid lets a caller walk down the tree by passing
							// each group's own guid back into this method.
							group.setParentGuid(rs.getString(5)) ;
							
							list.add(group) ;
						}
						
						return (TableGroupItem[]) list.toArray(new TableGroupItem[0]) ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取分组对象产生错误",ex) ;
		}
	}
	
	/**
	 * 获取分组的数据表对象列表，groupGuid为空时返回不属于任何分组的数据表
	 */
	public TableItem[] getTablesByGroup(String groupGuid) throws DictException{
		// True means the caller wants tables that belong to no group, which needs a different
		// query and no parameter.
		boolean isOutsize = StringUtils.isEmpty(groupGuid) ;
		// Ungrouped tables are those whose guid appears in no REL_RPTGUID, ordered by their global
		// TB_ORDER. Grouped tables are joined through JQSYS_DD_TABLERELS and ordered by REL_ORDER,
		// their position within that group.
		String sql = isOutsize 
			? "SELECT TB_GUID, TB_NAME, TB_TITLE, TB_TABLETYPE, TB_DESCRIPTION FROM JQSYS_DD_TABLES"
				+" WHERE JQSYS_DD_TABLES.TB_GUID NOT IN (SELECT REL_RPTGUID FROM JQSYS_DD_TABLERELS)"
				+" ORDER BY JQSYS_DD_TABLES.TB_ORDER"
			: "SELECT TB_GUID, TB_NAME, TB_TITLE, TB_TABLETYPE, TB_DESCRIPTION FROM JQSYS_DD_TABLERELS, JQSYS_DD_TABLES"
					+" WHERE JQSYS_DD_TABLES.TB_GUID = JQSYS_DD_TABLERELS.REL_RPTGUID"
					+" AND JQSYS_DD_TABLERELS.REL_GRPGUID = ?"
					+" ORDER BY JQSYS_DD_TABLERELS.REL_ORDER" ;
		ArrayList list = new ArrayList() ;
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					// Only the grouped query has a placeholder; binding index 1 on the
					// parameterless query would fail, which is why the binding is guarded.
					if(!isOutsize) st.setString(1,groupGuid) ;
					ResultSet rs = st.executeQuery() ;
					try{
						while(rs.next()){
							TableItem item = new TableItem() ;
							item.setGuid(rs.getString(1)) ;
							item.setName(rs.getString(2)) ;
							item.setTitle(rs.getString(3)) ;
							item.setTableType(rs.getInt(4)) ;
							item.setDescription(rs.getString(5)) ;
							
							list.add(item) ;
						}
						
						return (TableItem[]) list.toArray(new TableItem[0]) ;
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取分组数据表对象产生错误",ex) ;
		}
	}
	
	/**
	 * 根据分组名称获取指定的分组对象
	 */
	public TableGroupItem getTableGroup(String groupName) throws DictException{
		// Exact match on GRP_NAME; only the first matching row is used.
		String sql = "SELECT GRP_GUID, GRP_NAME, GRP_TITLE, GRP_DESCR, GRP_PARENTGUID, GRP_ORDER"
			+" FROM JQSYS_DD_TABLEGRPS WHERE GRP_NAME = ? " ;
		
		try{
			Connection conn = this.openConnection() ;
			try{
				PreparedStatement st = conn.prepareStatement(sql) ;
				try{
					st.setString(1, groupName) ;
					ResultSet rs = st.executeQuery() ;
					try{
						if(rs.next()){
							TableGroupItem group = new TableGroupItem() ;
							group.setGuid(rs.getString(1)) ;
							group.setName(rs.getString(2)) ;
							group.setTitle(rs.getString(3)) ;
							group.setDescription(rs.getString(4)) ;
							group.setParentGuid(rs.getString(5)) ;
							
							return group ;
						}else{
							// The not-found case uses the same text as the outer wrapper, so both
							// levels of the exception read alike and neither names the group.
							throw new DictException("读取分组对象产生错误") ;
						}
					}finally{
						rs.close() ;
					}
				}finally{
					st.close() ;
				}
			}finally{
				conn.close() ;
			}
		}catch(Exception ex){
			throw new DictException("读取分组对象产生错误",ex) ;
		}
	}

}
