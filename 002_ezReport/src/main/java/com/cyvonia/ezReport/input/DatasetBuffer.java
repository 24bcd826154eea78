/*
 * Holds one dataset's fields and records as an MDETable, so records can be found by encoded key,
 * by field value or by position, and then saved through a DBConnect. initFields must run first. It
 * fills the field list from the metadata and turns every key field into an MDEDimension, and later
 * key decoding in findRecord, appendRecord and getRecord builds on those dimensions. Records are
 * RecordBuffer objects over the same field list and data info. They are loaded only into an empty
 * buffer, and callers can mark one of them as the current record.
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
import com.cyvonia.util.comparator.IntegerComparator;
import com.cyvonia.util.comparator.ObjectComparator;
import com.cyvonia.util.comparator.StringComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatasetBuffer extends MDETable
{
	/**
	 * Created from dataInfo.fields() in the constructor and handed to every RecordBuffer made by
	 * createRecord.
	 */
	FieldList			fieldList;
	private DataSetDef	dataSetDef;

	public DatasetBuffer(String name)
	{
		super(new MDEDataInfo(name));

		fieldList = new FieldList(dataInfo.fields());
	}

	/**
	 * Walks the metadata's 1-based field positions and matches each name to a FieldDef. It
	 * upper-cases the dataset and field names and corrects each info before adding it. complete()
	 * closes the list before the key scan, which uses 0-based list positions.
	 */
	public void initFields(FieldDefs fds, InputDataSetMetaData metaData)
			throws InputException
	{
		for (int i = 1; i <= metaData.getFieldCount(); i++)
		{
			FieldDef rFd = fds.find(metaData.getFieldName(i));
			FieldInfo	fi = new FieldInfo(rFd);
			fi.setDatasetName(dataInfo.getName().toUpperCase());
			fi.setFieldName(metaData.getFieldName(i).toUpperCase());
			fi.setFieldType(metaData.getFieldType(i));
			fi.correctFieldInfo();// 修正字段信息
			fieldList.add(fi);
		}
		fieldList.complete();

		for (int i = 0; i < fieldList.size(); i++)
		{
			FieldInfo fi = fieldList.get(i);
			if (fi.getIsKeyField())
			{
				int fieldType = fi.getFieldType();
				// A type-3 field whose definition has data type 5 counts as type 5 for this check
				// only; d.isString below still reads the raw type. A key field of any other type
				// than 5 or 6 makes the whole call fail before dataInfo.complete().
				if (fieldType == 3
						&& fi.getFieldDef().getDataType() == 5)
				{
					fieldType = 5;
				}
				if (fieldType != 6
						&& fieldType != 5)
				{
					throw new InputException("\u4e3b\u952e\u5b57\u6bb5\u53ea\u80fd\u662f\u5b57\u7b26\u7c7b\u578b\u6216\u8005\u6574\u6570\u7c7b\u578b");
				}
				MDEDimension d = new MDEDimension();

				d.name = StringUtils.upperCase(fi.getName());
				d.title = fi.getName();
				d.fieldName = StringUtils.upperCase(fi.getFieldName());
				d.isString = (fi.getFieldType() == 6);
				d.object = fi.getName();
				// The list position, written as an 8-character fixed string, gives each dimension
				// its order, so dimension order follows field order.
				d.order = JqLib.toFixedString(i, 8);
				dataInfo.dimensions().add(d);
			}
		}

		// Runs only after every key dimension is added, because key decoding builds its value sets
		// from dataInfo.dimensions().
		dataInfo.complete();
	}

	public DataSetDef getDataSetDef()
	{
		return dataSetDef;
	}

	public void setDataSetDef(DataSetDef dataSetDef)
	{
		this.dataSetDef = dataSetDef;
	}

	public int getFieldCount()
	{
		return fieldList.size();
	}

	public FieldInfo getField(int index)
	{
		return fieldList.get(index);
	}

	public FieldInfo getFieldSafe(int index)
	{
		// Returns null instead of failing for an index outside 0..size-1, for example -1 or
		// getFieldCount().
		if (index < 0 || index >= fieldList.size()) return null;
		return fieldList.get(index);
	}

	public FieldInfo findField(String fieldName)
	{
		// initFields stores field names upper-cased, so the argument is upper-cased too; a null
		// name throws NullPointerException.
		return fieldList.findByFieldName(fieldName.toUpperCase());
	}

	/**
	 * Puts each key field's name into the caller's map with a null value, so only the key set
	 * carries meaning; an entry already present under such a name is overwritten with null.
	 */
	public void extractKeyFields(HashMap keyFields)
	{
		for (int i = 0; i < fieldList.size(); i++)
		{
			FieldInfo fiFd = fieldList.get(i);
			if (fiFd.getIsKeyField())
			{
				keyFields.put(fiFd.getFieldName(), null);
			}
		}
	}

	public MDERecord createRecord()
	{
		return new RecordBuffer(fieldList, dataInfo);
	}

	public int getRecordCount()
	{
		return super.size();
	}

	public RecordBuffer getRecord(int index)
	{
		return (RecordBuffer) get(index);
	}

	/**
	 * Decodes the key text into one value per dimension and searches by those values. A key that
	 * fails to decode is printed and yields null rather than an exception.
	 */
	public RecordBuffer findRecord(String keyData) throws MDEException
	{
		MDEDimValueSet dv = new MDEDimValueSet(dataInfo.dimensions());
		try
		{
			dv.decodeData(keyData);
		}
		catch (MDEException exception)
		{
			exception.printStackTrace();
			return null;
		}
		return (RecordBuffer) dvFind(dv);
	}

	/**
	 * On a miss the key is decoded again while appending, so a key that failed to decode in
	 * findRecord throws here. A DuplicationException is rewrapped as MDEException.
	 */
	public RecordBuffer findOrCreateRecord(String keyData) throws MDEException
	{
		RecordBuffer r = findRecord(keyData);
		if (r == null)
		{
			try
			{
				r = appendRecord(keyData);
			}
			catch (DuplicationException e)
			{
				throw new MDEException(e);
			}
		}
		return r;
	}

	public RecordBuffer findByFieldValue(FieldInfo fieldInfo, Object obj)
	{
		return (RecordBuffer) super.fvFind(fieldInfo.fld, obj);
	}

	/**
	 * searchfirst and searchlast on the field's additional index bound the run of equal entries; a
	 * match at index positions 4 to 6 returns three records, and no match returns an empty list.
	 */
	public List findRecordsByFieldValue(FieldInfo fieldInfo, Object obj)
	{
		MDEAdditionalIndex index = getAdditionalIndex(fieldInfo.fld);
		int start = index.searchfirst(obj);
		if (start >= 0)
		{
			int end = index.searchlast(obj);
			List r = new ArrayList(end - start + 1);
			while (start <= end)
			{
				r.add(index.getValue(start++));
			}
			return r;
		}
		return new ArrayList(0);
	}

	public RecordBuffer appendRecord() throws MDEException
	{
		return (RecordBuffer) super.newRecord();
	}

	public RecordBuffer appendRecord(String keyData)
			throws DuplicationException, MDEException
	{
		// The key is decoded against the dimensions before the record is created, so a bad key
		// throws MDEException and nothing is appended.
		MDEDimValueSet dv = new MDEDimValueSet(dataInfo.dimensions());
		dv.decodeData(keyData);
		return (RecordBuffer) super.newRecord(dv, false);
	}

	public void deleteRecord(String keyData) throws MDEException
	{
		RecordBuffer dr = findRecord(keyData);
		if (dr != null)
		{
			deleteRecord(dr);
		}
	}

	public void deleteRecord(RecordBuffer dr)
	{
		dr.delete();
	}

	public RecordBuffer getRecord(DBConnect cnn, String keyData)
			throws MDEException
	{
		MDEDimValueSet dv = new MDEDimValueSet(dataInfo.dimensions());
		dv.decodeData(keyData);
		return (RecordBuffer) super.getRecord(cnn, dv, false);
	}

	public void applyUpdates(DBConnect cnn) throws MDEException
	{
		super.saveData(cnn);
	}

	public void loadData(DataEnv env) throws Exception
	{
		// Both loadData overloads return at once if records already exist, so repeated calls never
		// add the same rows twice.
		if (size() > 0) return;
		InputDataSet dataSet = env.getDataSet(getName());
		dataSet.open();
		loadData(dataSet);
	}

	public void loadData(InputDataSet dataSet) throws Exception
	{
		if (size() > 0) return;
		// Each remaining row becomes a new record with no key, filled by loadRecordData.
		dataSet.first();
		while (dataSet.next())
		{
			RecordBuffer r = appendRecord();
			r.loadRecordData(dataSet);
		}
	}

	/**
	 * Set only by the two setters below; nothing in this class changes it when records are added
	 * or deleted.
	 */
	private RecordBuffer	currentRecord	= null;

	public RecordBuffer getCurrentRecord()
	{
		return currentRecord;
	}

	public void setCurrentRecord(int index)
	{
		currentRecord = (RecordBuffer) records.get(index);
	}

	public void setCurrentRecord(RecordBuffer rd)
	{
		currentRecord = rd;
	}

	/**
	 * The table name comes from the first field definition whose input method is not -1 and whose
	 * table name is non-empty. With no definition, no fields or no such field, the inherited name
	 * is used.
	 */
	protected String getTableName()
	{
		if (dataSetDef == null)
		{
			return super.getTableName();
		}
		if (dataSetDef.getFields().size() == 0)
		{
			return super.getTableName();
		}
		for (int i = 0; i < dataSetDef.getFields().size(); i++)
		{
			FieldDef fd = dataSetDef.getFields().get(i);
			if (fd.getInputMethod() == -1)
			{
				continue;
			}
			if (StringUtils.isEmpty(fd.getTableName()))
			{
				continue;
			}
			return fd.getTableName();
		}
		return super.getTableName();
	}

	protected void writeField(PreparedStatement ps,
			MDEField fld,
			IntValue index, Object value) throws SQLException
	{
		// A null value is bound as a typed SQL null using the field's data type mapped by
		// DataTypes. index.value advances after each bind, so the caller's next column lands on
		// the next parameter.
		if (value == null)
		{
			ps.setNull(index.value++, DataTypes.toJavaSQLType(fld.dataType));
		}
		else
		{
			ps.setObject(index.value++, value);
		}
	}

	protected final MDEAdditionalIndex createAdditionalIndex(MDEField fld)
	{
		MDEAdditionalIndex index = super.createAdditionalIndex(fld);

		// The comparator follows the field's data type: 5 integer, 6 string, anything else object
		// comparison. The range searches in findRecordsByFieldValue depend on this ordering.
		switch (fld.dataType)
		{
		case 5:
			index.setKeyComparator(new IntegerComparator());
			break;
		case 6:
			index.setKeyComparator(new StringComparator());
			break;
		default:
			index.setKeyComparator(new ObjectComparator());
			break;
		}
		return index;
	}
}
