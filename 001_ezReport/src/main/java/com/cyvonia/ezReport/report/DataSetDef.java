/*
 * Describes one data set of a report: its name, data source, kind, defining text, Java class,
 * alias, title, field definitions and, for the built-in kind, raw table bytes. loadFromIni and
 * saveToIni map these onto section "general" of a BufferIni, and the field definitions go into a
 * nested ini there. For the built-in kind, the bytes in extraData back createInputDataSet.
 * createOutputDataSet returns a writable set that puts its bytes back into extraData when it is
 * closed, so closing it replaces the stored table.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.sql.DBException;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.sql.OutputDataSet;
import com.cyvonia.sql.impl.DBaseInputDataSet;
import com.cyvonia.sql.impl.DBaseOutputDataSet;
import com.cyvonia.util.MemStream;
import com.cyvonia.util.Stream;
import com.cyvonia.util.StringUtils;
import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;

/**
 * 数据集的定义
 */
public class DataSetDef implements Serializable, Cloneable {
	/**
	 * Values stored in dataSetType; a missing "datatype" entry loads as 0, which is DS_TYPE_SQL.
	 */
	public static final int DS_TYPE_SQL = 0;
	public static final int DS_TYPE_COMPSQL = 1;
	public static final int DS_TYPE_INTERNAL = 2;
	public static final int DS_TYPE_PROCEDURE = 3;

	private static final String sec_datasetgeneral = "general";
	private static final String idt_datasetname = "datasetname";
	private static final String idt_datatype = "datatype";
	private static final String idt_definetext = "definetext";
	private static final String idt_datasource = "datasource";
	private static final String idt_javaclass = "javaclass";
	private static final String idt_alias = "alias";
	private static final String idt_title = "title";
	private static final String idt_extradata = "extradata";
	private static final String idt_fielddefs = "fielddefs";

    private String dataSourceName;
    private String dataSetName;
    private int dataSetType;
    private String defineText;
	private String title;
    /**
     * Read and written only for DS_TYPE_INTERNAL; holds the bytes given to DBaseInputDataSet and
     * is refreshed by BuildInDBaseOutputDataSet on close.
     */
    private byte[] extraData;
    private String javaClass;
    private String alias;
    private FieldDefs fields;

    /**
     * construct
     */
    public DataSetDef() {
        super();
	    // Created here so getFields, allowInput and loadFromIni can use it without a null check.
	    fields = new FieldDefs();
    }

    /**
     * get DataSourceName
     * @return String
     */
    public String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * get DataSetName
     *
     * @return String
     */
    public String getDataSetName() {
        return dataSetName;
    }

    /**
     * getName
     * @return String
     */
    public String getName(){
        return dataSetName;
    }

    /**
     * get DataSetType
     *
     * @return int
     */
    public int getDataSetType() {
        return dataSetType;
    }

    /**
     * getQuerySQL
     * @return String
     */
    public String getQuerySQL(){
        // The SQL, composite SQL and procedure kinds return defineText trimmed by
        // StringUtils.trim; the built-in kind and any unlisted value return null.
        String reValue = null;
        switch (this.dataSetType){
            case DS_TYPE_SQL:
            case DS_TYPE_COMPSQL:
            case DS_TYPE_PROCEDURE:
                reValue = StringUtils.trim(getDefineText());
                break;
        }
        return reValue;
    }

	/**
	 * get DefineText
	 * @return String
	 */
	public String getDefineText() {
		return defineText;
	}

    /**
     * getTitle
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * set DataSourceName
     * @param dataSourceName String
     */
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * set DataSetName
     *
     * @param dataSetName String
     */
    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    /**
     * setName
     * @param Name String
     */
    public void setName(String Name){
        this.dataSetName = Name;
    }

    /**
     * setTitle
     * @param title String
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * set DataSetType
     *
     * @param dataSetType int
     */
    public void setDataSetType(int dataSetType) {
        this.dataSetType = dataSetType;
    }

    /**
     * set DefineText
	 * @param defineText String
	 */
	public void setDefineText(String defineText) {
        this.defineText = defineText;
	}

	/**
	 * get ExtraData
	 * @return byte[]
	 */
	public byte[] getExtraData() {
		return extraData;
	}

	/**
	 * set ExtraData
	 * @param extraData byte[]
	 */
	public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
	}

    /**
     * get JavaClass
     * @return String
     */
    public String getJavaClass() {
        return javaClass;
    }

    /**
     * set JavaClass
     * @param javaClass String
     */
    public void setJavaClass(String javaClass) {
        this.javaClass = javaClass;
    }

    /**
     * get Alias
     * @return String
     */
    public String getAlias() {
        return alias;
    }

    /**
     * set Alias
     * @param alias String
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * get FieldDefs
     * @return FieldDefs
     */
    public FieldDefs getFields(){
        return fields;
    }

	public void loadFromIni(BufferIni iniobj) {
		Section secobj = null;
		BufferIni newIni = null;

        dataSetName = iniobj.readString(sec_datasetgeneral, idt_datasetname, null);
        dataSourceName = iniobj.readString(sec_datasetgeneral, idt_datasource, null);
        // Must be read before the built-in branch below, which depends on it.
        dataSetType = iniobj.readInteger(sec_datasetgeneral, idt_datatype, 0);
        defineText = iniobj.readString(sec_datasetgeneral, idt_definetext, null);
        javaClass = iniobj.readString(sec_datasetgeneral, idt_javaclass, null);
        alias = iniobj.readString(sec_datasetgeneral, idt_alias, null);
        title = iniobj.readString(sec_datasetgeneral, idt_title, null);

		if (dataSetType == DataSetDef.DS_TYPE_INTERNAL) {
            // The extradata entry is read into a memory stream and then copied out as bytes; if
            // that copy fails, extraData becomes null, and createInputDataSet will then throw.
            Stream sm = new MemStream();
            iniobj.readStream(sec_datasetgeneral, idt_extradata, sm);
            try {
                extraData = sm.getBytes();
            } catch (Exception ex) {
                ex.printStackTrace();
                extraData = null;
            }
            // 内建类型数据集的定义在javaClass中
			if (javaClass == null) {
				// Reached only when no javaclass entry was stored; a non-empty define text is
				// copied into javaClass, while an empty or null one leaves javaClass null.
				if (defineText != null && defineText.length() != 0) {
					javaClass = defineText;
				}
			}
        }

        secobj = iniobj.findSection(sec_datasetgeneral);
        // Field definitions live in a nested ini stored under key "fielddefs" of the general
        // section, not as plain keys.
        newIni = secobj.readIni(idt_fielddefs);
        fields.load(newIni);
	}

	public void saveToIni(BufferIni iniobj) {
		Section secobj = null;
        BufferIni newIni = null;

		iniobj.writeString(sec_datasetgeneral, idt_datasetname, dataSetName);
		iniobj.writeString(sec_datasetgeneral, idt_datasource, dataSourceName);
		iniobj.writeInteger(sec_datasetgeneral, idt_datatype, dataSetType);
		iniobj.writeString(sec_datasetgeneral, idt_definetext, defineText);
		iniobj.writeString(sec_datasetgeneral, idt_javaclass, javaClass);
		iniobj.writeString(sec_datasetgeneral, idt_alias, alias);
        iniobj.writeString(sec_datasetgeneral, idt_title, title);

		if (dataSetType == DataSetDef.DS_TYPE_INTERNAL) {
            Stream sm = new MemStream();
            try {
                sm.writeBuffer(extraData, 0, extraData.length);
                // After the bytes are written, the stream is seeked to offset 0 before writeStream
                // is given it.
                sm.seek(0L, 0);
            	iniobj.writeStream(sec_datasetgeneral, idt_extradata, sm);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        secobj = iniobj.findSection(sec_datasetgeneral);
        // Mirrors loadFromIni: the field definitions go into a nested ini under "fielddefs".
        newIni = secobj.writeIni(idt_fielddefs);
        fields.save(newIni);

	}

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(", dataSetName ");
        sb.append(dataSetName);
        sb.append(", dataSourceName ");
        sb.append(dataSourceName);
        sb.append(", dataSetType ");
        sb.append(dataSetType);
        sb.append(", defineText ");
        sb.append(defineText);
        sb.append(", javaClass ");
        sb.append(javaClass);
        return sb.toString();
    }

    /**
     * 用该函数取得类的地址
     * @return [0]bpl或jar名称；[1]长类名
     */
    public String[] getJavaClassInfo(){
        String reValue[] = {null, null};

        // A null or empty javaClass gives {null, null}.
        if ((javaClass == null) || (javaClass.length() == 0)) {
            return reValue;
        }

        // 没有':'时整个javaClass作为第一项
        int pos = javaClass.indexOf(':');
        // Without a colon the whole value is the first item, e.g. "com.x.Foo" gives {"com.x.Foo",
        // null}.
        if (pos == -1) {
            reValue[0] = javaClass;
            return reValue;
        }

        // The split is at the first colon only: "lib.jar:com.x.Foo" gives {"lib.jar",
        // "com.x.Foo"}, and "a:b:c" gives {"a", "b:c"}.
        reValue[0] = javaClass.substring(0, pos);
        reValue[1] = javaClass.substring(pos + 1);

        return reValue;
    }

    /**
     * 是否允许录入
     * @return boolean
     */
    public boolean allowInput() {
        // Returns true once some field is a key and some field, the same one or another, has an
        // input method other than INPUT_METHOD_NONE; the loop stops at that point. An empty field
        // list returns false.
        boolean haveKey = false;
        boolean haveInput = false;
        FieldDef fieldDef;
        for (int i=0; i<fields.size(); i++) {
            fieldDef = fields.get(i);
            if (fieldDef.getIsKey()) {
                haveKey = true;
            }
            if (fieldDef.getInputMethod() != FieldDef.INPUT_METHOD_NONE) {
                haveInput = true;
            }

            if (haveInput && haveKey) {
                return true;
            }
        }

        return false;
    }

    /**
     * 创建录入数据集
     * @throws DataException
     * @return InputDataSet
     */
    public InputDataSet createInputDataSet() throws DataException
	{
        // Only the built-in kind carries table bytes, so every other kind is refused with
        // DataException.
        if (dataSetType != DS_TYPE_INTERNAL) {
            throw new DataException("只有内建数据集才能调用该方法");
        }

        if ((extraData == null) || (extraData.length == 0)) {
            throw new DataException("内建数据集没有被定义");
        }

        return new DBaseInputDataSet(extraData);
    }

    /**
     * 创建输出数据集
     * @throws DataException
     * @return OutputDataSet
     */
    public OutputDataSet createOutputDataSet() throws DataException
	{
        // The input set is opened only to copy its field layout onto the output set, and it is
        // closed before createTable builds the output table from those fields. A DBException from
        // any of these steps is rethrown wrapped in DataException.
        DBaseInputDataSet dsInInst = (DBaseInputDataSet)createInputDataSet();
        BuildInDBaseOutputDataSet dsOutInst = new BuildInDBaseOutputDataSet(this);
        try {
            dsInInst.open();
            dsOutInst.getFields().copyFrom(dsInInst.getFields());
            dsInInst.close();
            dsOutInst.createTable();
        } catch (DBException ex) {
            throw new DataException(ex);
        }

        return dsOutInst;
    }

    /**
     * 内建输出数据集
     */
    protected static class BuildInDBaseOutputDataSet extends DBaseOutputDataSet {
        /**
         * The definition whose extraData receives this set's bytes on close.
         */
        private final DataSetDef dataSetDef;
        public BuildInDBaseOutputDataSet(DataSetDef dataSetDef){
            this.dataSetDef = dataSetDef;
        }

        protected void internalClose() throws DBException{
            super.internalClose();
            // Runs after the base close, so the bytes taken from getBytes are those of the closed
            // table; they replace the definition's stored bytes.
            dataSetDef.extraData = this.getBytes();
        }
    }

    /**
     * clone
     * @return Object
     */
    public Object clone(){
        try {
            DataSetDef reValue = (DataSetDef)super.clone();
            // The byte array is copied and the field definitions are cloned, so the copy does not
            // share them with this definition.
            reValue.extraData = this.extraData == null ? null : this.extraData.clone();
            reValue.fields = (FieldDefs)this.fields.clone();
            return reValue;
        } catch (CloneNotSupportedException ex){
            // never run at here;
        }
        return null;
    }
}
