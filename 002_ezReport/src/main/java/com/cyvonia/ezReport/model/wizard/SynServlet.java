/*
 * Receives XML posted by a report wizard page and applies it to the business model held in the
 * caller's HTTP session. doPost reads the body, parses it into a DOM and dispatches on the root
 * element name to one handler, which rebuilds or edits the model's field, filter, parameter or
 * caliber lists, or writes a table's caliber fields back as XML. Each post first loads the
 * session's wizard and its model into instance fields, and every handler reads those fields, so
 * handlers only work after doPost has set them. Only the CaliberTable request writes a response
 * body.
 */
package com.cyvonia.ezReport.model.wizard;

import com.cyvonia.ezReport.data.dict.CaliberEntryItem;
import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.ezReport.model.BusinessModel;
import com.cyvonia.ezReport.model.CaliberConfig;
import com.cyvonia.ezReport.model.CaliberList;
import com.cyvonia.ezReport.model.Filter;
import com.cyvonia.ezReport.model.FilterList;
import com.cyvonia.ezReport.model.FloatCaliberModel;
import com.cyvonia.ezReport.model.Param;
import com.cyvonia.ezReport.model.ParamList;
import com.cyvonia.ezReport.model.SimpleCaliberModel;
import com.cyvonia.ezReport.model.StatisticType;
import com.cyvonia.ezReport.model.ZBItem;
import com.cyvonia.ezReport.model.ZBList;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SynServlet extends HttpServlet {

    /**
     * Model of the current request, taken from the wizard in doPost. Every handler reads it
     * instead of taking it as an argument.
     */
    private BusinessModel model;

    /**
     * Session wizard of the current request, set at the start of each doPost. It supplies the
     * caliber name, caliber entries and table fields used by the caliber handlers.
     */
    ReportWizard wizard;

    /**
     * Synchronized because the wizard and model are kept in shared instance fields. Only one post
     * runs at a time, so one session's model cannot be replaced halfway through another request's
     * handler. Bad input that leaves no body, no parsable document or no root name ends the
     * request quietly with an empty response.
     */
    protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Must run before getReader in getXMLDataFromRequest, because the reader's charset is
        // fixed when it is first obtained.
        request.setCharacterEncoding("UTF-8");
        //Set the response message's MIME type
        response.setContentType("text/xml; charset=gb2312");

        HttpSession session = request.getSession();

        PrintWriter out = response.getWriter();

        // The wizard must already be in the session under the key "wizard". Without it the post
        // fails with an IllegalStateException carrying a fixed message.
        wizard = (ReportWizard) session.getAttribute("wizard");
        if (wizard == null) {
            throw new IllegalStateException("\u5c1a\u672a\u521b\u5efa\u62a5\u8868\u5411\u5bfc\u5bf9\u8c61\uff01");
        }

        //the business model chosen in the wizard
        model = wizard.getBusinessModel();

        // A wizard without a chosen business model is also rejected with an IllegalStateException,
        // so no handler ever sees a null model.
        if (model == null) {
            throw new IllegalStateException("\u5c1a\u672a\u9009\u62e9\u62a5\u8868\u6a21\u578b\uff01");
        }

        String xmlData = getXMLDataFromRequest(request);
        if (xmlData == null)
            return;

        Document doc = parseXMLData(xmlData);
        if (doc == null)
            return;

        String rootName = doc.getDocumentElement().getTagName();
        if (rootName == null)
            return;
        // The first eight root names must match exactly, including case. Caliber, CaliberTable and
        // NestedCaliber match in any case. A root name that matches none of these is ignored and
        // the response stays empty.
        if (rootName.equals("FieldList")) {
            try {
                synFieldList(doc);
            } catch (DictException e) {
                // A dictionary failure while rebuilding the field list is only printed. Fields
                // added before the failure stay in the list.
                e.printStackTrace();
            }
        } else if (rootName.equals("FilterList")) {
            synFilterList(doc);
        } else if (rootName.equals("ParamList")) {
            synParamList(doc);
        } else if (rootName.equals("CaliberList")) {
            synCaliberList(doc);
        } else if (rootName.equals("AddCaliber")) {
            synAddCaliber(doc);
        } else if (rootName.equals("MoveUpCaliber")) {
            synMoveUpCaliber(doc);
        } else if (rootName.equals("MoveDownCaliber")) {
            synMoveDownCaliber(doc);
        } else if (rootName.equals("DelCaliber")) {
            synDelCaliber(doc);
        } else if (rootName.equalsIgnoreCase("Caliber")) {
            synCaliber(doc);
        } else if (rootName.equalsIgnoreCase("CaliberTable")) {
            getCaliberTableField(doc, out);
        } else if (rootName.equalsIgnoreCase("NestedCaliber")) {
            synNestedCaliber(doc);
        }
    }
    /**
     * Sets the nested flag of the model's caliber list from the nested attribute of the first
     * NestedCaliber element.
     */
    private void synNestedCaliber(Document doc){
    	Node nested = doc.getElementsByTagName("NestedCaliber").item(0);
    	String strneseted = nested.getAttributes().getNamedItem("nested").getNodeValue();
    	// The Boolean(String) constructor gives true only for "true" in any case. Any other text,
    	// such as "yes" or "1", gives false.
    	Boolean neseted = new Boolean(strneseted);
    	SimpleCaliberModel scm = null;
        if (model instanceof com.cyvonia.ezReport.model.SimpleCaliberModel
            || model instanceof com.cyvonia.ezReport.model.FloatCaliberModel) {
            scm = (SimpleCaliberModel) model;
        }
        CaliberList caliberList = scm.getCaliberList();
        caliberList.setNested(neseted);
    }

    /**
     * Writes the caliber-related fields of the given table to the response as XML.
     * @param doc Document
     * @param pw PrintWriter
     */
    private void getCaliberTableField(Document doc, PrintWriter pw) {
        // Only the first CaliberTable element is read, and its tableName attribute is required.
        Node tableName = doc.getElementsByTagName("CaliberTable").
                            item(0);

        String strTableName = tableName.getAttributes().getNamedItem(
                "tableName").getNodeValue();
        if (strTableName == null) {
            return;
        }
        try {
            StringBuffer sbf = new StringBuffer();
            // Field names are the map keys and titles are the values. Each pair becomes one Field
            // element with name and title attributes.
            HashMap fields = wizard.getCaliberRelativeTableFields(strTableName);
            Iterator itr = fields.keySet().iterator();
            if (fields == null) {
                return;
            }
            // The body is one XML string with no line breaks. The declared encoding, GB2312,
            // matches the content type set in doPost. For a map {A: "X"} the output is
            // <CaliberField><Field name = "A"  title = "X" /></CaliberField>.
            sbf.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
            sbf.append("<CaliberField>");
            while (itr.hasNext()) {
                String fn = (String) itr.next();
                String title = (String) fields.get(fn);
                sbf.append("<Field name = \"").append(fn).append("\" ");
                sbf.append(" title = \"").append(title).append("\" />");
            }
            sbf.append("</CaliberField>");
            pw.print(sbf.toString());
        } catch (DictException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one new caliber, built from the table and field named on the AddCaliber element, to
     * the end of the model's caliber list. Earlier calibers keep their positions.
     */
    private void synAddCaliber(Document doc) {
        SimpleCaliberModel scm = null;
        if (model instanceof com.cyvonia.ezReport.model.SimpleCaliberModel
            || model instanceof com.cyvonia.ezReport.model.FloatCaliberModel) {
            scm = (SimpleCaliberModel) model;
        }
        CaliberList caliberList = scm.getCaliberList();
        Node addCaliber = doc.getElementsByTagName("AddCaliber").
                             item(0);

        String strTableName = addCaliber.getAttributes().getNamedItem(
                "tableName").getNodeValue();
        String strFieldName = addCaliber.getAttributes().getNamedItem(
                "fieldName").getNodeValue();

        //tablefield title enumdict
        IDataDict dataDict = model.getDataDict();
        TableFieldItem tfi = null;
        try {
            // If the dictionary has no such field, zbi stays null. The caliber is still added,
            // wrapping a null item but with its table name, caliber name and entries set.
            tfi = dataDict.getTableField(strTableName, strFieldName);

            ZBItem zbi = null;
            if (tfi != null) {
                String title = tfi.getTitle();
                zbi = new ZBItem();
                zbi.setTableName(strTableName);
                zbi.setFieldName(strFieldName);
                zbi.setTitle(title);
                if (dataDict != null) {
                    // The table's calc field gets no enum dictionary. Any other field with a
                    // non-empty enum dictionary name has that dictionary attached to the new item.
                    if (!strFieldName.equals(dataDict.getTable(strTableName).getCalcField())) {
                        TableFieldItem tfi2 = dataDict.getTableField(strTableName,
                                strFieldName);
                        String enumDictName = tfi2.getEnumDictName();
                        if (enumDictName != null && enumDictName.length() != 0) {
                            zbi.setEnumDictItem(dataDict.getEnumDict(enumDictName));
                        }
                    }
                }
            }
            CaliberConfig cc = new CaliberConfig(zbi);
            // The wizard chooses the caliber name from the table and field. Its entries are then
            // fetched by that name, so both calls depend on the same wizard state.
            String caliberName = wizard.getRelativeCaliberName(strTableName,
                    strFieldName);
            CaliberEntryItem[] caliberEntry = wizard.getRelativeCaliberEntry(
                    caliberName);

            cc.setTableName(strTableName);
            cc.setCaliberName(caliberName);
            // When the wizard returns no entries, the caliber is added with an empty entry list.
            if (caliberEntry != null) {
                for (int j = 0; j < caliberEntry.length; j++) {
                    CaliberEntryItem cei = caliberEntry[j];
                    cc.addCaliberEntryItem(cei);
                }
            }
            // Runs only when none of the dictionary lookups above has thrown. Any DictException
            // skips the add and is only printed.
            caliberList.add(cc);
        } catch (DictException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Moves the caliber at the given index one place toward the front by swapping it with its
     * predecessor. For example, index 2 trades places with index 1.
     */
    private void synMoveUpCaliber(Document doc) {
        SimpleCaliberModel scm = null;
        if (model instanceof com.cyvonia.ezReport.model.SimpleCaliberModel
            || model instanceof com.cyvonia.ezReport.model.FloatCaliberModel) {
            scm = (SimpleCaliberModel) model;
        }
        CaliberList caliberList = scm.getCaliberList();
        Node moveUpCaliber = doc.getElementsByTagName(
                "MoveUpCaliber").
                                item(0);

        // The index attribute must be a decimal integer, or parseInt throws NumberFormatException
        // and the post fails.
        int idx = Integer.parseInt(moveUpCaliber.getAttributes().getNamedItem(
                "index").getNodeValue());

        caliberList.exchange(idx, idx - 1);
    }

    /**
     * Moves the caliber at the given index one place toward the end. For example, index 2 swaps
     * with index 3.
     */
    private void synMoveDownCaliber(Document doc) {
        SimpleCaliberModel scm = null;
        if (model instanceof com.cyvonia.ezReport.model.SimpleCaliberModel
            || model instanceof com.cyvonia.ezReport.model.FloatCaliberModel) {
            scm = (SimpleCaliberModel) model;
        }
        CaliberList caliberList = scm.getCaliberList();
        Node moveDownCaliber = doc.getElementsByTagName(
                "MoveDownCaliber").
                                  item(0);

        int idx = Integer.parseInt(moveDownCaliber.getAttributes().
                                   getNamedItem(
                                           "index").getNodeValue());
        caliberList.exchange(idx, idx + 1);
    }

    /**
     * Removes the caliber at the index given by the DelCaliber element, which shifts every later
     * caliber down by one position.
     */
    private void synDelCaliber(Document doc) {
        SimpleCaliberModel scm = null;
        if (model instanceof com.cyvonia.ezReport.model.SimpleCaliberModel
            || model instanceof com.cyvonia.ezReport.model.FloatCaliberModel) {
            scm = (SimpleCaliberModel) model;
        }
        CaliberList caliberList = scm.getCaliberList();
        Node delCaliber = doc.getElementsByTagName("DelCaliber").
                             item(0);

        int idx = Integer.parseInt(delCaliber.getAttributes().getNamedItem(
                "index").getNodeValue());
        caliberList.remove(idx);
    }

    /**
     * Replaces the entries of one existing caliber, chosen by table and field name, with entries
     * looked up in the data dictionary by guid. It also updates that caliber's sum flag.
     */
    private void synCaliber(Document doc) {
        SimpleCaliberModel scm = null;
        if (model instanceof com.cyvonia.ezReport.model.SimpleCaliberModel
        || model instanceof com.cyvonia.ezReport.model.FloatCaliberModel) {
            scm = (SimpleCaliberModel) model;
        }

        CaliberList caliberList = scm.getCaliberList();

        Node caliber = doc.getElementsByTagName("Caliber").item(0);

        String strTableName = caliber.getAttributes().getNamedItem("tableName").
                              getNodeValue();
        String strFieldName = caliber.getAttributes().getNamedItem("fieldName").
                              getNodeValue();
        // The sum attribute is required. Only "true" in any case turns the sum flag on.
        String strIsSum = caliber.getAttributes().getNamedItem("sum").
                              getNodeValue();
        // Entries are taken from every entry element anywhere in the document, not only those
        // nested inside the Caliber element.
        NodeList nodes = doc.getElementsByTagName("entry");
        IDataDict dict = model.getDataDict();
        for (int i = 0; i < caliberList.size(); i++) {
            CaliberConfig cc = caliberList.get(i);
            // Table and field names are compared case-insensitively. Calibers without a ZBItem,
            // such as those created from an unknown field, are never matched.
            if (strTableName.equalsIgnoreCase(cc.getTableName())
                    && cc.getZBItem() != null
                    &&
                    cc.getZBItem().getFieldName().equalsIgnoreCase(strFieldName)) {
                // Existing entries are cleared before the new ones are added, so the posted list
                // replaces them completely. With no entry elements, the caliber is left empty and
                // its sum flag is unchanged.
                cc.clear();
                for (int j = 0; j < nodes.getLength(); j++) {
                    Node entry = nodes.item(j);
                    String guid = entry.getAttributes().getNamedItem("guid").
                                  getNodeValue();
                    try {
                        CaliberEntryItem cei = dict.getCaliberEntry(guid);
                        cc.addCaliberEntryItem(cei);
                        // Set again after each successfully resolved entry. A guid that raises
                        // DictException is skipped and the remaining guids are still processed.
                        cc.setHasSum("true".equalsIgnoreCase(strIsSum));
                    } catch (DictException e) {
                        e.printStackTrace();
                    }
                }
                // Only the first matching caliber is updated. A later duplicate with the same
                // table and field keeps its old entries.
                break;
            }
        }
    }

    /**
     * Rebuilds the model's field list from every Field element, in document order. The list is
     * cleared first, so fields that are not posted are dropped.
     */
    private void synFieldList(Document doc) throws DictException {
        ZBList zbList = model.getZbList();
        zbList.clear();
        NodeList nodes = doc.getElementsByTagName("Field"); //Field
        ZBItem zbItem = null;
        for (int i = 0; i < nodes.getLength(); i++) {
            zbItem = createZBItemFromNode(nodes.item(i));
            if (zbItem != null) {
                zbList.add(zbItem);
            }
        }
    }

    /**
     * Turns one Field element into a ZBItem. The name and tableName attributes are required. The
     * other attributes are optional and only change the item when present.
     */
    private ZBItem createZBItemFromNode(Node node) throws DictException {
        if (node == null) {
            return null;
        }
        NamedNodeMap map = node.getAttributes();
        Node nodeTimedim = null, nodeNominal = null;
        boolean blnIsCalcField = false;

        if (map == null) {
            return null;
        }
        ZBItem zbItem = new ZBItem();

        //name
        Node nodeName = map.getNamedItem("name");
        if (nodeName == null)
            throw new IllegalStateException("\u9519\u8bef\u7684xml\u6570\u636e\uff0c\u5b57\u6bb5\u7684fieldName\u672a\u5b9a\u4e49!");
        String strName = nodeName.getNodeValue();
        zbItem.setFieldName(strName);

        //tableName
        Node nodeTableName = map.getNamedItem("tableName");
        if (nodeTableName == null)
            throw new IllegalStateException("\u9519\u8bef\u7684xml\u6570\u636e\uff0c\u5b57\u6bb5\u7684tableName\u672a\u5b9a\u4e49!");
        String strTableName = nodeTableName.getNodeValue();
        zbItem.setTableName(strTableName);

        //isCalcField
        Node isCalcField = map.getNamedItem("isCalcField");
        if (isCalcField != null) {
            String strIsCalcField = isCalcField.getNodeValue();

            blnIsCalcField = strIsCalcField.equalsIgnoreCase("true");
        }
        zbItem.setCalcZB(blnIsCalcField);

        //title
        Node title = map.getNamedItem("title");
        if (title != null) {
            String strTitle = title.getNodeValue();
            zbItem.setTitle(strTitle);
        }

        //valueType
        Node evalueType = map.getNamedItem("evalueType");
        if (evalueType != null) {
            String strType = evalueType.getNodeValue();
            if (strType != null) {

                int i;
                // The option array position becomes the stored value type. A value that matches no
                // option leaves i equal to the array length, and that length is stored.
                for (i = 0; i < ReportWizard.EVALUE_TYPE_OPTIONS_VALUE.length; i++) {
                    if (strType.equals(ReportWizard.EVALUE_TYPE_OPTIONS_VALUE[i])) {
                        break;
                    }
                }
                zbItem.setValueType(i);

            }
        }

        //statType
        Node statType = map.getNamedItem("statType");
        if (statType != null) {
            String strType = statType.getNodeValue();
            if (strType != null) {
                int i;
                for (i = 0; i < ReportWizard.STAT_TYPE_OPTIONS_VALUE.length; i++) {
                    if (strType.equals(ReportWizard.STAT_TYPE_OPTIONS_VALUE[i])) {
                        break;
                    }
                }
                // The matched position is turned into a statistic code by
                // ReportWizard.indexTOStatistic before being wrapped in a StatisticType. An
                // unmatched value passes the array length to that method.
                int staticType = ReportWizard.indexTOStatistic(i);

                StatisticType statT = new StatisticType(staticType);

                zbItem.setStatisticType(statT);
            }
        }

        //orderType
        Node orderType = map.getNamedItem("orderType");
        if (orderType != null) {
            String strType = orderType.getNodeValue();
            if (strType != null) {
                int i;
                // Same lookup as the value type. The position found in the order options, or the
                // array length if nothing matches, becomes the order type.
                for (i = 0; i < ReportWizard.ORDER_TYPE_OPTIONS_VALUE.length; i++) {
                    if (strType.equals(ReportWizard.ORDER_TYPE_OPTIONS_VALUE[i])) {
                        break;
                    }
                }
                zbItem.setOrderType(i);

            }
        }

        //the calc field gets value type 5, other fields take their enum dictionary
        IDataDict dict = model.getDataDict();
        if (dict != null) {
            // Runs after the evalueType attribute has been applied, so for the table's calc field
            // the value 5 replaces any value type parsed from the XML.
            if (!strName.equals(dict.getTable(strTableName).getCalcField())) {
                TableFieldItem tfi = dict.getTableField(strTableName, strName);
                String enumDictName = tfi.getEnumDictName();
                if (enumDictName != null && enumDictName.length() != 0) {
                    zbItem.setEnumDictItem(dict.getEnumDict(enumDictName));
                }
            } else {
                zbItem.setValueType(5);
            }
        }

        return zbItem;
    }

    /**
     * Rebuilds the model's filter list from every Filter element, in document order, after
     * clearing it.
     */
    private void synFilterList(Document doc) {
        FilterList filterList = model.getFilterList();
        filterList.clear();
        NodeList nodes = doc.getElementsByTagName("Filter");
        Filter filter = null;
        for (int i = 0; i < nodes.getLength(); i++) {
            filter = createFilterFromNode(nodes.item(i));
            if (filter != null) {
                filterList.add(filter);
            }
        }
    }

    /**
     * Builds a Filter from one element. The title is required and the formulation is optional. A
     * node without attributes gives null, which synFilterList skips.
     */
    private Filter createFilterFromNode(Node node) {
        if (node == null) {
            return null;
        }
        NamedNodeMap map = node.getAttributes();
        if (map == null) {
            return null;
        }
        Filter filter = new Filter();
        Node title;
        if (map != null) {
            //title
            title = map.getNamedItem("title");
            // A missing title aborts the whole request with an IllegalStateException. Filters
            // added before this one stay in the cleared list.
            if (title == null)
                throw new IllegalStateException(
                        "\u9519\u8bef\u7684xml\u6570\u636e\uff0c\u8fc7\u6ee4\u6761\u4ef6\u7684title\u672a\u5b9a\u4e49!");
            String strTitle = title.getNodeValue();
            filter.setTitle(strTitle);

            //formulation
            Node formulation = map.getNamedItem("formulation");
            if (formulation != null) {
                String strFor = formulation.getNodeValue();
                filter.setFormulation(strFor);
            }
        }
        return filter;
    }

    /**
     * Rebuilds the model's parameter list from every Param element, in document order, after
     * clearing it.
     */
    private void synParamList(Document doc) {
        ParamList paramList = model.getParamList();
        paramList.clear();
        NodeList nodes = doc.getElementsByTagName("Param");
        Param param = null;
        String title = null;
        for (int i = 0; i < nodes.getLength(); i++) {
            param = creatParamFromNode(nodes.item(i));
            if (param != null) {
                paramList.add(param);
            }
        }
    }

    /**
     * Builds a Param from one element, with tableName, fieldName, title and type all required. A
     * missing attribute throws IllegalStateException and ends the request.
     */
    private Param creatParamFromNode(Node node) {
        if (node == null) {
            return null;
        }
        NamedNodeMap map = node.getAttributes();
        if (map == null) {
            return null;
        }
        Param param = new Param();
        if (map != null) {
            //tableName
            Node tableName = map.getNamedItem("tableName");
            if (tableName == null)
                throw new IllegalStateException(
                        "\u9519\u8bef\u7684xml\u6570\u636e\uff0c\u67e5\u8be2\u53c2\u6570\u7684\u5b57\u6bb5\u8868\u540d\u672a\u5b9a\u4e49!");
            String strTableName = tableName.getNodeValue();
            param.setTableName(strTableName);
            //fieldName
            Node fieldName = map.getNamedItem("fieldName");
            if (fieldName == null)
                throw new IllegalStateException(
                        "\u9519\u8bef\u7684xml\u6570\u636e\uff0c\u67e5\u8be2\u53c2\u6570\u7684\u5b57\u6bb5\u540d\u672a\u5b9a\u4e49!");
            String strFieldName = fieldName.getNodeValue();
            param.setFieldName(strFieldName);
            //title
            Node title = map.getNamedItem("title");
            if (title == null)
                throw new IllegalStateException(
                        "\u9519\u8bef\u7684xml\u6570\u636e\uff0c\u67e5\u8be2\u53c2\u6570\u7684title\u672a\u5b9a\u4e49!");
            String strTitle = title.getNodeValue();
            param.setTitle(strTitle);
            //type
            Node type = map.getNamedItem("type");
            if (type == null)
                throw new IllegalStateException(
                        "\u9519\u8bef\u7684xml\u6570\u636e\uff0c\u67e5\u8be2\u53c2\u6570\u7684\u7c7b\u578btype\u672a\u5b9a\u4e49!");
            String strType = type.getNodeValue();
            // Four fixed type labels map to codes 3, 2, 0 and 1, in that order. Any other label
            // throws nothing and leaves the Param's type at whatever Param sets by default.
            if ("\u7b49\u4e8e\u67d0\u4e2a\u503c".equals(strType)) {
                param.setType(3);
            } else if ("\u5927\u4e8e\u7b49\u4e8e\u67d0\u4e2a\u503c".equals(strType)) {
                param.setType(2);
            } else if ("\u5c0f\u4e8e\u7b49\u4e8e\u67d0\u4e2a\u503c".equals(strType)) {
                param.setType(0);
            } else if ("\u5728\u4e24\u4e2a\u503c\u4e4b\u95f4".equals(strType)) {
                param.setType(1);
            }
        }
        return param;
    }

    /**
     * Rebuilds the whole caliber list from the posted Caliber elements, unlike synAddCaliber and
     * synCaliber, which edit one caliber. The list is cleared first.
     */
    private void synCaliberList(Document doc) {
        SimpleCaliberModel scm = null;
        if (model instanceof com.cyvonia.ezReport.model.SimpleCaliberModel
            || model instanceof com.cyvonia.ezReport.model.FloatCaliberModel) {
            scm = (SimpleCaliberModel) model;
        }

        CaliberList caliberList = scm.getCaliberList();
        caliberList.clear();
        NodeList nodes = doc.getElementsByTagName("Caliber"); //Caliber
        for (int i = 0; i < nodes.getLength(); i++) {
            Node caliber = nodes.item(i);
            // The fieldName attribute is required here. The tableName attribute is optional and is
            // set on the config only when present.
            Node fieldName = caliber.getAttributes().getNamedItem("fieldName");
            ZBItem zbi = new ZBItem();
            zbi.setFieldName(fieldName.getNodeValue());
            CaliberConfig cc = new CaliberConfig(zbi);
            Node tableName = caliber.getAttributes().getNamedItem("tableName");
            if (tableName != null) {
                cc.setTableName(tableName.getNodeValue());
            }
            // Every child node of the Caliber element is read as an entry. Each entry's title and
            // formula attributes become a CaliberEntryItem, added in document order.
            NodeList entry = caliber.getChildNodes();
            for (int j = 0; j < entry.getLength(); j++) {
                Node centry = entry.item(j);
                CaliberEntryItem cei = new
                                       CaliberEntryItem();
                NamedNodeMap map_caliber_entry = centry.getAttributes();
                cei.setTitle(map_caliber_entry.getNamedItem("title").
                             getNodeValue());
                cei.setFormula(map_caliber_entry.getNamedItem("formula").
                               getNodeValue());
                cc.addCaliberEntryItem(cei);
            }
            caliberList.add(cc);
        }
    }

    /**
     * Parses the body with a fresh factory on each call. A configuration, parse or read error is
     * printed and gives null, and doPost then ends the request without a response.
     */
    private Document parseXMLData(String xmlData) {
        Document doc = null;
        DocumentBuilder builder = null;
        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        try {
            // the request body is untrusted: no external entities
            fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fact.setXIncludeAware(false);
            fact.setExpandEntityReferences(false);
            builder = fact.newDocumentBuilder();
            // The string is turned back into UTF-8 bytes, so any encoding named in the XML
            // declaration has to agree with UTF-8 for non-ASCII text to parse correctly.
            doc = builder.parse(new ByteArrayInputStream(xmlData.getBytes(
                    "UTF-8")));
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
            return null;
        } catch (SAXException ex) {
            ex.printStackTrace();
            return null;
        } catch (IOException ex1) {
            ex1.printStackTrace();
            return null;
        }
        return doc;
    }

    /**
     * Reads the whole request body through the reader. Any exception while reading is printed and
     * gives null, which makes doPost return with an empty response.
     */
    private String getXMLDataFromRequest(HttpServletRequest req) {
        StringBuffer sbf = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = req.getReader();
            String str = null;
            // readLine drops line terminators and lines are joined without a separator. For
            // example, "<a>" and "<b/>" on two lines become "<a><b/>", so text content that spans
            // lines loses its line breaks.
            while ((str = reader.readLine()) != null) {
                sbf.append(str);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return sbf.toString();
    }
}
