/*
 * Reads the report data a client posts as XML in the request body and writes it into the data
 * center of a ReportChecker built for the report. The constructor parses the body and keeps the
 * children of the first 'data' element. process() applies the first of those children as
 * fixed-table regions, then the second as float-table regions, whose records are inserted,
 * modified or deleted. checkReport() regenerates the report from the data center and collects the
 * kept formula errors, so it reflects submitted values only when called after process();
 * createErrorTRstr turns those errors into HTML table rows, and printDataCenter dumps every
 * dataset to standard output.
 */
package com.cyvonia.ezReport.input;

import com.cyvonia.ezReport.engine.FmlErrorItem;
import com.cyvonia.ezReport.engine.FmlErrorManager;
import com.cyvonia.ezReport.engine.ReportChecker;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.mde.MDEException;
import com.cyvonia.util.Html;
import com.cyvonia.util.StringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 报表接收数据分析
 */
public class InputDataAnalyzer {
    /**
     * Its input stream is read by initXMLdata during construction.
     */
    private HttpServletRequest request;
    private DataCenter dataCenter;
    /**
     * Builds the data center this class fills; checkReport later regenerates the report from that
     * data and runs the check formulas through the same checker.
     */
    private ReportChecker checker;
    /**
     * Children of the 'data' element: item 0 holds the fixed-table regions and item 1 the
     * float-table regions. Set once by the constructor.
     */
    private NodeList childList = null;
    private static final String xml_data = "data";   //报表数据
    /**
     * Attribute names read through getAttrValue; each is required on the node it is read from,
     * because a missing attribute raises InputException.
     */
    private static final String data_regionid_tag = "regionid";  //数据片段标示
    private static final String cell_recordkey_tag = "recordkey";  //记录主键
    private static final String cell_fixedkey_tag = "fixedkey";  //固定关联主键
    private static final String cell_field_tag = "field";  //字段名称
    private static final String cell_value_tag = "value";  //字段值


    /**
     * The checker must build the data center before the body is parsed. Any failure in building
     * the input data or in parsing aborts construction.
     */
    public InputDataAnalyzer(HttpServletRequest request, Report report) throws Exception {
        this.request = request;
        checker = new ReportChecker(report);
        dataCenter = checker.generateInputData().getDataCenter();
        childList = initXMLdata();
    }

    /**
     * Returns the regions of the fixed table, the first child of the data node; an empty data node
     * is a format error.
     */
    private NodeList getFixData() throws InputException {
        if (childList.getLength() > 0) {
            return childList.item(0).getChildNodes();
        } else {
            throw new InputException("提交数据XML格式错误，没有找到固定表数据节点!");
        }
    }

    /**
     * Returns the float-table regions from the second child, so a body that holds only fixed data
     * fails here and floatProcess needs both children.
     */
    private NodeList getFloatData() throws InputException {
        if (childList.getLength() > 1) {
            return childList.item(1).getChildNodes();
        } else {
            throw new InputException("提交数据XML格式错误，没有找到浮动表数据节点!");
        }
    }

    /**
     * Parses the body into a DOM and returns the children of the root's first child, which must be
     * named 'data'. Positions are used as they stand, so a whitespace text node before the data
     * element becomes the first child and the body is rejected. Each parser failure becomes an
     * InputException that keeps the original cause.
     */
    private NodeList initXMLdata() throws InputException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = null;
        try {
            //禁止DOCTYPE声明,防止外部实体注入
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(request.getInputStream());
        } catch (ParserConfigurationException e) {
            throw new InputException("新建DocumentBuilder出错!", e);
        } catch (SAXException e) {
            throw new InputException("输入流转换成Document出错!", e);
        } catch (IOException e) {
            throw new InputException("得到输入流出错!", e);
        }
        Element element = document.getDocumentElement();
        if (element == null) {
            throw new InputException("提交数据XML格式错误，没有找到根节点!");
        }
        NodeList list = element.getChildNodes();
        NodeList result = null;
        if (list.getLength() > 0) {
            Node node = list.item(0);
            if (node.getNodeName().equals(xml_data)) {
                result = node.getChildNodes();
            } else {
                throw new InputException("提交数据XML格式错误，没有找到数据节点!");
            }
        } else {
            throw new InputException("提交数据XML格式错误，没有找到数据节点!");
        }
        return result;
    }

    /**
     * 固定表处理
     * <Regions>
     * <Region regionid="">
     * <Cell recordkey="" field=""  value=""></Cell>
     * <Cell recordkey="" field=""  value=""></Cell>
     * </Region>
     * <Region regionid="">
     * <Cell recordkey="" field="" value=""></Cell>
     * <Cell recordkey="" field=""  value=""></Cell>
     * </Region>
     * </Regions>
     */
    public void fixProcess() throws InputException {
        NodeList fixList = getFixData();
        for (int i = 0; i < fixList.getLength(); i++) {
            Node regionNode = fixList.item(i);
            String regionId = getAttrValue(regionNode, data_regionid_tag);
            DatasetBuffer dataset = dataCenter.findDataset(regionId);
            // A region whose regionid names no known dataset is skipped without error.
            if (dataset != null) {
                NodeList cellList = regionNode.getChildNodes();     //遍历表格
                for (int j = 0; j < cellList.getLength(); j++) {
                    Node cell = cellList.item(j);
                    //得到单元格信息
                    String recordkey = getAttrValue(cell, cell_recordkey_tag);
                    String fieldName = getAttrValue(cell, cell_field_tag);
                    String value = getAttrValue(cell, cell_value_tag);
                    RecordBuffer recordBuffer = null;
                    // Every cell must carry recordkey, field, value and fixedkey attributes;
                    // fixedkey holds encoded binding keys that Html.decodeHashMap turns into a
                    // map.
                    FieldInfo info = dataset.findField(fieldName);
                    try {
                        // Cells that share a recordkey land in the same record, which is created
                        // on first use. The fixed keys only fill empty key fields of newly
                        // inserted records, as RecordBuffer.applyBindingKeys shows.
                        recordBuffer = dataset.findOrCreateRecord(recordkey);
                        HashMap fixedKeys = Html.decodeHashMap(getAttrValue(cell, cell_fixedkey_tag));
                        if (fixedKeys != null && !fixedKeys.isEmpty()) {
                            recordBuffer.applyBindingKeys(fixedKeys);
                        }
                    } catch (Exception e1) {
                        throw new InputException(e1);
                    }
                    try {
                        // The value text is parsed by the field's type and format. A parse failure
                        // aborts the submission, but cells already written stay in the data
                        // center.
                        recordBuffer.setAsString(info, value);
                    } catch (ParseException e) {
                        throw new InputException(e);
                    }
                }
            }
        }
    }

    //浮动表处理
    /*<Regions>
     *<Region regionid=""  flag="float">
     * <Record action=modify/insert/delete recordkey=""  rowid= "">
     * <Cell recordkey="" field=""  value=""></Cell>
     * <Cell recordkey="" field=""  value=""></Cell>
     * </Reocrd>
     * <Reocrd action=modify recordkey=""  rowid= "">
     * <Cell recordkey="" field=""  value=""></Cell>
     * <Cell recordkey=""  field=""  value=""></Cell>
     * </Reocrd>
     * </Region>
     *<Region regionid=""  flag="float">
     * <Record action=modify/insert/delete recordkey=""  rowid= "">
     * <Cell recordkey="" field=""  value=""></Cell>
     * <Cell recordkey="" field="" value=""></Cell>
     * </Reocrd>
     * <Reocrd action=modify recordkey=""  rowid= "">
     * <Cell recordkey=""  field=""  value=""></Cell>
     * <Cell recordkey="" field="" value=""></Cell>
     * </Reocrd>
     * </Region>
     *</Regions>*/
    public void floatProcess() throws InputException {
        NodeList regionList = getFloatData();
        for (int i = 0; i < regionList.getLength(); i++) {
            Node regionNode = regionList.item(i);
            String regionId = getAttrValue(regionNode, data_regionid_tag);
            DatasetBuffer dataset = dataCenter.findDataset(regionId);
            // As in fixProcess, regions with an unknown regionid are skipped.
            if (dataset != null) {
                NodeList recordList = regionNode.getChildNodes();       //遍历记录
                for (int j = 0; j < recordList.getLength(); j++) {
                    Node record = recordList.item(j);
                    // Every record node must carry action; values other than delete, modify and
                    // insert leave the record untouched.
                    String action = getAttrValue(record, "action");
                    if (action.equals("delete")) {
                        doFloatDelete(record, dataset);
                    } else if (action.equals("modify")) {
                        doFloatModify(record, dataset);
                    } else if (action.equals("insert")) {
                        doFloatInsert(record, dataset);
                    }
                }
            }
        }
    }

    //主入口
    public void process() throws InputException {
        // Fixed regions are applied before float regions. An exception in either stops processing
        // and leaves earlier changes in the data center.
        fixProcess();
        floatProcess();
    }

    /**
     * 修改浮动表记录
     *
     * @param reocrd
     * @param dataSet
     * @throws InputException
     */
    private void doFloatModify(Node reocrd, DatasetBuffer dataSet) throws InputException {
        // Each cell names its own recordkey, so the cells of one Record node may reach different
        // records; only the record of the last cell gets the key refresh below.
        NodeList columnNodes = reocrd.getChildNodes();
        RecordBuffer recordBuffer = null;
        for (int i = 0; i < columnNodes.getLength(); i++) {
            Node columnNode = columnNodes.item(i);
            String recordKey = getAttrValue(columnNode, cell_recordkey_tag);
            String fieldName = getAttrValue(columnNode, cell_field_tag);
            String value = getAttrValue(columnNode, cell_value_tag);
            FieldInfo info = dataSet.findField(fieldName);
            try {
                recordBuffer = dataSet.findOrCreateRecord(recordKey);
            } catch (MDEException e1) {
                throw new InputException(e1);
            }
            try {
                recordBuffer.setAsString(info, value);
            } catch (ParseException e) {
                throw new InputException(e);
            }
        }
        if (recordBuffer != null) {
            // An empty old key marks a record that afterLoadRecord never filled, that is, one not
            // loaded from stored data, so its key values are rebuilt after the fields are set.
            if (StringUtils.isEmpty(recordBuffer.getOldKey())) {
                recordBuffer.refreshDimValues(null);  //新记录,刷新主键
            }
        }
    }

    /**
     * 插入浮动表记录
     */
    private void doFloatInsert(Node record, DatasetBuffer dataSet) throws InputException {
        // Each insert gets a fresh record from appendRecord with an empty key; only field and
        // value are read from the cells, not recordkey.
        NodeList columnNodes = record.getChildNodes();
        if (isNullRecord(columnNodes)) {
            //对于没有录数据的多余记录,不处理
            return;
        }
        RecordBuffer recordBuffer = null;
        try {
            recordBuffer = dataSet.appendRecord("");
        } catch (Exception e) {
            throw new InputException(e);
        }
        for (int i = 0; i < columnNodes.getLength(); i++) {
            Node columnNode = columnNodes.item(i);
            String fieldName = getAttrValue(columnNode, cell_field_tag);
            String value = getAttrValue(columnNode, cell_value_tag);
            FieldInfo info = dataSet.findField(fieldName);
            try {
                recordBuffer.setAsString(info, value);
            } catch (ParseException e) {
                throw new InputException(e);
            }
        }
        // Runs after every cell is set, so the refresh sees all submitted values.
        recordBuffer.refreshDimValues(null);  //刷新主键
    }

    /**
     * True when every cell's value is empty, and also for a record with no cells. Example: values
     * "" and "" give true; "" and "12" give false at the second cell.
     */
    private boolean isNullRecord(NodeList columnNodes) throws InputException {
        for (int i = 0; i < columnNodes.getLength(); i++) {
            Node columnNode = columnNodes.item(i);
            String value = getAttrValue(columnNode, cell_value_tag);
            if (value != null && value.length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除浮动表记录
     *
     * @param record
     * @param dataSet
     * @throws InputException
     */
    private void doFloatDelete(Node record, DatasetBuffer dataSet) throws InputException {
        // The key comes from the Record node's own recordkey attribute; its cells are not read.
        String recordKey = getAttrValue(record, cell_recordkey_tag);       //得到被删除的记录
        try {
            dataSet.deleteRecord(recordKey);
        } catch (Exception e2) {
            throw new InputException(e2);
        }
    }


    /**
     * A non-element node, such as a whitespace text node between elements, has no attribute map
     * and is rejected as a format error, so the posted XML must carry no text between its
     * elements.
     */
    private String getAttrValue(Node node, String attrName) throws InputException {
        NamedNodeMap attrs = node.getAttributes();
        if (attrs == null) {
            throw new InputException("提交数据XML格式错误，没有找到节点属性!");
        }
        Node attrNode = attrs.getNamedItem(attrName);
        if (attrNode == null) {
            throw new InputException("提交数据XML格式错误，没有找到对应节点属性!");
        }
        return attrNode.getNodeValue();
    }

    public DataCenter getDataCenter() {
        return dataCenter;
    }

    /**
     * Returns the same list as checkReport.
     */
    public List ReportChecker() throws Exception {
        return checkReport();
    }

    /**
     *  报表重算审核
     *
     * @return
     * @throws Exception
     */
    public List checkReport() throws Exception {
        // The report is regenerated from the data center first so that the formulas check the
        // submitted values. Each step prints a message and rethrows on failure. The result holds
        // the kept errors in order, or is empty when the manager is null or holds none.
        List list = new ArrayList();
        try {
            checker.reGenerateFromDataCenter();
        } catch (Exception e) {
            System.out.print("重新生成报表出错！");
            throw e;
        }
        FmlErrorManager fmlErrors = null;
        try {
            fmlErrors = checker.runCheckFormulas();
        } catch (Exception e) {
            System.out.print("审核公式出错！");
            throw e;
        }
        if (fmlErrors != null) {
            for (int i = 0; i < fmlErrors.getKeptErrorCount(); i++) {
                list.add(fmlErrors.getKeptError(i));
            }
        }
        return list;
    }

    /**
     * 生成错误信息
     *
     * @param errorList
     * @param titleClass 校验错误标题颜色
     * @param textClass  校验错误内容颜色
     * @return
     */
    public static String createErrorTRstr(List errorList, String titleClass, String textClass) {
        // Each error yields six rows: a title row with its 1-based number and level label, a
        // spacer row two pixels high, then rows for the expression, the description and the error
        // data, each escaped. Example: two errors give 12 rows; an empty list gives an empty
        // string.
        String errortrstr = "";
        FmlErrorItem item;
        for (int i = 0; i < errorList.size(); i++) {
            item = (FmlErrorItem) errorList.get(i);
            errortrstr = errortrstr + "<tr>";
            errortrstr = errortrstr + "<td class='" + titleClass + "'>&nbsp;" + (i + 1) + "&nbsp;&nbsp;" + getErrorType(item.getLevel()) + "</td>";
            errortrstr = errortrstr + "</tr>";
            errortrstr = errortrstr + "<tr height='2'><td></td></tr>";
            errortrstr = errortrstr + "<tr>";
            errortrstr = errortrstr + "<td class='" + textClass + "'>错误公式：" + escapeHtml(item.getExperession()) + "</td>";
            errortrstr = errortrstr + "</tr>";
            errortrstr = errortrstr + "<tr>";
            errortrstr = errortrstr + "<td class='" + textClass + "'>公式说明：" + escapeHtml(item.getDescription()) + "</td>";
            errortrstr = errortrstr + "</tr>";
            errortrstr = errortrstr + "<tr>";
            errortrstr = errortrstr + "<td class='" + textClass + "'>错误数据：" + escapeHtml(item.getErrorDataValue()) + "</td>";
            errortrstr = errortrstr + "</tr>";
        }
        return errortrstr;
    }

    /**
     * Replaces the five HTML-special characters with entities; null becomes the text "null".
     * Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Level 1 maps to the error label and 3 to the hint label; every other level, including 0 and
     * 2, maps to the warning label.
     */
    private static String getErrorType(int level) {
        String errorType = null;
        if (level == 1) errorType = "错误信息";
        else if (level == 3) errorType = "提示信息";
        else errorType = "警告信息";
        return errorType;
    }

    /**
     *  打印目前所有的数据
     */
    public void printDataCenter() {
        // Prints each dataset as a table: its name, a dash line and the field names come only
        // before the first record, then one row per record followed by its record state. A dataset
        // with no records prints only the two blank lines.
        DatasetBuffer dataset;
        RecordBuffer record;
        for (int j = 0, datasetCount = dataCenter.getDatasetCount(); j < datasetCount; j++) {
            dataset = dataCenter.getDataset(j);
            for (int i = 0, recCount = dataset.getRecordCount(); i < recCount; i++) {
                record = dataset.getRecord(i);
                int fieldCount = record.getFieldCount();
                if (i == 0) {
                    System.out.println("Dataset:" + dataset.getName());
                    System.out.println(getLinePrint(fieldCount));
                    for (int m = 0; m < fieldCount; m++) {
                        String fieldName = record.getField(m).getFieldName();
                        System.out.print(fieldName);
                        System.out.print(getBlankPrint(fieldName));
                    }
                }
                System.out.println();
                for (int k = 0; k < fieldCount; k++) {
                    String str = record.getAsString(record.getField(k));
                    // Null values and the text "null" both print as empty cells.
                    if (str == null || str.equals("null")) {
                        str = "";
                    }
                    System.out.print(str);
                    System.out.print(getBlankPrint(str));
                }
                System.out.print(record.getRecordState());
            }
            System.out.println();
            System.out.println();
        }
    }

    /**
     * Gives 20 dashes per field, matching the 20-character columns of getBlankPrint; 3 fields give
     * 60.
     */
    private String getLinePrint(int count) {
        int c = count * 20;
        StringBuffer tem = new StringBuffer();
        for (int i = 0; i < c; i++) {
            tem.append("-");
        }
        return tem.toString();
    }

    /**
     * Pads a value to a 20-character column that ends in '|', counting the whole length twice if
     * any character tests as double-width. Example: "abc" gets 16 spaces then '|'; a two-character
     * Chinese value counts as 4 and gets 15; a null value counts as "null", length 4; values of 19
     * or more characters get only '|'.
     */
    private String getBlankPrint(String value) {
        StringBuffer blank = new StringBuffer();
        int flag = 0;
        if (value == null) value = "null";
        int len = value.length();
        boolean isGB = isGB2312(value);
        if (isGB) {
            len = len * 2;
        }
        for (int i = 0; i < (20 - len - 1); i++) {
            blank.append(" ");
        }
        blank.append("|");
        return blank.toString();
    }


    /**
     * Encodes each character alone with the platform default charset and returns true at the first
     * one that gives two bytes, with a lead byte from 0x81 to 0xFE and a trail byte from 0x40 to
     * 0xFE; the result therefore depends on the default charset.
     */
    private boolean isGB2312(String str) {
        char[] chars = str.toCharArray();
        boolean isGB2312 = false;
        for (int i = 0; i < chars.length; i++) {
            byte[] bytes = ("" + chars[i]).getBytes();
            if (bytes.length == 2) {
                int[] ints = new int[2];
                ints[0] = bytes[0] & 0xff;
                ints[1] = bytes[1] & 0xff;
                if (ints[0] >= 0x81 && ints[0] <= 0xFE &&
                        ints[1] >= 0x40 && ints[1] <= 0xFE) {
                    isGB2312 = true;
                    break;
                }
            }
        }

        return isGB2312;
    }
}
