/*
 * Adds two report-engine formula functions, READDATA and GET, and evaluates them for the parser.
 * READDATA finds a dataset through the report frame's DataCenter and loads it. It resolves a value
 * field and a code field by name or numeric index. It then returns either the value from the
 * record matching a code or an aggregate over all matching records. GET reads one field of an
 * input dataset from the data environment, and dataSourceName requires every GET in one formula to
 * use the same dataset. While syntaxchecking is set, both functions resolve the result type but
 * skip reading values, and setParser keeps a ScriptFunctionListener attached to the current
 * parser.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.input.DataCenter;
import com.cyvonia.ezReport.input.DatasetBuffer;
import com.cyvonia.ezReport.input.FieldInfo;
import com.cyvonia.ezReport.input.RecordBuffer;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.CommonDatas;
import com.cyvonia.syntax.DataCell;
import com.cyvonia.syntax.Function;
import com.cyvonia.syntax.SyntaxParser;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.StatCell;

import java.util.List;

/** 报表引擎附加的函数处理 <br>
 *  应用 <b>DataCenter</b> 对象读取数据集或其他输入数据中的数据
 */
public class EngineFunctionListener extends FmlParserBase {
    /**
     * Supplies the DataCenter, the data environment and the report; while null, both functions
     * return SY_READ_DATA_NOT_EXIST and setParser attaches no script listener.
     */
    protected ReportFrame reportFrame = null;
    /**
     * Set by the first GET call and compared case-insensitively on later ones; nothing in this
     * class clears it.
     */
    protected String dataSourceName = null;   //正在运行的数据集，在一个公式内必须相同

    //for fml checking
    protected boolean syntaxchecking = false;

    /**
     * The listener this object added to the current parser's local listeners, kept so it can be
     * taken off again when the parser changes.
     */
    private ScriptFunctionListener scriptListener = null;

    public void setParser(SyntaxParser value) {
      // Setting the same parser again returns early, so its listener is not removed and re-added.
      if (parser==value) return;
      //先删除原有的
      if (this.parser!=null) {
        // Detaches from the outgoing parser by reading this.parser before super.setParser runs.
        if (scriptListener!=null) {
          parser.getLocalFunctionListeners().remove(scriptListener);
          scriptListener = null;
        }
      }
      super.setParser(value);

      //在设置函数监听器
      if (reportFrame!=null) {
        if (reportFrame.getReport()!=null) {
           // A fresh listener bound to the current report is created on each parser change;
           // without a report the new parser gets none.
           scriptListener = new ScriptFunctionListener(reportFrame.getReport());
           value.getLocalFunctionListeners().add(scriptListener);
        }
      }
    }



    /**
     * Error codes returned by callFunction and given texts in getCodeMessage.
     */
    public static final int SY_READ_DATA_NOT_EXIST   = 0x01230001;
    public static final int SY_READ_DATA_CODE_NOT_FOUND   = 0x01230002;
    public static final int SY_READ_DATA_VALUE_NOT_FOUND  = 0x01230003;
    public static final int SY_RELATIVE_COLROW_INVALID    = 0x01230004;
    
    public EngineFunctionListener() {
      // The parameter lists registered here match the counts callFunction checks: five for
      // READDATA, including sumtype, and two for GET.
      Function func = functions.addFunc("READDATA", "读取数据", "依据编码从其他数据集中取得指定字段值",0);
      func.params.addParam("dataset", "数据集标识", 3, false, true);
      func.params.addParam("codefield", "编码字段标识", 3, false, true);
      func.params.addParam("valuefield", "数据字段标识", 3, false, true);
      func.params.addParam("codevalue", "编码值", 0, false, false);
      func.params.addParam("sumtype", "汇总方式", 3, true, true);

      func = functions.addFunc("GET", "取字段值", "从当前数据集中取得指定字段值",0);
      func.params.addParam("dataset", "数据集标识", 3, false, true);
      func.params.addParam("field", "数据集字段标识或序号", 0, false, true);
    }

    public int callFunction(String funName, CommonDatas params, CommonData result, boolean isSyntaxChecking) {
      if (funName.equalsIgnoreCase("READDATA")) {
          if (params.size() != 5)
              return 202;

          if (reportFrame == null)
            return SY_READ_DATA_NOT_EXIST;

          // Defaults the result to a null type-2 value, so an early return or an unmatched code
          // leaves it null.
          result.type = 2; //set default type
          result.isNull = true;

          //获取参数
          String dsName = (String) FmlBase.toAppData(params.getItem(0));
          String kfName = (String) FmlBase.toAppData(params.getItem(1));
          String dfName = (String) FmlBase.toAppData(params.getItem(2));
          String sumTypeStr = (String) FmlBase.toAppData(params.getItem(4));
          // A null sumtype means 0, the single-record lookup; any other string goes through
          // DataCell.statSignToInt and must land in 0..7, or the call returns 1044.
          int sumType = sumTypeStr==null? 0:DataCell.statSignToInt(sumTypeStr);
          if (sumType<0 || sumType>7) {
              // 不支持此类统计，返回错误
              return 1044;
          }
          // A non-null empty sumtype that passed the range check becomes 9, which takes the
          // aggregation path below rather than the single lookup.
          if (sumTypeStr!=null && sumTypeStr.length()==0) {
            sumType = 9;
          }

          DatasetBuffer dataSet = null;
          FieldInfo kf = null;
          FieldInfo df = null;
          Object fieldValue = null;

          try {
                  dataSet = this.reportFrame.getDataCenter().findDataset(dsName);
                  if (dataSet == null)
                      return syntaxchecking ? 0 : SY_READ_DATA_NOT_EXIST;

                  // loadData runs before the syntax-checking exit, so checking also loads the
                  // dataset; any exception here returns SY_READ_DATA_NOT_EXIST.
                  dataSet.loadData(reportFrame.getDataEnv());
          } catch (Exception e) {
              e.printStackTrace();
              return SY_READ_DATA_NOT_EXIST;
          }

          //先查找dstfield对应的字段
          if (!JqLib.isEmpty(dfName)) {
              df = dataSet.findField(dfName);
          }

          //查找不到，则可能是个序号
          if (df == null && JqLib.isNumberString(dfName)) {
              int dfi = Integer.parseInt(dfName);
              df = dataSet.getFieldSafe(dfi);
          }
          if (df == null) {
              return syntaxchecking ? 0 : SY_READ_DATA_VALUE_NOT_FOUND;
          }
          // The result type follows the value field, except that sum type 2 forces type 1, so
          // toCommonData stores the aggregate in cdInt.
          result.type = FmlBase.toCommonType(df.getFieldType());
          if (sumType == 2) {
            result.type = 1;
          }

          try {
                  // During syntax checking the call stops once the result type is known, so a
                  // missing code field is not reported.
                  if (syntaxchecking)
                      return 0;

                  if (!JqLib.isEmpty(kfName)) {
                      kf = dataSet.findField(kfName);
                  }
                  if (kf == null && JqLib.isNumberString(kfName)) {
                      kf = dataSet.getFieldSafe(Integer.parseInt(kfName));
                  }
                  if (kf == null) {
                      return SY_READ_DATA_CODE_NOT_FOUND;
                  }

                  //fieldValue为编码值,可能溢出
                  fieldValue = FmlBase.toAppData(params.getItem(3));
                  // The code value is passed through DataLib.safeValueType with the code field's
                  // type before it is compared with records.
                  fieldValue = DataLib.safeValueType(kf.getFieldType(), fieldValue);

                  // Sum type 0 copies the value field of the record findByFieldValue returns; with
                  // no match the result stays null.
                  if (sumType == 0) {
                      RecordBuffer rbuf = dataSet.findByFieldValue(kf, fieldValue);
                      if (rbuf != null) {
                          FmlBase.toCommonData(rbuf.getData(df), result);
                      }
                      return 0;
                  }
                  //如果汇总方式不为"无汇总"，则应取出所有符合条件的值进行汇总
                  StatCell stat = StatCell.createStatCell(StatisticUnit.convertStatMode(sumType, df.getFieldType()));
                  List rlist = dataSet.findRecordsByFieldValue(kf, fieldValue);
                  for (int i = 0; i < rlist.size(); i++) {
                      stat.statistic( ((RecordBuffer) rlist.get(i)).getData(df));
                  } //endfor
                  FmlBase.toCommonData(stat.getResult(), result);
                  return 0;
              } catch (Exception e) {
                  e.printStackTrace();
                  // Failures after the dataset is loaded return 1 rather than one of the SY_
                  // codes.
                  return 1;
              }
      }
      else if (funName.equalsIgnoreCase("GET")) {
          // Any argument count other than two returns 202 before the dataset is touched.
          if (params.size() != 2)
              return 202;
          if (this.reportFrame == null)
            return SY_READ_DATA_NOT_EXIST;

          result.type = 2;
          result.isNull = true;

          //获取参数
          String dsName = (String) FmlBase.toAppData(params.getItem(0));
          InputDataSet dataSet = null;
          int j = 0;
          int fi = -1; //field index
          Object fieldValue = null;

          try {
                  dataSet = reportFrame.getDataEnv().getDataSet(dsName); //得到当前数据集的数据
                  if (dataSet == null)
                      return SY_READ_DATA_NOT_EXIST;

                  // The dataset is opened and its field count j read so the field index can be
                  // checked against it.
                  dataSet.open();
                  j = dataSet.getMetaData().getFieldCount();
          }
          catch (Exception e) {
              e.printStackTrace();
              return SY_READ_DATA_NOT_EXIST;
          }

          // 一个公式内只能使用同一个数据集
          if (dataSourceName != null && !dataSourceName.equalsIgnoreCase(dsName)) {
              return 1063;
          }
          dataSourceName = dsName;

          fieldValue = FmlBase.toAppData(params.getItem(1));
          // The field may be a name, a digit string, an Integer or a Double; a Double is
          // truncated, so 2.9 selects field 2, and any other type leaves fi at -1.
          if (fieldValue instanceof String) {
                fi = dataSet.fieldIndexOf( (String)fieldValue);
                if (fi < 0 && JqLib.isNumberString( (String)fieldValue)) {
                    fi = Integer.parseInt( (String) fieldValue);
                }
          }
          else if (fieldValue instanceof Integer) {
              fi = ( (Integer) fieldValue).intValue();
          }
          else if (fieldValue instanceof Double) {
              fi = ( (Double) fieldValue).intValue();
          }

          // Indexes are 1-based: with j = 4, values 1 to 4 pass and 0 or 5 fail; during syntax
          // checking a bad field returns 0 instead of an error.
          if (fi <= 0 || fi > j) {
            return syntaxchecking? 0: SY_READ_DATA_VALUE_NOT_FOUND;
          }

          try {
                  result.type = FmlBase.toCommonType(dataSet.getMetaData().getFieldType(fi));

                  // The type is set from metadata before this exit, so syntax checking still
                  // reports the field's type.
                  if (syntaxchecking) return 0;

                  Object rdata = DataCenter.readInputDatasetField(dataSet, fi);
                  FmlBase.toCommonData(rdata, result);

                  return 0;
          }
          catch (Exception e) {
              e.printStackTrace();
              return 1;
          }
      }
        // Any function name other than READDATA or GET returns 201.
        return 201;
    }

    public java.lang.String getCodeMessage(int code) {
        // Codes other than the four SY_ constants map to an empty string.
        switch (code) {
            case SY_READ_DATA_NOT_EXIST:
                return "数据集名称为空，或指定的数据集不存在";

            case SY_READ_DATA_CODE_NOT_FOUND:
                return "没有提供编码字段，或编码字段不存在";

            case SY_READ_DATA_VALUE_NOT_FOUND:
                return "没有提供取值字段，或取值字段不存在";

            case SY_RELATIVE_COLROW_INVALID:
                return "行栏相对位置取数功能使用不正确";

            default:
                return "";
        }
    }
}
