/*
 * Renders an HTML form for entering a report's parameters, plus the JavaScript that fills,
 * validates and submits it, and reads submitted values back into the report. generate first
 * chooses the parameter set: the whole report, or the subset that ParamSelector builds from
 * paramFilter. generateUI then writes either a plain two-column table or absolutely positioned
 * controls taken from the report's ParaDisplays, and generateJS writes the scripts. While controls
 * are written, hasCalendar and hasTree are set, and generateJS reads them to decide whether to
 * emit date-picker and dictionary-tree scripts, so the UI must be written before the JS. The
 * static setReportParams copies request values back into the report's parameters by data type.
 */
package com.cyvonia.ezReport.output;

import com.cyvonia.ezReport.data.impl.DataSourceManager;
import com.cyvonia.ezReport.engine.EnumDictDataItem;
import com.cyvonia.ezReport.engine.EnumDictDataManager;
import com.cyvonia.ezReport.engine.ReportEnumDictData;
import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.ezReport.report.ParaDisplayCtrl;
import com.cyvonia.ezReport.report.ParaDisplays;
import com.cyvonia.ezReport.report.ParamSelectException;
import com.cyvonia.ezReport.report.ParamSelector;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Parameters;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.Rect;
import com.cyvonia.util.StringList;
import com.cyvonia.util.StringUtils;
import com.cyvonia.webtree.WebTree;
import com.cyvonia.webtree.WebTreeClient;
import com.cyvonia.webtree.WebTreeIntfInstMgr;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * This JavaBean generate ui for parameters.
 */
public class ParamWebUI {
	/**
	 * Name of the emitted JavaScript function that runs every validator and then submits the form.
	 * It is public so page code can call it by the same name.
	 */
	public static final String SUBMIT_JS_ACTION = "submitParamSet";
	/**
	 * JavaScript regex literals written verbatim into the validators. INT_RE accepts an optional
	 * minus and digits, so "-12" passes and "1.5" fails. DOUBLE_RE also allows one fractional
	 * part, so "3.14" passes but ".5" fails, because at least one digit must come before the
	 * point.
	 */
	private static final String INT_RE = "/^-?\\d+$/";
	private static final String DOUBLE_RE = "/^(-?\\d+)(\\.\\d+)?$/";
	/**
	 * Pixel size of each dictionary-tree popup. The emitted showTree also uses the height to
	 * decide whether the popup fits below its input.
	 */
	private static final int TREEDIV_HEIGHT = 150;
	private static final int TREEDIV_WIDTH = 225;
	/**
	 * Width in px reserved for the clear button. In configured layouts, input controls are
	 * narrowed by this amount and the button is placed in the freed space.
	 */
	private static final int CLEARBTN_WIDTH = 46;
	public static final int MINHEIGHT = 150; // 最小高度
	public static final int MINWIDTH = 225; // 最小宽度

	/**
	 * Added to every absolutely positioned control's top and left in configured layouts, so the
	 * whole form can be shifted on the page.
	 */
	public int X_offset = 0;
	public int Y_offset = 0;
	/**
	 * Element ids and names written into the page. The submit script finds the form with
	 * getElementsByName(formName), so formName and the emitted form tag must agree.
	 */
	public String divId = "paramDiv";
	public String formName = "paramForm";
	public String tableId = "paramTable";
	/**
	 * Resource paths. Each is appended to the request context path when the script, link and image
	 * references are emitted.
	 */
	public String treeJSPath = "/resource/webTree.js";
	public String treeCSSPath = "/resource/webTree.css";
	public String treeImgPath = "/resource/treeimgs/";
	public String DatePickerJSPath = "/jslib/grid/datePicker/WdatePicker.js";
	public String calendarImgPath = "/images/";
	public String labelClassName = "label";
	public String inputClassName = "input";
	public String asteriskClassName = "asterisk";
	public String tipClassName = "tip";
	/**
	 * Written as-is into the form's action attribute. If it is left null, string concatenation
	 * writes the text "null".
	 */
	public String actionURL;
	/**
	 * When true, the table layout is used even if display controls are defined. The same test is
	 * repeated in generateJS so both parts pick the same parameter list.
	 */
	public boolean forceDefault;
	/**
	 * Name of the emitted function that ANDs all per-parameter validators. The submit function
	 * calls it by this name.
	 */
	public String validateMethodName = "validateAll";
	public String actionTarget = "_self";

	/**
	 * Names of the parameters to include. Null or empty means all of the report's parameters are
	 * used and no ParamSelector is involved.
	 */
	private StringList paramFilter;

	/**
	 * Created on the first filtered generate call and reused afterwards. paramGroups runs only
	 * when it is created, while build runs on every call with the current filter.
	 */
	private ParamSelector paramSelector;

	/**
	 * The parameter set chosen by generate. All rendering reads this field rather than the report,
	 * so it is null until generate has run.
	 */
	private Parameters rptParams;

	private ParaDisplays rptParaDisplays;

	/**
	 * Bounding rectangle of the configured display controls. It is set only when the configured
	 * layout is rendered and is exposed through getRectangle.
	 */
	private Rect rectangle;

	/**
	 * Shared formatter whose pattern is reapplied before each use. SimpleDateFormat keeps state,
	 * so one instance should not render on several threads at once.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat();

	private Report report;

	/**
	 * Dictionary data for enum parameters. It may be passed in, or it is created on demand when a
	 * dictionary select, a tree script or a tree meaning lookup needs it.
	 */
	private EnumDictDataManager eddmanager;

	/**
	 * Set when a date control is written. generateJS then emits the date-picker script and the
	 * shared popup helpers.
	 */
	private boolean hasCalendar = false;

	/**
	 * Set when a tree-backed input is written. generateJS then emits the tree containers and the
	 * positioning and hiding functions.
	 */
	private boolean hasTree = false;

	/**
	 * Names of the per-parameter validator functions, added in parameter order as generateJS
	 * writes them. validateAll calls them in this order.
	 */
	private ArrayList jsFunctionNames;

	/**
	 * Script variable names ("__" plus the parameter name) of select controls written so far.
	 */
	private ArrayList selectNames;

	/**
	 * Dictionary data is left null here and is created when first needed.
	 */
	public ParamWebUI(Report report) {
		this(report, null);
	}

	public ParamWebUI(Report report, EnumDictDataManager eddmanager) {
		// The report is rejected up front because every generation path reads its parameters and
		// display definitions.
		if (report == null)
			throw new IllegalArgumentException("report参数为空");
		this.report = report;
		this.eddmanager = eddmanager;
		this.jsFunctionNames = new ArrayList();
		this.selectNames = new ArrayList();
	}

	public void setActionURL(String url) {
		actionURL = url;
	}

	/**
	 * 判断是否强制使用默认值
	 * 
	 * @return
	 */
	public boolean isForceDefault() {
		return forceDefault;
	}

	/**
	 * 设置是否强制使用默认值
	 * 
	 * @param forceDefault
	 */
	public void setForceDefault(boolean forceDefault) {
		this.forceDefault = forceDefault;
	}

	/**
	 * 设置EnumDictDataManager.
	 * 
	 * @param eddmanager
	 */
	public void setEnumDictDataManager(EnumDictDataManager eddmanager) {
		this.eddmanager = eddmanager;
	}

	/**
	 * 生成UI.
	 * 
	 * @param writer
	 *            jsp out
	 * @param request
	 * @param response
	 */
	public void generate(JspWriter writer, HttpServletRequest request, HttpServletResponse response) {
		// Without a filter the report's own lists are used directly. With a filter the selector
		// narrows both parameters and display controls to the named ones.
		if (paramFilter == null || paramFilter.size() == 0) {
			rptParams = this.report.getParameters();
			rptParaDisplays = this.report.getParaDisplays();
		} else {
			try {
				if (paramSelector == null) {
					paramSelector = new ParamSelector(this.report.getParameters(), this.report.getParaDisplays());
					paramSelector.paramGroups();
				}
				paramSelector.build(paramFilter);
				this.rptParams = paramSelector.getParameters();
				this.rptParaDisplays = paramSelector.getParaDisplays();
			} catch (ParamSelectException e) {
				e.printStackTrace();
				return;
			}
		}
		// Parameter selection has already run at this point, so a null writer still leaves
		// rptParams and rptParaDisplays set for later use.
		if (writer == null)
			return;
		// The order matters: generateUI sets hasCalendar and hasTree, and the scripts from
		// generateJS look up the form elements by name, so those elements must already be on the
		// page.
		try {
			this.generateUI(writer);
			this.generateJS(writer, request, response);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps submitted form fields back onto the report's parameters by name. Nothing happens when
	 * the request or the report is null.
	 */
	public static void setReportParams(HttpServletRequest request, Report report) {
		if (request == null || report == null)
			return;
		Map paramMap = request.getParameterMap();
		Parameters params = report.getParameters();
		Parameter param = null;
		Date tmpDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < params.size(); i++) {
			param = params.get(i);
			String[] paramValueStringSet = (String[]) paramMap.get(param.getName());
			// Booleans come from checkboxes, which are submitted only when checked, so a missing
			// field means false rather than "unchanged".
			if (param.getDataType() == 1) {
				param.setBoolean(paramValueStringSet != null ? true : false);
			} else {
				// For every other type, a field that was not submitted leaves the parameter's
				// current value untouched. A submitted field with no values clears it to null.
				if (paramValueStringSet == null)
					continue;
				if (paramValueStringSet.length == 0) {
					param.setValue(null);
					continue;
				}
				switch (param.getDataType()) {
				// Dates use the yyyy-MM-dd pattern the form writes. An unparseable string such as
				// "abc" sets the date to null. Parsing is lenient by default, so out-of-range
				// fields roll over instead of failing.
				case 2:
					tmpDate = null;
					try {
						tmpDate = sdf.parse(paramValueStringSet[0]);
					} catch (ParseException e) {
					}
					param.setDate(tmpDate);
					break;
				// Numeric, integer, string and complex types store the first raw string. Any
				// conversion is left to Parameter.
				case 3:
				case 5:
				case 6:
				case 5001:
					param.setValue(paramValueStringSet[0]);
					break;
				}
			}
		}
	}

	/**
	 * 生成界面出口方法
	 * 
	 * @param writer
	 * @throws IOException
	 */
	protected void generateUI(JspWriter writer) throws IOException {
		// The table layout is chosen when forced or when no display controls exist. Otherwise the
		// controls are placed as configured.
		if (this.report == null)
			return;
		if (this.forceDefault || getReportParaDisplays() == null || getReportParaDisplays().size() == 0) // 参数化界面没有定义或者强制使用的情况下使用。
			this.generateDefaultUI(writer);
		else
			this.generateConfigedUI(writer); // 参数化界面定义了且不强制使用默认界面的情况下使用
	}

	/**
	 * 获取报表对象的参数描述对象
	 * 
	 * @return
	 */
	private ParaDisplays getReportParaDisplays() {
		return rptParaDisplays;
	}

	/**
	 * 输出javascript方法
	 * 
	 * @param writer
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	protected void generateJS(JspWriter writer, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		if (this.report == null)
			return;
		// When there are no parameters no script is written. That includes the validate and submit
		// functions.
		if (getReportParameters().size() == 0)
			return;
		// The body stays disabled until onload, so the user cannot interact before the scripts and
		// trees written below have loaded.
		writer.println("<script type=\"text/javascript\">");
		writer.println("	document.body.disabled = true;");
		writer.println("	document.body.onload = function(){");
		writer.println("		document.body.disabled = false");
		writer.println("	}");
		writer.println("</script>");
		ParaDisplays paraDisplays = null;
		Parameters params = null;
		// In the configured layout only parameters that a display control refers to are included,
		// in display order. Text-only controls with an empty parameter name and names that are not
		// found are skipped, so validators exist only for parameters that have a control.
		if (this.forceDefault || getReportParaDisplays() == null || getReportParaDisplays().size() == 0)
			params = getReportParameters();
		else {
			paraDisplays = getReportParaDisplays();
			params = new Parameters();
			String paramName = null;
			Parameter param = null;
			for (int i = 0; i < paraDisplays.size(); i++) {
				paramName = paraDisplays.get(i).getParaName();
				if ("".equals(paramName))
					continue;
				param = this.getReportParameters().find(paramName);
				if (param != null)
					params.addParam(param);
			}
		}
		// DivSetVisible shows or hides a popup div together with an iframe of the same size placed
		// one z-index below it. When there is an OK bar, the iframe is stretched to cover it too.
		// The body mousedown handler then closes open trees and date pickers on any click, and
		// hideTree itself ignores clicks inside the tree or on its input.
		if (hasCalendar || hasTree) {
			writer.println("<script type=\"text/javascript\">");
			writer.println("	function DivSetVisible(treeKey, state){");
			writer.println("		var DivRef = document.getElementById(\"dict_\"+treeKey);");
			writer.println("		var IfrRef = document.getElementById(\"ifrm_\"+treeKey);");
			writer.println("		var okCancelDiv = document.getElementById(\"oc_\"+treeKey);");
			writer.println("		if(state){");
			writer.println("			DivRef.style.display = \"block\";");
			writer.println("			IfrRef.style.width = DivRef.offsetWidth;");
			writer.println("			IfrRef.style.height = DivRef.offsetHeight;");
			writer.println("			IfrRef.style.top = DivRef.style.top;");
			writer.println("			IfrRef.style.left = DivRef.style.left;");
			writer.println("			IfrRef.style.zIndex = DivRef.style.zIndex - 1;");
			writer.println("			IfrRef.style.display = \"block\";");
			writer.println("			if (okCancelDiv){");
			writer.println("				okCancelDiv.style.display = \"block\";");
			writer.println("				IfrRef.style.height = DivRef.offsetHeight + okCancelDiv.offsetHeight;");
			writer.println("			}");
			writer.println("		}else{");
			writer.println("			IfrRef.style.display = \"none\";");
			writer.println("			DivRef.style.display = \"none\";");
			writer.println("			if (okCancelDiv)");
			writer.println("				okCancelDiv.style.display = \"none\";");
			writer.println("		}");
			writer.println("	}");
			writer.println("document.body.onmousedown = function(){");
			if (this.hasTree)
				writer.println("	hideTree();");
			if (this.hasCalendar)
				writer.println("	HideDatePicker();");
			writer.println("}");
			writer.println("</script>");
		}
		// Loads the date-picker library from the context path. The helpers split a "Y-M-D" string
		// on '-' and parseInt each part, so "12-3-4" gives 12, 3 and 4. A missing part returns
		// undefined.
		if (hasCalendar) {
			writer.println(
					"<script type=\"text/javascript\" src=\"" + request.getContextPath() + DatePickerJSPath + "\"></script>");
			writer.println("<script>");
			writer.println(
					"	function getYear(datestring){var ary = datestring.split('-');if (ary.length > 0) return parseInt(ary[0]);}");
			writer.println(
					"	function getMonth(datestring){var ary = datestring.split('-');if (ary.length > 1) return parseInt(ary[1]);}");
			writer.println(
					"	function getDay(datestring){var ary = datestring.split('-');if (ary.length > 2) return parseInt(ary[2]);}");
			writer.println("	var datePicker;");
			writer.println("	function ShowDatePicker(obj) {");
			writer.println("		try{");
			writer.println("			datePicker = new WdatePicker(obj)");
			writer.println("			return datePicker;");
			writer.println("		}catch(e){");
			writer.println("		}");
			writer.println("	}");
			writer.println("	function HideDatePicker() {");
			writer.println("		if (datePicker)");
			writer.println("			datePicker.dd.style.display = 'none';");
			writer.println("	}");
			writer.println("</script>");

		}
		// For every tree-backed parameter, writes a hidden container div, a backing iframe, a
		// registered data source and the click handlers. The dictionary data is generated from the
		// report if none was supplied.
		if (hasTree) {
			if (this.eddmanager == null) {
				this.eddmanager = EnumDictDataManager.generateReportDictData(report);
			}
			writer.println("<link type=\"text/css\" rel=\"stylesheet\" href=\"" + request.getContextPath() + treeCSSPath
					+ "\"/>");
			writer.println("<script type=\"text/javascript\" src=\"" + request.getContextPath() + treeJSPath
					+ "\"></script>");
			writer.println("<script type=\"text/javascript\">");
			writer.println("var meanInput;");
			writer.println("var codeInput;");

			writer.println("function ondictnodetextclick(dictObjName,nodeobj) {");
			writer.println("	var dictObject = document.getElementById(dictObjName);");
			writer.println("	if(dictObject.style.display==\"none\")");
			writer.println("		return;");
			writer.println("	meanInput.value = nodeobj.getNodeName();");
			writer.println("	codeInput.value = nodeobj.getNodeId();");
			writer.println("	var str = dictObjName.substring('dict_'.length, dictObjName.length);");
			writer.println("	DivSetVisible(str, false);");
			writer.println("}");
			writer.println("</script>");

			String key;
			Parameter tmpParam;
			EnumDictDef tmpEnumDict;
			for (int i = 0; i < params.size(); i++) {
				tmpParam = params.get(i);
				if (tmpParam == null)
					continue;

				// 得到枚举定义
				tmpEnumDict = tmpParam.getEnumDictDef();
				if (tmpEnumDict == null || tmpEnumDict.hasTree() == false)
					continue;
				key = tmpEnumDict.getKey();
				// Ids follow fixed patterns: for parameter "area" with dictionary key "k", the
				// tree is "dict_area_k", the iframe "ifrm_area_k" and the OK bar "oc_area_k". The
				// input's dict attribute holds "area_k", from which showTree and DivSetVisible
				// rebuild each id. The emitted handlers also call the tree as a script object by
				// the "dict_" name.
				String dictTreeObjName = "dict_" + tmpParam.getName() + "_" + key;
				writer.println("<div id=\"" + dictTreeObjName
						+ "\" style=\"position:absolute;display:none;border-width:1px;border-style:solid;border-color:#74d2d9;overflow:auto;"
						+ "z-index:100;height:" + TREEDIV_HEIGHT + ";width:" + TREEDIV_WIDTH
						+ ";background-color:#FFFFFF;\"></div>");

				writer.println("<iframe id=\"ifrm_" + tmpParam.getName() + "_" + key
						+ "\" src=\"javascript:false;\" scrolling=\"no\" frameborder=\"0\" "
						+ "style=\"position:absolute; top:0px; left:0px; display:none;\"></iframe>");
				WebTreeClient webTreeClient = new WebTreeClient(writer, request, response);
				String str = null;

				ReportEnumDictData reportEnumDictData = this.eddmanager.getDataByEnumKey(key);

				// 复选树的初始选中状态
				String[] checkState = new String[4];
				if (tmpParam.getDataType() == 6 && tmpParam.getDictType() == 1) {
					checkState[0] = StringUtils.isEmpty(tmpParam.getValue()) ? tmpParam.getDefaultValue()
							: tmpParam.getValue(); // 参数值为空时使用默认值初始化控件
					checkState[1] = tmpEnumDict.getSeparator();
					checkState[2] = tmpEnumDict.getQuote();
					checkState[3] = tmpEnumDict.isLeafonly() ? "1" : "0";
				}
				// Registers the tree's data interface for this request. The returned string is
				// handed to WebTree so the client tree can fetch its nodes.
				str = WebTreeIntfInstMgr.registerWebTreeIntf(
						new EnumDictDataWebTree(reportEnumDictData, checkState), request);

				WebTree webTree = new WebTree(dictTreeObjName, request.getContextPath() + treeImgPath, str);

				// Backslashes are doubled before double quotes are escaped, so the backslashes
				// added for quotes are not doubled again. For example, a separator of " becomes \"
				// inside the emitted string literal.
				String separator = tmpEnumDict.getSeparator();
				String quote = tmpEnumDict.getQuote();
				if (separator != null && !"".equals(separator))
					separator = separator.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
				if (quote != null && !"".equals(quote))
					quote = quote.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
				// Multi-select trees get checkboxes and an OK bar. On completion the checked ids
				// are wrapped in the quote and joined with the separator, skipping containers when
				// leaf-only. For ids a and b with separator "," and quote "'", the code input gets
				// 'a','b' and the visible input shows a count of 2. A checkbox click toggles the
				// node between states 1 and 3 and applies the state to its children.
				if (tmpEnumDict.isMultiselect()) {
					writer.println("<script type=\"text/javascript\">");
					writer.println("function onGetCheckedComplete_" + dictTreeObjName + "(ids) {");
					writer.println("	var idsStr = \"\";");
					writer.println("	var count = 0;");
					writer.println("	if (ids.length==0) {");
					writer.println("		codeInput.value = \"\";");
					writer.println("		meanInput.value = \"（已选择0个项目）\";");
					writer.println("	}else{");
					writer.println("		var separator = \"" + separator + "\";");
					writer.println("		var quote = \"" + quote + "\";");
					writer.println("		for (i=0; i<ids.length; i++) {");
					if (tmpEnumDict.isLeafonly()) {
						writer.println("		if(" + dictTreeObjName + ".getIsContainer(ids[i]))");
						writer.println("			continue;");
					}
					writer.println("			if (count > 0)");
					writer.println("				idsStr += separator;");
					writer.println("			idsStr += (quote + ids[i] + quote);");
					writer.println("			count += 1;");
					writer.println("		}");
					writer.println("		codeInput.value = idsStr;");
					writer.println("		meanInput.value = \"（已选择\"+count+\"个项目）\";");
					writer.println("	}");
					writer.println("}");
					writer.println("function onCheckboxClick_" + dictTreeObjName + "(treeNode) {");
					writer.println("	var nodeId = treeNode.getNodeId();");
					writer.println(
							"	var nodeState = " + dictTreeObjName + ".getCheckStateByNode(nodeId)==1?3:1;");
					writer.println("	" + dictTreeObjName + ".setCheckState(nodeId, nodeState);");
					writer.println("	" + dictTreeObjName + ".selectAllChildren(treeNode);");
					writer.println("}");
					writer.println("</script>");
					webTree.setShowCheckbox(true);
					webTree.attachEvent("onGetCheckedComplete", "onGetCheckedComplete_" + dictTreeObjName);
					webTree.attachEvent("onCheckboxClick", "onCheckboxClick_" + dictTreeObjName);
					String dictTreeOCObjName = tmpParam.getName() + "_" + key;
					String dictOCObjName = "oc_" + dictTreeOCObjName;
					writer.println("<div id=\"" + dictOCObjName
							+ "\" align=\"right\" style=\"position:absolute;display:none;border-width:1px;border-style:solid;"
							+ "border-color:#74d2d9;overflow:auto;z-index:101;height:25;width:" + TREEDIV_WIDTH + ";background-color:#FFFFFF;\">");
					// The OK button asks the tree for the checked ids, which fires
					// onGetCheckedComplete, and then hides the popup.
					writer.println("<button type=\"button\" style=\"height:20px;width:45px;border:#CCC 1px solid;"
							+ "padding:2px;margin-top:3px;\" onClick=\"javascript:" + dictTreeObjName
							+ ".getCheckedNodeIds(2);DivSetVisible('" + dictTreeOCObjName
							+ "', false);\">确定</button>");
					writer.println("</div>");
				} else {
					// Single-select trees close on a node-text click, after copying the node name
					// into the visible input and the node id into the hidden code input.
					writer.println("<script type=\"text/javascript\">");
					writer.println("function on_" + dictTreeObjName + "_nodetextclick(node) {");
					writer.println("	ondictnodetextclick(\"" + dictTreeObjName + "\",node);");
					writer.println("}");
					writer.println("</script>");
					webTree.attachEvent("onClick", "on_" + dictTreeObjName + "_nodetextclick");
				}
				// Written last so the tree is created after its container div and handler
				// functions exist.
				webTreeClient.createTree(webTree);
			}

			// getClientTop and getClientLeft sum offsets up the offsetParent chain. showTree
			// places the popup below its input; if that would pass the body bottom minus 10, it
			// opens above instead. If there is no room above either, it is shifted up and clamped
			// at 5 with a reduced height. Example: bodyBottom 600, input top 500 and height 20, no
			// scroll: divBottom 670 exceeds 590, and 500-150 is not negative, so the top becomes
			// 350, or 325 with an OK bar.
			writer.println("<script type=\"text/javascript\">");
			writer.println("function getClientTop(obj) {");
			writer.println("	var ClientTop = 0;");
			writer.println("	var tempObj = obj;");
			writer.println("	while (tempObj) {");
			writer.println("		ClientTop += tempObj.offsetTop;");
			writer.println("		tempObj = tempObj.offsetParent;");
			writer.println("	}");
			writer.println("	return ClientTop;");
			writer.println("}");
			writer.println("function getClientLeft(obj) {");
			writer.println("	var ClientLeft = 0;");
			writer.println("	var tempObj = obj;");
			writer.println("	while(tempObj) {");
			writer.println("		ClientLeft += tempObj.offsetLeft;");
			writer.println("		tempObj = tempObj.offsetParent;");
			writer.println("	}");
			writer.println("	return ClientLeft;");
			writer.println("}");
			writer.println("function showTree(obj) {");
			// Records which inputs the open tree writes to. The node-click and checked-complete
			// handlers read these globals, so only one tree is active at a time.
			writer.println("	meanInput = obj;");
			writer.println("	codeInput = document.getElementsByName(obj.getAttribute(\"codeInput\"))[0];");
			writer.println("	var treeKey = obj.dict;");
			writer.println("	if(typeof(treeKey) == \"undefined\")");
			writer.println("		treeKey=obj.getAttribute(\"dict\");");
			writer.println("	var bodyBottom = document.body.clientHeight;");
			writer.println("	var divObj = document.getElementById('dict_'+treeKey);");
			writer.println("	var okCancelDiv = document.getElementById('oc_'+treeKey);");
			writer.println("	var clientTop = getClientTop(obj);");
			writer.println("	var clientLeft = getClientLeft(obj);");
			writer.println("	var divTop = document.body.scrollTop + clientTop + obj.offsetHeight;");
			writer.println("	var divBottom = divTop + " + TREEDIV_HEIGHT + ";");
			writer.println("	var divST = divTop;");
			writer.println("	if (divBottom > bodyBottom - 10)");
			writer.println("		if (divTop - obj.offsetHeight - " + TREEDIV_HEIGHT + " < 0){");
			writer.println("			divST = clientTop - (divBottom - bodyBottom) - 5;");
			writer.println("			if (divST < 5){");
			writer.println("				divST = 5;");
			writer.println("				divObj.style.height = bodyBottom - 10;");
			writer.println("			}");
			writer.println("		}else");
			writer.println("			if (okCancelDiv)");
			writer.println("				divST = clientTop - 25 -" + TREEDIV_HEIGHT);
			writer.println("			else");
			writer.println("				divST = clientTop - " + TREEDIV_HEIGHT);
			writer.println("	divST = divST<5?5:divST;");
			writer.println("	divObj.style.top = divST;");
			writer.println("	divObj.style.left = clientLeft<3?3:clientLeft;");
			writer.println("	if (okCancelDiv) {");
			writer.println("		okCancelDiv.style.top = divST + " + TREEDIV_HEIGHT + " - 1;");
			writer.println("		okCancelDiv.style.left = clientLeft;");
			writer.println("	}");
			writer.println("	DivSetVisible(treeKey, true);");
			writer.println("}");
			// Returns early if no tree was ever opened, if it is already hidden, or if the click
			// falls inside the tree (including its OK bar) or on its input. Only a click elsewhere
			// closes it.
			writer.println("function hideTree() {");
			writer.println("	if(typeof(meanInput) == \"undefined\")");
			writer.println("		return;");
			writer.println("	treeid = \"dict_\"+meanInput.getAttribute(\"dict\");");
			writer.println("	var mytree = document.getElementById(treeid);");
			writer.println("	if(mytree.style.display == \"none\")");
			writer.println("		return;");
			writer.println("	var evt = arguments.callee.caller.arguments[0] || window.event;");
			writer.println("	if(pointOnTree(evt.clientX, evt.clientY))");
			writer.println("		return;");
			writer.println("	if(pointOnText(evt.clientX, evt.clientY))");
			writer.println("		return;");
			writer.println("	DivSetVisible(meanInput.getAttribute(\"dict\"), false);");
			writer.println("}");
			writer.println("function pointOnTree(ex, ey) {");
			writer.println("	treeid = \"dict_\"+meanInput.getAttribute(\"dict\");");
			writer.println("	var mytree = document.getElementById(treeid);");
			writer.println("	var clientTop = getClientTop(mytree);");
			writer.println("	var clientLeft = getClientLeft(mytree);");
			writer.println("	var clientBottom = clientTop + mytree.offsetHeight;");
			writer.println("	var clientRight = clientLeft + mytree.offsetWidth;");
			writer.println("	var okCancelDiv = document.getElementById('oc_'+meanInput.getAttribute(\"dict\"));");
			writer.println("	if (okCancelDiv)");
			writer.println("		clientBottom = clientBottom + okCancelDiv.offsetHeight;");
			writer.println(
					"	return ex >= clientLeft && ex <= clientRight && ey >= clientTop && ey <= clientBottom;");
			writer.println("}");
			writer.println("function pointOnText(ex, ey) {");
			writer.println("	if(meanInput ==  \"undefined\")");
			writer.println("		return;");
			writer.println("	var clientTop = getClientTop(meanInput);");
			writer.println("	var clientLeft = getClientLeft(meanInput);");
			writer.println("	var clientBottom = clientTop + meanInput.offsetHeight;");
			writer.println("	var clientRight = clientLeft + meanInput.offsetWidth;");
			writer.println(
					"	return ex >= clientLeft && ex <= clientRight && ey >= clientTop && ey <= clientBottom;");
			writer.println("}");
			writer.println("</script>");
		}

		/************************** 输出清空方法 **********************************************/
		writer.println("<script type=\"text/javascript\">");
		// A hidden code input means a tree-backed parameter, so its visible "mean_" input is
		// cleared as well.
		writer.println("function clearContent(paramName){");
		writer.println("	var ctl = document.getElementsByName(paramName)[0];");
		writer.println("	if (ctl.type == \"hidden\"){");
		writer.println("		var meanCtl = \"mean_\"+paramName;");
		writer.println("		var ctlMean = document.getElementsByName(meanCtl)[0];");
		writer.println("		ctlMean.value = '';");
		writer.println("	}");
		writer.println("	ctl.value = '';");
		writer.println("}");

		Parameter param = null;
		for (int i = 0; i < params.size(); i++) {
			param = params.get(i);

			// Binds a global "__" plus parameter name to the first element with that name. The
			// value setters and validators below use this variable.
			writer.println(
					"var __" + param.getName() + " = document.getElementsByName(\"" + param.getName() + "\")[0];");
			/************************* 生成setvalue ****************************************/
			switch (param.getDataType()) {
			// A checkbox is pre-checked only when the parameter has a value and that value is
			// true.
			case 1:
				if (param.getValue() == null)
					break;
				if (param.getBoolean())
					writer.println("__" + param.getName() + ".checked = \"checked\";");
				break;
			case 2:
				// Shows the current date as yyyy-MM-dd, the same format setReportParams parses
				// back.
				sdf.applyPattern("yyyy-MM-dd");
				if (param.getDate() != null)
					writer.println("__" + param.getName() + ".value = \"" + sdf.format(param.getDate()) + "\";");
				/************************* 生成日期验证脚本 ***************************************************/
				writer.println("function " + param.getName() + "Validator(){");
				if (!param.getCanNull()) {
					this.validateNull(param, writer);
				}
				// The date built from the field keeps the current time of day. That is why the
				// upper bound is the end of the max day rather than its start.
				writer.println("	var date = new Date();");
				writer.println("	var datestring =__" + param.getName() + ".value;");
				writer.println(
						"	date.setFullYear(getYear(datestring),getMonth(datestring)-1,getDay(datestring));");
				// 最大日期当天也允许，故上限加一天
				if (!param.maxIsNull()) {
					// Bounds are embedded as millisecond numbers at render time. The max gets
					// 86400000 ms added.
					writer.println("	var maxDate = " + (param.getMaxDate().getTime() + 24 * 60 * 60 * 1000) + ";");
				}
				if (!param.minIsNull()) {
					writer.println("	var minDate = " + param.getMinDate().getTime() + ";");
				}
				sdf.applyPattern("yyyy-MM-dd");
				// Only the bounds that are present produce a check. With neither bound, the
				// validator checks only emptiness, when required.
				if (!param.maxIsNull() && !param.minIsNull()) {
					writer.println("	if(date.getTime()>maxDate||date.getTime()<minDate){");
					writer.println("		__" + param.getName() + ".select();");
					writer.println(
							"		alert(\"日期必须在" + sdf.format(param.getMinDate()) + "和" + sdf.format(param.getMaxDate()) + "之间！\");");
					writer.println("		return false;");
					writer.println("	}");
				} else if (!param.maxIsNull() && param.minIsNull()) {
					writer.println("	if(date.getTime()>maxDate){");
					writer.println("		__" + param.getName() + ".select();");
					writer.println("		alert(\"日期必须小于" + sdf.format(param.getMaxDate()) + "！\");");
					writer.println("		return false;");
					writer.println("	}");
				} else if (param.maxIsNull() && !param.minIsNull()) {
					writer.println("	if(date.getTime()<minDate){");
					writer.println("		__" + param.getName() + ".select();");
					writer.println("		alert(\"日期必须大于" + sdf.format(param.getMinDate()) + "！\");");
					writer.println("		return false;");
					writer.println("	}");
				}
				writer.println("return true;");
				writer.println("}");
				this.jsFunctionNames.add(param.getName() + "Validator");
				/************************* 生成日期验证脚本 end ***************************************************/
				break;
			case 3:
				if (!StringUtils.isEmpty(param.getValue()))
					writer.println("__" + param.getName() + ".value = \"" + param.getDouble() + "\";");
				/************************* 生成数字验证脚本 ***************************************************/
				writer.println("function " + param.getName() + "Validator(){");
				if (!param.getCanNull()) {
					this.validateNull(param, writer);
				}
				// The regex allows an empty field to pass, so emptiness is caught only by the null
				// check of required parameters.
				writer.println("var DOUBLE_RE=" + DOUBLE_RE + ";");
				writer.println("	if(__" + param.getName() + ".value != \"\" && !DOUBLE_RE.test(__" + param.getName()
						+ ".value)){");
				writer.println("		if (__" + param.getName() + ".tagName == 'SELECT')");
				writer.println("			__" + param.getName() + ".focus();");
				writer.println("		else");
				writer.println("			__" + param.getName() + ".select();");
				writer.println("		alert(\"不合法的数字！\");");
				writer.println("		return false;");
				writer.println("	}");
				// In the emitted comparison the field's string is compared with a number literal,
				// so JavaScript converts it to a number; "12" > 10 is true.
				if (!param.maxIsNull() && !param.minIsNull()) {
					writer.println("	if(__" + param.getName() + ".value > " + param.getMaxDouble() + " || __"
							+ param.getName() + ".value < " + param.getMinDouble() + "){");
					writer.println("		if (__" + param.getName() + ".tagName == 'SELECT')");
					writer.println("			__" + param.getName() + ".focus();");
					writer.println("		else");
					writer.println("			__" + param.getName() + ".select();");
					writer.println("		alert(\"参数必须在" + param.getMinDouble() + "和" + param.getMaxDouble()
							+ "之间！\");");
					writer.println("		return false;");
					writer.println("	}");
				} else if (!param.maxIsNull() && param.minIsNull()) {
					writer.println("	if(__" + param.getName() + ".value > " + param.getMaxDouble() + "){");
					writer.println("		if (__" + param.getName() + ".tagName == 'SELECT')");
					writer.println("			__" + param.getName() + ".focus();");
					writer.println("		else");
					writer.println("			__" + param.getName() + ".select();");
					writer.println("		alert(\"参数必须小于" + param.getMaxDouble() + "！\");");
					writer.println("		return false;");
					writer.println("	}");
				} else if (param.maxIsNull() && !param.minIsNull()) {
					writer.println("	if(__" + param.getName() + ".value < " + param.getMinDouble() + "){");
					writer.println("		if (__" + param.getName() + ".tagName == 'SELECT')");
					writer.println("			__" + param.getName() + ".focus();");
					writer.println("		else");
					writer.println("			__" + param.getName() + ".select();");
					writer.println("		alert(\"参数必须大于" + param.getMinDouble() + "！\");");
					writer.println("		return false;");
					writer.println("	}");
				}
				writer.println("return true;");
				writer.println("}");
				this.jsFunctionNames.add(param.getName() + "Validator");
				/************************* 生成数字验证脚本 end ***************************************************/
				break;
			case 5:
				if (!StringUtils.isEmpty(param.getValue()))
					writer.println("__" + param.getName() + ".value = \"" + param.getInt() + "\";");
				// 枚举值需要替换mean框中的内容
				if (param.getValue() != null && param.getEnumDictDef() != null && param.getEnumDictDef().hasTree()) {
					String imean = null;
					if (this.eddmanager == null)
						this.eddmanager = EnumDictDataManager.generateReportDictData(report);
					EnumDictDataItem eddItem = eddmanager.getDataByEnumKey(param.getEnumDictDef().getKey())
							.getDataItemByCode(param.getValue());
					if (eddItem != null)
						imean = eddItem.getMean();
					if (imean != null) {
						writer.println("var __mean_" + param.getName() + " = document.getElementsByName(\"mean_"
								+ param.getName() + "\")[0]");
						writer.println("if(typeof(__mean_" + param.getName() + ") != \"undefined\") __mean_"
								+ param.getName() + ".value = \"" + imean + "\"");
					}
				}
				/************************* 生成数字验证脚本 ***************************************************/
				writer.println("function " + param.getName() + "Validator(){");
				if (!param.getCanNull()) {
					this.validateNull(param, writer);
				}
				// 树枚举不生成校验脚本
				if (param.getEnumDictDef() == null || !param.getEnumDictDef().hasTree()) {
					writer.println("	var INT_RE=" + INT_RE + ";");
					writer.println("	if(__" + param.getName() + ".value != \"\" && !INT_RE.test(__" + param.getName()
							+ ".value)){");
					writer.println("		if (__" + param.getName() + ".tagName == 'SELECT')");
					writer.println("			__" + param.getName() + ".focus();");
					writer.println("		else");
					writer.println("			__" + param.getName() + ".select();");
					writer.println("		alert(\"不合法的数字！\");");
					writer.println("		return false;");
					writer.println("	}");
					if (!param.maxIsNull() && !param.minIsNull()) {
						writer.println("	if(__" + param.getName() + ".value > " + param.getMaxInt() + " || __"
								+ param.getName() + ".value < " + param.getMinInt() + "){");
						writer.println("		if (__" + param.getName() + ".tagName == 'SELECT')");
						writer.println("			__" + param.getName() + ".focus();");
						writer.println("		else");
						writer.println("			__" + param.getName() + ".select();");
						writer.println("		alert(\"参数必须在" + param.getMinInt() + "和" + param.getMaxInt() + "之间！\");");
						writer.println("		return false;");
						writer.println("	}");
					} else if (!param.maxIsNull() && param.minIsNull()) {
						writer.println("	if(__" + param.getName() + ".value > " + param.getMaxInt() + "){");
						writer.println("		if (__" + param.getName() + ".tagName == 'SELECT')");
						writer.println("			__" + param.getName() + ".focus();");
						writer.println("		else");
						writer.println("			__" + param.getName() + ".select();");
						writer.println("		alert(\"参数必须小于等于" + param.getMaxInt() + "！\");");
						writer.println("		return false;");
						writer.println("	}");
					} else if (param.maxIsNull() && !param.minIsNull()) {
						writer.println("	if(__" + param.getName() + ".value < " + param.getMinInt() + "){");
						writer.println("		if (__" + param.getName() + ".tagName == 'SELECT')");
						writer.println("			__" + param.getName() + ".focus();");
						writer.println("		else");
						writer.println("			__" + param.getName() + ".select();");
						writer.println("		alert(\"参数必须大于等于" + param.getMinInt() + "！\");");
						writer.println("		return false;");
						writer.println("	}");
					}
				}
				writer.println("	return true;");
				writer.println("}");
				this.jsFunctionNames.add(param.getName() + "Validator");
				/************************* 生成数字验证脚本 end ***************************************************/
				break;
			case 6:
				if (param.getValue() != null) {
					String tmpStr = null;
					tmpStr = param.getValue();
					if (tmpStr != null)
						tmpStr = tmpStr.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("<", "\\\\u003c")
								.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
					writer.println("__" + param.getName() + ".value = \"" + tmpStr + "\";");
				}
				// 枚举值需要替换mean框中的内容
				if (param.getValue() != null && param.getEnumDictDef() != null && param.getEnumDictDef().hasTree()) {
					String imean = null;
					if (this.eddmanager == null)
						this.eddmanager = EnumDictDataManager.generateReportDictData(report);
					ReportEnumDictData reportEnumDictData = this.eddmanager
							.getDataByEnumKey(param.getEnumDictDef().getKey());
					writer.println("var __mean_" + param.getName() + " = document.getElementsByName(\"mean_"
							+ param.getName() + "\")[0];");
					// 按复选处理
					if (param.getEnumDictDef().isMultiselect()) {
						String[] checkState = new String[4];
						checkState[0] = param.getValue();
						checkState[1] = param.getEnumDictDef().getSeparator();
						checkState[2] = param.getEnumDictDef().getQuote();
						checkState[3] = param.getEnumDictDef().isLeafonly() ? "1" : "0";
						String[] checkIds = EnumDictDataWebTree.parseCheckIds(checkState);
						int selectCount = 0;
						String value = "";
						if (checkIds != null) {
							for (int j = 0; j < checkIds.length; j++) {
								if (reportEnumDictData.getDataItemByCode(checkIds[j]) != null
										&& (param.getEnumDictDef().isLeafonly() ? reportEnumDictData.getDataItemByCode(checkIds[j])
												.getChilds() == null : true)) {
									value += (!"".equals(value) ? checkState[1] : "") + checkState[2] + checkIds[j]
											+ checkState[2];
									selectCount += 1;
								}
							}
						}
						value = value.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
						writer.println("	__" + param.getName() + ".value = \"" + value + "\";");
						writer.println("	if(typeof(__mean_" + param.getName() + ") != \"undefined\")");
						writer.println("		__mean_" + param.getName() + ".value = \"（已选择" + selectCount + "个项目）\";");
					} else {
						// A single-select string shows the meaning of its code in the visible
						// input. It is left unset when the code is not in the dictionary.
						EnumDictDataItem eddItem = reportEnumDictData.getDataItemByCode(param.getValue());
						if (eddItem != null)
							imean = eddItem.getMean();
						if (imean != null) {
							writer.println(
									"	if(typeof(__mean_" + param.getName() + ") != \"undefined\")");
							writer.println(
									"		__mean_" + param.getName() + ".value = \"" + imean + "\";");
						}
					}
				}
				/************************* 生成字符串验证脚本 ***************************************************/
				writer.println("function " + param.getName() + "Validator(){");
				if (!param.getCanNull()) {
					this.validateNull(param, writer);
				}
				writer.println("	return true;");
				writer.println("}");
				this.jsFunctionNames.add(param.getName() + "Validator");
				/************************* 生成字符串验证脚本 end ***************************************************/
				break;
			// Complex-object parameters only get their initial selection set. No validator is
			// added for them, so validateAll never checks them.
			case 5001:
				if (param.getValue() != null) {
					String tmpStr = param.getValue().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("<", "\\\\u003c")
							.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
					writer.println("__" + param.getName() + ".value = \"" + tmpStr + "\";");
				}
				break;
			}

		}

		/**************** js keydown 方法 *********************************************************/
		writer.println("function keydown(event) {");
		writer.println("	var eventObj;");
		writer.println("	var srcObj;");
		writer.println("	if(window.event) {");
		writer.println("		eventObj = window.event;");
		writer.println("		srcObj = eventObj.srcElement;");
		writer.println("	}else{");
		writer.println("		eventObj = event;");
		writer.println("		srcObj = event.target;");
		writer.println("	}");
		writer.println("	if(eventObj.keyCode == 8 || eventObj.keyCode == 46)");
		writer.println("		srcObj.value = \"\";");
		writer.println("}");
		writer.println("</script>");

		/**************** js 校验全部方法和提交方法 *********************************************************/
		writer.println("<script type=\"text/javascript\">");
		// For validators a and b this emits return (true && aValidator()&& bValidator()).
		// Short-circuiting stops at the first failure, so only one alert is shown.
		writer.print("function " + this.validateMethodName + "(){\n return (true ");
		for (int i = 0; i < jsFunctionNames.size(); i++) {
			writer.print("&& " + jsFunctionNames.get(i) + "()");
		}
		writer.println(");}");
		writer.println("function " + ParamWebUI.SUBMIT_JS_ACTION + "(){");
		// The form is submitted only when every validator passes. Errors thrown by submit are
		// swallowed and false is returned.
		writer.println("	if(" + this.validateMethodName + "()){");
		writer.println("		try{");
		writer.println("			document.getElementsByName(\"" + this.formName + "\")[0].submit();");
		writer.println("			return true;");
		writer.println("		}catch(e){}");
		writer.println("	}");
		writer.println("	return false;");
		writer.println("}");
		writer.println("</script>");
	}

	/**
	 * 生成报表所有参数的界面定义
	 * 
	 * @param writer
	 * @throws IOException
	 */
	private void generateDefaultUI(JspWriter writer) throws IOException {
		// Writes a table with one row per parameter: the title in the first column and the input
		// control plus clear button in the second. The finally block closes the form and div even
		// after the early return for an empty list or after an exception, which is printed rather
		// than thrown.
		if (report == null || writer == null)
			return;
		this.generateStyle(writer);
		this.generateHead(writer);
		try {
			Parameters params = getReportParameters();
			if (params == null || params.size() == 0) {
				return;
			}

			// Marks the request as coming from this form.
			this.generateHiddenField(writer);
			writer.println("		<table id=\"" + tableId + "\">");
			writer.println(
					"			<col id=\"col1\" width=\"30%\" align=\"right\"/><col id=\"col2\" width=\"70%\" align=\"left\"/>");
			Parameter param = null;
			for (int i = 0; i < params.size(); i++) {
				writer.println("			<tr>");
				param = params.get(i);
				writer.print("				<td>");
				writer.print("<span class=\"" + this.labelClassName + "\">" + param.getTitle() + "</span>");
				writer.println("</td>");
				writer.print("				<td>");
				// No display control is passed, so the style string is empty and the control flows
				// inside the table cell.
				this.generateForInputCtrl(param, null, writer);
				writer.println("</td>");

				writer.println("			</tr>");
			}

			writer.println("		</table>");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.generateTail(writer);
		}
	}

	/**
	 * 获取该报表的所有输入参数对象
	 * 
	 * @return
	 */
	private Parameters getReportParameters() {
		return this.rptParams;
	}

	/**
	 * 生成表示参数界面已经提交的隐含表单。
	 * 
	 * @param writer
	 * @throws IOException
	 */
	private void generateHiddenField(JspWriter writer) throws IOException {
		writer.println("<input type=\"hidden\" name=\"" + "fromParaInput" + "\" value=\"true\">");
	}

	/**
	 * 按设定的界面生成界面
	 * 
	 * @param writer
	 * @throws IOException
	 */
	private void generateConfigedUI(JspWriter writer) throws IOException {
		// The form is opened first and closed in finally, whichever branch returns.
		this.generateHead(writer);
		try {
			if (report == null || getReportParameters() == null || getReportParaDisplays() == null
					|| getReportParameters().size() == 0) {
				return;
			}

			ParaDisplays paraDisplays = getReportParaDisplays();
			// With no display controls this falls back to the table layout.
			if (paraDisplays.size() == 0) {
				this.generateDefaultUI(writer);
				return;
			}
			// The rectangle is computed before rendering so the caller can size the area around
			// the absolutely positioned controls.
			this.rectangle = paraDisplays.calcClientRect();
			this.generateHiddenField(writer);
			ParaDisplayCtrl paraDisplayCtrl = null;
			for (int i = 0; i < getReportParaDisplays().size(); i++) {
				paraDisplayCtrl = paraDisplays.get(i);
				this.generateForCtrl(paraDisplayCtrl, writer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.generateTail(writer);
		}
	}

	/***
	 * 获取控件的样式信息
	 * 
	 * @param ctrl
	 * @param checkboxOnly
	 *            是复选框内容
	 * @param labelOnly
	 * @return
	 */
	protected String getCtrlStyle(ParaDisplayCtrl ctrl, boolean checkboxOnly, boolean labelOnly) {
		// Builds inline CSS from a display control's font, colours and position; a null control
		// gives an empty string. There are three modes: an ordinary control at its own box,
		// narrowed by CLEARBTN_WIDTH when it is an input; a checkbox at the control's top-left
		// with width 20; and a label beside it, moved 3 down and 25 right and made 20 narrower.
		// Example: an input at top 10, left 20, width 200 with no offsets gets top:10px, left:20px
		// and width:154px.
		if (ctrl == null)
			return "";
		StringBuffer style = new StringBuffer();
		style.append("font-family:").append(ctrl.getFontName()).append(";");
		style.append("font-size:").append(ctrl.getFontSize()).append("pt;");
		style.append("color:").append(ctrl.getFontColor()).append(";");
		if (ctrl.getFontItalic())
			style.append("font-style:italic;");
		if (ctrl.getFontBold())
			style.append("font-weight:bold;");
		// Underline and strike-out can combine, giving "underline line-through"; with neither, the
		// value is "none".
		style.append("text-decoration:");
		if (ctrl.getFontUnderLine())
			style.append("underline ");
		if (ctrl.getFontStrikeOut())
			style.append("line-through");
		if (!ctrl.getFontStrikeOut() && !ctrl.getFontUnderLine())
			style.append("none");
		style.append(";");
		// Alignment codes 0 and 1 both mean left. Codes other than 0 to 3 add no text-align.
		switch (ctrl.getTextAlign()) {
		case 0:
		case 1:
			style.append("text-align:left;");
			break;
		case 2:
			style.append("text-align:right;");
			break;
		case 3:
			style.append("text-align:center;");
			break;
		}
		int top, left;
		top = ctrl.getTop();
		left = ctrl.getLeft();
		style.append("background-color:#").append(ctrl.getBackColor()).append(";");
		if (!checkboxOnly && !labelOnly) {
			style.append("position:absolute;top:").append(top + Y_offset).append("px;left:").append(left + X_offset)
					.append("px;");
			style.append("height:").append(ctrl.getHeight()).append("px;");
			style.append("width:");
			if (ctrl.getIsInput())
				style.append(ctrl.getWidth() - CLEARBTN_WIDTH);
			else
				style.append(ctrl.getWidth());
			style.append("px;");
		} else if (checkboxOnly) {
			style.append("position:absolute;top:").append(top + Y_offset).append("px;left:").append(left + X_offset)
					.append("px;");
			style.append("height:").append(ctrl.getHeight()).append("px;width:20px;");
		} else if (labelOnly) {
			style.append("position:absolute;top:").append(top + Y_offset + 3).append("px;left:")
					.append(left + X_offset + 25).append("px;");
			style.append("height:").append(ctrl.getHeight()).append("px;width:").append(ctrl.getWidth() - 20)
					.append("px;");
		}
		style.append("z-index:0");
		return style.toString();
	}

	/**
	 * 获取DataSource Name列表
	 * 
	 * @return
	 */
	protected HashMap getDataSourceMap() {
		// Each data source name maps to itself, so the option value and text are the same name.
		// HashMap iteration gives no fixed option order.
		HashMap dataSourceNamesMap = new HashMap();

		String[] dataSourceNames = DataSourceManager.getAllDataSourceNames();

		for (int i = 0; i < dataSourceNames.length; i++) {
			dataSourceNamesMap.put(dataSourceNames[i], dataSourceNames[i]);
		}

		return dataSourceNamesMap;
	}

	/**
	 * 根据参数输入类型输出不同的ui输入控件
	 * 
	 * @param inputCtrl
	 * @param ctrl
	 * @param writer
	 * @throws IOException
	 */
	private void generateForInputCtrl(Parameter inputCtrl, ParaDisplayCtrl ctrl, JspWriter writer) throws IOException {
		// Writes one input control by data type and, except for booleans, a clear button. A null
		// parameter writes nothing; this happens when a display control names a parameter that is
		// not in the set.
		if (inputCtrl == null)
			return;
		switch (inputCtrl.getDataType()) {
		case 1:// boolean
			writer.print("<input type=\"checkbox\" name=\"" + inputCtrl.getName() + "\" class=\"" + this.inputClassName
					+ "\" style=\"" + getCtrlStyle(ctrl, true, false) + "\"/>");
			if (ctrl != null) {
				writer.print(
						"<span class=\"" + labelClassName + "\" style=\"" + getCtrlStyle(ctrl, false, true) + "\">");
				writer.print(ctrl.getText());
				writer.print("</span>");
			}
			break;
		case 2:// date
			// Records that the date-picker script is needed. The control opens the picker on
			// focus.
			this.hasCalendar = true;
			writer.print("<input type=\"text\" name=\"" + inputCtrl.getName() + "\"" + " class=\""
					+ this.inputClassName + "\"" + " style=\"" + getCtrlStyle(ctrl, false, false) + "\""
					+ " onfocus=\"ShowDatePicker(this)\"/>");
			break;
		case 3:// 数字
			writer.print("<input type=\"text\" name=\"" + inputCtrl.getName() + "\" class=\"" + this.inputClassName
					+ "\" style=\"" + getCtrlStyle(ctrl, false, false) + "\"/>");
			break;
		case 5:// 整数
		case 6:// 字符串
			EnumDictDef enumDictDef = inputCtrl.getEnumDictDef();
			// There are four cases: plain text when there are no inline codes and no dictionary; a
			// select when there are inline codes; a select of root dictionary items when there is
			// a dictionary without a tree; and a tree popup otherwise. Inline codes take
			// precedence over a dictionary.
			if (inputCtrl.enumCount() == 0 && enumDictDef == null) {
				writer.print("<input type=\"text\" name=\"" + inputCtrl.getName() + "\" class=\"" + this.inputClassName
						+ "\" style=\"" + getCtrlStyle(ctrl, false, false) + "\"/>");
			} else {
				if (inputCtrl.enumCount() != 0) {// 非词典枚举的控件生成方式--兼容处理
					writer.print("<select size=\"1\" name=\"" + inputCtrl.getName() + "\" class=\""
							+ this.inputClassName + "\" style=\"" + getCtrlStyle(ctrl, false, false) + "\" "
							+ "onkeydown=\"keydown(event)\">");
					// An empty first option lets the user leave the value unset.
					writer.print("<option value=\"\">&nbsp;</option>");
					for (int i = 0; i < inputCtrl.enumCount(); i++) {
						writer.print("<option value=\"" + inputCtrl.getCode(i) + "\">" + inputCtrl.getMean(i)
								+ "</option>");
					}
					writer.print("</select>");
					this.selectNames.add("__" + inputCtrl.getName());

				} else if (!enumDictDef.hasTree()) {
					// Dictionary data is created and loaded here if none exists. Only root items
					// are listed, so children of hierarchical dictionaries are not offered.
					if (eddmanager == null) {
						this.eddmanager = new EnumDictDataManager(report);
						eddmanager.load();
					}
					String enumKey = inputCtrl.getEnumDictDef().getKey();
					List rootItems = eddmanager.getDataByEnumKey(enumKey).getRootDataItems();
					writer.print("<select size=\"1\" name=\"" + inputCtrl.getName() + "\" class=\""
							+ this.inputClassName + "\" style=\"" + getCtrlStyle(ctrl, false, false) + "\" "
							+ "onkeydown=\"keydown(event)\">");
					writer.print("<option value=\"\">&nbsp;</option>");
					for (int i = 0; i < rootItems.size(); i++) {
						EnumDictDataItem itemTmp = (EnumDictDataItem) rootItems.get(i);
						writer.print("<option value=\"" + itemTmp.getCode() + "\">" + itemTmp.getMean() + "</option>");
					}
					writer.print("</select>");
					this.selectNames.add("__" + inputCtrl.getName());
				} else {
					// The visible input shows the meaning and opens the tree on focus. Its dict
					// attribute gives the tree id suffix and its codeInput attribute names the
					// hidden field that carries the submitted code.
					this.hasTree = true;
					String tmpTreeId = inputCtrl.getName() + "_" + inputCtrl.getEnumDictDef().getKey();
					writer.print("<input type=\"text\" name=\"mean_" + inputCtrl.getName() + "\" class=\""
							+ this.inputClassName + "\"  " + "style=\"" + getCtrlStyle(ctrl, false, false) + "\""
							+ " contentEditable = \"false\" onkeydown = \"keydown(event)\" onfocus=\"showTree(this)\""
							+ "dict=\"" + tmpTreeId + "\" codeInput=\"" + inputCtrl.getName() + "\"/>");
					writer.print(
							"<input type=\"hidden\" name=\"" + inputCtrl.getName() + "\" " + "meanInput=\"mean_"
									+ inputCtrl.getName() + "\">");
				}
			}
			break;
		case 5001:// 复杂对象
			writer.print("<select size=\"1\" name=\"" + inputCtrl.getName() + "\" class=\"" + this.inputClassName
					+ "\" style=\"" + getCtrlStyle(ctrl, false, false) + "\">");
			HashMap map = getDataSourceMap();
			for (Object ds : map.keySet()) {
				writer.print("<option value=\"" + ds + "\">" + map.get(ds) + "</option>");
			}
			writer.print("</select>");

			this.selectNames.add("__" + inputCtrl.getName());
			break;
		}

		if (inputCtrl.getDataType() == 1)
			return;
		// 加上清空控件数据的按钮控件
		String cleanBtnScript = "clearContent('" + inputCtrl.getName() + "');";
		// For tree-backed strings the clear button also unchecks every box, so the tree does not
		// restore the old selection.
		if (inputCtrl.getDataType() == 6// 如果是树枚举，删除树的复选框中值
				&& inputCtrl.getEnumDictDef() != null && inputCtrl.getEnumDictDef().hasTree()) {
			String tmpTreeId = inputCtrl.getName() + "_" + inputCtrl.getEnumDictDef().getKey();
			cleanBtnScript = cleanBtnScript + "dict_" + tmpTreeId + ".clearAllCheckBox();";
		}
		// The button is placed in the space freed by getCtrlStyle: for a control at left 20 with
		// width 200, left is 20+200-46+1 = 175, at the control's top.
		if (ctrl != null) {
			int top = ctrl.getTop();
			int right = ctrl.getLeft() + ctrl.getWidth() - CLEARBTN_WIDTH + 1;
			writer.println("<button type=\"button\" onclick=\"javascript:{" + cleanBtnScript + "}\" "
					+ "class=\"button\" " + "style=\"" + "position:absolute;" + "top:" + (top + Y_offset) + "px;"
					+ "left:" + (right + X_offset) + "px;" + "width:" + CLEARBTN_WIDTH + "px;" + "height:" + 20
					+ "px;" + "background: url('../imags/button-bg.gif');" + "\"" + ">清空</button>");
		} else {
			writer.println("&nbsp;<button type=\"button\" onclick=\"javascript:{" + cleanBtnScript + "}\" "
					+ "class=\"button\"" + "style=\"width:" + CLEARBTN_WIDTH + "px;height:20px;\"" + ">清空</button>");
		}
	}

	private void generateHead(JspWriter writer) throws IOException {
		// Opens the wrapper div and form; generateTail must close them. The form posts to
		// actionURL in actionTarget.
		writer.println("<div id=\"" + this.divId + "\" style=\"padding:10px\" border=1>");
		writer.println("	<form name=\"" + this.formName + "\" action=\"" + actionURL + "\" target=\""
				+ this.actionTarget + "\" method=\"post\">");
	}

	private void generateStyle(JspWriter writer) throws IOException {
		// Defines the label, input and tip classes that every control refers to.
		writer.println("<style type=\"text/css\">");
		writer.println("." + labelClassName);
		writer.println("{");
		writer.println("	font-size:9pt");
		writer.println("}");
		writer.println("." + inputClassName);
		writer.println("{");
		writer.println("	font-size:9pt;");
		writer.println("}");
		writer.println("." + tipClassName);
		writer.println("{");
		writer.println("	font-size:9pt;");
		writer.println("	color:blue;");
		writer.println("}");
		writer.println("</style>");
	}

	private void generateTail(JspWriter writer) throws IOException {
		writer.println("	</form>");
		writer.println("</div>");
	}

	/**
	 * Writes a hint such as 【1到10】 for the parameter's range, plus a required marker when the
	 * parameter cannot be null. Dates are also checked for null even when the flags say a bound is
	 * set.
	 */
	protected void generateTipForParam(Parameter tmpParam, JspWriter writer) throws IOException {
		if (tmpParam == null || writer == null)
			return;
		writer.print("<span class=\"" + this.tipClassName + "\">");
		switch (tmpParam.getDataType()) {
		case 2:
			sdf.applyPattern("yyyy-MM-dd");
			if (!tmpParam.maxIsNull() && !tmpParam.minIsNull()) {
				if (tmpParam.getMinDate() != null && tmpParam.getMaxDate() != null) {
					writer.print(
							"【" + sdf.format(tmpParam.getMinDate()) + "到" + sdf.format(tmpParam.getMaxDate()) + "】");
				}
			} else if (tmpParam.maxIsNull() && !tmpParam.minIsNull()) {
				if (tmpParam.getMinDate() != null) {
					writer.print("【大于" + sdf.format(tmpParam.getMinDate()) + "】");
				}
			} else if (!tmpParam.maxIsNull() && tmpParam.minIsNull()) {
				if (tmpParam.getMaxDate() != null) {
					writer.print("【小于" + sdf.format(tmpParam.getMaxDate()) + "】");
				}
			}
			break;
		case 3:
			// 浮点数类型参数
			if (!tmpParam.minIsNull() && !tmpParam.maxIsNull()) {
				writer.print("【" + tmpParam.getMinDouble() + "到" + tmpParam.getMaxDouble() + "】");
			} else if (!tmpParam.minIsNull() && tmpParam.maxIsNull()) {
				writer.print("【大于" + tmpParam.getMinDouble() + "】");
			} else if (tmpParam.minIsNull() && !tmpParam.maxIsNull()) {
				writer.print("【小于" + tmpParam.getMaxDouble() + "】");
			}
			break;
		case 5:
			// 整数类型参数
			if (!tmpParam.minIsNull() && !tmpParam.maxIsNull()) {
				writer.print("【" + tmpParam.getMinInt() + "到" + tmpParam.getMaxInt() + "】");
			} else if (!tmpParam.minIsNull() && tmpParam.maxIsNull()) {
				writer.print("【大于" + tmpParam.getMinInt() + "】");
			} else if (tmpParam.minIsNull() && !tmpParam.maxIsNull()) {
				writer.print("【小于" + tmpParam.getMaxInt() + "】");
			}
			break;
		default:
			writer.print("&nbsp;");
			break;
		}

		if (!tmpParam.getCanNull()) {
			writer.print("<span class=\"" + this.asteriskClassName + "\">（必填）</span>");
		}
		writer.print("</span>");
	}

	/**
	 * 为参数展示控件生成界面
	 * 
	 * @param ctrl
	 *            参数展示控件
	 * @param writer
	 *            jsp out
	 * @throws IOException
	 */
	private void generateForCtrl(ParaDisplayCtrl ctrl, JspWriter writer) throws IOException {
		// Looks up the parameter named by the display control. Controls that are not inputs are
		// rendered as static text spans; for input controls with no matching parameter, nothing is
		// written.
		if (report == null || ctrl == null)
			return;

		Parameters params = getReportParameters();
		if (params == null)
			return;
		Parameter ctrlValue = null;
		int index = params.indexOf(ctrl.getParaName());
		if (index != -1)
			ctrlValue = params.get(index);

		// 不是输入控件
		if (!ctrl.getIsInput()) {
			writer.print("<span name=\"" + ctrl.getName() + "\" class=\"" + this.labelClassName + "\" style=\""
					+ getCtrlStyle(ctrl, false, false) + "\">");
			writer.print(ctrl.getText());
			writer.println("</span>");
		} else {
			generateForInputCtrl(ctrlValue, ctrl, writer);
		}
	}

	/**
	 * 产生验证null的JS代码的代码片段
	 * 
	 * @param param
	 * @param writer
	 * @throws IOException
	 */
	private void validateNull(Parameter param, JspWriter writer) throws IOException {
		// Emits an empty-value check. Tree-backed parameters focus their visible "mean_" input,
		// because the code is kept in a hidden input that cannot take focus.
		writer.println("if(__" + param.getName() + ".value == \"\"){");
		EnumDictDef tmpEnumDict = param.getEnumDictDef();
		if (tmpEnumDict != null && tmpEnumDict.hasTree()) {
			writer.println("	var __mean_" + param.getName() + " = document.getElementsByName(\"mean_"
					+ param.getName() + "\")[0]");
			writer.println("	__mean_" + param.getName() + ".focus();");
		} else {
			writer.println("	__" + param.getName() + ".focus();");
		}
		writer.println("	alert(\"参数【" + param.getTitle() + "】不能为空！\");");
		writer.println("	return false;");
		writer.println("}");

	}

	/**
	 * 参与的参数集合
	 * 
	 * @return
	 */
	public StringList getParamFilter() {
		return paramFilter;
	}

	/**
	 * A new filter is applied on the next generate call. An existing selector is reused and
	 * rebuilt with it.
	 */
	public void setParamFilter(StringList paramFilter) {
		this.paramFilter = paramFilter;
	}

	public ParamSelector getParamSelector() {
		return paramSelector;
	}

	/**
	 * Supplying a selector skips its creation and the paramGroups call in generate; only build
	 * runs.
	 */
	public void setParamSelector(ParamSelector paramSelector) {
		this.paramSelector = paramSelector;
	}

	/**
	 * Null until a configured layout has been rendered.
	 */
	public Rect getRectangle() {
		return this.rectangle;
	}
}
