/*
 * Translates a filter condition, held as a postfix list of items in thenItems, into one SQL
 * boolean expression over table fields, or returns null when it cannot. A first scan over the data
 * cell items gives up if they describe more than one distinct cell. The method then takes the
 * dictionary field of a data cell, which is used to type and format values. A second pass walks
 * the items with a string stack: operands push SQL text, operators and functions pop their
 * arguments and push the combined text, and the final top of the stack is the result.
 * Database-specific syntax comes from a DBFunction built from the data source.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.db.DBFunction;
import com.cyvonia.db.DBMetaDataFactory;
import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableFieldItem;
import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.DataCell;
import com.cyvonia.syntax.Niporlan;
import com.cyvonia.syntax.NiporlanItem;
import com.cyvonia.syntax.SyntaxEvent;
import com.cyvonia.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import javax.sql.DataSource;

/**
 * 将Niporlan表达式翻译成SQL表达式
 */
public class Niporlan2SQL {

  /**
   * Supplies the connection that is used only to build the DBFunction; the dictionary resolves the
   * field behind the condition's data cell.
   */
  private DataSource dataSource = null;
  private IDataDict dataDict = null;

  public Niporlan2SQL(DataSource dataSource, IDataDict dataDict) {
    this.dataSource = dataSource;
    this.dataDict = dataDict;
  }

  // 将筛选条件的Niporlan表达式转换为字段间的SQL公式表达式
  public String transConditionNiporlanToSQL(Niporlan niporlan)
          throws DataException, DictException, SQLException {
    //connection，用于获取数据库公共函数
    Connection connection = null;
    DBFunction dbFunction;

    // The connection stays open only long enough to obtain the DBFunction and is closed in finally
    // even when the metadata lookup throws, so every later step works from dbFunction alone.
    try {
        connection = dataSource.getConnection();
        // 取数据库函数
        dbFunction = DBMetaDataFactory.initDBMetaData(connection).createDBFunction();
    } finally {
        if (connection != null) {
            connection.close();
        }
    }
    // 操作数栈
    Stack dataStk = new Stack();
    // 当前操作的数据项
    String dataItem = null;
    // 中间结果，用于汇总
    StringBuffer sb = new StringBuffer();
    // 操作符两个操作数
    String operFirstData = null;
    String operSecondData = null;
    NiporlanItem item;

    // 获取原始的ThenItem表达式队列
    ArrayList thenItems = niporlan.thenItems;

    // 取出的唯一的SyntaxEvent对象
    ArrayList syntaxEvents = new ArrayList();

    ArrayList indexDataNames = new ArrayList();
    // 当前的操作符最终结果类型
    int operFinalType = 0;

    // 首先，把不同的指标数据区分出来
    for (int index = 0; index < thenItems.size(); index++) {
      item = (NiporlanItem) thenItems.get(index);
      // 类型3：数据单元格
      if (item.getType() == 3) {
        boolean findFlag = false;

        // 看看是否已经有一个相同的事件对象
        for (int findIndex = 0; findIndex < syntaxEvents.size(); findIndex++) {
          // Cells count as the same when year, term kind, term and the value's string all match;
          // table and field names are not compared, so cells of different fields with the same
          // period and value give a single event.
          SyntaxEvent event = (SyntaxEvent) syntaxEvents.get(findIndex);

          // 如果数据单元格的年、期类型、期以及值一致即认为是同一个单元格
          if (compareDataCellInfo(item.getDataCell(), item.getCommonData(),
                  event.dataCell, event.value)) {
            findFlag = true;
            break;
          }
        }
        if (!findFlag) {
          // The event is given new DataCell and CommonData objects filled by assign, not the
          // item's own instances.
          DataCell dataCell = new DataCell();
          dataCell.assign(item.getDataCell());
          CommonData value = new CommonData();
          value.assign(item.getCommonData());

          SyntaxEvent event = new SyntaxEvent("", dataCell, value);
          syntaxEvents.add(event);
        }
        // 同时记录一下所有不同的表名
        boolean findIndicator = false;

        for (int findIndex = 0; findIndex < indexDataNames.size(); findIndex++) {
          if (item.getDataCell().tableName.equalsIgnoreCase(
                  ((String) indexDataNames.get(findIndex)))) {
            findIndicator = true;
            break;
          }
        }
        if (!findIndicator) {
          indexDataNames.add(item.getDataCell().tableName);
        }
      }
    }

    // 如果已经解析出一个以上的SyntaxEvent对象，则认为SQL语句生成失败，直接返回null
    if ((syntaxEvents.size() > 1) || (thenItems.size() <= 0)) {
      // Returns null for an empty item list or when data cells describe two or more distinct
      // cells; a list with no data cell passes here but fails at the dictionary check below.
      return null;
    }

    // 取公式关联的指标数据字段
    TableFieldItem tableFieldItem = null;

    // Each data cell repeats the lookup, so only the last data cell's field survives; its data
    // type and format string are then applied to every data cell and to DATEVALUE.
    for (int index = 0; index < thenItems.size(); index++) {
      item = (NiporlanItem) thenItems.get(index);

      if (item.getType() == 3) {
        String tableName = item.getDataCell().tableName;
        String fieldName = item.getDataCell().zbName;

        tableFieldItem = dataDict.getTableField(tableName, fieldName);
      }
    }

    // 判断是否为 POS(...) = 1 形式的指标枚举公式
    boolean posFlag = false;

    // Matches exactly five items: two operands, POS, the integer constant 1 and equals, with the
    // first two items unchecked. With posFlag set, POS emits a LIKE test and the equality just
    // keeps it, e.g. 'AB', T.F, POS, 1, = becomes T.F LIKE 'AB%'.
    if (thenItems.size() == 5) {
      // 最后一项应为等号操作符
      NiporlanItem checkItem = (NiporlanItem) thenItems.get(4);

      if (checkItem.getType() == 0
              && checkItem.getOp() == 7) {
        // 倒数第二项应为数值常量1
        checkItem = (NiporlanItem) thenItems.get(3);

        if ((checkItem.getType() == 2)
                && (checkItem.getCommonData().type == 1)
                && (checkItem.getCommonData().cdInt == 1)) {
          // 第三项应为POS函数
          checkItem = (NiporlanItem) thenItems.get(2);
          posFlag = ((checkItem.getType() == 1)
                  && checkItem.getFuncName().equals("POS"));
        }
      }
    }
    // Thrown when no item is a data cell, because both the data cell branch and DATEVALUE
    // dereference tableFieldItem.
    if (tableFieldItem == null) {
        throw new DictException("数据字典异常：公式关联的数据字段项null");
    }
    // 遍历所有的语法单元，生成SQL表达式
    for (int index = 0; index < thenItems.size(); index++) {
      item = (NiporlanItem) thenItems.get(index);
      switch (item.getType()) {
      // 操作符
      case 0:
        switch (item.getOp()) {
        // 逻辑或
        case 15:
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          dataItem = "(" + operFirstData + " or " + operSecondData + ")";
          break;

        // 逻辑与
        case 14:
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          dataItem = "(" + operFirstData + " and " + operSecondData + ")";
          break;

        // 逻辑非
        case 16:
          operFirstData = (String) dataStk.pop();
          dataItem = " not " + operFirstData;
          break;

        // 等于
        case 7:
          // A side equal to the two-quote literal, which is what an empty string constant becomes
          // in the constant branch, turns the equality into a null test on the other side. Given
          // T.F and '', this yields (T.F is null or T.F = '') when the database supports empty
          // strings, and (T.F is null) otherwise.
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          if (operFirstData.equals("''") || operSecondData.equals("''")) {
            if (operFirstData.equals("''")) {
              operFirstData = operSecondData;
            }
            if (dbFunction.supportEmptyString()) {
              dataItem = "(" + operFirstData + " is null or " + operFirstData + " = '')";
            } else {
              dataItem = "(" + operFirstData + " is null)";
            }
          } else if (posFlag) {
            // 定性指标枚举特例处理
            dataItem = operFirstData;
          } else {
            dataItem = "(" + operFirstData + "=" + operSecondData + ")";
          }
          // Comparisons mark the running type as 5, the same code the constant branch treats as a
          // logical value.
          operFinalType = 5;
          break;

        // 不等于
        case 9:
          // Mirrors the equality case with the negated tests, is not null and <> ''.
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          if (operFirstData.equals("''") || operSecondData.equals("''")) {
            if (operFirstData.equals("''")) {
              operFirstData = operSecondData;
            }
            if (dbFunction.supportEmptyString()) {
              dataItem = "(" + operFirstData + " is not null and " + operFirstData + " <> '')";
            } else {
              dataItem = "(" + operFirstData + " is not null)";
            }
          } else {
            dataItem = "(" + operFirstData + "<>" + operSecondData + ")";
          }
          operFinalType = 5;
          break;

        // 大于
        case 10:
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          dataItem = "(" + operFirstData + ">" + operSecondData + ")";
          operFinalType = 5;
          break;

        // 小于
        case 11:
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          dataItem = "(" + operFirstData + "<" + operSecondData + ")";
          operFinalType = 5;
          break;

        // 大于等于
        case 12:
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          dataItem = "(" + operFirstData + ">=" + operSecondData + ")";
          operFinalType = 5;
          break;

        // 小于等于
        case 13:
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          dataItem = "(" + operFirstData + "<=" + operSecondData + ")";
          operFinalType = 5;
          break;

        // 加
        case 1:
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          // 如果操作符双方是数值，直接将+加入
          if ((operFinalType == 2) || (operFinalType == 1)) {
            dataItem = "(" + operFirstData + "+" + operSecondData + ")";
          } else if (operFinalType == 3) {
            // 字符串连接
            dataItem = operFirstData + dbFunction.strLinkSymbol() + operSecondData;
          } else {
            dataItem = operFirstData;
          }
          break;

        // 减
        case 2:
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();

          dataItem = "(" + operFirstData + "-" + operSecondData + ")";

          // 不改变操作数据类型
          break;

        // 取负
        case 3:
          operFirstData = (String) dataStk.pop();
          dataItem = "(-" + operFirstData + ")";

          // 不改变操作数据类型
          break;

        // 乘
        case 4:
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();

          dataItem = "(" + operFirstData + "*" + operSecondData + ")";

          // 不改变操作数据类型
          break;

        // 除
        case 5:
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();

          dataItem = "(" + operFirstData + "/" + operSecondData + ")";

          // 不改变操作数据类型
          break;

        // Any other operator code ends the translation with null rather than an exception.
        default:
          return null;
        }
        break;

      // 函数
      case 1: {
        // Function names are matched case-sensitively and their arguments are popped right to left
        // like the operators; an unlisted name throws DataException.
        if (item.getFuncName().equals("ABS")) {
          operFirstData = (String) dataStk.pop();
          dataItem = dbFunction.abs(operFirstData);
        } else if (item.getFuncName().equals("INT")) {
          operFirstData = (String) dataStk.pop();
          // INT passes round the argument text followed by -0.5, e.g. T.F-0.5.
          dataItem = dbFunction.round(operFirstData + "-0.5");
        } else if (item.getFuncName().equals("ROUND")) {
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          dataItem = dbFunction.round(operFirstData, operSecondData);
        } else if (item.getFuncName().equals("MOD")) {
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          dataItem = dbFunction.mod(operFirstData, operSecondData);
        } else if (item.getFuncName().equals("POWER")) {
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          dataItem = dbFunction.power(operFirstData, operSecondData);
        } else if (item.getFuncName().equals("VAL")) {
          operFirstData = (String) dataStk.pop();
          dataItem = dbFunction.val(operFirstData);
          // VAL marks the result numeric as type 2; STR below passes the text through unchanged
          // and only marks type 3, so that a following + concatenates.
          operFinalType = 2;
        } else if (item.getFuncName().equals("STR")) {
          operFirstData = (String) dataStk.pop();
          dataItem = operFirstData;
          operFinalType = 3;
        } else if (item.getFuncName().equals("L$")) {
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();

          dataItem = dbFunction.left(operFirstData, operSecondData);
          operFinalType = 3;
        } else if (item.getFuncName().equals("R$")) {
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();

          dataItem = dbFunction.right(operFirstData, operSecondData);
          operFinalType = 3;
        } else if (item.getFuncName().equals("M$")) {
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();

          // M$ pops three values: the two popped first become the second and third arguments of
          // substr, and a third pop, the deepest of the three, supplies the first.
          dataItem = dbFunction.substr((String) dataStk.pop(), operFirstData,
                  operSecondData);
          operFinalType = 3;
        } else if (item.getFuncName().equals("POS")) {
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          // 指标枚举公式时，生成 字段 LIKE 'xxx%' 形式的SQL公式
          if (posFlag) {
            // Every single quote is stripped from the pattern operand before it goes inside the
            // LIKE literal, and the second operand, the field, is placed first.
            operFirstData = operFirstData.replaceAll("'", "");
            dataItem = operSecondData + " LIKE '" + operFirstData + "%'";
          } else {
            dataItem = dbFunction.pos(operFirstData, operSecondData);
          }

          // POS always marks the result as type 2, the LIKE form included.
          operFinalType = 2;
        } else if (item.getFuncName().equals("LEN")) {
          operFirstData = (String) dataStk.pop();
          dataItem = dbFunction.len(operFirstData);
          operFinalType = 2;
        } else if (item.getFuncName().equals("ISNULL")) {
          operFirstData = (String) dataStk.pop();
          // ISNULL yields a boolean SQL test and sets type 5, as the comparisons do.
          dataItem = "(" + operFirstData + " IS NULL)";
          operFinalType = 5;
        } else if (item.getFuncName().equals("DATEVALUE")) {
          operSecondData = (String) dataStk.pop();
          operFirstData = (String) dataStk.pop();
          // 去掉两端的单引号
          operFirstData = operFirstData.substring(1, operFirstData.length() - 1).replaceAll("''", "'");
          operSecondData = operSecondData.substring(1, operSecondData.length() - 1).replaceAll("''", "'");

          String formatString = null;
          // 目标格式取自公式关联的数据字段
          formatString = tableFieldItem.getFormatString();

          // 按给定的格式解析日期字符串
          SimpleDateFormat sdf = new SimpleDateFormat(operSecondData);
          try {
            Date tableDate = sdf.parse(operFirstData);

            if (formatString.equals("")) {
              // 没有目标格式，直接返回SQL日期表达式
              dataItem = dbFunction.date(tableDate);
            } else {
              // 有目标格式，返回按目标格式转换后的字符串
              sdf = new SimpleDateFormat(formatString);
              dataItem = "'" + sdf.format(tableDate) + "'";
            }
          } catch (ParseException dateEx) {
            throw new DictException(dateEx.getMessage() + ":" + operFirstData + "转化为日期类型出错");
          }
        } else {
          throw new DataException("SQL优化不支持函数" + item.getFuncName());
        }
        break;
      }
      // 常量
      case 2:
        // Strings are quoted with inner quotes doubled (it's becomes 'it''s'), logical values
        // become 1 or 0, and other types keep their toString text; the constant's own type becomes
        // the running type.
        dataItem = item.getCommonData().toString();

        if (item.getCommonData().type == 3) {
          dataItem = "'" + dataItem.replaceAll("'", "''") + "'";
        }
        // 如果是逻辑值，则用1/0分别对应True/False
        if (item.getCommonData().type == 5) {
          dataItem = StringUtils.equalsIgnoreCase(dataItem, "true") ? "1" : "0";
        }
        operFinalType = item.getCommonData().type;
        break;

      // 数据单元格
      case 3:
        String tableName = item.getDataCell().tableName;
        String fieldName = item.getDataCell().zbName;
        
        // Data cells render as table.field, e.g. T.F, and take the data type of the dictionary
        // field looked up earlier rather than any type of their own.
        dataItem = tableName + "." + fieldName;
        operFinalType = tableFieldItem.getDataType();
        break;

      default:
        return null;
      }
      dataStk.push(dataItem);
    }
    // 返回语句
    sb.append((String) dataStk.pop());

    return sb.toString();
  }

  /**
   * 指标单元相等（年、期类型、期）且值相同即认为相同
   */
  private static boolean compareDataCellInfo(DataCell srcCell, CommonData srcValue, DataCell dstCell,
          CommonData dstValue) {
    // Years, term kinds and terms are compared with ==, and the values only through their cdString
    // fields.
    return (srcCell.year == dstCell.year) && (srcCell.termKind == dstCell.termKind) && (srcCell.term == dstCell.term) && StringUtils.equals(srcValue.cdString, dstValue.cdString);
  }

}
