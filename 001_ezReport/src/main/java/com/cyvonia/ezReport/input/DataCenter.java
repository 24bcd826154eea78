/*
 * Holds the editable data of an input report: one DatasetBuffer per dataset, kept in a StringList
 * under its upper-cased name. initialize must succeed before any other instance method, because
 * they all read the datasets list. It pairs the i-th report dataset definition with the i-th
 * dataset of the data environment. loadDatasetData fills a buffer and attaches its definition, and
 * applyUpdates later saves each buffer whose definition allows input through its named data
 * source. Static helpers read one InputDataSet field as a typed object or as a string;
 * extractRecordKey uses the string form to build a record key.
 */
package com.cyvonia.ezReport.input;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.ezReport.engine.DataLib;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.util.DBConnect;
import com.cyvonia.util.StringList;
import com.cyvonia.util.StringUtils;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 集中管理输入报表填报时涉及到的所有数据，包括数据集、字段和记录。
 */
public class DataCenter {
	public DataCenter() {
	}
	
	//================ Dataset buffers ==========================
	
	/**
	 * 数据集缓冲区
	 */
	private StringList datasets = null;		//DatasetBuffer

	/**
	 * 初始化数据集缓冲区。根据报表定义创建数据集缓冲区及其字段。
	 * @param report
	 * @param dataEnv
	 * @throws InputException
	 */
	public void initialize(Report report, DataEnv dataEnv) throws InputException {
		// Once buffers exist, further calls return at once, so a different report or environment
		// passed later is ignored.
		if(datasets!=null) return;

		datasets = new StringList();
		try {
			// Definitions and data environment datasets are matched only by position i, so both
			// must list datasets in the same order.
			for(int i=0; i<report.getDataSetDefs().size(); i++) {
				DataSetDef dsDef = report.getDataSetDefs().get(i);
				// The name is upper-cased here, and findDataset upper-cases its argument, so
				// dataset lookups ignore case.
				DatasetBuffer buffer = new DatasetBuffer(dsDef.getName().toUpperCase());
				InputDataSet dataSet = dataEnv.getDataSet(i);
				buffer.initFields(dsDef.getFields(), dataSet.getMetaData());
				datasets.add(buffer.getName(), buffer);
			}
		}
		catch(Exception ex) {
			// The datasets list is assigned before the loop, so after a failure it is cleared and
			// a later call to initialize starts again.
			datasets = null;
			throw new InputException(ex);
		}
	}
	/**
	 * 数据集数目。
	 */
	public int getDatasetCount() {
		// Throws NullPointerException if initialize has not yet succeeded, since datasets is still
		// null.
		return datasets.size();
	}
	/**
	 * 获取指定序号的数据集，序号从0开始。
	 */
	public DatasetBuffer getDataset(int index) {
		return (DatasetBuffer)datasets.getObject(index);
	}
	/**
	 * 按名称查找数据集，返回null表示未找到。
	 */
	public DatasetBuffer findDataset(String name) {
		// name must be non-null; upper-casing matches the keys stored by initialize.
		int i = datasets.indexOf(name.toUpperCase());
		return i<0? null : (DatasetBuffer)datasets.getObject(i);
	}
	/**
	 * 从输入数据集加载指定数据集的数据。
	 */
	public void loadDatasetData(DataSetDef dsDef, InputDataSet data) throws Exception {
		DatasetBuffer ds = findDataset(dsDef.getName().toUpperCase());
		// DatasetBuffer.loadData returns early when the buffer already holds records, so only the
		// first load fills it, while the definition below is replaced on every call.
		ds.loadData(data);
		ds.setDataSetDef(dsDef);
	}
	
	//================ Fields ==========================
	
	/**
	 * 查找字段信息。
	 * @param dsName 数据表名称
	 * @param fieldName 字段名称
	 * @return 返回找到的字段信息，未找到返回null。
	 */
	public FieldInfo findField(String dsName, String fieldName) {
		DatasetBuffer ds = findDataset(dsName.toUpperCase());
		return ds!=null ? ds.findField(fieldName) : null;
	}

	//================ Records ==========================

	/**
	 * 读取指定名称字段的值，字段不存在时返回null。
	 */
	public static Object readInputDatasetField(InputDataSet data,
			String fieldName) throws Exception {
		int i = data.fieldIndexOf(fieldName);
		// A negative index means the field does not exist, which gives null rather than an
		// exception.
		return i<0? null : readInputDatasetField(data, i);
	}
	/**
	 * 读取指定序号字段的值。
	 * @param data 数据集
	 * @param index 字段序号
	 */
	public static Object readInputDatasetField(InputDataSet data, int index) throws DBException {
		Object value=null;
		// The metadata type code picks the accessor: 1 boolean, 5 int, 3 double, 6 string
		// (trimmed), and 2 or 1111 date. Any other code throws a DBException naming the field and
		// the code.
		switch(data.getMetaData().getFieldType(index)) {
		case 1:
			value = data.getBoolean(index);
			break;
		case 5:
			value = new Integer(data.getInt(index));
			break;
		case 3:
			value = new Double(data.getDouble(index));
			break;
		case 6:
			value = data.getString(index);
			if (value!=null) value = ((String)value).trim();
			break;
		case 2:
		case 1111:
			value = data.getDate(index);
			break;
		default:
			throw new DBException(
					"字段["+data.getMetaData().getFieldName(index)
					+"]的数据类型("+data.getMetaData().getFieldType(index)
					+")无法支持或未知，请检查数据集设置！");
		}
		// wasNull is checked after the read, so an SQL NULL gives null even where the accessor
		// returned 0 or false.
		return data.wasNull()? null : value;
	}
	/**
	 * 以字符串的形式读取指定名称字段的值，字段不存在时返回null。
	 */
	public static String readInputDatasetFieldAsString(InputDataSet data,
			String fieldName) throws DBException {
		int i = data.fieldIndexOf(fieldName);
		return i<0? null : readInputDatasetFieldAsString(data, i);
	}
	/**
	 * 以字符串的形式读取指定序号字段的值。
	 * @param data 数据集
	 * @param index 字段序号
	 */
	public static String readInputDatasetFieldAsString(InputDataSet data,
			int index) throws DBException {
		Object value=null;
		switch(data.getMetaData().getFieldType(index)) {
		case 1:
			value = Boolean.toString(data.getBoolean(index));
			break;
		case 5:
			value = Integer.toString(data.getInt(index));
			break;
		case 3:
			// Only this branch checks the decimal count; with decimals the raw double is printed,
			// so 2.5 becomes "2.5".
			if (data.getMetaData().getFieldDecimal(index)==0) {
				//如果小数位数为0，则按数值类型格式化整数输出
				double dValue = data.getDouble(index);
				value = DataLib.formatValue(
					new Double(dValue), 3, null, 0, false);
			} else {
				value = Double.toString(data.getDouble(index));
			}
			break;
		case 6:
			value = data.getString(index);
			if (value!=null) value = ((String)value).trim();
			break;
		case 2:
		case 1111:
			// Dates go through DataLib.valueToString, so the text format is set there and not
			// here.
			value = DataLib.valueToString(data.getDate(index), false);
			break;
		default:
			throw new DBException("不支持的数据类型"
					+data.getMetaData().getFieldType(index));
		}
		// Every branch stores a String or null, so the cast holds; an SQL NULL again gives null,
		// not "0" or "false".
		return data.wasNull()? null : (String)value;
	}
	/**
	 * 读取某个数据集的关键字段拼接成主键字符串。数据集通过FieldInfo.isKeyField属性标识关键字段。
	 */
	public String extractRecordKey(String datasetName, InputDataSet data) throws Exception {
		// findDataset upper-cases the name, so any case works; an unknown dataset gives null
		// instead of a key.
		DatasetBuffer ds = findDataset(datasetName);
		if(ds==null) return null;
		
		// Key field values in field order, each URL-encoded as GB2312 and joined by "&"; keys "A
		// B" and 7 give "A+B&7". A null value leaves only its separator, as in RecordBuffer.
		String key = "";
		for(int i=0; i<ds.getFieldCount(); i++) {
			FieldInfo field = ds.getField(i);
			if(!field.getIsKeyField()) continue;
			if(key.length()>0) key+="&";
			String value = readInputDatasetFieldAsString(data,field.getFieldName());
			if(value!=null) key+=URLEncoder.encode(value, "GB2312");
		}
		return key;
	}
	/**
	 * 保存缓冲区数据更新到SQL DBMS数据库系统。
	 */
	public void applyUpdates() throws InputException {
		for(int i=0; i<getDatasetCount(); i++) {
			DatasetBuffer ds = getDataset(i);
			// A buffer without a definition (never passed to loadDatasetData) or one whose
			// definition forbids input is not saved.
			if(ds.getDataSetDef()==null || !ds.getDataSetDef().allowInput())
				continue;

			String dsName = ds.getDataSetDef().getDataSourceName();
			// A dataset with no data source name is skipped without error.
			if(StringUtils.isEmpty(dsName)) continue;

			javax.sql.DataSource dsrc = DataSourceManager.findDataSource(dsName);
			// An unknown source stops the loop, and buffers earlier in the list have already been
			// saved.
			if(dsrc==null)
				throw new InputException("数据源不存在："+dsName);
			try {
				// Each buffer gets its own connection wrapper; any failure is wrapped in an
				// InputException and the remaining datasets are not saved.
				ds.applyUpdates(new ReportDBConnect(dsrc));
			}
			catch (Exception e) {
				throw new InputException(e);
			}
		}
	}
	/**
	 * A DBConnect that opens each connection from the given javax.sql.DataSource.
	 */
	private static class ReportDBConnect extends DBConnect {
		private DataSource dataSrc;
		public ReportDBConnect(DataSource dataSrc) {
			this.dataSrc = dataSrc;
		}
		protected Connection createConnection() throws SQLException {
			return dataSrc.getConnection();
		}
	}
}
