/*
 * Buffers one record of an input dataset on top of MDERecord and reaches its fields through the
 * FieldInfo entries of a shared FieldList. Values move as text: setAsString parses submitted
 * strings and getAsString formats stored values through DataLib, using the field definition's data
 * format for some data types. Loading fills the fields and the matching dimension values, then
 * afterLoadRecord stores the key fields' values as an encoded old key, which InputDataAnalyzer
 * reads to tell loaded records from new ones. Before saving, a record with empty dimension values
 * is rejected.
 */
package com.cyvonia.ezReport.input;

import com.cyvonia.ezReport.engine.DataLib;
import com.cyvonia.mde.MDEDataInfo;
import com.cyvonia.mde.MDEException;
import com.cyvonia.mde.MDERecord;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.util.JqLib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.HashMap;

/**
 *  记录缓存
 */
public class RecordBuffer extends MDERecord {

    /**
     * Shared field list; its indexes are the ones that getField and getFieldCount use.
     */
    FieldList fieldList;
    /**
     * Null until afterLoadRecord runs; after that it holds the key field values joined by '&', or
     * is empty.
     */
    private String recOldKey = null;     //原来的主键值

    RecordBuffer(FieldList fieldList, MDEDataInfo dataInfo) {
        super(dataInfo);
        this.fieldList = fieldList;
    }

    public String getOldKey() {
        return recOldKey;
    }

    public void setOldKey(String recOldKey) {
        this.recOldKey = recOldKey;
    }

    public int getFieldCount() {
        return this.fieldList.size();
    }

    public FieldInfo getField(int index) {
        return fieldList.get(index);
    }

    public FieldInfo findField(String fieldName) {
        // The name is upper-cased before lookup, so a null name throws NullPointerException.
        return fieldList.findByFieldName(fieldName.toUpperCase());
    }

    public Object getData(FieldInfo fieldInfo) {
        return this.getFieldValue(fieldInfo.fld);
    }


    public void setData(FieldInfo fieldInfo, Object value) {
        this.setFieldValue(fieldInfo.fld, value);
    }


    /**
     * A data format applies only for data types 1111 and 2, and only when the definition has one.
     * Otherwise precision is 0 for data type 3 with definition type 5, and -1 for all other
     * fields.
     */
    public String getAsString(FieldInfo fieldInfo) {
        Object value = this.getFieldValue(fieldInfo.fld);
        String format = null;
        if (fieldInfo.getDataType() == 1111
                || fieldInfo.getDataType() == 2) {
            format = fieldInfo.getFieldDef().getDataFormat();
        }
        if (format != null) {
            return DataLib.formatValue(value, fieldInfo.getFieldType(), format, -1, true);
        } else {
            int precision = -1;
            if (fieldInfo.getDataType() == 3
                    && fieldInfo.getFieldDef().getDataType() == 5) {
                precision = 0;
            }

            return DataLib.formatValue(value, fieldInfo.getFieldType(), null, precision, true);
        }
    }

    /**
     * Uses the same format choice as getAsString, so formatted text parses back. Unparsable text
     * raises ParseException before the field is written, leaving its value unchanged.
     */
    public void setAsString(FieldInfo fieldInfo, String value) throws ParseException {
        String format = null;
        if (fieldInfo.getDataType() == 1111
                || fieldInfo.getDataType() == 2) {
            format = fieldInfo.getFieldDef().getDataFormat();
        }
        Object v = null;

        if (format != null) {
            v = DataLib.parseValue(value, fieldInfo.getFieldType(), format, true);
        } else {
            v = DataLib.parseValue(value, fieldInfo.getFieldType(), null, true);
        }
        this.setFieldValue(fieldInfo.fld, v);

    }

    protected void calculateDefaultValues() throws MDEException {
    }

    /**
     * Metadata columns are numbered from 1. Columns with no matching field are skipped, and a
     * field that is also a dimension copies its value into the dimension values.
     */
    protected void loadRecordData(InputDataSet data) throws MDEException, DBException {
        beforeLoadRecord();
        for (int i = 1; i <= data.getMetaData().getFieldCount(); i++) {
            FieldInfo fieldInfo = fieldList.findByFieldName(data.getMetaData().getFieldName(i));
            if (fieldInfo != null) {
                Object value = DataCenter.readInputDatasetField(data, i);
                setData(fieldInfo, value);
                int dimIndex = dataInfo.dimensions().indexOf(fieldInfo.getName());
                if (dimIndex >= 0) {
                    getDimValues().setValue(dimIndex, value);
                }

            }
        }
        afterLoadRecord();
    }

    protected void afterLoadRecord() throws MDEException {
        super.afterLoadRecord();

        // Example: key fields whose text is "a b" and "7" give "a+b&7" after URL-encoding in
        // GB2312. If the encoding is unsupported, the key is reset to empty.
        recOldKey = "";
        try {
            for (int i = 0; i < fieldList.size(); i++) {
                FieldInfo col = fieldList.get(i);
                if (col.getIsKeyField()) {
                    if (recOldKey.length() > 0) recOldKey += "&";
                    String value = getAsString(col);
                    if (value != null)
                        recOldKey += URLEncoder.encode(value, "GB2312");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            recOldKey = "";
        }
    }

    protected void beforeSaveRecord() throws MDEException {
        super.beforeSaveRecord();

        // The write is refused when no dimension values are set, so a record needs its keys before
        // saving.
        if (this.getDimValues().isEmpty()) {
            throw new MDEException("提交记录主键值为空，无法写入数据");
        }
    }

    //补充新记录键值
    public void applyBindingKeys(HashMap bindingKeys) throws ParseException {
        // Only inserted records are changed, and only key fields that are null or empty get a
        // value, looked up in the map by field name. Empty map entries are skipped, so loaded
        // records keep their keys.
        if (!this.isInserted()) {
            return;
        }
        for (int i = 0; i < fieldList.size(); i++) {
            FieldInfo col = fieldList.get(i);
            if (col.getIsKeyField()) {
                Object value = getFieldValue(i);
                if ((value == null) || ("".equals(value))) {
                    String v = (String) bindingKeys.get(col.getFieldName());
                    if (!JqLib.isEmpty(v)) setAsString(col, v);
                }
            }
        }
    }

    public boolean getIsNew() {
        return this.isInserted();
    }


    public boolean getIsModified() {
        return this.isModified();
    }

    /**
     * True both while a deletion is pending and after it.
     */
    public boolean getIsDeleted() {
        return this.isDeleting() || this.isDeleted();
    }

}
