// Replacement for the maker's com.cyvonia.mde library, written from this project's calls.
package com.cyvonia.mde;

import com.cyvonia.sql.DataTypes;
import com.cyvonia.util.DBConnect;
import com.cyvonia.util.DuplicationException;
import com.cyvonia.util.IntValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * In-memory table of MDERecords addressed by their key dimension values, with sorted additional
 * indexes per field. saveData writes the changes back to the table getTableName(): DELETE for
 * Deleting records and UPDATE for Modified ones (WHERE on the original key), INSERT for Inserted
 * ones; columns are the fields' fieldName, key columns the dimensions' fieldName, values bound as
 * JDBC parameters through writeField.
 */
public class MDETable
{
	protected MDEDataInfo dataInfo;
	protected List<MDERecord> records = new ArrayList<MDERecord>();
	private final Map<MDEField, MDEAdditionalIndex> indexes = new HashMap<MDEField, MDEAdditionalIndex>();
	private int version;

	public MDETable(MDEDataInfo info)
	{
		this.dataInfo = info;
	}

	public String getName()
	{
		return dataInfo.getName();
	}

	public int size()
	{
		return records.size();
	}

	public MDERecord get(int index)
	{
		return records.get(index);
	}

	/** Factory of the table's records. */
	public MDERecord createRecord()
	{
		return new MDERecord(dataInfo);
	}

	/** A new Inserted record with an empty key. */
	public MDERecord newRecord() throws MDEException
	{
		return add(new MDEDimValueSet(dataInfo.dimensions()));
	}

	/**
	 * A new Inserted record with the given key values copied into its key fields. A non-empty key
	 * that a live record already has is refused unless allowDuplicate.
	 */
	public MDERecord newRecord(MDEDimValueSet key, boolean allowDuplicate) throws DuplicationException, MDEException
	{
		if (!allowDuplicate && !key.isEmpty() && dvFind(key) != null)
			throw new DuplicationException("Key already exists in " + getName() + ": " + key.encodeData());
		return add(key);
	}

	private MDERecord add(MDEDimValueSet key) throws MDEException
	{
		MDERecord r = createRecord();
		r.table = this;
		r.state = MDERecord.INSERTED;
		for (int i = 0; i < dataInfo.dimensions().size(); i++)
		{
			MDEField f = dataInfo.keyField(i);
			if (f != null && key.getValue(i) != null)
				r.store(dataInfo.fields().indexOf(f), key.getValue(i));
		}
		r.getDimValues().assign(key);
		records.add(r);
		changed();
		r.calculateDefaultValues();
		return r;
	}

	/** The live record with these key values (the latest one), or null. */
	public MDERecord dvFind(MDEDimValueSet key)
	{
		for (int i = records.size() - 1; i >= 0; i--)
		{
			MDERecord r = records.get(i);
			if (!r.isDeleting() && !r.isDeleted() && r.getDimValues().sameAs(key))
				return r;
		}
		return null;
	}

	/** The first live record whose field f has the value, or null. */
	public MDERecord fvFind(MDEField f, Object value)
	{
		MDEAdditionalIndex index = getAdditionalIndex(f);
		int pos = index.searchfirst(value);
		return pos < 0 ? null : index.getValue(pos);
	}

	public MDEAdditionalIndex getAdditionalIndex(MDEField f)
	{
		MDEAdditionalIndex index = indexes.get(f);
		if (index == null)
		{
			index = createAdditionalIndex(f);
			indexes.put(f, index);
		}
		return index;
	}

	protected MDEAdditionalIndex createAdditionalIndex(MDEField f)
	{
		return new MDEAdditionalIndex(this, f);
	}

	/**
	 * The record with this key: from the table, else read from the database row (as a Default
	 * record), else a new record when createIfMissing, else null.
	 */
	public MDERecord getRecord(DBConnect connect, MDEDimValueSet key, boolean createIfMissing) throws MDEException
	{
		MDERecord r = dvFind(key);
		if (r != null)
			return r;
		List<MDEField> cols = columns();
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < cols.size(); i++)
			sql.append(i > 0 ? ", " : "").append(cols.get(i).fieldName);
		sql.append(" FROM ").append(getTableName()).append(keyWhere());
		try (Connection conn = connect.getConnection(); PreparedStatement ps = conn.prepareStatement(sql.toString()))
		{
			bindKey(ps, new IntValue(), key);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					r = createRecord();
					r.table = this;
					r.beforeLoadRecord();
					for (int i = 0; i < cols.size(); i++)
						r.setFieldValue(cols.get(i), readColumn(rs, i + 1, cols.get(i).dataType));
					records.add(r);
					r.afterLoadRecord();
					return r;
				}
			}
		}
		catch (SQLException e)
		{
			throw new MDEException(e);
		}
		if (!createIfMissing)
			return null;
		return add(key);
	}

	/** Writes the changed records in one transaction; afterwards they are Default. */
	public void saveData(DBConnect connect) throws MDEException
	{
		List<MDEField> cols = columns();
		String table = getTableName();
		Connection conn = null;
		try
		{
			conn = connect.getConnection();
			conn.setAutoCommit(false);
			for (MDERecord r : records)
			{
				if (r.state == MDERecord.DEFAULT || r.state == MDERecord.DELETED)
					continue;
				r.beforeSaveRecord();
				IntValue idx = new IntValue();
				idx.value = 1;
				StringBuilder sql = new StringBuilder();
				if (r.state == MDERecord.INSERTED)
				{
					StringBuilder marks = new StringBuilder();
					sql.append("INSERT INTO ").append(table).append(" (");
					for (int i = 0; i < cols.size(); i++)
					{
						sql.append(i > 0 ? ", " : "").append(cols.get(i).fieldName);
						marks.append(i > 0 ? ", ?" : "?");
					}
					sql.append(") VALUES (").append(marks).append(')');
				}
				else
				{
					if (r.getOriginalKey() == null || dataInfo.dimensions().size() == 0)
						throw new MDEException("Record of " + getName() + " has no original key");
					if (r.state == MDERecord.DELETING)
						sql.append("DELETE FROM ").append(table);
					else
					{
						sql.append("UPDATE ").append(table).append(" SET ");
						for (int i = 0; i < cols.size(); i++)
							sql.append(i > 0 ? ", " : "").append(cols.get(i).fieldName).append(" = ?");
					}
					sql.append(keyWhere());
				}
				try (PreparedStatement ps = conn.prepareStatement(sql.toString()))
				{
					if (r.state != MDERecord.DELETING)
						for (MDEField f : cols)
							writeField(ps, f, idx, r.getFieldValue(f));
					if (r.state != MDERecord.INSERTED)
						bindKey(ps, idx, r.getOriginalKey());
					int n = ps.executeUpdate();
					if (n == 0 && r.state == MDERecord.MODIFIED)
						throw new MDEException("Row of " + getName() + " to update was not found");
				}
			}
			conn.commit();
		}
		catch (SQLException | MDEException | RuntimeException e)
		{
			try
			{
				if (conn != null)
					conn.rollback();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw e instanceof MDEException ? (MDEException) e : new MDEException(e);
		}
		finally
		{
			try
			{
				if (conn != null)
					conn.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		for (Iterator<MDERecord> it = records.iterator(); it.hasNext();)
		{
			MDERecord r = it.next();
			if (r.state == MDERecord.DELETING || r.state == MDERecord.DELETED)
				it.remove();
			else if (r.state != MDERecord.DEFAULT)
				r.markSaved();
		}
		changed();
	}

	/** Database table written by saveData; the table's name by default. */
	protected String getTableName()
	{
		return dataInfo.getName();
	}

	/** Binds value as parameter idx.value (then incremented). */
	protected void writeField(PreparedStatement ps, MDEField f, IntValue idx, Object value) throws SQLException
	{
		if (value == null)
			ps.setNull(idx.value++, DataTypes.toJavaSQLType(f.dataType));
		else if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp))
			ps.setTimestamp(idx.value++, new Timestamp(((Date) value).getTime()));
		else
			ps.setObject(idx.value++, value);
	}

	/** Counter of changes, read by the additional indexes. */
	int version()
	{
		return version;
	}

	void changed()
	{
		version++;
	}

	/** Orders null first, numbers by value, strings, then other values. */
	static int compareValues(Object a, Object b)
	{
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Number || b instanceof Number)
			return a instanceof Number ? -1 : 1;
		if (a.getClass() == b.getClass() && a instanceof Comparable)
			return ((Comparable) a).compareTo(b);
		if (a instanceof String || b instanceof String)
			return a instanceof String ? -1 : 1;
		if (a instanceof Date && b instanceof Date)
			return ((Date) a).compareTo((Date) b);
		return a.toString().compareTo(b.toString());
	}

	private List<MDEField> columns()
	{
		List<MDEField> cols = new ArrayList<MDEField>();
		for (int i = 0; i < dataInfo.fields().size(); i++)
		{
			MDEField f = dataInfo.fields().get(i);
			if (f.fieldName != null && f.fieldName.length() > 0)
				cols.add(f);
		}
		return cols;
	}

	private String keyWhere() throws MDEException
	{
		MDEDimensionSet dims = dataInfo.dimensions();
		if (dims.size() == 0)
			throw new MDEException("Table " + getName() + " has no key fields");
		StringBuilder sb = new StringBuilder(" WHERE ");
		for (int i = 0; i < dims.size(); i++)
			sb.append(i > 0 ? " AND " : "").append(dims.get(i).fieldName).append(" = ?");
		return sb.toString();
	}

	private void bindKey(PreparedStatement ps, IntValue idx, MDEDimValueSet key) throws SQLException, MDEException
	{
		if (idx.value < 1)
			idx.value = 1;
		for (int i = 0; i < dataInfo.dimensions().size(); i++)
		{
			MDEField f = dataInfo.keyField(i);
			if (f == null)
				throw new MDEException("No field for key " + dataInfo.dimensions().get(i).fieldName);
			writeField(ps, f, idx, key.getValue(i));
		}
	}

	private static Object readColumn(ResultSet rs, int i, int type) throws SQLException
	{
		Object v;
		switch (type) {
		case DataTypes.BOOLEAN:
			v = Boolean.valueOf(rs.getBoolean(i));
			break;
		case DataTypes.DATETIME:
		case DataTypes.DATE:
			v = rs.getTimestamp(i);
			break;
		case DataTypes.FLOAT:
			v = Double.valueOf(rs.getDouble(i));
			break;
		case DataTypes.INTEGER:
		case DataTypes.SHORTINT:
			v = Integer.valueOf(rs.getInt(i));
			break;
		case DataTypes.LONG:
			v = Long.valueOf(rs.getLong(i));
			break;
		case DataTypes.STRING:
		case DataTypes.MEMO:
			v = rs.getString(i);
			break;
		default:
			v = rs.getObject(i);
		}
		return rs.wasNull() ? null : v;
	}
}
