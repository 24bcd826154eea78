/*
 * Holds a complete report definition: header info, the grid, cell-to-expression mappings, dataset
 * definitions, parameters and their display, conditional cell styles, check and calc formulas,
 * print templets, properties and scripts. saveToStream writes each part under its own section and
 * ident of one INI-style buffer, and internalLoad reads them back from the same keys. The file,
 * Base64 and templet helpers are thin wrappers around these two methods. Every save stamps
 * FILE_VERSION_CURRENT, and a load reads embedded templets only from version 2.0 on; for older
 * data, loadFromFile falls back to a sidecar .prt file. tagId is replaced by a new Guid on every
 * save and, when empty after a load, derived from an MD5 of the loaded bytes; equals and hashCode
 * depend on it.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import com.cyvonia.util.Base64;
import com.cyvonia.util.Guid;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.MemStream;
import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;
import com.cyvonia.util.StringUtils;
import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.MemStreamIni;
import com.cyvonia.util.inifile.Section;
import com.cyvonia.util.inifile.StreamIni;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Hashtable;

/**
 * Report类抽象了报表的定义。包括网格、单元格对应的取数方式、单元格条件格式定义、公式、属性等。
 */
public class Report implements Serializable, Cloneable {

    /**
     * 报表信息Section名称常量
     */
    private static final String sec_reportinfo = "reportinfo";
    /**
     * 版本号ident常量
     */
    private static final String idt_version = "version";
    /**
     * 名称ident常量
     */
    private static final String idt_rptname = "rptname";
    /**
     * 标题ident常量
     */
    private static final String idt_rpttitle = "rpttitle";
    /**
     * 子标题ident常量
     */
    private static final String idt_rptsubtitle = "rptsubtitle";
    /**
     * 金额单位ident常量
     */
    private static final String idt_rptmoneyunit = "rptmoneyunit";
    /**
     * 数字显示选项ident常量
     */
    private static final String idt_rptnumdispopt = "numdispopt";

    /**
     * 是否可以缓存常量
     */
    private static final String idt_cancached = "cancached";

    /**
     * 缓存的过期时间
     */
    private static final String idt_cacheexpiry = "cacheexpiry";

    /**
     * 数据模板标识ident常量
     */
    private static final String idt_tagid = "tagid";

    /**
     * 单元格映射数据Section名称常量
     */
    private static final String sec_cellmaps = "cellmaps";
    /**
     * 单元格映射数据ident常量
     */
    private static final String idt_cellmapdata = "cellmapdata";

    /**
     * 网格数据Section名称常量
     */
    private static final String sec_griddata = "griddata";
    /**
     * 网格数据ident常量
     */
    private static final String idt_griddata = "griddata";

    /**
     * 数据集定义Section名称常量
     */
    private static final String sec_rptdatasetdefs = "rptdatasetdefs";

    /**
     * 参数Section名称常量
     */
    private static final String sec_parameters = "parameters";
    /**
     * 参数项ident常量
     */
    private static final String idt_items = "items";
    /**
     * 参数显示ident常量
     */
    private static final String idt_displays = "displays";

    /**
     * 条件单元格Section名称常量
     */
    private static final String sec_condcells = "conditioncells";

    /**
     * 报表公式Section名称常量
     */
    private static final String sec_formulas = "formulas";
    /**
     * 报表检查公式ident常量
     */
    private static final String idt_checkfmls = "checkformulas";
    /**
     * 报表计算公式ident常量
     */
    private static final String idt_calcfmls = "calcformulas";

    /**
     * 打印模板Section名称常量
     */
    private static final String sec_printtemplets = "printtemplets";
    /**
     * 打印模板存储ident常量
     */
    private static final String idt_templets = "templets";

    /**
     * 报表属性Section名称常量
     */
    private static final String sec_rptproperties = "rptproperties";
    /**
     * 报表属性存储ident常量
     */
    private static final String idt_properties = "properties";

    /**
     * 脚本定义Section名称常量
     */
    private static final String sec_scripts = "scripts";
    /**
     * 事件ident常量
     */
    private static final String idt_events = "events";
    /**
     * 函数ident常量
     */
    private static final String idt_functions = "functions";

    /**
     * 打印模板存储文件后缀
     */
    private static final String print_templet_fileext = ".prt";

    /**
     * 默认版本
     */
    private static final int FILE_VERSION_DEFAULT = 0;
    /**
     * 包含打印模板的版本号
     */
    private static final int FILE_VERSION_2_0 = 2 * 256;
    /**
     * 3.0版本号
     */
    private static final int FILE_VERSION_3_0 = 3 * 256;
    /**
     * 当前文件版本号
     */
    private static final int FILE_VERSION_CURRENT = FILE_VERSION_3_0;

    /**
     * 名称。
     */
    private String name;

    /**
     * 标题。
     */
    private String title;

    /**
     * 子标题。
     */
    private String subTitle;

    /**
     * 金额单位。
     */
    private String moneyUnit;

    /**
     * 描述。
     */
    private String description;

    /**
     * 数字显示选项。0:不进行处理(Default) 1:非0显示，0转为null 2:非null显示，null转为0
     */
    private int numDispOption;

    /**
     *  报表数据是否能够进行缓存
     */
    private boolean canCached;

    /**
     *  报表的缓存过期时间
     */
    private long expiry;

    /**
     * 数据模板标识。
     */
    private String tagId;

    /**
     * 网格数据。
     */
    private GridData gridData = new GridData();

    /**
     * 数据集定义列表
     */
    private DataSetDefList dataSetDefs = new DataSetDefList();

    /**
     * 单元格及其对应的取数方式。
     */
    private Cells cells = new Cells();

    /**
     * 参数
     */
    private Parameters params = new Parameters();

    /**
     * 参数显示
     */
    private ParaDisplays paraDisplays = new ParaDisplays();

    /**
     * 打印模板
     */
    private PrintTemplets printTemplets = new PrintTemplets();

    /**
     * 单元格、条件格式
     */
    private CellConditionStyles cellCondStyles = new CellConditionStyles();

    /**
     * 检查公式
     */
    private Formulas checkFormulas = new Formulas();

    /**
     * 计算公式
     */
    private Formulas calcFormulas = new Formulas();

    /**
     * 属性
     */
    private ReportProperties properties = new ReportProperties();

    /**
     * 自定义脚本函数
     */
    private FuncScripts funcScripts = new FuncScripts();

    /**
     * 事件脚本
     */
    private EventScripts eventScripts = new EventScripts();

    /**
     * 绑定界面时任意存储数据属性。
     */
    public Object tag;

    /**
     * 数字显示选项：无
     */
    public final static int NUMBER_DISP_OPTION_NONE = 0;

    /**
     * 数字显示选项：非0显示，0转为null
     */
    public final static int NUMBER_DISP_OPTION_ZERO2NULL = 1;

    /**
     * 数字显示选项：非null显示，null转为0
     */
    public final static int NUMBER_DISP_OPTION_NULL2ZERO = 2;

    /**
     * 构造函数。
     */
    public Report() {
        super();
        // tagId starts as an empty string, not null, so equals compares it normally. Two freshly
        // built reports with identical parameter lists are therefore equal to each other.
        tagId = "";
    }

    /**
     * 清空定义
     */
    public void clear() {
        // The grid is replaced with a new instance while the other parts are cleared in place. A
        // GridData reference obtained earlier from getGrid is detached from the report, but
        // references to the other parts stay live. Header fields such as name, title and tagId are
        // left unchanged.
        gridData = new GridData();
        dataSetDefs.clear();
        cells.clear();
        params.clear();
        paraDisplays.clear();
        printTemplets.clear();
        cellCondStyles.clear();
        checkFormulas.clear();
        calcFormulas.clear();
        properties.clear();
        funcScripts.clear();
        eventScripts.clear();
    }

    /**
     * 初始化定义
     *
     * @param cols 列数
     * @param rows 行数
     */
    public void reset(int cols, int rows) {
        // Unlike clear, this keeps dataSetDefs, params and paraDisplays. It only rebuilds the grid
        // with the given size and empties the layout-related parts.
        gridData = new GridData();
        gridData.setColCount(cols);
        gridData.setRowCount(rows);
        cells.clear();
        printTemplets.clear();
        cellCondStyles.clear();
        checkFormulas.clear();
        calcFormulas.clear();
        properties.clear();
        eventScripts.clear();
        funcScripts.clear();
    }

    /**
     * 获取名称。
     *
     * @return 名称。
     */
    public String getName() {
        return name;
    }

    /**
     * 获取标题。
     *
     * @return 标题。
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置名称。
     *
     * @param value 名称。
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * 设置标题。
     *
     * @param value 标题。
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * 获取子标题。
     *
     * @return 子标题。
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * 获取数据模板标识
     *
     * @return 数据模板标识
     */
    public String getTagId() {
        return tagId;
    }

    /**
     * 是否可以缓存报表的结果
     *
     * @return 是否可以缓存报表的结果，true:可以，false：不可以（不允许缓存）
     */
    public boolean canCached() {
        return canCached;
    }

    /**
     * 设置是否允许缓存报表的结果数据
     *
     * @param canCached true:可以，false：不可以（不允许缓存）
     */
    public void setCanCached(boolean canCached) {
        this.canCached = canCached;
    }

    /**
     * 获取缓存的时效性
     *
     * @return 缓存的过期时间
     */
    public long getCacheExpiry() {
        return expiry;
    }

    /**
     * 设置缓存的时效性
     *
     * @param expiry 缓存过期时间
     */
    public void setCacheExpiry(long expiry) {
        this.expiry = expiry;
    }

    /**
     * 设置子标题。
     *
     * @param value 子标题。
     */
    public void setSubTitle(String value) {
        this.subTitle = value;
    }

    /**
     * 获取金额单位。
     *
     * @return 金额单位。
     */
    public String getMoneyUnit() {
        return moneyUnit;
    }

    /**
     * 设置金额单位。
     *
     * @param value 金额单位。
     */
    public void setMoneyUnit(String value) {
        moneyUnit = value;
    }

    /**
     * 获取报表数字显示选项。
     *
     * @return NUMBER_DISP_OPTION_* 0表示不处理，1表示非0显示，0转为null，2表示非null显示，null转为0.
     */
    public int getNumberDisplayOption() {
        return numDispOption;
    }

    /**
     * 设置报表数字显示选项
     *
     * @param numDispOption NUMBER_DISP_OPTION_* 0表示不处理，1表示非0显示，0转为null，2表示非null显示，null转为0.
     */
    public void setNumberDisplayOption(int numDispOption) {
        this.numDispOption = numDispOption;
    }

    /**
     * 获取描述。
     *
     * @return 描述。
     */
    public String getDescription() {
        return description;
    }

    /**
     * 获取单元格及其对应的取数方式。
     *
     * @return 单元格及其对应的取数方式。
     */
    public Cells getCells() {
        return cells;
    }

    /**
     * 获取数据集定义。
     *
     * @return 数据集定义列表(DataSetDefList)。
     */
    public DataSetDefList getDataSetDefs() {
        return dataSetDefs;
    }

    /**
     * 获取网格数据。
     *
     * @return 网格数据。
     */
    public GridData getGrid() {
        return gridData;
    }

    /**
     * 获取表格的设计形态
     *
     * @return 表格设计型
     */
    public GridData getDesignView() {
        // 数据模型
        GridData designView = (GridData) gridData.clone();
        // 设置取值公式
        for (int i = 0; i < cells.size(); i++) {
            // Works on the clone, so the report's own grid is untouched. Each mapped cell is
            // turned into a string cell showing its expression with a leading "=". For example, a
            // cell whose expression is SUM(A1) displays "=SUM(A1)".
            Cell cell = cells.get(i);
            GridCell cellEx = designView.getCellEx(cell.getCol(), cell.getRow());
            // 1: 字符串类型
            cellEx.setDataType(1);
            cellEx.setString("=" + cell.getExpression());
            // The edited cell is stored back at the same column and row of the cloned grid.
            designView.setCell(cell.getCol(), cell.getRow(), cellEx);
        }
        return designView;
    }

    /**
     * 获取报表参数定义列表
     *
     * @return 报表参数定义列表(Parameters)
     */
    public Parameters getParameters() {
        return params;
    }

    /**
     * 获取参数显示
     *
     * @return 参数显示
     */
    public ParaDisplays getParaDisplays() {
        return paraDisplays;
    }

    /**
     * 获取打印模板
     *
     * @return 打印模板
     */
    public PrintTemplets getPrintTemplets() {
        return printTemplets;
    }

    /**
     * 获取单元格条件格式
     *
     * @return 单元格条件格式
     */
    public CellConditionStyles getCellCondStyles() {
        return cellCondStyles;
    }

    /**
     * 获取检查公式
     *
     * @return 检查公式
     */
    public Formulas getCheckFormulas() {
        return checkFormulas;
    }

    /**
     * 获取计算公式
     *
     * @return 计算公式
     */
    public Formulas getCalcFormulas() {
        return calcFormulas;
    }

    /**
     * 获取报表属性
     *
     * @return 报表属性
     */
    public ReportProperties getProperties() {
        return properties;
    }

    /**
     * 返回报表中的事件脚本。
     *
     * @return 报表中的事件脚本
     */
    public EventScripts getEventScripts() {
        return eventScripts;
    }

    /**
     * 返回报表中的函数。
     *
     * @return 报表中的函数
     */
    public FuncScripts getFuncScripts() {
        return funcScripts;
    }

    /**
     * 返回当前的报表模版是否存在可录入的字段
     *
     * @return true,存在存在可录入的字段； 否则返回false，表示没有字段是可录入的
     */
    public boolean canInput() {
        // Returns true at the first field found whose caninput flag is set. Datasets without a
        // field list are skipped, and an empty dataset list yields false.
        DataSetDefList dataSetDefList = getDataSetDefs();
        // 遍历当前所有的数据集
        for (int i = 0; i < dataSetDefList.size(); i++) {
            DataSetDef dataSetDef = dataSetDefList.get(i);
            FieldDefs fieldDefs = dataSetDef.getFields();
            // 如果为null 则跳过
            if (fieldDefs != null) {
                // 如果有一个属性可以录入则返回true
                for (int j = 0; j < fieldDefs.size(); j++) {
                    FieldDef fieldDef = fieldDefs.get(j);
                    if (fieldDef.getCaninput()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取报表使用的所有枚举属性列表
     *
     * @return 枚举属性列表
     */
    public EnumDictDef[] getAllEnumDictDefs() {
        // Keyed by getKey, and a key is stored only the first time it is seen. Parameters are
        // scanned before fields, so a parameter's dictionary wins over a field's dictionary with
        // the same key.
        Hashtable allEnumDictDefs = new Hashtable();
        EnumDictDef enumDictDef;

        // 参数的枚举属性（字典类型1：枚举）
        Parameters params = getParameters();
        for (int i = 0; i < params.size(); i++) {
            // Only parameters with dictionary type 1 (enumeration) contribute. Fields contribute
            // whenever they carry an EnumDictDef, whatever their type.
            if (params.get(i).getDictType() == 1) {
                enumDictDef = params.get(i).getEnumDictDef();
                if (enumDictDef != null && !allEnumDictDefs.containsKey(enumDictDef.getKey())) {
                    // Clones are stored so callers can change the returned definitions without
                    // touching the report.
                    allEnumDictDefs.put(enumDictDef.getKey(), enumDictDef.clone());
                }
            }
        }

        // 字段的枚举属性
        DataSetDefList dataSetDefs = getDataSetDefs();
        for (int i = 0; i < dataSetDefs.size(); i++) {
            FieldDefs fieldDefs = dataSetDefs.get(i).getFields();
            for (int j = 0; j < fieldDefs.size(); j++) {
                enumDictDef = fieldDefs.get(j).getEnumDictDef();
                if (enumDictDef != null && !allEnumDictDefs.containsKey(enumDictDef.getKey())) {
                    allEnumDictDefs.put(enumDictDef.getKey(), enumDictDef.clone());
                }
            }
        }

        // 返回结果
        Collection enumDicts = allEnumDictDefs.values();
        // The array order follows the Hashtable's value iteration, not the order in which the
        // definitions were found.
        return (EnumDictDef[]) enumDicts.toArray(new EnumDictDef[enumDicts.size()]);
    }

    /**
     * 从流对象中加载报表定义数据。
     *
     * @param stream 流对象。
     * @exception com.cyvonia.util.StreamException 抛出的异常。
     */
    public void loadFromStream(InputStream stream) throws StreamException {
        // The version returned by internalLoad is discarded here, so there is no .prt fallback.
        // For pre-2.0 data, printTemplets keeps whatever it held before this call.
        internalLoad(stream);
    }


    /**
     * 内部加载报表定义数据
     *
     * @param stream 流对象。
     * @throws StreamException 抛出的异常。
     * @return 文件版本号
     */
    protected int internalLoad(InputStream stream) throws StreamException {
        // The whole input is copied into memory first. Those same bytes later feed the MD5 that
        // builds a tagId when the data has none.
        MemStream cache = new MemStream();
        try {
            cache.loadFromStream(stream);
        } catch (IOException e) {
            // The IOException is wrapped so callers only need to handle StreamException.
            throw new StreamException(e);
        }
        BufferIni ini = new StreamIni(cache);
        // 报表信息。
        int version = ini.readInteger(sec_reportinfo, idt_version, FILE_VERSION_DEFAULT);
        name = ini.readString(sec_reportinfo, idt_rptname, null);
        title = ini.readString(sec_reportinfo, idt_rpttitle, null);
        subTitle = ini.readString(sec_reportinfo, idt_rptsubtitle, null);
        moneyUnit = ini.readString(sec_reportinfo, idt_rptmoneyunit, null);
        // A missing option falls back to 0, which is NUMBER_DISP_OPTION_NONE.
        numDispOption = ini.readInteger(sec_reportinfo, idt_rptnumdispopt, 0);
        // 设置是否可以缓存报表的结果
        canCached = ini.readBoolean(sec_reportinfo, idt_cancached, false);
        // 获取缓存的时长
        expiry = ini.readLong(sec_reportinfo, idt_cacheexpiry, 0);
        // 获取模版标识
        tagId = ini.readString(sec_reportinfo, idt_tagid, null);

        // 网格数据。
        MemStream memcache = new MemStream();
        // The grid is kept as a nested binary stream under its own ident. The copy is rewound to
        // position 0 so the existing gridData reads it from the start.
        ini.readStream(sec_griddata, idt_griddata, memcache);
        memcache.setPosition(0);
        gridData.loadFromStream(memcache);

        // 单元格及其对应的取数方式。
        BufferIni cellmaps = ini.readIni(sec_cellmaps, idt_cellmapdata);
        // When the cell map block is missing, the cells are cleared so mappings from an earlier
        // load do not survive. Parameters and parameter displays below follow the same rule.
        if (cellmaps != null) {
            cells.loadFromIni(cellmaps);
        } else {
            cells.clear();
        }

        // 数据集定义
        dataSetDefs.loadFromIni(sec_rptdatasetdefs, ini);

        // 参数
        BufferIni parainis = ini.readIni(sec_parameters, idt_items);
        if (parainis != null) {
            params.loadFromIni(parainis);
        } else {
            params.clear();
        }
        // 参数显示
        BufferIni displays = ini.readIni(sec_parameters, idt_displays);
        if (displays != null) {
            paraDisplays.load(displays);
        } else {
            paraDisplays.clear();
        }

        // 单元格、条件格式
        Section section = ini.findSection(sec_condcells);
        // Conditional styles are read from the whole section directly rather than from a nested
        // INI block.
        cellCondStyles.load(section);

        // 检查公式
        BufferIni condini = ini.readIni(sec_formulas, idt_checkfmls);
        checkFormulas.load(condini);

        // 计算公式
        condini = ini.readIni(sec_formulas, idt_calcfmls);
        calcFormulas.load(condini);

        // FILE_VERSION_2_0 is 2*256 = 512. Version 768 (3.0) reads the embedded templets, while
        // version 0 skips them and leaves the current printTemplets unchanged.
        if (version >= FILE_VERSION_2_0) {
            //读取打印模版
            BufferIni printini = ini.readIni(sec_printtemplets, idt_templets);
            printTemplets.load(printini);
        }


        // 属性
        BufferIni proerties = ini.readIni(sec_rptproperties, idt_properties);
        properties.load(proerties);

        // 脚本
        String scpri = idt_events;
        BufferIni scpini = ini.readIni(sec_scripts, scpri);
        // Unlike cells and parameters, an absent script block is not cleared, so scripts already
        // in this object stay in place.
        if (scpini != null) {
            eventScripts.loadFromIni(scpini);
        }
        scpri = idt_functions;
        scpini = ini.readIni(sec_scripts, scpri);
        if (scpini != null) {
            funcScripts.loadFromIni(scpini);
        }

        // 如果模版标识为空，则生成一个
        if (StringUtils.isEmpty(tagId)) {
            // 生成一个
            MessageDigest tmpDigest = null;
            // The tagId is the hex MD5 of the raw loaded bytes, so identical content always gives
            // the same tagId. If MD5 is unavailable, the stack trace is printed and tagId keeps
            // the empty or null value that was read.
            try {
                tmpDigest = MessageDigest.getInstance("MD5");
                tmpDigest.update(cache.getBytes());
                tagId = JqLib.bytesToHexString(tmpDigest.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }
        // The version is returned so loadFromFile can decide whether to look for a sidecar templet
        // file.
        return version;
    }

    /**
     * 保存报表定义数据到流对象中。
     *
     * @param stream 流对象。
     * @exception StreamException 抛出的异常。
     */
    public void saveToStream(OutputStream stream) throws StreamException {
        // Everything is first collected in an in-memory buffer and only written to the caller's
        // stream at the very end.
        BufferIni ini = new MemStreamIni();

        // 报表信息。
        ini.writeInteger(sec_reportinfo, idt_version, FILE_VERSION_CURRENT);
        ini.writeString(sec_reportinfo, idt_rptname, name);
        ini.writeString(sec_reportinfo, idt_rpttitle, title);
        ini.writeString(sec_reportinfo, idt_rptsubtitle, subTitle);
        ini.writeString(sec_reportinfo, idt_rptmoneyunit, moneyUnit);
        ini.writeInteger(sec_reportinfo, idt_rptnumdispopt, numDispOption);
        // 生成模版标识
        tagId = Guid.newGuid();
        // 写缓存设置及报表模版标识
        ini.writeBoolean(sec_reportinfo, idt_cancached, canCached);
        ini.writeLong(sec_reportinfo, idt_cacheexpiry, expiry);
        // tagId was just replaced by a fresh Guid, so each save, including saveToBase64Str, gives
        // this object a new identity. Its equals and hashCode change, which affects it while it
        // sits in a hash-based collection.
        ini.writeString(sec_reportinfo, idt_tagid, tagId);

        // 网格数据。
        MemStream memcache = new MemStream();
        // The grid is serialized into its own memory stream and rewound to 0 before being
        // embedded. internalLoad reads it back with readStream in the same way.
        gridData.saveToStream(memcache);
        memcache.setPosition(0);
        ini.writeStream(sec_griddata, idt_griddata, memcache);

        // 单元格及其对应的取数方式。
        BufferIni cellmaps = ini.writeIni(sec_cellmaps, idt_cellmapdata);
        cells.saveToIni(cellmaps);

        // 数据集定义
        dataSetDefs.saveToIni(sec_rptdatasetdefs, ini);

        // 参数
        BufferIni parainis = ini.writeIni(sec_parameters, idt_items);
        params.saveToIni(parainis);
        // 如果没有参数项，则清除所有参数显示信息
        if (params.size() == 0) {
            paraDisplays.clear();
        }
        // 参数显示
        BufferIni displays = ini.writeIni(sec_parameters, idt_displays);
        paraDisplays.save(displays);

        // 单元格、条件格式
        Section section = ini.findCreateSection(sec_condcells);
        cellCondStyles.save(section);

        // 检查公式
        BufferIni condini = ini.writeIni(sec_formulas, idt_checkfmls);
        checkFormulas.save(condini);

        // 计算公式
        condini = ini.writeIni(sec_formulas, idt_calcfmls);
        calcFormulas.save(condini);

        // 打印模版
        BufferIni printini = ini.writeIni(sec_printtemplets, idt_templets);
        // Templets are always written here, which matches the load-side check, since the current
        // version is at least 2.0.
        printTemplets.save(printini);

        // 属性
        BufferIni proerties = ini.writeIni(sec_rptproperties, idt_properties);
        properties.save(proerties);

        // 脚本
        String scpri = idt_events;
        BufferIni scpini = ini.writeIni(sec_scripts, scpri);
        eventScripts.saveToIni(scpini);
        scpri = idt_functions;
        scpini = ini.writeIni(sec_scripts, scpri);
        funcScripts.saveToIni(scpini);

        // The caller's stream is written but not closed; closing it is left to the caller.
        ini.saveToStream(stream);
    }

    /**
     * 加载报表打印模板
     *
     * @param stream 模板数据流对象。
     */
    public void loadTempletsFromStream(InputStream stream) {
        // A null stream means "no templets", so the current templets are emptied.
        if(stream == null){
            printTemplets.clear();
            return ;
        }
        // The templet data sits at the top level of its own buffer, the same layout that
        // saveTempletsToStream writes.
        BufferIni ini = new MemStreamIni();
        // 从流对象中中读取打印模板
        ini.loadFromStream(stream);
        // 解析打印模板数据
        printTemplets.load(ini);
    }

    /**
     * 把打印模板保存到流对象中
     *
     * @param stream 流对象。
     */
    public void saveTempletsToStream(OutputStream stream) {
        // This writes only the templets, without the report definition, producing the standalone
        // form that loadTempletsFromStream reads.
        BufferIni ini = new MemStreamIni();
        // 把打印模板保存到存储结构中
        printTemplets.save(ini);
        // 写到流对象中
        ini.saveToStream(stream);
    }

    /**
     * 获取打印模板的文件名
     *
     * @param fileName 报表模板文件名
     * @return 打印模板文件名
     */
    public static String getPrintTempletFileName(String fileName) {
        // 分离文件后缀名
        int index = fileName.lastIndexOf(".");
        // Only the text after the last dot is replaced. For example, "a.b.rpt" becomes "a.b.prt",
        // and a name without a dot such as "report" becomes "report.prt".
        if (index >= 0) {
            return fileName.substring(0, index) + print_templet_fileext;
        } else {
            return fileName + print_templet_fileext;
        }
    }

    /**
     * 从文件流中加载报表模版
     *
     * @param fileName 文件名称
     * @throws Exception 抛出的异常。
     */
    public void loadFromFile(String fileName) throws Exception {
        // The stream is closed in the finally block even when loading throws.
        InputStream stream = new FileInputStream(fileName);
        try {
            // 读取报表数据
            int version = internalLoad(stream);
            // Pre-2.0 data carries no embedded templets, so they are taken from the sibling .prt
            // file if it exists and cleared otherwise.
            if (version < FILE_VERSION_2_0) {
                // 没有打印模版定义，尝试读取对应的prt文件
                String printCfgFile = getPrintTempletFileName(fileName);
                if (new File(printCfgFile).exists()) {
                    printTemplets.load(printCfgFile);
                } else {
                    //不存在，直接清空
                    printTemplets.clear();
                }
            }
        } finally {
            stream.close();
        }
    }

    /**
     * 将报表信息保存到文件流中
     *
     * @param fileName 文件名称
     * @throws Exception 抛出的异常。
     */
    public void saveToFile(String fileName) throws Exception {
        // The report is written with embedded templets, so saving produces current-version data.
        OutputStream stream = new FileOutputStream(fileName);
        try {
            this.saveToStream(stream);
        } finally {
            stream.close();
        }
        // Once the templets are embedded, the old .prt sidecar is no longer consulted by
        // loadFromFile and is deleted. The result of delete is ignored.
        String printCfgFile = getPrintTempletFileName(fileName);
        File cfgFile = new File(printCfgFile);
        if (cfgFile.exists()) {
            cfgFile.delete();
        }
    }

    /**
     * 从字符串中加载报表,内部使用Base64进行了转换
     *
     * @param stringBase64 存储数据的字符串
     */
    public void loadFromBase64Str(String stringBase64) throws StreamException {
        // A null string is rejected as an error, while an empty string clears the definition.
        // Header fields such as name and title are not reset by clear.
        if (stringBase64 == null) {
            throw new StreamException("参数错误：加载报表数据的时候传入了null数据对象");
        }
        if (stringBase64.length() == 0) {
            clear();
            return;
        }
        // The string is decoded to bytes and loaded through the normal stream path, so no .prt
        // fallback applies.
        byte[] bs = Base64.base64ToByteArray(stringBase64);
        loadFromStream(new ByteArrayInputStream(bs));
    }

    /**
     * 从字符串中加载报表模板
     *
     * @param stringBase64 模板数据
     */
    public void loadTempletsFromBase64Str(String stringBase64) {
        // Null and empty are treated the same way here: both remove all templets.
        if(stringBase64 == null || stringBase64.length() == 0){
            printTemplets.clear();
            return ;//删除模板
        }
        byte[] bs = Base64.base64ToByteArray(stringBase64);
        loadTempletsFromStream(new ByteArrayInputStream(bs));
    }

    /**
     * 将报表数据保存为字符串
     *
     * @return 二进制流对象的编码（Base64）
     */
    public String saveToBase64Str() throws StreamException {
        ByteArrayOutputStream mstream = new ByteArrayOutputStream();
        // This goes through saveToStream, so producing the string also assigns a new tagId.
        saveToStream(mstream);
        return Base64.byteArrayToBase64(mstream.toByteArray());
    }

    /**
     * 将模板信息保存为字符串
     *
     * @return 包含打印模板定义的字符串信息
     */
    public String saveTempletsToBase64Str() {
        ByteArrayOutputStream mstream = new ByteArrayOutputStream();
        // Only the templets are encoded, not the rest of the report.
        this.saveTempletsToStream(mstream);
        return Base64.byteArrayToBase64(mstream.toByteArray());
    }

    /**
     * 完整克隆当前报表（包括打印模板）
     *
     * @return 报表的克隆对象
     */
    public Object clone() {
        try {
            // super.clone copies the scalar fields and the tag reference. Each part is then
            // replaced by its own clone, so edits to the copy's parts do not reach the original,
            // while the tag object stays shared.
            Report def = (Report) super.clone();
            def.gridData = (GridData) this.gridData.clone();

            def.dataSetDefs = (DataSetDefList) this.dataSetDefs.clone();
            def.cells = (Cells) this.cells.clone();
            def.params = (Parameters) this.params.clone();

            def.paraDisplays = (ParaDisplays) this.paraDisplays.clone();
            def.printTemplets = (PrintTemplets) this.printTemplets.clone();
            def.cellCondStyles = (CellConditionStyles) this.cellCondStyles.clone();

            def.checkFormulas = (Formulas) this.checkFormulas.clone();
            def.calcFormulas = (Formulas) this.calcFormulas.clone();
            def.properties = (ReportProperties) this.properties.clone();
            def.eventScripts = (EventScripts) this.eventScripts.clone();
            def.funcScripts = (FuncScripts) this.funcScripts.clone();


            return def;
        } catch (CloneNotSupportedException e) {
            // Report implements Cloneable, so this branch is reached only if super.clone throws
            // anyway. Callers then receive null.
            return null;
        }
    }

    /**
     * 转化为字符串。
     *
     * @return 字符串表示。
     */
    public String toString() {
        // The output starts with Object.toString, the class name and hash, followed by the name
        // and title in brackets. Null values print as "null".
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" [");
        sb.append(name);
        sb.append(", ");
        sb.append(title);
        sb.append("]");

        return sb.toString();
    }

    /**
     * 判断是否相等。
     *
     * @param obj 待比较对象，是否与当前对象相等。
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof Report) {
            Report other = (Report) obj;
            // Reports are equal only when their tagIds match and their parameter lists match in
            // order. A null tagId makes a report equal to nothing but itself.
            if (tagId != null && tagId.equals(other.tagId)) {
                if (getParameters().size() != other.getParameters().size())
                    return false;

                for (int i = 0; i < getParameters().size(); i++) {
                    Parameter param1 = getParameters().get(i);
                    Parameter param2 = other.getParameters().get(i);

                    // Names are compared case-insensitively, but values exactly. For example,
                    // Dept=A equals DEPT=A, while Dept=A differs from Dept=a.
                    if (!param1.getName().equalsIgnoreCase(param2.getName())) {
                        return false;
                    }
                    String value1 = param1.getValue();
                    if (value1 == null) {
                        if (param2.getValue() != null) {
                            return false;
                        }
                    } else if (!value1.equals(param2.getValue())) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * 获取哈希值，与equals保持一致。
     *
     * @return 哈希值。
     */
    public int hashCode() {
        // This uses only tagId, which equal reports always share. The hash therefore stays
        // consistent with equals, and it changes whenever a save assigns a new tagId.
        return tagId == null ? 0 : tagId.hashCode();
    }
}
