/*
 * Copies one row at a time from a JDBC result set into an Object array, then serves typed reads
 * from that array by field offset. readRecord advances rs[0] and converts each column by its
 * FieldInfo type code, storing null when the column was SQL NULL. The typed read methods return a
 * 0, false or null default for such slots and record it in prevNull for wasNull. The result set is
 * reached through a shared one-element array, so its owner can replace it and later reads use the
 * new one.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.sql.DBException;
import com.cyvonia.sql.FieldInfo;
import com.cyvonia.sql.FieldInfoList;
import com.cyvonia.sql.InputRecordBuffer;

import java.io.InputStream;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 基于ResultSet数据的记录缓冲区类实现
 */
public class ResultSetRecordBuffer implements InputRecordBuffer
{
    /**
     * Held by reference; rs[0] is read again on every call.
     */
    private ResultSet[] rs;
    private FieldInfoList fieldInfos;
    private Object[] buffer;
    /**
     * Set by each typed read; tells whether that value was SQL NULL.
     */
    private boolean prevNull;

    /**
     * 构造函数
     * @param rs ResultSet
     * @param fieldInfos FieldInfoList
     */
    public ResultSetRecordBuffer(ResultSet[] rs,
        FieldInfoList fieldInfos)
    {
        this.rs = rs;
        this.fieldInfos = fieldInfos;
    }

    /**
     * 从输入流中读取一行数据
     * @param in InputStream
     * @return boolean
     * @throws DBException
     */
    public boolean readRecord(InputStream in)
        throws DBException
    {
        try {
            // Cleared first so that no earlier row remains once the end is reached.
            buffer = null;
            if (!rs[0].next())
                return false;

            // Slot 0 stays unused so that slot i matches JDBC column i and the field's offset;
            // three fields, for example, give a four-slot array filled at 1 to 3.
            buffer = new Object[fieldInfos.size() + 1];
            for (int i = 1; i <= fieldInfos.size(); i++)
            {
                FieldInfo fi = fieldInfos.get(i - 1);
                // wasNull is checked right after each getter because primitive getters return 0 or
                // false for NULL; type codes not listed leave their slot null.
                switch (fi.type) {
                    case 1: // 布尔
                        boolean boolValue = rs[0].getBoolean(i);
                        buffer[i] = rs[0].wasNull() ?
                            null : new Boolean(boolValue);
                        break;

                    case 2: // 日期
                        Date dateValue = rs[0].getDate(i);
                        buffer[i] = rs[0].wasNull() ? null : dateValue;
                        break;

                    case 3: // 数值
                        double doubleValue = rs[0].getDouble(i);
                        buffer[i] = rs[0].wasNull() ?
                            null : new Double(doubleValue);
                        break;

                    case 5:
                    case 7: // 整数类
                        int intValue = rs[0].getInt(i);
                        buffer[i] = rs[0].wasNull() ?
                            null : new Integer(intValue);
                        break;

                    case 6: // 字符串
                        String stringValue = rs[0].getString(i);
                        buffer[i] = rs[0].wasNull() ? null : stringValue;
                        break;

                    case 9: // 二进制
                        byte[] binValue = rs[0].getBytes(i);
                        buffer[i] = rs[0].wasNull() ? null : binValue;
                        break;
                        
                    case 8: // 长整数
						long longValue = rs[0].getLong(i);
						buffer[i] = rs[0].wasNull() ? null : new Long(longValue);
						break;
                }
            }
        }
        catch (SQLException e) {
            throw new DBException(e);
        }
        return true;
    }

    /**
     *
     * isDeleted
     *
     * @return boolean
     */
    public boolean isDeleted() {
        return false;
    }

    /**
     *
     * readBoolean
     *
     * @param fi FieldInfo
     * @return boolean
     * @throws DBException
     */
    public boolean readBoolean(FieldInfo fi) throws DBException {
        // A null slot reads as false with prevNull set; otherwise the slot must hold a Boolean, so
        // the read method has to match the field's type.
        prevNull = buffer[fi.offset] == null;
        return prevNull ?false:((Boolean) buffer[fi.offset]).booleanValue();
    }

    /**
     *
     * readDouble
     *
     * @param fi FieldInfo
     * @return double
     * @throws DBException
     */
    public double readDouble(FieldInfo fi) throws DBException {
        prevNull = buffer[fi.offset] == null;
        
        // NULL reads as 0.0; wasNull tells it apart from a real zero.
        return prevNull ?0.0:((Double) buffer[fi.offset]).doubleValue();
    }

    /**
     *
     * readInt
     *
     * @param fi FieldInfo
     * @return int
     * @throws DBException
     */
    public int readInt(FieldInfo fi) throws DBException {
        prevNull = buffer[fi.offset] == null;
        // Slots hold Integer for codes 5 and 7; a code 8 column holds Long and needs readLong.
        return prevNull ? 0 : ((Integer) buffer[fi.offset]).intValue();
    }

    /**
     * 读取字符串字段值
     * @param fi FieldInfo
     * @return String
     * @throws DBException
     */
    public String readString(FieldInfo fi) throws DBException {
        prevNull = buffer[fi.offset] == null;
        return prevNull ? null : (String) buffer[fi.offset];
    }
    
    /**
     * 读取Long字段值
     */
    public long readLong(FieldInfo fi) throws DBException {
    	prevNull = buffer[fi.offset] == null;
    	return prevNull ? 0 : ((Long) buffer[fi.offset]).longValue();
    }

    /**
     *
     * readDate
     *
     * @param fi FieldInfo
     * @return Date
     * @throws DBException
     */
    public java.util.Date readDate(FieldInfo fi) throws DBException {
        prevNull = buffer[fi.offset] == null;
        // A clone is returned, so a caller's changes don't alter the buffered value.
        return prevNull ? null : (java.util.Date) ((java.util.Date) buffer[fi.offset]).clone();
    }

    /**
     * 返回上一次读取的字段值是否为Null
     * @return boolean
     * @throws DBException
     */
    public boolean wasNull() throws DBException {
        // Refers only to the most recent typed read, not to the whole record.
        return prevNull;
    }
}
