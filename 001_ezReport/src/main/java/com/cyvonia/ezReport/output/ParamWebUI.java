/*
 * Renders a report's parameter entry form into a JSP page as HTML controls, then emits the
 * JavaScript that fills in defaults, validates each field and submits the form. generate picks the
 * parameter and display lists, either the report's own lists or a subset built by a ParamSelector
 * from paramFilter. It then calls generateUI, which writes either a plain table or absolutely
 * positioned controls, and then generateJS. The order matters because generateUI records state
 * that generateJS reads: hasCalendar, hasTree and the select names. generateJS also collects the
 * validator names that it joins into one combined check. The static setReportParams works the
 * other way, copying submitted request values back into the report's parameters.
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
import com.cyvonia.util.StringList;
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
 * 生成报表参数输入界面及其校验脚本
 */
public class ParamWebUI {
  /**
   * Name of the emitted JavaScript function that runs the combined validator and, only if it
   * returns true, submits the form named formName.
   */
  public static final String SUBMIT_JS_ACTION = "submitParamSet";
  
  /**
   * JavaScript regex literal, emitted verbatim into the integer validator: an optional minus sign
   * followed by one or more digits, so "-12" passes and "1.0" or "+3" fail.
   */
  private static final String INT_RE = "/^-?\\d+$/";
  /**
   * JavaScript regex literal for the decimal validator: optional minus, digits, then an optional
   * fraction with at least one digit. For example "3.25" passes, while "3." and ".5" fail.
   */
  private static final String DOUBLE_RE = "/^(-?\\d+)(\\.\\d+)?$/";

  /**
   * When non-null and non-empty, generate narrows the form to the parameters this list selects,
   * via paramSelector; otherwise the report's full lists are used.
   */
  private StringList paramFilter;
  /**
   * Built lazily on the first filtered generate call, when paramGroups is run once; later calls
   * only rebuild it with the current filter. A selector set through the setter is used as is,
   * without paramGroups.
   */
  private ParamSelector paramSelector;
  /**
   * The parameter and display lists in effect for this render, assigned by generate; every
   * generate* method reads them through the private getters, so they are null until generate has
   * run.
   */
  private Parameters rptParams;
  private ParaDisplays rptParaDisplays;
  
  /**
   * divId, formName and tableId become the wrapper div id, the form name and the default-layout
   * table id; formName is also looked up by the emitted submit function, so both must agree.
   */
  public String divId  = "paramDiv";
  public String formName  = "paramForm";
  public String tableId  = "paramTable";
  
  /**
   * Resource paths for the tree and calendar scripts, styles and images; each is appended to the
   * request's context path when written.
   */
  public String treeJSPath = "/resource/webTree.js";
  public String treeCSSPath = "/resource/webTree.css";
  public String treeImgPath = "/resource/treeimgs/";
  
  public String calendarJSPath = "/js/popcalendar.js";
  public String calendarImgPath = "/images/";
  
  public String labelClassName = "label";
  public String inputClassName = "input";
  public String asteriskClassName = "asterisk";
  public String tipClassName = "tip";
  
  /**
   * Written unescaped into the form's action attribute; if never set, string concatenation
   * produces the text "null".
   */
  public String actionURL;
  
  /**
   * When true, the plain table layout is used and all parameters get scripts, even if display
   * controls are configured.
   */
  public boolean forceDefault = false;
  
  /**
   * Name of the emitted function that ANDs every registered validator; SUBMIT_JS_ACTION calls it
   * by this name.
   */
  public String validateMethodName = "validateAll";
  
  public String actionTarget  = "_self";
  
  private Report report;
  private EnumDictDataManager eddmanager;
  
  /**
   * Set by generateForInputCtrl when a date field or a tree-backed dictionary field is written;
   * generateJS checks them to decide whether to emit the calendar and tree support scripts.
   */
  private boolean hasCalendar = false;
  private boolean hasTree = false;
  
  /**
   * Names of the per-parameter validator functions emitted by generateJS, in emission order; they
   * are chained into the validateMethodName function at the end.
   */
  private ArrayList jsFunctionNames;
  
  /**
   * JavaScript variable names ("__" plus the parameter name) of every select control written; they
   * become the selectObjs array that the tree popup hides and shows so selects do not cover it.
   */
  private ArrayList selectNames;
  
  public ParamWebUI(Report report){
	  this(report,null);
  }

  /**
   * The dictionary manager may be null; the methods that need it create one on first use and keep
   * it in the field, so later lookups reuse it.
   */
  public ParamWebUI(Report report, EnumDictDataManager eddmanager) {
    if (report == null)
      throw new IllegalArgumentException("report参数为空");
    this.report = report;
    this.eddmanager = eddmanager;
    
    jsFunctionNames = new ArrayList();
    selectNames = new ArrayList();
  }

  public void setActionURL(String actionURL) {
    this.actionURL = actionURL;
  }
  
  public boolean isForceDefault() {
	    return this.forceDefault;
	  }
	  
	  public void setForceDefault(boolean forceDefault) {
	    this.forceDefault = forceDefault;
	  }
  
  public void setEnumDictDataManager(EnumDictDataManager eddmanager){
      this.eddmanager = eddmanager;
  }
  
  /**
   * Entry point: it fixes rptParams and rptParaDisplays first and writes output only afterwards.
   * With a null writer the lists are still selected but nothing is rendered; IO and selection
   * errors are printed, not thrown.
   */
  public void generate(final JspWriter writer,final HttpServletRequest request,final HttpServletResponse response){
    // If build throws, the exception is only printed and the fields keep their earlier values; on
    // a first call they stay null, so both generators write nothing.
    if(paramFilter!=null&&paramFilter.size()!=0){
      try {
        if(paramSelector==null){
          paramSelector = new ParamSelector(this.report.getParameters(), this.report.getParaDisplays());
          paramSelector.paramGroups();
        }
        paramSelector.build(paramFilter);
        this.rptParams = this.paramSelector.getParameters();
        this.rptParaDisplays = this.paramSelector.getParaDisplays();
      } catch (ParamSelectException e) {
        e.printStackTrace();
      }
    }else{
      this.rptParams= report.getParameters();
      this.rptParaDisplays = report.getParaDisplays();
    }
    // The form markup must come before the script, because generateUI sets hasCalendar, hasTree
    // and selectNames, and the emitted script looks up the form elements by name.
    if(writer==null) return;
    try {
      this.generateUI(writer);
      this.generateJS(writer,request,response);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies submitted form values into the report's parameters by data type. A parameter whose name
   * is missing from the request is left unchanged, except type 1, which becomes false. Types other
   * than 1, 2, 3, 5, 6 and 5001 are never touched.
   */
  public static void setReportParams(HttpServletRequest request,Report report){
    if (request == null || report == null){
      return;
    }
    Map paramMap = request.getParameterMap();
    Parameters params = report.getParameters();
    Parameter param = null;
    String paramValue =null;
    Date date = null;
    // A formatter local to this call is used, because SimpleDateFormat is not thread-safe.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    for(int i = 0;i < params.size();i++){
      param = params.get(i);
      String[] values = (String[])paramMap.get(param.getName());
      // Type 1 is rendered as a checkbox, and browsers omit unchecked checkboxes from a
      // submission, so the mere presence of the name means true.
      if(param.getDataType()==1){
        param.setBoolean(values!=null);
        continue;
      }
      if(values!=null){
        // An empty value array clears the parameter; otherwise only the first value is used and
        // any repeated values are ignored.
        if(values.length==0){
          param.setValue(null);
        }else{
          switch(param.getDataType()){
          case 6:
          case 5:
          case 5001:
            paramValue = values[0];
            param.setValue(paramValue);
            break;
          // The text must match yyyy-MM-dd, the format the page's calendar and default values use;
          // an unparsable string stores a null date rather than failing the request.
          case 2:
            date = null;
            try{
              date = sdf.parse(values[0]);
            }catch(ParseException pe){
              date = null;
            }
            param.setDate(date);
            break;
          case 3:
            paramValue = values[0];
            param.setValue(paramValue);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Chooses between the plain table and the configured layout; the configured one is used only
   * when display controls exist and forceDefault is false.
   */
  protected void generateUI(final JspWriter writer) throws IOException {
    if (this.report == null) return;
    if(forceDefault||this.getReportParaDisplays()==null||this.getReportParaDisplays().size()==0){
      generateDefaultUI(writer);
    }else{
      this.generateConfigedUI(writer);
    }
  }
  
  private ParaDisplays getReportParaDisplays(){
    return this.rptParaDisplays;
  }
  
  /**
   * Emits a script for the parameters that have controls on the page, then the calendar and tree
   * helpers if the form needed them, then the combined validator and submit functions. Returns
   * without output when no parameters were selected.
   */
  protected void generateJS(final JspWriter writer,final HttpServletRequest request,final HttpServletResponse response) throws IOException {
    if(this.report==null||this.getReportParameters()==null||this.getReportParameters().size()==0) return;
    Parameters params = null;
    // In configured mode only parameters named by a display control get scripts; controls with an
    // empty name, or a name not found among the parameters, are skipped, and a parameter shown by
    // two controls is added twice.
    if(!forceDefault&&this.getReportParaDisplays()!=null&&this.getReportParaDisplays().size()!=0){
      ParaDisplays displays = this.getReportParaDisplays();
      params = new Parameters();
      Parameter param = null;
      String paramName = null;
      for(int i=0;i<displays.size();i++){
        paramName = displays.get(i).getParaName();
        if(!"".equals(paramName)){
          param = this.getReportParameters().find(paramName);
          if(param!=null){
            params.addParam(param);
          }
        }
      }
    }else{
      params = this.getReportParameters();
    }
    writer.println("<script type=\"text/javascript\">");
    Parameter param = null;
    for(int i=0;i<params.size();i++){
      param = params.get(i);
      // Binds "__name" to the first element carrying the parameter's name; the default setters,
      // validators and the selectObjs array all refer to these variables.
      writer.println("var __"+param.getName()+" = document.getElementsByName(\""+param.getName()+"\")[0];");
      switch(param.getDataType()){
      case 1:
        writer.println("__"+param.getName()+".checked = "+param.getDefaultBoolean()+";");
        break;
      case 6:
      {
        // Default text is emitted through jsString so quotes or a closing script tag in the value
        // cannot break out of the string literal.
        if(!param.defaultIsNull() && param.getDefaultValue()!=null && !param.getDefaultValue().equals("")){
          writer.println("__"+param.getName()+".value = \""+jsString(param.getDefaultValue())+"\";");
        }
        // Tree-backed fields show a readable meaning in a separate "mean_" input while the code
        // sits in the hidden field; the default code is looked up in the dictionary so the visible
        // box is filled too, and only when a matching item exists.
        if(!param.defaultIsNull() && param.getEnumDictDef()!=null && param.getEnumDictDef().hasTree()){
          String itemMean = null;
          // Creates the dictionary manager lazily and stores it, so the generateForInputCtrl path
          // and the tree section below reuse the same instance.
          if(this.eddmanager==null){
            this.eddmanager = EnumDictDataManager.generateReportDictData(report);
          }
          EnumDictDataItem item = this.eddmanager.getDataByEnumKey(param.getEnumDictDef().getKey()).getDataItemByCode(param.getDefaultValue());
          if(item!=null){
            itemMean = item.getMean();
          }
          if(itemMean!=null){
          writer.println("var __mean_" + param.getName() + " = document.getElementsByName(\"mean_"+param.getName()+"\")[0];");
          writer.println("if(typeof(__mean_" + param.getName() + ") != \"undefined\") " + "\n __mean_" + param.getName() + ".value = \""+jsString(itemMean)+"\";");
          }
        }
        // Each validator returns false after alerting on the first failed check; the null check
        // comes first, so an empty required field never reaches the format checks.
        writer.println("function "+param.getName()+"Validator(){");
        if (!param.getCanNull()){
          this.validateNull(param, writer);
        }
        writer.println("\treturn true;");
        writer.println("}");
        //在验证函数执行完后，添加验证函数名到数组中
        this.jsFunctionNames.add(param.getName()+"Validator");
        break;
      }
      case 5:
      {
        // The default is printed as a bare number, not a quoted string, so the field shows its
        // integer form.
        if(!param.defaultIsNull()){
          writer.println("__"+param.getName()+".value = "+param.getDefaultInt()+";");
        }
        if(param.getEnumDictDef()!=null&&param.getEnumDictDef().hasTree()){
          String itemMean = null;
          if(this.eddmanager==null){
            this.eddmanager = EnumDictDataManager.generateReportDictData(report);
          }
          EnumDictDataItem item = this.eddmanager.getDataByEnumKey(param.getEnumDictDef().getKey()).getDataItemByCode(param.getDefaultValue());
          if(item!=null){
            itemMean = item.getMean();
          }
          if(itemMean!=null){
            writer.println("var __mean_"+param.getName()+" = document.getElementsByName(\"mean_"+param.getName()+"\")[0]");
            writer.println("if(typeof(__mean_"+param.getName()+") != \"undefined\") __mean_"+param.getName()+".value = \""+jsString(itemMean)+"\"");
          }
        }
        writer.println("function "+param.getName()+"Validator(){");
        if (!param.getCanNull()){
          this.validateNull(param, writer);
        }
        // Format and range checks are skipped for tree-backed fields, whose hidden input holds a
        // dictionary code rather than free typed text.
        if(param.getEnumDictDef()==null||!param.getEnumDictDef().hasTree()){
          writer.println("\tvar INT_RE="+INT_RE+";");
          writer.println("\tif(__"+ param.getName() +".value != \"\" && !INT_RE.test(__"+ param.getName() +".value)){");
          writer.println("\t\t__"+ param.getName() + ".select();");
          writer.println("\t\talert(\"不合法的数字！\");");
          writer.println("\t\treturn false;");
          writer.println("\t}");
          if(!param.maxIsNull()&&!param.minIsNull()){
            // The field value is a string, but because the other side is a number JavaScript
            // compares it numerically. The bounds are inclusive: with min 1 and max 10, both "1"
            // and "10" pass and "11" fails.
            writer.println("\tif(__"+ param.getName() +".value > "+ param.getMaxInt() +" || __"+ param.getName() +".value < "+param.getMinInt()+"){");
            writer.println("\t\t__"+  param.getName() +".select();");
            writer.println("\t\talert(\"参数必须在"+ param.getMinInt() +"和" + param.getMaxInt() + "之间！\");");
            writer.println("\t\treturn false;");
            writer.println("\t}");
          }else if(!param.maxIsNull()&&param.minIsNull()){
            writer.println("\tif(__"+ param.getName() +".value > "+ param.getMaxInt() +"){");
            writer.println("\t\t__"+  param.getName() +".select();");
            writer.println("\t\talert(\"参数必须小于等于" + param.getMaxInt() + "！\");");
            writer.println("\t\treturn false;");
            writer.println("\t}");
          }else if(param.maxIsNull()&&!param.minIsNull()){
            writer.println("\tif(__"+ param.getName() +".value < "+ param.getMinInt() +"){");
            writer.println("\t\t__"+  param.getName() +".select();");
            writer.println("\t\talert(\"参数必须大于等于" + param.getMinInt() + "！\");");
            writer.println("\t\treturn false;");
            writer.println("\t}");
          }
        }
        writer.println("\treturn true;");
        writer.println("}");
        //在验证函数执行完后，添加验证函数名到数组中
        this.jsFunctionNames.add(param.getName()+"Validator");
        break;
      }
      // The date default is formatted yyyy-MM-dd to match what the calendar writes and what
      // setReportParams parses.
      case 2:{
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if(!param.defaultIsNull()&&param.getDefaultDate()!=null){
          writer.println("__"+param.getName()+".value = \""+sdf.format(param.getDefaultDate())+"\";");
        }
        writer.println("function "+param.getName()+"Validator(){");
        if (!param.getCanNull()){
          this.validateNull(param, writer);
        }
        // Builds a Date from today's time of day with the year, month and day cut from fixed
        // positions of the yyyy-MM-dd string; getYear, getMonth and getDay are defined only in the
        // calendar block emitted when hasCalendar is set.
        writer.println("\tvar date = new Date();");
        writer.println("\tvar datestring =__"+param.getName()+".value;");
        writer.println("\tdate.setFullYear(getYear(datestring),getMonth(datestring),getDay(datestring));");
        if(!param.maxIsNull()){
          // One day (86,400,000 ms) is added to the maximum, because the constructed date carries
          // the current time of day. A date on the maximum day itself therefore still passes,
          // while the next day fails.
          writer.println("\tvar maxDate = "+(param.getMaxDate().getTime()+3600*1000*24)+";");
        }
        if(!param.minIsNull()){
          writer.println("\tvar minDate = "+param.getMinDate().getTime()+";");
        }
        sdf.applyPattern("yyyy-MM-dd");
        if(!param.maxIsNull()&&!param.minIsNull()){
          writer.println("\tif(date.getTime()>maxDate||date.getTime()<minDate){");
          writer.println("\t\t__"+ param.getName() + ".select();");
          writer.println("\t\talert(\"日期必须在"+sdf.format(param.getMinDate())+"和"+sdf.format(param.getMaxDate())+"之间！\");");
          writer.println("\t\treturn false;");
          writer.println("\t}");
        }else if(!param.maxIsNull()&&param.minIsNull()){
          writer.println("\tif(date.getTime()>maxDate){");
          writer.println("\t\t__"+ param.getName() + ".select();");
          writer.println("\t\talert(\"日期必须小于"+sdf.format(param.getMaxDate())+"！\");");
          writer.println("\t\treturn false;");
          writer.println("\t}");
        }else if(param.maxIsNull()&&!param.minIsNull()){
          writer.println("\tif(date.getTime()<minDate){");
          writer.println("\t\t__"+ param.getName() + ".select();");
          writer.println("\t\talert(\"日期必须大于"+sdf.format(param.getMinDate())+"！\");");
          writer.println("\t\treturn false;");
          writer.println("\t}");
        }
        writer.println("return true;");
        writer.println("}");
        //在验证函数执行完后，添加验证函数名到数组中
        this.jsFunctionNames.add(param.getName()+"Validator");
        break;
      }
      case 3: {
        if(!param.defaultIsNull()){
          writer.println("__"+param.getName()+".value = "+param.getDefaultDouble()+";");
        }
        writer.println("function "+param.getName()+"Validator(){");
        if (!param.getCanNull()){
          this.validateNull(param, writer);
        }
        // Unlike the integer case, the decimal format check always applies, since this branch has
        // no dictionary variant.
        writer.println("var DOUBLE_RE="+DOUBLE_RE+";");
        writer.println("\tif(__"+ param.getName() +".value != \"\" && !DOUBLE_RE.test(__"+ param.getName() +".value)){");
        writer.println("\t\t__"+ param.getName() + ".select();");
        writer.println("\t\talert(\"不合法的数字！\");");
        writer.println("\t\treturn false;");
        writer.println("\t}");
        if(!param.maxIsNull()&&!param.minIsNull()){
          writer.println("\tif(__"+ param.getName() +".value > "+ param.getMaxDouble() +" || __"+ param.getName() +".value < "+param.getMinDouble()+"){");
          writer.println("\t\t__"+  param.getName() +".select();");
          writer.println("\t\talert(\"参数必须在"+ param.getMinDouble() +"和" + param.getMaxDouble() + "之间！\");");
          writer.println("\t\treturn false;");
          writer.println("\t}");
        }else if(!param.maxIsNull()&&param.minIsNull()){
          writer.println("\tif(__"+ param.getName() +".value > "+ param.getMaxDouble() +"){");
          writer.println("\t\t__"+  param.getName() +".select();");
          writer.println("\t\talert(\"参数必须小于" + param.getMaxDouble() + "！\");");
          writer.println("\t\treturn false;");
          writer.println("\t}");
        }else if(param.maxIsNull()&&!param.minIsNull()){
          writer.println("\tif(__"+ param.getName() +".value < "+ param.getMinDouble() +"){");
          writer.println("\t\t__"+  param.getName() +".select();");
          writer.println("\t\talert(\"参数必须大于" + param.getMinDouble() + "！\");");
          writer.println("\t\treturn false;");
          writer.println("\t}");
        }
        writer.println("return true;");
        writer.println("}");
        //在验证函数执行完后，添加验证函数名到数组中
        this.jsFunctionNames.add(param.getName()+"Validator");
        break;
      }
      // Only the default is set for this type; no validator is emitted or registered, and control
      // falls through to the default label, which just breaks.
      case 5001:{
        if(!param.defaultIsNull()&&param.getDefaultValue()!=null){
          writer.println("__"+param.getName()+".value = \""+jsString(param.getDefaultValue())+"\";");
        }
      }
      default:break;
      }
    }
    // Shared key handler attached to selects and tree inputs: Backspace (8) or Delete (46) clears
    // the field, the only way to empty a control that cannot be typed into. It handles both the
    // old IE global event and the standard event argument.
    writer.println("function keydown(event){"
                   +"var eventObj;"
                   +"var srcObj;"
                   +"if(window.event){"
                   +"eventObj = window.event;"
                   +"srcObj = eventObj.srcElement;"
                   +"}else{"
                   +"eventObj = event;"
                   +"srcObj = event.target;"
                   +"}"
                   +"if(eventObj.keyCode == 8 || eventObj.keyCode == 46) srcObj.value = \"\";}");
    writer.println("</script>");
    // Emitted only when a date input was written. It sets the image directory global, loads the
    // calendar script, and adds the hidden "time" and "calendarValue" elements that showCalendar
    // hands to popUpCalendar.
    if(hasCalendar){
      writer.println("<script type=\"text/javascript\">var imgDir =\""+request.getContextPath()+calendarImgPath+"\";</script>");
      writer.println("<script type=\"text/javascript\" src=\""+request.getContextPath()+calendarJSPath+"\"></script>");
      writer.println("<input type=\"text\" id=\"time\" style=\"display:none\"/>");
      writer.println("<input type=\"hidden\" id=\"calendarValue\"/>");
      writer.println("<script type=\"text/javascript\">");
      writer.println("\tvar timeCtr;");
      // Cut fixed character ranges out of yyyy-MM-dd; the month is made zero-based for
      // Date.setFullYear, so "2024-03-05" style input yields month index 2.
      writer.println("\tfunction getYear(datestring){var yearstring = datestring.substring(0,4); return parseInt(yearstring);}");
      writer.println("\tfunction getMonth(datestring){var monthstring = datestring.substring(5,7); return parseInt(monthstring)-1;}");
      writer.println("\tfunction getDay(datestring){var daystring = datestring.substring(8,10); return parseInt(daystring);}");
      // Remembers the clicked field in timeCtr, so execSelfHideCal can copy the chosen value back
      // into it, then places the calendar element just below the field using getPosition.
      writer.println("\tfunction showCalendar(srcObj,datetime){"
        +"timeCtr = srcObj;"
        +"calendarValue.value = datetime;"
        +"calendarObj = document.getElementById('calendar');"
        +"popUpCalendar(time, calendarValue, 'yyyy-mm-dd');"
        +"var top = getPosition(srcObj)[0] + srcObj.clientHeight + 1;"
        +"var left = getPosition(srcObj)[1];"
        +"calendarObj.style.left = left;"
        +"calendarObj.style.top = top;}");
      writer.println("\tfunction execSelfHideCal() {if(timeCtr)timeCtr.value = calendarValue.value;}");
      writer.println("\tfunction exceSelfFunc(){execSelfHideCal();}");
      // Adds offsetTop and offsetLeft up the offsetParent chain to get page coordinates, returned
      // as [top, left].
      writer.println("\tfunction getPosition(obj) {"
          +"var src = obj;"
          +"var t = obj.offsetTop;"
          +"var l = obj.offsetLeft;"
          +"while(obj = obj.offsetParent) {"
          +"t += obj.offsetTop;"
          +"l += obj.offsetLeft;}"
          +"var pos = new Array();"
          +"pos[0] = t;"
          +"pos[1] = l;"
          +"return pos;}");
      writer.println("</script>");
    }
    
    // Emitted only when a tree-backed field was written. Each dictionary definition that has a
    // tree gets a hidden popup div "dict_<key>" filled by a WebTree, plus a click handler that
    // writes the chosen node into the active inputs.
    if(hasTree){
      EnumDictDef[] defs = this.report.getAllEnumDictDefs();
      if(this.eddmanager==null){
        this.eddmanager =  EnumDictDataManager.generateReportDictData(this.report);
      }
      for(int i=0;i<defs.length;i++){
        if(defs[i].hasTree()){
          String key = defs[i].getKey();
          String dictId = "dict_"+key;
          // These script and stylesheet tags are written once per tree dictionary, so a form with
          // several trees includes them several times.
          writer.println("<script type=\"text/javascript\" src=\""+request.getContextPath()+treeJSPath+"\"></script>");
          writer.println("<link type=\"text/css\" rel=\"stylesheet\" href=\""+request.getContextPath()+treeCSSPath+"\"/>");
          writer.println( "<div id="+dictId
                         +" style=\"position:absolute;display:none;border-width:1px;border-style:solid;overflow:scroll;"
                         +"z-index:100;height:200;width:225;background-color:#FFFFFF\"></div>");
          writer.println("<script type=\"text/javascript\">");
          // The per-tree handler forwards to ondictnodetextclick, which ignores clicks while the
          // div is hidden. It copies the node name into meanInput and the node id into codeInput,
          // hides the tree and restores the selects.
          writer.println("function on_"+dictId+"_nodetextclick(node){ondictnodetextclick(\""+dictId+"\",node);}");
          writer.println("function ondictnodetextclick(dictObjName,nodeobj){"
                      +"var dictObject = document.getElementById(dictObjName);"
            +"if(dictObject.style.display==\"none\") return;"
            +"meanInput.value = nodeobj.getNodeName();"
            +"codeInput.value= nodeobj.getNodeId();"
            +"dictObject.style.display=\"none\";showSelects();}");
          writer.println("</script>");
          //生成树
          WebTreeClient client = new WebTreeClient(writer,request,response);
          ReportEnumDictData dd = this.eddmanager.getDataByEnumKey(key);
          EnumDictDataWebTree intf = new EnumDictDataWebTree(dd);
          String intfName = WebTreeIntfInstMgr.registerWebTreeIntf(intf, request);
          WebTree tree = new WebTree(dictId,request.getContextPath()+treeImgPath,intfName);
          tree.attachEvent("onClick","on_"+dictId+"_nodetextclick");
          client.createTree(tree);//end tree
        }
      }
      //树定位的脚本
      writer.println("<script type=\"text/javascript\">");
      writer.println("var meanInput;var codeInput;");
      // Written as a JavaScript array literal of the "__name" variables, comma-separated with no
      // trailing comma; for selectNames ["__a","__b"] the output is "var selectObjs=[__a,__b];".
      writer.print("var selectObjs=[");
      if(selectNames.size()!=0){
        for(int i=0;i<selectNames.size()-1;i++){
          writer.print(selectNames.get(i)+",");
        }
        writer.print(selectNames.get(selectNames.size()-1));
      }
      
      writer.println("];");
      // Parses the number after "MSIE" in the user agent version; on other browsers this is NaN,
      // so the "!= 7" tests below hold and selects are hidden under the tree.
      writer.println("var ieVersion = parseFloat(navigator.appVersion.split(\"MSIE\")[1]);");
      // Makes the clicked "mean_" input current and finds its hidden code input through the
      // codeInput attribute. It then positions the matching dict_ div just below the input,
      // adjusted for page scroll, and shows it.
      writer.println("function showTree(obj){"
                      +"meanInput = obj;"
                      +"codeInput = document.getElementsByName(obj.getAttribute(\"codeInput\"))[0];"
                      +"var key = obj.dict;"
                      +"if(typeof(key) == \"undefined\") key=obj.getAttribute(\"dict\"); "
                      +"var divObj = document.getElementById('dict_'+key);"
                      + "divObj.style.top = document.body.scrollTop + obj.getBoundingClientRect().bottom;"
                      +"divObj.style.left = document.body.scrollLeft + obj.getBoundingClientRect().left;"
                      +"divObj.style.display = \"\";"
                      +"if(ieVersion != 7)hideSelects(divObj);}");//显示树
      
      // Runs on every document click: it hides the open tree unless the click landed on the tree
      // itself or on the input that opened it, then shows the selects again.
      writer.println("function hideTree() {"
                    +"if(typeof(meanInput) == \"undefined\") return;"
                    +"treeid = \"dict_\"+meanInput.getAttribute(\"dict\");"
                    +"var mytree = document.getElementById(treeid);"
                    +"if(mytree.style.display == \"none\") return; "
                    +"else if(pointOnTree(event.clientX,event.clientY)) return; "
                    +"else if(pointOnText(event.clientX,event.clientY)) return; "
                    +"mytree.style.display = \"none\"; if(ieVersion != 7) showSelects();}");//隐藏树控件
      writer.println("function pointOnTree(ex, ey) {"
                      +"treeid = \"dict_\"+meanInput.getAttribute(\"dict\");"
                      +"var mytree = document.getElementById(treeid);"
                      +"var rect = mytree.getBoundingClientRect();"
                      +"return ex >= rect.left && ex <= rect.right"
                      +" && ey >= rect.top && ey <= rect.bottom;}");//判断点击事件发生点是否在树上以隐藏树
      writer.println("function pointOnText(ex, ey) {"
          +"if(meanInput ==  \"undefined\") return; "
          +"var rect = meanInput.getBoundingClientRect();"
          +"return ex >= rect.left && ex <= rect.right"
          +" && ey >= rect.top && ey <= rect.bottom;}");//判断点击事件发生点是否在文本框上以隐藏树
      // Shows every select first, then hides only those whose rectangle overlaps the tree div, so
      // selects hidden for an earlier popup are restored.
      writer.println("function hideSelects(divObj){"
                     + "if(divObj == \"undefined\") return; "
                     + "showSelects();var divRect = divObj.getBoundingClientRect();"
                     +" var selectRect; for(var i = 0; i < selectObjs.length; i++){" 
                     +"selectRect = selectObjs[i].getBoundingClientRect();"
                     + "if(isOverlaped(divRect,selectRect)) selectObjs[i].style.display = \"none\";}}");//树的显示导致下拉控件与树控件重叠时隐藏下拉控件
      // Two rectangles overlap unless one lies wholly above, below, left or right of the other;
      // edges that touch count as overlap.
      writer.println("function isOverlaped(rect1,rect2){"
          +"if(arguments.length != 2) return false;" 
          +"if(rect2.top > rect1.bottom || rect2.bottom < rect1.top)"
          +"return false;"
          +"else{"
          +"if(rect2.right < rect1.left || rect2.left > rect1.right)"
          +"return false;"
          +"else return true;}"
          +" return false;}");
      writer.println("function showSelects(){for(var i=0; i<selectObjs.length; i++) selectObjs[i].style.display = \"\";}");
      writer.println("document.onclick = hideTree;");
      writer.println("</script>");
    }
    
    writer.println("<script type=\"text/javascript\">");
    // The validators are joined with &&, so evaluation stops at the first failure and the user
    // sees one alert at a time; with no validators the function simply returns true.
    writer.print("function "+validateMethodName+"(){\n"+" return (true ");
    for(int i=0;i<this.jsFunctionNames.size();i++){
      writer.print("&& "+this.jsFunctionNames.get(i) +"()");
    }
    writer.println(");}");
    writer.print("function "+SUBMIT_JS_ACTION+"(){if("+validateMethodName+"()){document.getElementsByName(\""+formName+"\")[0].submit();return true;}return false;}");
    writer.println("</script>");
  }

  /**
   * Writes a stylesheet, the form head, a marker hidden field and a two-cell row (label and input
   * control) per parameter, in a table whose first column is right-aligned.
   */
  private void generateDefaultUI(JspWriter writer) throws IOException {
    if(this.report==null||writer==null) return;
    Parameters params = this.getReportParameters();
    if(params==null||params.size()==0) return;
    Parameters enumParameters = new Parameters();
    // Moves parameters that have enumeration entries to the front while keeping the relative order
    // of both groups; for [A, e1, B, e2] the result is [e1, e2, A, B]. This edits the list held in
    // rptParams, so the script generated later follows the same order.
    for(int i=params.size()-1;i>=0;i--){
      if(params.get(i).enumCount()!=0){
        enumParameters.addParam(0,params.get(i));
        params.remove(i);
      }
    }
    for(int i=enumParameters.size()-1;i>=0;i--){
      params.addParam(0,enumParameters.get(i));
    }
    this.generateStyle(writer);
    this.generateHead(writer);
    this.generateHiddenField(writer);
    writer.println("\t\t<table id=\""+this.tableId+"\">");
    writer.println("\t\t\t<col id=\"col1\" width=\"30%\" align=\"right\"/><col id=\"col2\" width=\"40%\"  align=\"left\"/><col id=\"col3\" width=\"30%\" align=\"left\"/>");
    
    Parameter param = null;
    for(int i = 0;i<params.size();i++){
      writer.println("\t\t\t<tr>");
      param = params.get(i);
      writer.print("\t\t\t\t<td>");
        writer.print("<span class=\""+this.labelClassName+"\">"+param.getTitle()+"</span>");
      writer.println("</td>");
      writer.print("\t\t\t\t<td>");
        this.generateForInputCtrl(param,null,writer);
      writer.println("</td>");
      writer.println("\t\t\t</tr>");
    }
    writer.println("\t\t</table>");
    this.generateTail(writer);
  }

  private Parameters getReportParameters(){
    return this.rptParams;
  }

  private void generateHiddenField(JspWriter writer) throws IOException {
    writer.println("<input type=\"hidden\" name=\"fromParaInput\" value=\"true\">");
  }
  
  /**
   * Writes the form head, the marker field and one element per display control in display order;
   * positions come from each control's own style, so no table or stylesheet is emitted.
   */
  private void generateConfigedUI(JspWriter writer) throws IOException {
    if(this.report==null||getReportParameters()==null||getReportParaDisplays()==null||getReportParameters().size()==0) return;
    ParaDisplays displays = this.getReportParaDisplays();
    if(displays.size()==0){
      this.generateDefaultUI(writer);
      return;
    }
    this.generateHead(writer);
    this.generateHiddenField(writer);
    ParaDisplayCtrl displayCtrl = null;
    for(int i=0;i<this.getReportParaDisplays().size();i++){
      displayCtrl = displays.get(i);
      this.generateForCtrl(displayCtrl,writer);
    }
    this.generateTail(writer);
  }
  
  /**
   * Builds an inline CSS string from a display control's font, alignment, colour and geometry; a
   * null control yields "" so default-layout inputs rely on the class styles only.
   */
  protected String getCtrlStyle(ParaDisplayCtrl ctrl, boolean narrowCtrl, boolean shifted){
    if(ctrl==null) return "";
    StringBuffer buffer = new StringBuffer();
    buffer.append("font-family:").append(ctrl.getFontName()).append(";");
    buffer.append("font-size:").append(ctrl.getFontSize()).append("pt;");
    buffer.append("color:").append(ctrl.getFontColor()).append(";");
    if(ctrl.getFontItalic()) buffer.append("font-style:italic;");
    if(ctrl.getFontBold()) buffer.append("font-weight:bold;");
    buffer.append("text-decoration:");
    if(ctrl.getFontUnderLine()) buffer.append("underline ");
    if(ctrl.getFontStrikeOut()) buffer.append("line-through");
    if(!ctrl.getFontStrikeOut()&&!ctrl.getFontUnderLine()) buffer.append("none");
    buffer.append(";");
    // Alignment codes 0 and 2 both map to right, 1 to left and 3 to center; any other code emits
    // no text-align.
    switch(ctrl.getTextAlign()){
     case 0:
    case 2:
      buffer.append("text-align:right;");
      break;
    case 1:
      buffer.append("text-align:left;");
      break;
    case 3:
      buffer.append("text-align:center;");
      break;
    }
    // The control's colour is used without a "#" prefix, so one is added here.
    buffer.append("background-color:").append("#").append(ctrl.getBackColor()).append(";");
    // narrowCtrl squeezes a checkbox to 20px at the control's position; shifted moves its label
    // 25px right and 3px down and makes it 20px narrower. For a control at left 100 with width
    // 120, the box sits at 100 and the label at 125 with width 100. If both flags are set,
    // narrowCtrl wins.
    if(!(narrowCtrl||shifted)){
      buffer.append("position:absolute;");
      buffer.append("top:").append(ctrl.getTop()).append("px;");
      buffer.append("left:").append(ctrl.getLeft()).append("px;");
      buffer.append("height:").append(ctrl.getHeight()).append("px;");
      buffer.append("width:").append(ctrl.getWidth()).append("px;");
    }
    else if(narrowCtrl){
      buffer.append("position:absolute;top:").append(ctrl.getTop()).append("px;left:").append(ctrl.getLeft()).append("px;");
      buffer.append("height:").append(ctrl.getHeight()).append("px;width:20px;");
    }
    else if(shifted){
      buffer.append("position:absolute;top:").append(ctrl.getTop()+3).append("px;left:").append(ctrl.getLeft()+25).append("px;");
      buffer.append("height:").append(ctrl.getHeight()).append("px;width:").append(ctrl.getWidth()-20).append("px;");
    }
    buffer.append("z-index:0");
    return buffer.toString();
  }
  
  /**
   * Maps each configured data source name to itself, used as both option value and label; HashMap
   * iteration order decides the option order.
   */
  protected HashMap getDataSourceMap(){
    HashMap dsMap = new HashMap();
    String[] dsNames = DataSourceManager.getAllDataSourceNames();
    for(int i=0;i<dsNames.length;i++){
      dsMap.put(dsNames[i],dsNames[i]);
    }
    return dsMap;
  }
  
  /**
   * Writes the input element for one parameter by data type and records what the script phase
   * needs: hasCalendar, hasTree and the names of selects. A null parameter, such as a control
   * whose name matched nothing, writes nothing.
   */
  private void generateForInputCtrl(Parameter param, ParaDisplayCtrl ctrl,JspWriter writer) throws IOException{
    if(param == null) return;
    switch(param.getDataType()){
    case 1:
      // The checkbox gets the narrow style; with a display control, the control's text is written
      // beside it using the shifted style.
      writer.print("<input type=\"checkbox\" name=\""+param.getName()+"\" class=\""+this.inputClassName+"\" style=\""+this.getCtrlStyle(ctrl,true,false)+"\"/>");
      if(ctrl!=null){
        writer.print("<span class=\"" + this.labelClassName + "\" style=\"" + this.getCtrlStyle(ctrl,false,true) + "\">");
        writer.print(ctrl.getText());
        writer.print("</span>");
      }
      break;
    case 2:
      this.hasCalendar = true;
      writer.print("<input type=\"text\" name=\"" + param.getName() + "\" class=\"" + this.inputClassName + "\" style=\"" + this.getCtrlStyle(ctrl,false,false) + "\" onclick=\"showCalendar(this,this.value)\"/>");
      break;
    case 3:{
      writer.print("<input type=\"text\" name=\"" + param.getName() + "\" class=\"" + this.inputClassName + "\" style=\"" + this.getCtrlStyle(ctrl,false,false) + "\"/>");
      break;
    }
    case 5:
    case 6: {
      EnumDictDef def = param.getEnumDictDef();
      // A parameter of these types with neither enumeration entries nor a dictionary falls back to
      // a plain text box.
      if(param.enumCount()==0&&def==null){
        writer.print("<input type=\"text\" name=\"" + param.getName() + "\" class=\"" + this.inputClassName + "\" style=\"" + this.getCtrlStyle(ctrl,false,false) + "\"/>");
        break;
      }
      // Inline enumeration entries take precedence over a dictionary; the select starts with a
      // blank option so that no choice submits an empty value.
      if(param.enumCount()!=0){
        writer.print("<select size=\"1\" name=\"" + param.getName() + "\" class=\"" + this.inputClassName + "\" style=\"" + this.getCtrlStyle(ctrl,false,false) + "\" onkeydown=\"keydown(event)\">");
        writer.print("<option value=\"\">&nbsp;</option>");
        for(int i=0;i<param.enumCount();i++){
          writer.print("<option value=\"" + htmlText(param.getCode(i)) + "\">" + htmlText(param.getMean(i)) + "</option>");
        }
        writer.print("</select>");
        this.selectNames.add("__"+param.getName());
        break;
      }
      // A dictionary without a tree lists only its root items as a flat select; the manager is
      // created and loaded here if no earlier step created one.
      if(!def.hasTree()){
        if(this.eddmanager==null){
          this.eddmanager = new EnumDictDataManager(this.report); 
          this.eddmanager.load();
        }
        String key = param.getEnumDictDef().getKey();
        ReportEnumDictData tdata = this.eddmanager.getDataByEnumKey(key);
        List items = tdata.getRootDataItems();
        writer.print("<select size=\"1\" name=\"" + param.getName() + "\" class=\"" + this.inputClassName + "\" style=\"" + this.getCtrlStyle(ctrl,false,false) + "\" onkeydown=\"keydown(event)\">");
        writer.print("<option value=\"\">&nbsp;</option>");
        EnumDictDataItem item = null;
        for(int i = 0;i<items.size();i++){
          item = (EnumDictDataItem)items.get(i);
          writer.print("<option value=\"" + htmlText(item.getCode()) + "\">" + htmlText(item.getMean()) + "</option>");
        }
        writer.print("</select>");
        this.selectNames.add("__"+param.getName());
        break;
      }else{
        // The visible "mean_" box holds the readable meaning and opens the tree on click or focus,
        // while the hidden input under the parameter's own name carries the code that is actually
        // submitted.
        this.hasTree = true;
        String key = param.getEnumDictDef().getKey();
        writer.print("<input type=\"text\" name=\"mean_" + param.getName() + "\" class=\"" + this.inputClassName + "\""
            + "  style=\"" + this.getCtrlStyle(ctrl,false,false) + "\" contentEditable = \"false\" onclick=\"showTree(this)\" "
            + "onkeydown = \"keydown(event)\" onfocus=\"showTree(this)\" onblur=\"hideTree()\" " +
            "dict=\"" + key + "\" codeInput=\""+param.getName()+"\"/>");
        writer.print("<input type=\"hidden\" name=\"" + param.getName() + "\" meanInput=\"mean_"+param.getName() + "\">");
      }
      break;
    }
    // Lets the user pick one of the configured data source names; there is no blank option, so a
    // value is always submitted.
    case 5001:{
      writer.print("<select size=\"1\" name=\"" + param.getName() + "\" class=\"" + this.inputClassName + "\" style=\"" + this.getCtrlStyle(ctrl,false,false) + "\">");
      HashMap dsMap = this.getDataSourceMap();
      for(Object key : dsMap.keySet()){
        writer.print("<option value=\""+htmlText(key)+"\">"+htmlText(dsMap.get(key))+"</option>");
      }
      writer.print("</select>");
      this.selectNames.add("__"+param.getName());
      break;
    }
    }
  }
  
  /**
   * The form posts to actionURL in the actionTarget window, and its name must match formName for
   * the submit function to find it.
   */
  private void generateHead(JspWriter writer) throws IOException {
    writer.println("<div id=\""+this.divId+"\" style=\"padding:10px\">");
    writer.println("\t<form name=\""+this.formName+"\" action=\""+this.actionURL+"\" target=\""+this.actionTarget+"\" method=\"post\">");
  }
  /**
   * Gives the label, input and tip classes a 9pt font, with blue tips; this is only written in the
   * default layout.
   */
  private void generateStyle(JspWriter writer) throws IOException {
    writer.println("<style type=\"text/css\">");
    writer.println("."+this.labelClassName );
    writer.println("{");
    writer.println("\tfont-size:9pt");
    writer.println("}");
    writer.println("."+this.inputClassName);
    writer.println("{");
    writer.println("\tfont-size:9pt;");
    writer.println("}");
    writer.println("."+this.tipClassName);
    writer.println("{");
    writer.println("\tfont-size:9pt;");
    writer.println("\tcolor:blue;");
    writer.println("}");
    writer.println("</style>");
  }
  private void generateTail(JspWriter writer) throws IOException {
    writer.println("\t</form>");
    writer.println("</div>");
  }
  /**
   * Writes a hint span describing the allowed range for date, decimal and integer parameters, plus
   * a required marker for parameters that cannot be null; a date bound that is null is not
   * printed.
   */
  protected void generateTipForParam(Parameter param, JspWriter writer) throws IOException {
    if(param==null||writer==null) return;
    writer.print("<span class=\"" + this.tipClassName + "\">");
    switch(param.getDataType()){
      case 2:
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if(param.maxIsNull()||param.minIsNull()){
          if(!param.maxIsNull()&&param.minIsNull()&&param.getMaxDate()!=null){
            writer.print("【小于"+sdf.format(param.getMaxDate())+"】");
          }else if(param.maxIsNull()&&!param.minIsNull()&&param.getMinDate()!=null){
            writer.print("【大于"+sdf.format(param.getMinDate())+"】");
          }
        }
        else{
          if(param.getMinDate()!=null&&param.getMaxDate()!=null){
            writer.print("【"+sdf.format(param.getMinDate())+"到"+sdf.format(param.getMaxDate())+"】");
          }
        }
        break;
      case 3:
        if(param.minIsNull()||param.maxIsNull()){
          if(!param.minIsNull()&&param.maxIsNull()){
            writer.print("【大于"+param.getMinDouble()+"】");
          }else if(param.minIsNull()&&!param.maxIsNull()){
            writer.print("【小于"+param.getMaxDouble()+"】");
          }
        }
        else{
          writer.print("【"+param.getMinDouble()+"到"+param.getMaxDouble()+"】");
        }
        break;
      case 5:
        if(param.minIsNull()||param.maxIsNull()){
          if(!param.minIsNull()&&param.maxIsNull()){
            writer.print("【大于"+param.getMinInt()+"】");
          }else if(param.minIsNull()&&!param.maxIsNull()){
            writer.print("【小于"+param.getMaxInt()+"】");
          }
        }
        else{
          writer.print("【"+param.getMinInt()+"到"+param.getMaxInt()+"】");
        }
        break;
      default:
         writer.print("&nbsp;");
         break;
    }
    
    // The required marker is appended inside the tip span whatever the type, after any range text.
    if(!param.getCanNull()){
      writer.print("<span class=\""+this.asteriskClassName+"\">（必填）</span>");
    }
    writer.print("</span>");
  }
  
  /**
   * Finds the parameter named by the control; a non-input control becomes a styled text label, and
   * an input control delegates to generateForInputCtrl with the control's styling.
   */
  private void generateForCtrl(ParaDisplayCtrl ctrl,JspWriter writer) throws IOException {
    if(this.report==null||ctrl==null) return;
    Parameters params = this.getReportParameters();
    if(params==null) return;
    Parameter param = null;
    int paramIdx = params.indexOf(ctrl.getParaName());
    if(paramIdx!=-1){
      param = params.get(paramIdx);
    }
    if (!ctrl.getIsInput()){
      writer.print("<span name=\"" + ctrl.getName() + "\" class=\"" + this.labelClassName + "\" style=\"" + this.getCtrlStyle(ctrl,false,false) + "\">");
      writer.print(ctrl.getText());
      writer.println("</span>");
    }else{
      this.generateForInputCtrl(param,ctrl,writer);
    }
  }
  /**
   * Emits the empty-value check used at the start of each validator: it focuses the field, alerts
   * and returns false.
   */
  private void validateNull(Parameter parameter, JspWriter writer) throws IOException {
    writer.println("\tif(__" + parameter.getName()+ ".value == \"\"){");
    writer.println("\t\t__"+ parameter.getName() + ".focus();");
    writer.println("\t\talert(\"参数不能为空！\");");
    writer.println("\t\treturn false;");
    writer.println("\t}");
  }

  /**
   * Escapes the five HTML-special characters for use in attribute values and option text; a null
   * value becomes the text "null" through String.valueOf.
   */
  private static String htmlText(Object value) {
    String s = String.valueOf(value);
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '&': buf.append("&amp;"); break;
      case '<': buf.append("&lt;"); break;
      case '>': buf.append("&gt;"); break;
      case '"': buf.append("&quot;"); break;
      case '\'': buf.append("&#39;"); break;
      default: buf.append(c);
      }
    }
    return buf.toString();
  }

  private static String jsString(Object value) {
    String s = String.valueOf(value);
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x2028 || c == 0x2029) {
        buf.append(String.format("\\u%04x", (int) c));
      } else {
        buf.append(c);
      }
    }
    return buf.toString();
  }

  public StringList getParamFilter() {
    return paramFilter;
  }

  /**
   * Takes effect on the next generate call; an empty or null list there means the report's full
   * parameter lists are used.
   */
  public void setParamFilter(StringList paramFilter) {
    this.paramFilter = paramFilter;
  }

  public ParamSelector getParamSelector() {
    return this.paramSelector;
  }

  /**
   * Replacing the selector skips the lazy creation in generate, so a selector set here must
   * already be ready for build.
   */
  public void setParamSelector(ParamSelector paramSelector) {
    this.paramSelector = paramSelector;
  }
}
