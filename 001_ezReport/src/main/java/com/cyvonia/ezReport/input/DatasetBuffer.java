/*
 * An MDETable that holds one dataset's fields and records while a report is being filled in.
 * initFields must run first. It registers a FieldInfo for each runtime column and turns the key
 * fields into MDE dimensions. Encoded key strings are then decoded against those dimensions to
 * find, create, read or delete records. loadData adds one RecordBuffer for each input row, but
 * only while the table is empty. applyUpdates hands saving to MDETable.saveData, and getTableName
 * and writeField override base-class behaviour. A current-record pointer is kept for callers and
 * is independent of the record list.
 */
package com.cyvonia.ezReport.input;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.FieldDef;
import com.cyvonia.ezReport.report.FieldDefs;
import com.cyvonia.mde.MDEAdditionalIndex;
import com.cyvonia.mde.MDEDataInfo;
import com.cyvonia.mde.MDEDimValueSet;
import com.cyvonia.mde.MDEDimension;
import com.cyvonia.mde.MDEException;
import com.cyvonia.mde.MDEField;
import com.cyvonia.mde.MDERecord;
import com.cyvonia.mde.MDETable;
import com.cyvonia.sql.DataTypes;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.sql.InputDataSetMetaData;
import com.cyvonia.util.DBConnect;
import com.cyvonia.util.DuplicationException;
import com.cyvonia.util.IntValue;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.StringUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatasetBuffer extends MDETable {
	/**
	 * Wraps the table's own field set, so adding through fieldList also adds to dataInfo.fields().
	 */
	FieldList fieldList;
	private DataSetDef dataSetDef;

	public DatasetBuffer(String name) {
		super(new MDEDataInfo(name));
		fieldList = new FieldList(dataInfo.fields());
	}
	/**
	 * 初始化字段信息（先从报表定义信息中取，若无则从输入数据集取），并且把关键字段转换成维度信息。
	 * @throws InputException
	 */
	public void initFields(FieldDefs dataFields, InputDataSetMetaData meta)
			throws InputException {
		// Metadata indexes start at 1, while fieldList indexes start at 0.
		for (int i = 1; i <= meta.getFieldCount(); i++) {
			// find may return null for a column with no design-time definition; FieldInfo then
			// uses a blank FieldDef.
			FieldDef fieldDef = dataFields.find(meta.getFieldName(i));
			FieldInfo fieldInfo = new FieldInfo(fieldDef);
			fieldInfo.setDatasetName(dataInfo.getName().toUpperCase());
			// The stored field name is upper-case, which matches findField and FieldList lookups
			// that upper-case their argument.
			fieldInfo.setFieldName(meta.getFieldName(i).toUpperCase());
			fieldInfo.setFieldType(meta.getFieldType(i));

			fieldInfo.correctFieldInfo();
			fieldList.add(fieldInfo);
		}
		// The field set is completed before the dimension pass below reads it back.
		fieldList.complete();
		for (int i = 0; i < fieldList.size(); i++) {
			FieldInfo fld = fieldList.get(i);
			if (fld.getIsKeyField()) {
				int type = fld.getFieldType();
				// Key fields must have type code 6 or 5, otherwise an InputException is thrown; a
				// code-3 field whose definition declares 5 is accepted as 5.
				if (type == 3
						&& fld.getFieldDef().getDataType() == 5)
					type = 5;
				if (type != 6 && type != 5)
					throw new InputException("主键字段只能是字符类型或者整数类型");
				MDEDimension dim = new MDEDimension();
				dim.name = StringUtils.upperCase(fld.getName());
				dim.title = fld.getName();
				dim.fieldName = StringUtils.upperCase(fld.getFieldName());
				// isString uses the field's own type, so a code-3 field accepted as an integer key
				// gets false.
				dim.isString = fld.getFieldType() == 6;
				dim.object = fld.getName();
				dim.order = JqLib.toFixedString(i, 8);
				dataInfo.dimensions().add(dim);
			}
		}
		// Must follow all dimension additions; every later key decode uses these dimensions.
		dataInfo.complete();
	}
	/**
	 * 当前数据集所属的数据集定义。
	 */
	public DataSetDef getDataSetDef() {
		return dataSetDef;
	}
	/**
	 * 当前数据集所属的数据集定义。
	 */
	public void setDataSetDef(DataSetDef dataSetDef) {
		this.dataSetDef = dataSetDef;
	}
	//================ Fields ==========================
	/**
	 * 字段数目。
	 */
	public int getFieldCount() {
		return fieldList.size();
	}
	/**
	 * 获取指定序号的字段信息，序号从0开始。
	 */
	public FieldInfo getField(int index) {
		return fieldList.get(index);
	}
	/**
	 * 获取指定序号的字段信息，序号从0开始，若序号超出范围返回null。
	 */
	public FieldInfo getFieldSafe(int index) {
		// Out of range, for example -1 or getFieldCount(), gives null instead of an exception.
		return (index>=0 && index<fieldList.size())? fieldList.get(index) : null;
	}
	/**
	 * 按名称查找字段，返回null表示未找到。
	 */
	public FieldInfo findField(String name) {
		return fieldList.findByFieldName(name.toUpperCase());
	}
	/**
	 * 读取关键字段列表，key为字段名，value为null。
	 */
	public void extractKeyFields(HashMap keyFields) {
		// Keys are the stored (upper-cased) field names; any value already in the map under those
		// keys is replaced by null.
		for(int i=0; i<fieldList.size(); i++) {
			FieldInfo fld = fieldList.get(i);
			if(fld.getIsKeyField()) 
				keyFields.put(fld.getFieldName(), null);
		}
	}

	//================ Records ==========================
	/**
	 * 建立一条空白的记录，并不加入到记录集中。
	 */
	public MDERecord createRecord() {
		return new RecordBuffer(fieldList, dataInfo);
	}
	/**
	 * 记录的数量。
	 */
	public int getRecordCount() {
		return super.size();
	}
	/**
	 * 获取指定编号的记录，编号范围是：0 ~ （调用getRecordCount返回的数量-1）。
	 */
	public RecordBuffer getRecord(int index) {
		return (RecordBuffer)get(index);
	}
	/**
	 * 按主键查找记录，若找不到或主键无法解码返回null。
	 * @param encodedKey 包含主键信息的编码字符串。
	 * @throws MDEException 
	 */
	public RecordBuffer findRecord(String encodedKey) throws MDEException {
		// The value set is built on the key dimensions from initFields, so encodedKey must carry
		// values for exactly those keys.
		MDEDimValueSet dvs = new MDEDimValueSet(dataInfo.dimensions());
		try {
			dvs.decodeData(encodedKey);
		}
		catch (MDEException e) {
			// A key that cannot be decoded is printed and becomes null; findOrCreateRecord then
			// calls appendRecord, whose decode of the same key throws MDEException.
			e.printStackTrace();
			return null;
		}
		return (RecordBuffer)dvFind(dvs);
	}
	/**
	 * 如果找不到指定主键对应的记录，则建立一个新的记录，并加入记录集中，返回新创建的
	 * 记录;如果找到，返回该记录。主键(请参见findRecord)
	 */
	public RecordBuffer findOrCreateRecord(String encodedKey) throws MDEException {
		RecordBuffer r = findRecord(encodedKey);
		if(r==null) {
			try {
				r = appendRecord(encodedKey);
			}
			catch (DuplicationException e) {
				// A duplicate key is reported as MDEException, so callers handle only one
				// exception type.
				throw new MDEException(e);
			}
		}
		return r;
	}
	/**
	 * 根据字段值快速查找记录，如果找不到，返回null。
	 */
	public RecordBuffer findByFieldValue(FieldInfo field, Object fieldValue) {
		// Searches through the MDEField behind the FieldInfo, the same object the table indexes.
		return (RecordBuffer)super.fvFind(field.fld, fieldValue);
	}
	/**
	 * 作用同findByFieldValue()，但可以查询出多个记录。
	 */
	public List findRecordsByFieldValue(FieldInfo field, Object fieldValue) {
		int index;

		// The additional index keeps equal values in a contiguous run, so a first match at 4 and a
		// last at 6 give records 4, 5 and 6; no match gives an empty list.
		MDEAdditionalIndex idx = getAdditionalIndex(field.fld);
		index = idx.searchfirst(fieldValue);
		if (index >= 0) {
			int end = idx.searchlast(fieldValue);
			List rlist = new ArrayList(end - index + 1);
			while (index <= end) {
				rlist.add(idx.getValue(index));
				index++;
			}
			return rlist;
		}
		else {
			return new ArrayList(0);
		}
	}

	/**
	 * Not cleared when records are deleted or reloaded.
	 */
	private RecordBuffer currentRecord = null;
	/**
	 * 当前行
	 * @return
	 */
	public RecordBuffer getCurrentRecord() {
		return currentRecord;
	}
	/**
	 * 按序号设置当前行
	 * @param index
	 */
	public void setCurrentRecord(int index) {
		// Reads the base class records list directly; the index is not range-checked here.
		this.currentRecord = (RecordBuffer) records.get(index);
	}
	/**
	 * 设置当前行
	 * @param currentRecord
	 */
	public void setCurrentRecord(RecordBuffer currentRecord) {
		this.currentRecord = currentRecord;
	}

	/**
	 * 追加一条记录。
	 * @throws MDEException 
	 */
	public RecordBuffer appendRecord() throws MDEException {
		return (RecordBuffer)super.newRecord();
	}
	/**
	 * 追加一条记录。如果关键字段重复，则抛出DuplicationException异常
	 * @param encodedKey 包含关键字段信息的编码字符串。
	 * @throws DuplicationException 关键字段重复
	 * @throws MDEException 一般错误
	 */
	public RecordBuffer appendRecord(String encodedKey)
			throws DuplicationException, MDEException {
		MDEDimValueSet dvs = new MDEDimValueSet(dataInfo.dimensions());
		dvs.decodeData(encodedKey);
		return (RecordBuffer)super.newRecord(dvs,false);
	}
	/**
	 * 删除记录
	 * @throws MDEException 
	 */
	public void deleteRecord(String encodedKey) throws MDEException {
		RecordBuffer rec = findRecord(encodedKey);
		if(rec!=null) {
			deleteRecord(rec);
		}
	}
	/**
	 * 删除记录
	 */
	public void deleteRecord(RecordBuffer rec) {
		rec.delete();
	}
	/**
	 * 尝试读数据库记录。如果记录不存在，不会创建新的记录。
	 * @param connect 数据库连接
	 * @param encodedKey 编码的关键字段
	 * @throws MDEException 一般错误
	 */
	public RecordBuffer getRecord(DBConnect connect, String encodedKey)
			throws MDEException {
		MDEDimValueSet dvs = new MDEDimValueSet(dataInfo.dimensions());
		dvs.decodeData(encodedKey);
		return (RecordBuffer)super.getRecord(connect, dvs, false);
	}

	public void applyUpdates(DBConnect connect) throws MDEException {
		super.saveData(connect);
	}
	
	public void loadData(DataEnv dataEnv) throws Exception {
		// Already-loaded data is kept, so calling this again does not query the environment's
		// dataset a second time.
		if (size() > 0)
			return;
		InputDataSet data = dataEnv.getDataSet(getName());
		data.open();
		loadData(data);
	}

	public void loadData(InputDataSet data) throws Exception {
		if(size()>0) return;
		
		data.first();
		// Each row reached by next() becomes an appended record filled by loadRecordData.
		while(data.next()) {
			RecordBuffer r = this.appendRecord();
			r.loadRecordData(data);
		}
	}
	
	protected String getTableName() {
		// Without a definition or its fields the base table name is used. Otherwise the first
		// field that allows input and names a table decides; for example, NONE/"T1" followed by
		// EDITOR/"T2" gives "T2".
		if((dataSetDef == null) || (dataSetDef.getFields().size()==0)) {
			return super.getTableName();
		} else {
			for(int i=0; i<dataSetDef.getFields().size(); i++) {
				FieldDef fd = dataSetDef.getFields().get(i);
				if(fd.getInputMethod()!=FieldInfo.INPUT_METHOD_NONE && !StringUtils.isEmpty(fd.getTableName())) 
					return fd.getTableName();
			}
		}
		return super.getTableName();
	}

	protected void writeField(PreparedStatement ps, MDEField recordField,
			IntValue parameterIndex, Object value) throws SQLException {
		// Null values are bound with setNull using the field's SQL type. The shared parameterIndex
		// is incremented after each use, so the next field writes to the next parameter.
		if(value==null) {
			ps.setNull(parameterIndex.value++,
					DataTypes.toJavaSQLType(recordField.dataType));
		} else {
			ps.setObject(parameterIndex.value++, value);
		}
	}
	
}
