/*
 * Parses an XML document posted in the request body and writes its values into the DataCenter that
 * a ReportChecker generated for the report. It can then run the report's check formulas and render
 * the errors as HTML table rows. The constructor builds the checker and data center and parses the
 * body. process then applies the first child list (fixed regions, one cell per field value) and
 * the second (floating regions with insert, modify or delete records). checkReport regenerates the
 * report from the changed data center, so it belongs after process; destroy releases the checker.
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
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class InputDataAnalyzer
{

	private HttpServletRequest	request;
	private DataCenter			dataCenter;
	private ReportChecker		checker;
	/**
	 * Children of the first "data" element under the root: item 0 holds fixed regions, item 1
	 * floating regions.
	 */
	private NodeList			childList	= null;
	// <data regionid='data_R_110_02_R' > : xml_data
	private static final String	xml_data					= "data";
	private static final String	data_regionid_tag	= "regionid";
	// <cell recordkey='{QD=9_1_BGDJME1;ZJMLBM=2010;CODE=211002}' fixedkey='...' field='
	// OLDBALANCE' value='7900'/>
	private static final String	cell_recordkey_tag	= "recordkey";
	private static final String	cell_fixedkey_tag	= "fixedkey";
	private static final String	cell_field_tag		= "field";
	private static final String	cell_value_tag		= "value";

	/**
	 * Parsing happens here, so a malformed body makes construction fail with InputException.
	 */
	public InputDataAnalyzer(HttpServletRequest httpRequest, Report rpt)
			throws Exception
	{
		request = httpRequest;
		checker = new ReportChecker(rpt);
		dataCenter = this.checker.generateInputData().getDataCenter();
		childList = initXMLdata();
	}

	private NodeList getFixData() throws InputException
	{
		// Item 0 must exist, otherwise InputException is thrown; getFloatData requires a second
		// item in the same way.
		if (this.childList.getLength() > 0)
		{
			return this.childList.item(0).getChildNodes();
		}
		throw new InputException("\u63d0\u4ea4\u6570\u636eXML\u683c\u5f0f\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230\u56fa\u5b9a\u8868\u6570\u636e\u8282\u70b9!");
	}

	private NodeList getFloatData() throws InputException
	{
		if (this.childList.getLength() > 1)
		{
			return this.childList.item(1).getChildNodes();
		}
		throw new InputException("\u63d0\u4ea4\u6570\u636eXML\u683c\u5f0f\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230\u6d6e\u52a8\u8868\u6570\u636e\u8282\u70b9!");
	}

	/** 将提交的xml数据转化成 NodeList 对象 */
	private NodeList initXMLdata() throws InputException
	{
		// External entities and entity expansion are switched off before the builder is created,
		// because factory settings only affect builders made afterwards.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document xmlDoc = null;
		NodeList list = null;
		try
		{
			// 禁止外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			xmlDoc = builder.parse(this.request.getInputStream());
		}
		catch (ParserConfigurationException e1)
		{
			throw new InputException("\u65b0\u5efaDocumentBuilder\u51fa\u9519!", e1);
		}
		catch (SAXException e1)
		{
			throw new InputException("\u8f93\u5165\u6d41\u8f6c\u6362\u6210Document\u51fa\u9519!", e1);
		}
		catch (IOException e1)
		{
			throw new InputException("\u5f97\u5230\u8f93\u5165\u6d41\u51fa\u9519!", e1);
		}
		Element doc = xmlDoc.getDocumentElement();
		if (doc == null)
		{
			throw new InputException("\u63d0\u4ea4\u6570\u636eXML\u683c\u5f0f\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230\u6839\u8282\u70b9!");
		}
		// Only the root's very first child node is checked. It must itself be the data element, so
		// no text or whitespace may come before it.
		list = doc.getChildNodes();
		if (list.getLength() > 0)
		{
			Node node = list.item(0);
			if (node.getNodeName().equals(xml_data))
			{
				return node.getChildNodes();
			}
			else
			{
				throw new InputException("\u63d0\u4ea4\u6570\u636eXML\u683c\u5f0f\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230\u6570\u636e\u8282\u70b9!");
			}

		}
		else
		{
			throw new InputException("\u63d0\u4ea4\u6570\u636eXML\u683c\u5f0f\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230\u6570\u636e\u8282\u70b9!");
		}
	}

	// 1.处理固定表
	public void fixProcess() throws InputException
	{
		// Each fixed region names its dataset by regionid, and an unknown dataset is skipped. Each
		// cell needs its recordkey, field, value and fixedkey attributes, because getAttrValue
		// throws when one is missing. The exception is a "~~~~" key, which skips the cell before
		// the other attributes are read.
		NodeList nFixList = getFixData();
		for (int i = 0; i < nFixList.getLength(); i++)
		{
			Node regin = nFixList.item(i); // 区域或浮动表区域节点
			String dsName = getAttrValue(regin, data_regionid_tag); // 数据集名称(区域ID)
			DatasetBuffer ds = dataCenter.findDataset(dsName);
			if (ds == null) continue;
			NodeList recordList = regin.getChildNodes(); // 记录
			for (int rId = 0; rId < recordList.getLength(); rId++)
			{
				Node cell = recordList.item(rId);
				String key = getAttrValue(cell, cell_recordkey_tag); // 主键
				if ("~~~~".equals(key))
				{// 判断是否存在要注销的数据
					continue;
				}
				String fieldName = getAttrValue(cell, cell_field_tag); // 字段
				String value = getAttrValue(cell, cell_value_tag); // 值

				RecordBuffer record = null;
				FieldInfo fi = ds.findField(fieldName);
				try
				{
					// Records are found or created per cell, so several cells sharing one key fill
					// one record. A non-empty fixedkey map is applied as binding keys; a null or
					// empty map is ignored.
					record = ds.findOrCreateRecord(key);
					HashMap subMaps = Html.decodeHashMap(getAttrValue(cell,
							cell_fixedkey_tag)); // 子维度关键值
					HashMap keyMap;
					if (subMaps != null && !subMaps.isEmpty())
					{
						keyMap = subMaps;
						record.applyBindingKeys(keyMap);
					}

				}
				catch (Exception e)
				{
					throw new InputException(e);
				}
				try
				{
					record.setAsString(fi, value);
				}
				catch (ParseException e)
				{
					throw new InputException(e);
				}
			}
		}

	}

	// 2.处理浮动表
	public void floatProcess() throws InputException
	{
		// The action attribute must be present. Any value other than delete, modify or insert
		// leaves the record node unprocessed.
		NodeList nFloatList = getFloatData();
		for (int j = 0; j < nFloatList.getLength(); j++)
		{
			Node floatRegin = nFloatList.item(j); // 浮动表区域

			String dsName = getAttrValue(floatRegin, data_regionid_tag);
			DatasetBuffer ds = dataCenter.findDataset(dsName);
			if (ds == null) continue;
			NodeList nRecords = floatRegin.getChildNodes();
			for (int k = 0; k < nRecords.getLength(); k++)
			{
				Node record = nRecords.item(k); // 一个记录结点
				String action = getAttrValue(record, "action");
				if ("delete".equals(action))
				{
					doFloatDelete(record, ds);
				}
				else if ("modify".equals(action))
				{
					doFloatModify(record, ds);
				}
				else if ("insert".equals(action))
				{
					doFloatInsert(record, ds);
				}
			}
		}
	}

	private String decode(String s)
	{
		try
		{
			// Attribute values arrive URL-encoded as UTF-8, so "a%20b" or "a+b" becomes "a b".
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return s;
		}
	}

	public void process() throws InputException
	{
		// Fixed regions go first. If the floating list is missing, InputException is thrown after
		// the fixed values are already applied to the data center.
		fixProcess();
		floatProcess();
	}

	// 3.1浮动表修改操作
	private void doFloatModify(Node node, DatasetBuffer ds)
			throws InputException
	{
		// Each cell carries its own recordkey, so rd ends as the record of the last cell. Only
		// that record is refreshed afterwards.
		NodeList listCell = node.getChildNodes();
		RecordBuffer rd = null;
		FieldInfo fi;
		for (int i = 0; i < listCell.getLength(); i++)
		{
			Node cell = listCell.item(i);
			String keyData = getAttrValue(cell, cell_recordkey_tag);
			String fieldName = getAttrValue(cell, cell_field_tag);
			String value = getAttrValue(cell, cell_value_tag);
			fi = ds.findField(fieldName);
			try
			{
				rd = ds.findOrCreateRecord(keyData);
			}
			catch (MDEException e)
			{
				throw new InputException(e);
			}
			try
			{
				rd.setAsString(fi, value);
			}
			catch (ParseException e)
			{
				throw new InputException(e);
			}
		}
		if (rd != null)
		{
			// 更新那个超关联字段，防止重复覆盖，所以根据其下面的是否新建的来判断
			if (StringUtils.isEmpty(rd.getOldKey())) rd.refreshDimValues(null);
		}
	}

	// 3.2浮动表新增操作
	private void doFloatInsert(Node node, DatasetBuffer ds)
			throws InputException
	{
		NodeList listCell = node.getChildNodes();
		// A record whose value attributes are all empty is dropped before anything is appended;
		// getAttrValue turns "" into null.
		if (isNullRecord(listCell)) return;
		RecordBuffer rd = null;
		try
		{
			// An empty key appends a record with no dimension values. refreshDimValues fills them
			// from the field values after every cell is set.
			rd = ds.appendRecord("");
		}
		catch (Exception e)
		{
			throw new InputException(e);
		}
		for (int i = 0; i < listCell.getLength(); i++)
		{
			Node cell = listCell.item(i);
			String fieldName = getAttrValue(cell, cell_field_tag);
			String value = getAttrValue(cell, cell_value_tag);
			FieldInfo fi = ds.findField(fieldName);
			try
			{
				rd.setAsString(fi, value);
			}
			catch (ParseException e)
			{
				throw new InputException(e);
			}
		}
		rd.refreshDimValues(null);
	}

	// 检查新增的记录是否存在值
	private boolean isNullRecord(NodeList list) throws InputException
	{
		for (int i = 0; i < list.getLength(); i++)
		{
			String filedValue = getAttrValue(list.item(i), cell_value_tag);
			if (filedValue != null && filedValue.length() > 0) return false;
		}
		return true;
	}

	// 3.3浮动表删除操作
	private void doFloatDelete(Node node, DatasetBuffer ds)
			throws InputException
	{
		// The key is read from the record node itself, not from its cells; a key with no matching
		// record deletes nothing.
		String keyData = getAttrValue(node, cell_recordkey_tag);
		try
		{
			ds.deleteRecord(keyData);
		}
		catch (Exception e)
		{
			throw new InputException(e);
		}
	}

	private String getAttrValue(Node node, String nodeName)
			throws InputException
	{
		// Throws when the node has no attributes or lacks the named one. The value is decoded, and
		// an empty result becomes null, so callers test for null rather than "".
		final NamedNodeMap attrList = node.getAttributes();
		if (attrList == null)
		{
			throw new InputException("\u63d0\u4ea4\u6570\u636eXML\u683c\u5f0f\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230\u8282\u70b9\u5c5e\u6027!");
		}
		Node attr = attrList.getNamedItem(nodeName);
		if (attr == null)
		{
			throw new InputException("\u63d0\u4ea4\u6570\u636eXML\u683c\u5f0f\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u8282\u70b9\u5c5e\u6027!");
		}

		String s = attr.getNodeValue();
		s = decode(s);
		return "".equals(s) ? null : s;
	}

	public DataCenter getDataCenter()
	{
		return this.dataCenter;
	}

	/**
	 * Same result as checkReport.
	 */
	public List ReportChecker() throws Exception
	{
		return this.checkReport();
	}

	/**
	 * The report must be regenerated from the data center before the check formulas run; each
	 * failure prints a short marker and is rethrown. Only kept errors are returned, in manager
	 * order, and a null manager gives an empty list.
	 */
	public List checkReport() throws Exception
	{
		List resListErrors = new ArrayList();
		FmlErrorManager error = null;
		try
		{
			this.checker.reGenerateFromDataCenter();
		}
		catch (Exception e)
		{
			System.out.print("\u91cd\u65b0\u751f\u6210\u62a5\u8868\u51fa\u9519\uff01");
			throw e;
		}
		try
		{
			error = this.checker.runCheckFormulas();
		}
		catch (Exception e)
		{
			System.out.print("\u5ba1\u6838\u516c\u5f0f\u51fa\u9519\uff01");
			throw e;
		}
		if (error != null)
		{
			for (int i = 0; i < error.getKeptErrorCount(); i++)
			{
				resListErrors.add(error.getKeptError(i));
			}
		}
		return resListErrors;
	}

	public void destroy()
	{
		if (this.checker != null)
		{
			this.checker.destroy();
		}
	}

	/**
	 * Each error produces five rows: a numbered heading with its level label in className1, a
	 * spacer of height 2, then formula, description and error data in className2. For example, the
	 * third error's heading starts with "&nbsp;3&nbsp;&nbsp;".
	 */
	public static String createErrorTRstr(List list, String className1,
			String className2)
	{
		String trStr = "";
		for (int i = 0; i < list.size(); i++)
		{
			FmlErrorItem error = (FmlErrorItem) list.get(i);
			trStr += "<tr>";
			trStr += "<td class='" + className1 + "'>";
			trStr += "&nbsp;" + (i + 1) + "&nbsp;&nbsp;" + getErrorType(error.getLevel());
			trStr += "</td>";
			trStr += "</tr>";
			trStr += "<tr height='2'><td></td></tr>";
			trStr += "<tr>";
			trStr += "<td class='" + className2 + "'>";
			trStr += "\u9519\u8bef\u516c\u5f0f\uff1a"+ escapeHtml(error.getExperession());
			trStr += "</td>";
			trStr += "</tr>";
			trStr += "<tr>";
			trStr += "<td class='" + className2 + "'>";
			trStr += "\u516c\u5f0f\u8bf4\u660e\uff1a"+ escapeHtml(error.getDescription());
			trStr += "</td>";
			trStr += "</tr>";
			trStr += "<tr>";
			trStr += "<td class='" + className2 + "'>";
			trStr += "\u9519\u8bef\u6570\u636e\uff1a"+ escapeHtml(error.getErrorDataValue());
			trStr += "</td>";
			trStr += "</tr>";
		}
		return trStr;
	}

	/**
	 * A null value is rendered as "null". For example, a<b becomes a&lt;b.
	 */
	private static String escapeHtml(Object value)
	{
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			// Both quote characters are escaped, so the output also fits inside single- or
			// double-quoted attributes.
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String getErrorType(int level)
	{
		// Levels 1 and 3 have their own labels; every other level, such as 0 or 2, gets the third
		// label.
		if(level ==1)
			return "\u9519\u8bef\u4fe1\u606f";
		else if(level ==3)
			return "\u63d0\u793a\u4fe1\u606f";
		else return "\u8b66\u544a\u4fe1\u606f";
	}

	/**
	 * Prints each dataset to standard output: a ruler and field names taken from the first record,
	 * then one line per record with its values and record state. A dataset with no records prints
	 * only blank lines.
	 */
	public void printDataCenter()
	{
		int datasetCount = this.dataCenter.getDatasetCount();
		for (int i = 0; i < datasetCount; i++)
		{
			DatasetBuffer ds = dataCenter.getDataset(i);
			int recordCount = ds.getRecordCount();
			for (int j = 0; j < recordCount; j++)
			{
				RecordBuffer rd = ds.getRecord(j);
				int fieldCount = rd.getFieldCount();
				if (j == 0)
				{
					System.out.println("Dataset:" + ds.getName());
					System.out.println(getLinePrint(fieldCount));
					for (int k = 0; k < fieldCount; k++)
					{
						String fName = rd.getField(k).getFieldName();
						System.out.print(fName);
						System.out.print(getBlankPrint(fName));
					}
				}
				System.out.println();
				for (int x = 0; x < fieldCount; x++)
				{
					String value = rd.getAsString(rd.getField(x));
					// Null and the literal text "null" both print as blank.
					if (value == null || value.equals("null")) value = "";
					System.out.print(value);
					System.out.print(getBlankPrint(value));
				}
				System.out.print(rd.getRecordState());
			}
			System.out.println();
			System.out.println();
		}
	}

	private String getLinePrint(int count)
	{
		StringBuffer back = new StringBuffer();
		// Twenty dashes per field match the 20-character columns that getBlankPrint pads to.
		for (int i = 0; i < count * 20; i++)
		{
			back.append("-");
		}
		return back.toString();
	}

	private String getBlankPrint(String value)
	{
		StringBuffer back = new StringBuffer();
		if (value == null) value = "null";
		int length = value.length();
		if (isGB2312(value)) length *= 2;
		// Pads to 20 characters: 19 minus the length in spaces, then "|". "ABC" gets 16 spaces, or
		// 13 if isGB2312 doubles its length to 6. A value of 19 or more characters gets no spaces.
		for (int i = 0; i < 20 - length - 1; i++)
		{
			back.append(" ");
		}
		back.append("|");
		return back.toString();
	}

	private boolean isGB2312(String value)
	{
		// Each char is encoded alone with the platform default charset, so the result depends on
		// that charset. It is true as soon as one char yields two bytes inside the tested ranges.
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			String str = "" + chars[i];
			byte[] bytes = str.getBytes();
			if (bytes.length == 2)
			{
				int[] ints = new int[2];
				ints[0] = bytes[0] & 0xff;
				ints[1] = bytes[1] & 0xff;
				if (ints[0] >= 0x81 && ints[0] <= 0xFE && ints[1] >= 0x40
						&& ints[1] <= 0xFE)
				{
					return true;
				}
			}
		}
		return false;
	}

}
