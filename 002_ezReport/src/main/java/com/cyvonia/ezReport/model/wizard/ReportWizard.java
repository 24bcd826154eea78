/*
 * Drives a step-by-step report builder. It keeps the chosen data source, dictionary filter,
 * analysis theme and report model, and turns the model's indicators, filters, parameters and
 * caliber settings into HTML table rows for a page. The expected order is data source first, which
 * builds the data dictionary and the field tree, then theme and model; choosing a model builds the
 * business model and the parameter/filter tree over the current dictionary. Row generators read
 * from the model and look up titles and types in the dictionary. generateReport and alterRowCol
 * ask the model for a report and keep it as the current result. Select options come from parallel
 * value/title arrays whose positions must stay aligned.
 */
package com.cyvonia.ezReport.model.wizard;

import com.cyvonia.ezReport.data.dict.AnalysisTheme;
import com.cyvonia.ezReport.data.dict.CaliberEntryItem;
import com.cyvonia.ezReport.data.dict.CaliberItem;
import com.cyvonia.ezReport.data.dict.DataDictManager;
import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.IDataDictFilter;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.ezReport.data.dict.TableItem;
import com.cyvonia.ezReport.model.BusinessModel;
import com.cyvonia.ezReport.model.CaliberConfig;
import com.cyvonia.ezReport.model.ComplexModel;
import com.cyvonia.ezReport.model.Filter;
import com.cyvonia.ezReport.model.FilterList;
import com.cyvonia.ezReport.model.FloatCaliberModel;
import com.cyvonia.ezReport.model.ModelException;
import com.cyvonia.ezReport.model.Param;
import com.cyvonia.ezReport.model.ParamList;
import com.cyvonia.ezReport.model.SimpleCaliberModel;
import com.cyvonia.ezReport.model.SimpleFloatModel;
import com.cyvonia.ezReport.model.ZBItem;
import com.cyvonia.ezReport.model.ZBList;
import com.cyvonia.ezReport.report.Report;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Each wizard session's state lives in instance fields, while the option arrays, model titles and
 * HTML hook names are static and shared by every instance.
 */
public class ReportWizard {
    /**
     * 可选的报表模型名称列表。
     */
    private final static String[] MODEL_NAMES = {"SimpleFloat", "SimpleCaliber", "FloatCaliber", "Complex"};
    /**
     * 可选报表模型显示名。
     */
    private static String[] MODEL_TITLES = {"简单浮动表", "简单口径表", "浮动口径表", "复杂报表"};

    /**
     * 表格行class
     */
    public static String NORMAL_TR = "normalRow";
    /**
     * 单击行处理器
     */
    public static String ROW_CLICK_HANDLER = "rowClick";
    /**
     * 下拉框选项改变处理器
     */
    public static String SELECT_CHANGE_HANDLER = "selectChange";
    /**
     * Only the statistic-method select names this handler in its onchange; the accumulation and
     * sort selects use SELECT_CHANGE_HANDLER. Like the other hook names it is public and not
     * final, so reassigning it changes the markup produced by every instance.
     */
    public static String EVALUE_SELECT_CHANGE_HANDLER = "evalueSelectChange";

    /* (non-javadoc)统计方式下拉框选项value值 */
    public final static String[] EVALUE_TYPE_OPTIONS_VALUE = {"default", "sum", "avg", "max", "min", "count", "first", "last"};

    /* (non-javadoc)统计方式下拉框选项key值 */
    public final static String[] EVALUE_TYPE_OPTIONS_TITLE = {"默认", "合计", "平均值", "最大值", "最小值","计数","第一个","最后一个"};
    /* (non-javadoc)字符统计方式下拉框选项value值 */
    public final static String[] STRING_EVALUE_TYPE_OPTIONS_VALUE = {"default", "sum", "max", "min","count","first","last"};
    /* (non-javadoc)字符统计方式下拉框选项key值 */
    public final static String[] STRING_EVALUE_TYPE_OPTIONS_TITLE = {"默认", "合计", "最大值", "最小值","计数","第一个","最后一个"};
    /* (non-javadoc)累计方式下拉框选项value值 */
    public final static String[] STAT_TYPE_OPTIONS_VALUE = {"default", "addup", "sum", "avg", "percent"};
    /* (non-javadoc)累计方式下拉框选项key值 */
    public final static String[] STAT_TYPE_OPTIONS_TITLE = {"无", "累加", "汇总", "平均", "百分比"};

    /* (non-javadoc)浮动口径表统计方式下拉框选项value值 */
    public final static String[] FC_STAT_TYPE_OPTIONS_VALUE = {"default", "sum", "avg"};
    /* (non-javadoc)浮动口径表统计方式下拉框选项key值 */
    public final static String[] FC_STAT_TYPE_OPTIONS_TITLE = {"无", "汇总", "平均"};
    /* (non-javadoc)排序方式下拉框选项value值 */
    public final static String[] ORDER_TYPE_OPTIONS_VALUE = {"default", "asc", "dec"};
    /* (non-javadoc)排序方式下拉框选项key值 */
    public final static String[] ORDER_TYPE_OPTIONS_TITLS = {"无", "升序", "降序"};

    /**
     * 参数类别。
     */
    public final static String[] PARAM_TYPE = {"小于等于某个值", "在两个值之间", "大于等于某个值", "等于某个值"};

    /**
     * 数据源名称。
     *
     * @label 数据源名称
     */
    private String dataSourceName;
    /**
     * 数据字典过滤器。
     */
    private IDataDictFilter dataFilter;
    /**
     * 数据字典。
     *
     * @label 数据字典
     */
    private IDataDict dataDict;
    /**
     * 报表模型名称。
     *
     * @label 报表模型名称
     */
    private String modelName;
    /**
     * 分析主题名。
     *
     * @label 分析主题名
     */
    private String themeName;
    /**
     * 字段树
     */
    private FieldsTree fieldsTree;
    /**
     * 参数及过滤条件树
     */
    private ParamsAndFiltersTree pfTree;
    /**
     * 业务模型。
     *
     * @label 业务模型
     */
    private BusinessModel model;
    /**
     * 当前生成的报表。
     *
     * @label 当前生成的报表
     */
    private Report result;

    /**
     * 是否进入高级设置的标志
     */
    private boolean showAdv = false;

    /**
     * The flag is reset to false each time createBusiModel builds a new model.
     */
    public boolean isShowAdv() {
        return showAdv;
    }

    /**
     * 判断是否嵌套的口径表
     * @return boolean
     */
    public boolean isNestedCaliber() {
      // Gives false when no model is set or when the model is neither a SimpleCaliberModel nor a
      // FloatCaliberModel; otherwise the answer comes from the model's caliber list.
      SimpleCaliberModel model = null;
      if (this.model instanceof SimpleCaliberModel || this.model instanceof FloatCaliberModel) {
        model = (SimpleCaliberModel) this.model;
      }
      if (model == null) {
        return false;
      }
      return model.getCaliberList().isNested();
    }

  /**
     * @param showAdv 是否进入高级设置的标志
     */
    public void setShowAdv(boolean showAdv) {
        this.showAdv = showAdv;
    }

    /**
     * 清空
     */
    public void clear() {
        // Resets the selections and built objects but keeps dataFilter and showAdv, so a later
        // setDataSourceName rebuilds the dictionary with the old filter still applied.
        this.dataSourceName = null;
        this.dataDict = null;
        this.modelName = null;
        this.themeName = null;
        this.fieldsTree = null;
        this.pfTree = null;
        this.model = null;
        this.result = null;
    }

    /**
     * 设置可选的报表模型显示名
     *
     * @param index_ 索引
     * @param title_ 显示名
     */
    public static void setModelTitles(int index_, String title_) {
        // Indexes outside MODEL_TITLES are ignored without error, and a null title becomes an
        // empty string. The array is static, so a new title shows for every wizard. For example,
        // setModelTitles(1, "X") renames the SimpleCaliber entry, since titles pair by position
        // with MODEL_NAMES.
        if (index_ >= MODEL_TITLES.length || index_ < 0) {
            return;
        }
        if (title_ == null) {
            title_ = "";
        }
        MODEL_TITLES[index_] = title_;
    }

    /**
     * 设置当前的报表数据结果。
     *
     * @param result_ 报表数据结果。
     */
    public void setReport(Report result_) {
        // Overwrites the same result field that generateReport and alterRowCol set.
        this.result = result_;
    }

    /**
     * 获取报表模型名称。
     *
     * @return 当前的报表模型名称。
     */
    public String getModelName() {
        return this.modelName;
    }

    /**
     * 设置当前的报表模型名称。
     *
     * @param name_ 当前的报表模型名称。
     * @throws DictException
     */
    public void setModelName(String name_) throws DictException {
        // Choosing the model that is already chosen returns early, so the existing model keeps its
        // indicators, filters and parameters. Any other name discards the current model. name_
        // must be non-null because it is compared with equals.
        if (this.modelName != null && this.modelName.equals(name_))
            return;
        boolean valid = false;
        // Validation is an exact, case-sensitive match against MODEL_NAMES. An unknown name throws
        // IllegalArgumentException before any state changes.
        for (int i = 0; i < MODEL_NAMES.length; i++) {
            if (name_.equals(MODEL_NAMES[i])) {
                valid = true;
                break;
            }
        }
        if (!valid) {
            throw new IllegalArgumentException("不支持的表格模型名称" + name_);
        }
        this.modelName = name_;
        // createBusiModel builds the data dictionary on demand, so a data source name must already
        // be set. Otherwise an IllegalStateException follows after modelName has already been
        // stored.
        createBusiModel();
    }

    /**
     * 获取分析主题。
     *
     * @return 分析主题名称。
     */
    public String getThemeName() {
        return this.themeName;
    }

    /**
     * 设置当前的分析主题。
     *
     * @param name_ 分析主题名称。
     * @throws DictException
     */
    public void setThemeName(String name_) throws DictException {
        // Choosing the same theme again returns early and keeps the field tree. The dictionary
        // must already exist, because the theme is checked through it, so the data source has to
        // be set first.
        if (this.themeName != null && this.themeName.equals(name_))
            return;
        if (this.dataDict.getTheme(name_) == null) {
            throw new IllegalArgumentException("不支持的分析主题名称+" + name_);
        }
        this.themeName = name_;
        // The field tree depends on the theme and is rebuilt here; the parameter/filter tree is
        // not.
        createFieldsTree();
        if (this.model != null) {
            // This keeps an already built model in step with the theme. A model built later gets
            // the theme from createBusiModel instead.
            this.model.setAnalysisTheme(this.themeName);
        }
    }

    /**
     * 获取当前的数据源名称。
     *
     * @return 当前的数据源名称。
     */
    public String getDataSourceName() {
        return this.dataSourceName;
    }

    /**
     * 设置当前的数据源。
     *
     * @param name_ 当前的数据源名称。
     * @throws DictException
     */
    public void setDataSourceName(String name_) throws DictException {
        // The dictionary and field tree are rebuilt on every call, even for an unchanged name. The
        // business model and the parameter/filter tree are left as they are.
        this.dataSourceName = name_;
        createDataDict();
    }

    /**
     * 获取当前的数据字典过滤器。
     *
     * @return 当前的数据字典过滤器。
     */
    public IDataDictFilter getDataDictFilter() {
        return dataFilter;
    }

    /**
     * 设置当前的数据字典过滤器。
     *
     * @param filter_ 数据字典过滤器。
     */
    public void setDataDictFilter(IDataDictFilter filter_) {
        // The filter is stored before the rebuild, so it stays set even when the rebuild fails.
        this.dataFilter = filter_;
        try {
            // With no data source set, createDataDict throws IllegalStateException. That exception
            // is not caught here, so it passes through and leaves dataDict as it was.
            createDataDict();
        }
        catch (DictException e) {
            // On a dictionary error the dictionary and field tree are both dropped, so no tree
            // built from the previous dictionary remains. The checked DictException is then
            // rethrown unchecked with its cause kept.
            this.dataDict = null;
            this.fieldsTree = null;
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * 构建数据字典对象。
     *
     * @throws DictException
     */
    private void createDataDict() throws DictException {
        // This check is the precondition for every dictionary build, including the on-demand build
        // from createBusiModel.
        if (this.dataSourceName == null) {
            throw new IllegalStateException("未设置数据源名称！");
        }
        // 创建数据字典对象。
        if (dataFilter == null) {
            // The two-argument overload is used only when a filter has been set.
            dataDict = DataDictManager.createDataDict(dataSourceName);
        }
        else {
            dataDict = DataDictManager.createDataDict(dataSourceName, dataFilter);
        }
        // The field tree is rebuilt against the new dictionary with the current theme; the theme
        // itself is not checked again against the new dictionary.
        createFieldsTree();
    }

    /**
     * 获取数据字典对象。需要在访问此对象之前调用{@link #setDataSourceName(String)}方法设置数据源名称。
     *
     * @return 数据字典对象。
     */
    public IDataDict getDataDict() {
        return dataDict;
    }

    /**
     * 根据指定的报表模型名称，构建报表模型对象。
     *
     * @throws DictException
     */
    private void createBusiModel() throws DictException {
        if (modelName == null) {
            throw new IllegalStateException("未选择报表模型！");
        }
        // An existing dictionary is reused; one is built here only when none exists yet.
        if (dataDict == null) {
            createDataDict();
        }
        // 根据指定的报表模型名称创建对应的报表模型对象
        if (modelName.equals("SimpleFloat")) {
            model = new SimpleFloatModel(dataDict);
        }
        else if (modelName.equals("SimpleCaliber")) {
            model = new SimpleCaliberModel(dataDict);
        }
        else if (modelName.equals("FloatCaliber")) {
            model = new FloatCaliberModel(dataDict);
        }
        else if (modelName.equals("Complex")) {
            model = new ComplexModel(dataDict);
        }
        else {
            throw new IllegalStateException("不能识别的报表模型名称！");
        }
        // A theme chosen before the model is carried into the new model here.
        if (this.themeName != null) {
            model.setAnalysisTheme(this.themeName);
        }
        // The parameter/filter tree is built from the model, so it is rebuilt for each new model,
        // and the advanced-settings flag is cleared as well.
        createPFTree();
        this.showAdv = false;
    }

    /**
     * 获取当前的业务模型。
     *
     * @return 当前的业务模型。
     */
    public BusinessModel getBusinessModel() {
        return this.model;
    }

    /**
     * 创建字段树
     */
    private void createFieldsTree() {
        // The current dictionary and theme are passed as they are, null included, for example
        // after clear().
        this.fieldsTree = new FieldsTree(this.dataDict, this.themeName);
    }

    /**
     * 获取字段树。
     *
     * @return 字段树。
     */
    public FieldsTree getFieldsTree() {
        // The tree is built lazily when it is missing, such as after clear() or a failed filter
        // change.
        if (this.fieldsTree == null) {
            createFieldsTree();
        }
        return this.fieldsTree;
    }

    /**
     * 获取参数及过滤条件树。
     *
     * @return 参数及过滤条件树。
     */
    public ParamsAndFiltersTree getPFTree() {
        // Built lazily from the current dictionary and model when missing, for example after
        // clear().
        if (this.pfTree == null) {
            createPFTree();
        }
        return this.pfTree;
    }

    /**
     * 创建参数及过滤条件树
     */
    private void createPFTree() {
        // The second constructor argument is always null here. The tree is tied to the current
        // model, which may be null if no model has been chosen yet.
        this.pfTree = new ParamsAndFiltersTree(this.dataDict, null, this.model);
    }


    /**
     * 生成指标表格为HTML行。
     *
     * @return 生成的HTML行字符串。
     */
    public String generateFieldTRs() throws DictException {
        // Returns an empty string when there is no model or no indicators, so callers can insert
        // the result directly.
        if (this.model == null) {
            return "";
        }
        ZBList indicatorList = this.model.getZbList();
        if (indicatorList == null || indicatorList.getCount() == 0) {
            return "";
        }
        StringBuffer htmlBuf_ = new StringBuffer();
        String tableTitle_ = null;
        String fieldTitle_ = null;
        String fieldCategory_ = null;

        // 移除指标后不前移下标，下一个指标已落到当前位置
        int i = 0;
        // The bound is read again on every pass because removals shrink the list. The removals
        // change the model's own indicator list, so calling this method also prunes indicators
        // whose table or field the dictionary lacks.
        while (i < indicatorList.getCount()) {
            ZBItem zbItem = indicatorList.getZb(i);
            // 在数据字典中查找表信息
            TableItem item = dataDict.getTable(zbItem.getTableName());
            if (item == null) {
                // 未查找到，从指标列表中移除。
                indicatorList.remove(i);
                continue;
            }
            tableTitle_ = item.getTitle();

            // 在数据字典中查找字段信息
            TableFieldItem fItem = null;
            // 计算字段不在数据字典中，按整型字段构造字段信息。
            if (item != null && zbItem.getFieldName().equals(item.getCalcField())) {
                // A calculated field is matched by exact name against the table's calc field and
                // gets a synthetic entry. That entry has the indicator's own title and data type
                // 5, which dataType2String renders as integer, so the row gets the numeric
                // statistic options.
                fItem = new TableFieldItem();
                fItem.setTitle(zbItem.getTitle());
                fItem.setName(item.getCalcField());
                fItem.setDataType(5);
                fItem.setCalcField(true);
            }
            else {
                // Any other field needs a real dictionary entry; if it is missing, the indicator
                // is removed below.
                fItem = dataDict.getTableField(zbItem.getTableName(), zbItem.getFieldName());
            }
            if (fItem == null) {
                // 未查找到，从指标列表中移除。
                indicatorList.remove(i);
                continue;
            }
            fieldTitle_ = fItem.getTitle();
            // 分类为空时显示“无”。
            fieldCategory_ = fItem.getCategroy();
            if (fieldCategory_ == null || fieldCategory_.equals("")) {
                fieldCategory_ = "无";
            }

            // 创建指标表HTML行。
            htmlBuf_.append("<tr class = \"")
                    .append(NORMAL_TR)
                    .append("\" tableName=\"")
                    .append(escapeHTMLChar(zbItem.getTableName()))
                    .append("\" fieldName=\"")
                    .append(escapeHTMLChar(zbItem.getFieldName()))
                    .append("\" dataType=\"")
                    .append(dataType2String(fItem.getDataType()))
                    .append("\" onclick = \"")
                    .append(ROW_CLICK_HANDLER).append("(this);\">");

            // The row element itself carries the tableName, fieldName and dataType attributes,
            // escaped where they come from data. Its first three cells show the field title, table
            // title and category.
            htmlBuf_.append("<td>").append(escapeHTMLChar(fieldTitle_)).append("</td>");
            htmlBuf_.append("<td>").append(escapeHTMLChar(tableTitle_)).append("</td>");
            htmlBuf_.append("<td>").append(escapeHTMLChar(fieldCategory_)).append("</td>");
            // 统计方式
            htmlBuf_.append("<td><select onchange=\"")
                    .append(EVALUE_SELECT_CHANGE_HANDLER)
                    .append("(this)\" ");
            // The calc-field check here ignores case, while the check above matched exactly. When
            // the field is the calc field, the statistic select is rendered disabled.
            if (fItem.getName().equalsIgnoreCase(item.getCalcField())) {
                // 计算字段的统计方式不可选。
                htmlBuf_.append("disabled = true>");
            }
            else {
                htmlBuf_.append(">");
            }
            // 字符型字段
            if (fItem.getDataType() == 6) {
                for (int j = 0; j < STRING_EVALUE_TYPE_OPTIONS_VALUE.length; ++j) {
                    htmlBuf_.append("<option value=\"")
                            .append(STRING_EVALUE_TYPE_OPTIONS_VALUE[j])
                            .append("\" ")
                            .append(evalueTypeOptionSelected(STRING_EVALUE_TYPE_OPTIONS_VALUE[j], zbItem.getValueType()))
                            .append(">")
                            .append(STRING_EVALUE_TYPE_OPTIONS_TITLE[j])
                            .append("</option>");
                }
            }
            else {
                for (int j = 0; j < EVALUE_TYPE_OPTIONS_VALUE.length; ++j) {
                    htmlBuf_.append("<option value=\"")
                            .append(EVALUE_TYPE_OPTIONS_VALUE[j])
                            .append("\" ")
                            .append(evalueTypeOptionSelected(EVALUE_TYPE_OPTIONS_VALUE[j], zbItem.getValueType()))
                            .append(">")
                            .append(EVALUE_TYPE_OPTIONS_TITLE[j])
                            .append("</option>");
                }
            }
            htmlBuf_.append("</select></td>");
            // 累计方式
            htmlBuf_.append("<td><select onchange=\"")
                    .append(SELECT_CHANGE_HANDLER)
                    .append("(this)\">");
            // MODEL_NAMES[2] is FloatCaliber, which offers only none, sum and avg. A statistic
            // value of 1 maps to addup, which is absent from that list, so no option is selected.
            // A value of 4 maps to avg and matches.
            if (! MODEL_NAMES[2].equals(this.modelName)) {
                for (int j = 0; j < STAT_TYPE_OPTIONS_VALUE.length; ++j) {
                    htmlBuf_.append("<option value=\"")
                            .append(STAT_TYPE_OPTIONS_VALUE[j])
                            .append("\" ")
                            .append(statTypeOptionSelected(STAT_TYPE_OPTIONS_VALUE[j], zbItem.getStatisticType().getValue()))
                            .append(">")
                            .append(STAT_TYPE_OPTIONS_TITLE[j])
                            .append("</option>");
                }
            }
            else {
                for (int j = 0; j < FC_STAT_TYPE_OPTIONS_VALUE.length; ++j) {
                    htmlBuf_.append("<option value=\"")
                            .append(FC_STAT_TYPE_OPTIONS_VALUE[j])
                            .append("\" ")
                            .append(statTypeOptionSelected(FC_STAT_TYPE_OPTIONS_VALUE[j], zbItem.getStatisticType().getValue()))
                            .append(">")
                            .append(FC_STAT_TYPE_OPTIONS_TITLE[j])
                            .append("</option>");
                }
            }
            htmlBuf_.append("</select></td>");
            // 排序方式
            htmlBuf_.append("<td><select onchange=\"")
                    .append(SELECT_CHANGE_HANDLER)
                    .append("(this)\">");
            // The sort options are the same for every model; the order type is used directly as an
            // index into ORDER_TYPE_OPTIONS_VALUE.
            for (int j = 0; j < ORDER_TYPE_OPTIONS_VALUE.length; ++j) {
                htmlBuf_.append("<option value=\"")
                        .append(ORDER_TYPE_OPTIONS_VALUE[j])
                        .append("\" ")
                        .append(orderTypeOptionSelected(ORDER_TYPE_OPTIONS_VALUE[j], zbItem.getOrderType()))
                        .append(">")
                        .append(ORDER_TYPE_OPTIONS_TITLS[j])
                        .append("</option>");
            }
            htmlBuf_.append("</select></td>");

            htmlBuf_.append("</tr>");
            // The index advances only after a complete row has been written.
            i++;
        }
        return htmlBuf_.toString();
    }

    /**
     * 设置统计方式下拉框哪一项被选中
     *
     * @param options_ 下拉框选项key
     * @param valueType_ 统计方式索引
     * @return 如果匹配返回“selected”
     */
    private String evalueTypeOptionSelected(String options_, int valueType_) {
        // valueType_ is a position in EVALUE_TYPE_OPTIONS_VALUE, not in the option list being
        // rendered, and it must lie in 0..7 or the lookup throws ArrayIndexOutOfBoundsException.
        // For example, valueType_ 5 yields count, so only the option whose value is count is
        // selected.
        String selected_ = "";
        if (EVALUE_TYPE_OPTIONS_VALUE[valueType_].equals(options_))
            selected_ = "selected";
        return selected_;
    }

    /**
     * 设置累计方式下拉框哪一项被选中
     *
     * @param options_ 下拉框选项key
     * @param statType_ 累计方式值
     * @return 如果匹配返回“selected”
     */
    private String statTypeOptionSelected(String options_, int statType_) {
        String selected_ = "";
        // The stored statistic value is first turned into a select position; for example, 8 gives
        // index 4, which is percent. Unknown values fall back to index 0, so default is selected.
        int index = StatisticToIndex(statType_);
        if (STAT_TYPE_OPTIONS_VALUE[index].equals(options_))
            selected_ = "selected";
        return selected_;
    }

    /**
     * 设置排列方式下拉框哪一项被选中
     *
     * @param options_ 下拉框选项key
     * @param orderType_ 排列方式索引
     * @return 如果匹配返回“selected”
     */
    private String orderTypeOptionSelected(String options_, int orderType_) {
        // orderType_ must be 0, 1 or 2; for example, 2 selects the option whose value is dec.
        String selected_ = "";
        if (ORDER_TYPE_OPTIONS_VALUE[orderType_].equals(options_))
            selected_ = "selected";
        return selected_;
    }

    /**
     * 从select的index获取对应statistic的值
     */
    public static int indexTOStatistic(int index_) {
        // Maps select positions 0..4 to the statistic values 0, 1, 2, 4 and 8; for example, index
        // 3 (average) gives 4. Any other index yields 0, the same as no accumulation.
        // StatisticToIndex is the inverse mapping, so both must change together with
        // STAT_TYPE_OPTIONS_VALUE.
        int statistic_ = 0;
        switch (index_) {
            case 0:
                statistic_ = 0;
                break;
            case 1:
                statistic_ = 1;
                break;
            case 2:
                statistic_ = 2;
                break;
            case 3:
                statistic_ = 4;
                break;
            case 4:
                statistic_ = 8;
                break;
        }
        return statistic_;
    }
    /**
     * 从statistic的值获取对应select的index
     */
    public static int StatisticToIndex(int index_) {
        // Inverse of indexTOStatistic: 4 gives 3 and 8 gives 4. Values not in the table, such as
        // 3, fall back to 0. The parameter holds a statistic value despite its name.
        int statistic_ = 0;
        switch (index_) {
            case 0:
                statistic_ = 0;
                break;
            case 1:
                statistic_ = 1;
                break;
            case 2:
                statistic_ = 2;
                break;
            case 4:
                statistic_ = 3;
                break;
            case 8:
                statistic_ = 4;
                break;
        }
        return statistic_;
    }


    /**
     * 生成筛选条件HTML行
     *
     * @return HTML行字符串。
     */
    public String generateFilterTRs() {
        // Returns an empty string when there is no model or the filter list is null or empty.
        if (this.model == null) {
            return "";
        }
        FilterList filterList_ = this.model.getFilterList();
        if (filterList_ == null || filterList_.size() == 0) {
            return "";
        }
        StringBuffer htmlBuf_ = new StringBuffer();
        Filter item = null;
        for (int i = 0; i < filterList_.size(); ++i) {
            item = filterList_.get(i);
            // Filter rows carry no table or field attributes, only the click hook, and both the
            // title and the formulation are escaped.
            htmlBuf_.append("<tr class=\"")
                    .append(NORMAL_TR)
                    .append("\" onclick=\"")
                    .append(ROW_CLICK_HANDLER)
                    .append("(this)\">");
            htmlBuf_.append("<td>").append(escapeHTMLChar(item.getTitle())).append("</td><td>")
                    .append(escapeHTMLChar(item.getFormulation()))
                    .append("</td></tr>");
        }
        return htmlBuf_.toString();
    }

    /**
     * 替换特殊的HTML字符为对应的实体形式，用来防止特殊字符破坏HTML结构。
     *
     * @param src_ 输入字符串
     * @return 替换后的字符串
     */
    public static String escapeHTMLChar(String src_) {
        // Null gives an empty string, so titles that may be missing can be passed directly.
        if (src_ == null) {
            return "";
        }
        StringBuffer buf_ = new StringBuffer();
        for (int i = 0; i < src_.length(); ++i) {
            // Escapes the five characters that can end an attribute or start markup, including the
            // single quote. The output can therefore sit in text or in double- or single-quoted
            // attributes. All other characters, non-ASCII text included, are copied unchanged.
            switch (src_.charAt(i)) {
                case '<':
                    buf_.append("&lt;");
                    break;
                case '>':
                    buf_.append("&gt;");
                    break;
                case '&':
                    buf_.append("&amp;");
                    break;
                case '"':
                    buf_.append("&quot;");
                    break;
                case '\'':
                    buf_.append("&apos;");
                    break;
                default:
                    buf_.append(src_.charAt(i));
                    break;
            }
        }
        return buf_.toString();
    }

    /**
     * 转义JavaScript单引号字符串中的特殊字符。
     *
     * @param src_ 输入字符串
     * @return 转义后的字符串
     */
    private static String escapeJSString(String src_) {
        // Null gives an empty string, matching escapeHTMLChar.
        if (src_ == null) {
            return "";
        }
        StringBuffer buf_ = new StringBuffer();
        for (int i = 0; i < src_.length(); ++i) {
            char c = src_.charAt(i);
            switch (c) {
                case '\\':
                    buf_.append("\\\\");
                    break;
                case '\'':
                    buf_.append("\\'");
                    break;
                case '"':
                    buf_.append("\\\"");
                    break;
                case '\n':
                    buf_.append("\\n");
                    break;
                case '\r':
                    buf_.append("\\r");
                    break;
                case '<':
                    buf_.append("\\u003c");
                    break;
                case '>':
                    buf_.append("\\u003e");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        String hex_ = Integer.toHexString(c);
                        buf_.append("\\u");
                        for (int k = hex_.length(); k < 4; ++k) {
                            buf_.append('0');
                        }
                        buf_.append(hex_);
                    }
                    else {
                        buf_.append(c);
                    }
                    break;
            }
        }
        return buf_.toString();
    }

    /**
     * 生成报表参数HTML行。
     *
     * @return 生成的HTML行字符串。
     */
    public String generateParamTRs() {
        // Returns an empty string when there is no model or the parameter list is null or empty.
        if (this.model == null) {
            return "";
        }
        ParamList paramList_ = this.model.getParamList();
        if (paramList_ == null || paramList_.size() == 0) {
            return "";
        }
        StringBuffer htmlBuf_ = new StringBuffer();
        Param item = null;
        for (int i = 0; i < paramList_.size(); ++i) {
            item = paramList_.get(i);
            htmlBuf_.append("<tr class=\"")
                    .append(NORMAL_TR)
                    .append("\" onclick=\"")
                    .append(ROW_CLICK_HANDLER)
                    .append("(this)\" tableName=\"")
                    .append(escapeHTMLChar(item.getTableName()))
                    .append("\" fieldName=\"")
                    .append(escapeHTMLChar(item.getFieldName()))
                    .append("\">");
            // PARAM_TYPE is indexed by the parameter type, which must be 0..3; for example, type 1
            // shows the between-two-values label. The label is a fixed constant, so it is written
            // without escaping.
            htmlBuf_.append("<td>").append(escapeHTMLChar(item.getTitle())).append("</td>")
                    .append("<td>")
                    .append(PARAM_TYPE[item.getType()])
                    .append("</td></tr>");
        }
        return htmlBuf_.toString();
    }

  /**
   * 生成口径表配置。
   *
   * @return 生成的HTML行字符串。
   */
  public String generateCaliberTRs() {
    // Only caliber models produce rows; any other model, or no model, gives an empty string.
    SimpleCaliberModel model = null;
    if (this.model instanceof SimpleCaliberModel || this.model instanceof FloatCaliberModel) {
      model = (SimpleCaliberModel) this.model;
    }
    if (model == null) {
      return "";
    }
    StringBuffer htmlBuf_ = new StringBuffer();
    for (int i = 0; i < model.getCaliberList().size(); i++) {
      CaliberConfig config = model.getCaliberList().get(i);
      String tableName = config.getTableName();
      String fieldName = config.getZBItem().getFieldName();
      // The class is written as the literal normalRow rather than NORMAL_TR, so reassigning
      // NORMAL_TR does not change these rows.
      htmlBuf_.append("<tr class = ")
              .append("\"normalRow\" ")
              .append("fieldName = ")
              .append("\"")
              .append(escapeHTMLChar(fieldName))
              .append("\" ")
              .append("tableName = ")
              .append("\"")
              .append(escapeHTMLChar(tableName))
              .append("\" ")
              .append(" onclick = ")
              .append("\"")
              .append(ROW_CLICK_HANDLER)
              .append("(this)\"")
              .append(">");
      htmlBuf_.append("<td>").append(escapeHTMLChar(config.getZBItem().getTitle())).append("</td>");
      // The names are escaped for JavaScript first and then for HTML, because the browser decodes
      // the attribute before the script runs. For example, O'Neil becomes O\'Neil and then
      // O\&apos;Neil; the browser turns that back into O\'Neil, which the single-quoted call reads
      // as O'Neil.
      htmlBuf_
          .append("<td>")
          .append("<input type = \"button\" value = \"配置\" ")
          .append("onclick = \"javascript:setCaliberEntry('")
          .append(escapeHTMLChar(escapeJSString(tableName)))
          .append("', '")
          .append(escapeHTMLChar(escapeJSString(fieldName)))
          .append("');\"")
          .append(" />")
          .append("</td>");
      htmlBuf_.append("</tr>");
    }
    return htmlBuf_.toString();
  }

    /**
     * 获取当前数据源定义的分析主题信息。
     *
     * @return 数据源中定义的分析主题名称列表（名称+显示名称）。
     * @throws DictException
     */
    public String[] getThemeList() throws DictException {
        // With no dictionary, or no themes from it, an empty array is returned rather than null.
        // Each entry is name:title; for example, a theme named sales with title Sales gives
        // sales:Sales.
        if (dataDict == null) {
            return new String[0];
        }
        AnalysisTheme[] themes = null;
        themes = dataDict.getThemes();
        if (themes == null) {
            return new String[0];
        }
        String[] names = new String[themes.length];
        for (int i = 0; i < themes.length; ++i) {
            names[i] = themes[i].getName() + ":" + themes[i].getTitle();
        }
        return names;
    }

    /**
     * 获取可选的表格模型名称。
     *
     * @return 可选的表格模型名称列表。
     */
    public static String[] getModelNameList() {
        // Returns the static array itself. setModelName validates against it, so callers must not
        // change its elements.
        return MODEL_NAMES;
    }

    /**
     * 获取可显示的表格模型名称。
     *
     * @return 可显示的表格模型名称列表。
     */
    public static String[] getModelTitleList() {
        // Returns the same static array that setModelTitles writes into; its entries pair by
        // position with MODEL_NAMES.
        return MODEL_TITLES;
    }

    /**
     * 获取获取字段列表中各个字段所属的表格名称。
     *
     * @return 字段列表中包含的表格名称列表。
     */
    public ArrayList getFieldsRelativeTableNames() throws DictException {
        // Like generateFieldTRs, this removes indicators whose table is missing from the model's
        // own list. The --i makes the loop revisit the position the next indicator moved into.
        ArrayList result = new ArrayList();
        if (this.model == null) {
            return result;
        }
        ZBList zbList = this.model.getZbList();
        String tableTitle = null, tableName = null;
        String temp = null;
        for (int i = 0; i < zbList.getCount(); ++i) {
            tableName = zbList.getZb(i).getTableName();
            TableItem table = dataDict.getTable(tableName);
            if (table == null) {
                // 未查找到，从指标列表中移除。
                zbList.remove(i);
                --i;
                continue;
            }
            tableTitle = table.getTitle();
            // Entries are name:title, deduplicated by a linear search and kept in order of first
            // appearance. For example, indicators on tables t1, t2 and t1 give two entries.
            temp = tableName + ":" + tableTitle;
            if (!result.contains(temp)) {
                result.add(temp);
            }
        }
        return result;
    }

    /**
     * 获取指标列表所涉及的表中存在口径字段的表。
     *
     * @return 存在口径字段的表列表。
     */
    public HashMap getCalibersRelativeTableNames() throws DictException {
        // Returns null, not an empty map, when no model is set.
        if (model == null) {
            return null;
        }
        // 返回表名:表显示名
        HashMap caliberTables = new LinkedHashMap();
        // 对指标列表中的所有表字段进行一次筛选，在此筛选出所有的存在口径名称的表名编码。
        ZBList zbList = model.getZbList();
        String name = null;
        TableFieldItem[] fields = null;
        // A table is listed once it has at least one field with a non-empty caliber name, and the
        // inner loop stops at the first such field. A table repeated across indicators is simply
        // put again under the same key, and the LinkedHashMap keeps first-appearance order.
        for (int i = 0; i < zbList.getCount(); ++i) {
            name = zbList.getZb(i).getTableName();
            fields = dataDict.getTableFields(name);
            for (int j = 0; j < fields.length; ++j) {
                // 当前字段存在对应的口径表。
                if (!fields[j].getCaliberName().equals("")) {
                    caliberTables.put(name, dataDict.getTable(name).getTitle());
                    break;
                }
            }
        }
        return caliberTables;
    }

    /**
     * 获取指标字段关联的口径名称。
     *
     * @return 指标字段关联的口径名称。如果未找到指标字段，则返回空字符串。
     * @throws DictException
     */
    public String getRelativeCaliberName(String tableName_, String fieldName_) throws DictException {
        // Returns an empty string for an unknown field; for a known field, the caliber name is
        // returned as stored.
        TableFieldItem item = dataDict.getTableField(tableName_, fieldName_);
        if (item != null) {
            return item.getCaliberName();
        }
        return "";
    }

    /**
     * 获取指定口径对应的口径表条目信息。
     *
     * @return 当前的口径表条目列表。
     */
    public CaliberEntryItem[] getRelativeCaliberEntry(String tableName_) throws DictException {
        return dataDict.getCaliberEntrys(tableName_);
    }

    /**
     * 根据指定的表名称获取表中所有关联口径的字段。
     */
    public HashMap getCaliberRelativeTableFields(String tableName_) throws DictException {
        // 返回字段编码:字段显示名
        HashMap caliberField = new LinkedHashMap();
        // Fields whose caliber name is empty or only whitespace are skipped. The result maps field
        // name to field title in the order the dictionary returns the fields.
        TableFieldItem[] fieldItems = dataDict.getTableFields(tableName_);
        String calibName = null;
        for (int i = 0; i < fieldItems.length; ++i) {
            calibName = fieldItems[i].getCaliberName();
            if (! calibName.trim().equalsIgnoreCase("")) {
                caliberField.put(fieldItems[i].getName(), fieldItems[i].getTitle());
            }
        }
        return caliberField;
    }

    /**
     * 根据定义好的数据来源过滤条件和筛选条件，生成报表结果。
     *
     * @throws ModelException
     *             如果生成报表失败。
     * @return 报表。
     * @throws DictException
     * @throws SQLException
     */
    public Report generateReport() throws ModelException, DictException, SQLException {
        // Requires a model chosen through setModelName. The report is kept as the current result,
        // so getReport returns it afterwards.
        result = model.generate(dataSourceName);
        return result;
    }

    /**
     * 通过口径名称获取口径显示名
     *
     * @param caliberName_ 口径名称
     * @return 口径显示名，未找到时返回null
     * @throws DictException
     */
    public String getCaliberTitle(String caliberName_) throws DictException {
        // Returns null, not an empty string, for an unknown caliber.
        CaliberItem item = dataDict.getCaliber(caliberName_);
        if (item != null)
            return item.getTitle();
        else
            return null;
    }

    /**
     * 交换行列，生成报表结果。
     *
     * @throws ModelException
     *             如果不支持交换行列
     * @return 报表
     * @throws DictException
     * @throws SQLException
     */
    public Report alterRowCol() throws ModelException, DictException, SQLException {
        // Has the same precondition as generateReport and replaces the current result with the
        // report the model builds with its axes exchanged.
        result = model.exchangeAxes(dataSourceName);
        return result;
    }

    /**
     * 获取当前生成的报表数据结果。
     *
     * @return 当前生成的报表对象。
     */
    public Report getReport() {
        return this.result;
    }

    /**
     * Maps dictionary type codes to the names written into each row's dataType attribute: 1
     * boolean, 2 datetime, 3 double, 5 integer, 6 string. Code 4 and any other code give unknow.
     */
    public static String dataType2String(int datatype_) {
        switch (datatype_) {
            case 1:
                return "boolean";
            case 2:
                return "datetime";
            case 3:
                return "double";
            case 5:
                return "integer";
            case 6:
                return "string";
        }
        return "unknow";
    }
}
