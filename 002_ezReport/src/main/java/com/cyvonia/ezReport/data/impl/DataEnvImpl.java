/*
 * Supplies a report's data sets by name. initialize stores the report and substitutes report
 * variables into the definition text of data sets of types 0, 1 and 3, saving the originals in
 * snapshots. createDataSet builds an input data set according to the type. getDataSet caches it in
 * finder, attaches a listener and opens it. datasets holds every created instance so that
 * closeAllDataSet can close them all, clear both collections and restore the saved texts.
 * initialize must run first, because every other method uses the report and collections it sets
 * up.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.data.Closeable;
import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.processor.BuildinDataInitiator;
import com.cyvonia.ezReport.data.processor.DataInitEvent;
import com.cyvonia.ezReport.data.processor.InitiatorFactory;
import com.cyvonia.ezReport.engine.FmlException;
import com.cyvonia.ezReport.engine.FmlProcessorManager;
import com.cyvonia.ezReport.engine.functions.SqlFilterListener;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.ParameterNotExistsException;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.DataSetEvent;
import com.cyvonia.sql.DataSetListener;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.sql.impl.DBaseInputDataSet;
import com.cyvonia.sql.impl.DBaseOutputDataSet;
import com.cyvonia.util.StrValue;
import com.cyvonia.db.DBMetaData;
import com.cyvonia.db.DBMetaDataFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

public class DataEnvImpl implements DataEnv {
	/** 报表定义 */
	protected Report report;

	private List datasets;
	/**
	 * Holds original definition texts indexed like the report's data set definitions; a slot stays
	 * null when no substitution happened.
	 */
	private Object[] snapshots;
	/**
	 * Maps a name to the first data set created for it; getDataSet reuses that instance.
	 */
	private HashMap finder;

	/**
	 * Reads the data set from its embedded bytes. If javaInfo[0] names an initiator class, the
	 * fields are copied into a new output data set, the initiator fills it (receiving javaInfo[1]
	 * through DataInitEvent), and a fresh input data set over the filled bytes is returned. If the
	 * class is not found, a message is printed and the unfilled data set is returned.
	 */
	private InputDataSet createInternalDataSet(DataSetDef dataSetDef) throws DataException {
		byte[] data = dataSetDef.getExtraData();
		DBaseInputDataSet inputDataSet = new DBaseInputDataSet(data);
		String[] javaInfo = dataSetDef.getJavaClassInfo();
		if (javaInfo[0] != null && javaInfo[0].length() != 0) {
			BuildinDataInitiator dataInitiator = null;
			try {
				dataInitiator = InitiatorFactory.createDataInitiator(javaInfo[0]);
			} catch (ClassNotFoundException e) {
				System.err.println("数据集[" + dataSetDef.getName() + "]指定初始化类(" + javaInfo[0] + ")没有找到，无法进行初始化");
				return inputDataSet;
			} catch (IllegalAccessException e) {
				throw new DataException("创建数据集初始化类(" + javaInfo[0] + ")失败", e);
			} catch (InstantiationException e) {
				throw new DataException("创建数据集初始化类(" + javaInfo[0] + ")失败", e);
			}
			try {
				DBaseOutputDataSet dataset = new DBaseOutputDataSet();
				try {
					inputDataSet.open();
					dataset.getFields().copyFrom(inputDataSet.getFields());
					// The input is closed before createTable; only its field layout is used.
					inputDataSet.close();
					dataset.createTable();
				} catch (DBException e) {
					throw new DataException("初始化内建数据集时打开数据集失败", e);
				}
				dataInitiator.fillDataset(dataset, new DataInitEvent(report, dataSetDef, javaInfo[1]));
				data = dataset.getBytes();
			} finally {
				// Runs even if filling fails; errors from close are only printed.
				if (dataInitiator instanceof Closeable) {
					Closeable c = (Closeable) dataInitiator;
					try {
						c.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			return new DBaseInputDataSet(data);
		} else {
			return inputDataSet;
		}
	}

	/**
	 * The connection goes into the ResultSetInputDataSet unclosed; GroupPagedDataEnv overrides
	 * this method for its master data set.
	 */
	protected InputDataSet createDBDataSet(DataSetDef dataSetDef) throws DataException {
		DataSource ds = null;
		ds = DataEnvImpl.openDataSource(dataSetDef, report);
		if (ds == null) {
			throw new DataException("数据源" + dataSetDef.getDataSourceName() + "没有注册");
		}
		Connection conn = null;
		try {
			conn = ds.getConnection();
		} catch (SQLException e) {
			throw new DataException(e);
		}
		return new ResultSetInputDataSet(conn, report, dataSetDef);
	}

	/**
	 * A name in braces is an indirection. For "{dsParam}", the report parameter dsParam is read
	 * and its toString is looked up instead. A missing or null parameter throws. Callers treat a
	 * null result as a data source that is not registered.
	 */
	public static DataSource openDataSource(DataSetDef dataSetDef, Report report) throws DataException {
		String ref = dataSetDef.getDataSourceName();
		if (ref.startsWith("{") && ref.endsWith("}")) {
			String realRef = ref.substring(1, ref.length() - 1);

			Object parameterValue = null;
			try {
				parameterValue = report.getParameters().getValue(realRef);
			} catch (ParameterNotExistsException e) {
				throw new DataException("数据集" + dataSetDef.getName() + "关联数据源参数" + dataSetDef.getDataSourceName() + "不存在", e);
			}
			if (parameterValue == null)
				throw new DataException("数据集" + dataSetDef.getName() + "关联数据源参数" + dataSetDef.getDataSourceName() + "没有设置值");
			ref = parameterValue.toString();
		}

		return DataSourceManager.findDataSource(ref);
	}

	/** The data source of a data set, as the paged environments open it (tests hand in their own). */
	protected DataSource dataSourceOf(DataSetDef dataSetDef) throws DataException {
		return openDataSource(dataSetDef, report);
	}

	/** Lower-case database product name for the paged data sets; H2 gives the database its MODE imitates. */
	protected static String productName(Connection conn) throws SQLException {
		String name = conn.getMetaData().getDatabaseProductName().toLowerCase();
		if (name.equals("h2")) {
			int type = DBMetaDataFactory.initDBMetaData(conn).databaseType();
			name = type == DBMetaData.ORACLE ? "oracle" : type == DBMetaData.SQLSERVER ? "sqlserver" : type == DBMetaData.MYSQL ? "mysql" : name;
		}
		return name;
	}

	/**
	 * Same steps as createDBDataSet, but for procedure data sets (type 3).
	 */
	private InputDataSet creataProcedureDataset(DataSetDef dataSetDef) throws DataException {
		DataSource ds = openDataSource(dataSetDef, report);
		if (ds == null) {
			throw new DataException("数据源" + dataSetDef.getDataSourceName() + "没有注册");
		}
		Connection conn = null;
		try {
			conn = ds.getConnection();
		} catch (SQLException e) {
			throw new DataException(e);
		}
		return new ProcedureInputDataSet(conn, report, dataSetDef);
	}

	public void initialize(Report _report) throws DataException {
		report = _report;
		// Sized to the number of definitions at this moment; closeAllDataSet later indexes it with
		// the list's size at that time.
		snapshots = new String[report.getDataSetDefs().size()];
		datasets = new ArrayList();
		finder = new HashMap();
		try {
			replaceReportVariables();
		} catch (FmlException e) {
			throw new DataException(e);
		}
	}

	private void replaceReportVariables() throws FmlException {
		FmlProcessorManager pm = new FmlProcessorManager(report);
		// The listener receives this environment and is added before pm.initialize.
		pm.addFunctionListener(new SqlFilterListener(report, this));
		pm.initialize(null, null);
		StrValue value = new StrValue();
		for (int i = 0; i < report.getDataSetDefs().size(); i++) {
			DataSetDef ds = report.getDataSetDefs().get(i);
			// 只处理数据库类和存储过程类数据集
			if (ds.getDataSetType() != 0 && ds.getDataSetType() != 1
					&& ds.getDataSetType() != 3)
				continue;
			// When the processor produces substituted text, the original is saved first so that
			// closeAllDataSet can put it back.
			if (pm.replaceVarValues(ds.getDefineText(), value)) {
				snapshots[i] = ds.getDefineText();
				ds.setDefineText(value.value);
			}
		}
	}

	public void unInitialize() throws DataException {
		closeAllDataSet();
	}

	public boolean dataSetExists(String name) {
		return this.report.getDataSetDefs().exits(name);
	}

	/**
	 * An unknown name or an unhandled type throws. finder keeps only the first instance for a
	 * name, but each new instance goes into datasets so that closeAllDataSet reaches it.
	 */
	public InputDataSet createDataSet(String name) throws DataException {
		DataSetDef ds = this.report.getDataSetDefs().find(name);
		InputDataSet dataSet = null;
		if (ds != null) {
			switch (ds.getDataSetType()) {
			case 0:
			case 1:
				dataSet = createDBDataSet(ds);
				break;
			case 2:
				dataSet = createInternalDataSet(ds);
				break;
			case 3:
				dataSet = this.creataProcedureDataset(ds);
				break;
			default:
				break;
			}
		}
		if (dataSet == null)
			throw new DataException("无法获取指定的数据集" + name);
		if (!finder.containsKey(name))
			finder.put(name, dataSet);
		datasets.add(dataSet);
		return dataSet;
	}

	public int getDatasetCount() {
		return this.report.getDataSetDefs().size();
	}

	public String getDataSetName(int index) {
		return this.report.getDataSetDefs().get(index).getName();
	}

	public InputDataSet getDataSet(int index) throws DataException {
		return getDataSet(this.report.getDataSetDefs().get(index).getName());
	}

	/**
	 * Creates the data set on first use, gives it a new InputDataSetListener on every call, and
	 * opens it only if it is inactive. If opening fails, the instance stays in finder.
	 */
	public InputDataSet getDataSet(String name) throws DataException {
		if (name == null || name.length() == 0)
			throw new DataException("数据集名称不能为空！");
		InputDataSet dataSet = (InputDataSet) finder.get(name);
		if (dataSet == null)
			dataSet = createDataSet(name);
		dataSet.resetListener(new InputDataSetListener());
		if (!dataSet.isActive()) {
			try {
				dataSet.open();
			} catch (Exception e) {
				throw new DataException("打开数据集[" + name + "]失败", e);
			}
		}
		return dataSet;
	}

	public void closeAllDataSet() {
		for (int i = 0; i < datasets.size(); i++) {
			InputDataSet idataSet = (InputDataSet) datasets.get(i);
			// The listener is detached before closing, because its afterEvent would otherwise
			// remove entries from datasets while this loop walks it by index.
			idataSet.resetListener(null);
			if (idataSet.isActive()) {
				try {
					idataSet.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		datasets.clear();
		finder.clear();
		//恢复替换参数的数据集
		for (int i = 0; i < report.getDataSetDefs().size(); i++) {
			if (snapshots[i] != null) {
				report.getDataSetDefs().get(i).setDefineText((String) snapshots[i]);
			}
		}
	}

	/**
	 * Closes only the instance finder holds for this name and removes it from both collections.
	 */
	public void closeDataSet(String name) {
		InputDataSet dataSet = (InputDataSet) finder.get(name);
		if (dataSet != null) {
			dataSet.resetListener(null);
			if (dataSet.isActive()) {
				try {
					dataSet.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finder.remove(name);
			datasets.remove(dataSet);
		}
	}

	/**
	 * 输入数据集监听器类
	 * 
	 */
	private class InputDataSetListener implements DataSetListener {
		/**
		 * Reverse lookup by identity. It returns null when the data set is not in finder, and then
		 * the remove in afterEvent changes nothing.
		 */
		private String getDataSetName(InputDataSet dataset) {
			for (Map.Entry element : (Set<Map.Entry>) finder.entrySet()) {
				if (element.getValue() == dataset)
					return (String) element.getKey();
			}
			return null;
		}

		public void afterEvent(DataSetEvent event) {
			if (event.getEvent() == 2) {
				String name = getDataSetName((InputDataSet) event.getDataset());
				// 当数据集关闭的时候
				finder.remove(name);
				datasets.remove(event.getDataset());
			}
		}
	}

	/**
	 * Returns null for every property name.
	 */
	public Object getProperty(String propertyName) {
		return null;
	}

}
