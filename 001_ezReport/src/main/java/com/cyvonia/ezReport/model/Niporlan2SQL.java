/*
 * Translates a condition expression, held as a postfix list of items in niporlan.thenItems, into
 * one SQL boolean expression string. transConditionNiporlanToSQL first builds a database-specific
 * DBFunction from a connection of the DataSource. It then scans the items for distinct data cells,
 * comparing them with compareDataCellInfo. Only when at most one distinct cell appears does it
 * evaluate the list with a stack of SQL fragments: operands push text, and operators and functions
 * pop their arguments and push the combined text. The dictionary field of the data item supplies
 * the type used by + and the display pattern used by DATEVALUE.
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
 * Niporlan转成SQL的工具类
 *
 */
public class Niporlan2SQL {
    /**
     * Supplies the connection that is opened once per translation, only to choose the dialect
     * helper.
     */
    private DataSource dataSource = null;

    /**
     * Queried for the field definition of the expression's data item; that definition drives type
     * inheritance and DATEVALUE output.
     */
    private IDataDict dataDict = null;

    /**
     * Both collaborators are kept as given and are first used when a translation runs.
     */
    public Niporlan2SQL(DataSource jdbcSource, IDataDict dict){
        this.dataSource = jdbcSource;
        this.dataDict = dict;
    }

    /**
     * 将依赖关系中当作条件的Niporlan表达式转成SQL表达式
     *
     * @param niporlan
     * @return SQL表达式字符串
     * @throws java.sql.SQLException
     */
    public String transConditionNiporlanToSQL(
            Niporlan niporlan)
    throws DataException, DictException, SQLException
    {
        // The connection only serves to create the DBFunction from the database metadata. The
        // finally block closes it whether or not creation succeeds, and a SQLException from either
        // step reaches the caller.
        DBFunction dbf = null;
        Connection con = null;
        try{
            con = dataSource.getConnection();
            dbf = DBMetaDataFactory.initDBMetaData(con).createDBFunction();
        }finally{
            if (con != null){
                con.close();
            }
        }

        // Each handled item pushes exactly one fragment, so a well-formed postfix list leaves the
        // whole expression as the single top entry.
        Stack sentences = new Stack();
        String sentence = null;//条件语句

        StringBuffer sql = new StringBuffer();//生成SQL串
        // Binary operators pop the right operand into param1 and the left into param2, and they
        // write param2 first: for the list a, b, = the result is (a=b).
        String param1 = null;
        String param2 = null;
        String param3 = null;
        ArrayList items = niporlan.thenItems;

        // Holds one copy of each distinct data cell, with its CommonData also copied, so later
        // changes to the items do not alter the comparison list.
        ArrayList checkItems = new ArrayList();//需要比较的剔除条件
        ArrayList tables = new ArrayList();//取数的表
        // Type of the value produced most recently. It is the constant's own type, the dictionary
        // data type for a field, 2 after VAL, POS and LEN, 3 after STR and the substring
        // functions, and 5 after comparisons. The + operator reads it to choose between addition
        // and concatenation.
        int inheritType = 0;//子项有统一类型时，向上继承类型
        for (int i = 0; i < items.size(); i++){
            NiporlanItem item = (NiporlanItem)items.get(i);
            // The pre-scan only looks at data items; operators, functions and constants pass
            // through untouched.
            if (item.getType() == 3){// 数据项
                boolean existed = false;
                for (int j = 0; j < checkItems.size(); j++){
                    SyntaxEvent evt = (SyntaxEvent)checkItems.get(j);
                    if (compareDataCellInfo(item.getDataCell(), item.getCommonData(),
                            evt.dataCell, evt.value)){
                        existed = true;
                        break;
                    }
                }
                if (!existed){
                    DataCell dataCell = new DataCell();
                    dataCell.assign(item.getDataCell());
                    CommonData cd = new CommonData();
                    cd.assign(item.getCommonData());
                    checkItems.add(new SyntaxEvent("", dataCell, cd));
                }

                // Table names are collected ignoring case, so T1 and t1 are stored once.
                boolean tableExisted = false;
                for (int j = 0; j < tables.size(); j++){
                    String tname = (String)tables.get(j);
                    if (item.getDataCell().tableName.equalsIgnoreCase(tname)){
                        tableExisted = true;
                        break;
                    }
                }
                if (!tableExisted){
                    tables.add(item.getDataCell().tableName);
                }
            }
        }

        // Translation runs only for at most one distinct data cell and a non-empty list. Otherwise
        // it fails and null is returned.
        if((checkItems.size() <= 1) && items.size() > 0){
            // 只有一个区域数据的情况
            TableFieldItem tableField = null;
            // Looks up the dictionary field of the data items. If several items name cells that
            // count as the same, the last one decides. With no data item at all, or a null from
            // the dictionary, a DictException follows, so a condition made only of constants is
            // rejected.
            for(int i = 0; i < items.size(); i++){
                NiporlanItem item = (NiporlanItem)items.get(i);
                if (item.getType() == 3){
                    tableField = dataDict.getTableField(item.getDataCell().tableName, item.getDataCell().zbName);
                }
            }
            if (tableField == null){
                throw new DictException("\u6570\u636e\u5b57\u5178\u5f02\u5e38\uff1a\u516c\u5f0f\u5173\u8054\u7684\u6570\u636e\u5b57\u6bb5\u9879null");
            }
            //根据字典格式化ZB
            for(int i = 0; i < items.size(); i++){
                NiporlanItem item = (NiporlanItem)items.get(i);
                // An unknown item kind or operator code makes the whole method return null instead
                // of throwing.
                switch (item.getType()){
                case 0:// 运算符
                    switch (item.getOp()){
                    case 1:{// +
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = param2;
                        // With inheritType 1 or 2 the operands are added; with 3 they are joined
                        // by the dialect's string link symbol. For example, a string field T.A and
                        // the constant 'x' produce T.A, then the link symbol, then 'x'.
                        if ((inheritType == 2) || (inheritType == 1)){
                            sentence = new StringBuffer().append("(").append(param2).append("+").append(param1).append(")").toString();
                            break;
                        }
                        if (inheritType == 3){
                            sentence = new StringBuffer().append(param2).append(dbf.strLinkSymbol()).append(param1).toString();
                        }
                    }break;
                    // Subtraction, multiplication, division and negation always add parentheses,
                    // so the postfix order survives in SQL: a, b, c, *, - becomes (a-(b*c)).
                    case 2:// -
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = new StringBuffer().append("(").append(param2).append("-").append(param1).append(")").toString();
                        break;
                    case 3:// 取负
                        param1 = (String)sentences.pop();
                        sentence = new StringBuffer().append("(-").append(param1).append(")").toString();
                        break;
                    case 4:// *
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = new StringBuffer().append("(").append(param2).append("*").append(param1).append(")").toString();
                        break;
                    case 5:// /
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = new StringBuffer().append("(").append(param2).append("/").append(param1).append(")").toString();
                        break;
                    case 7:// =
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();

                        //对''换成NULL判断
                        if (param2.equals("''") || param1.equals("''")){
                            if (param2.equals("''")){
                                param2 = param1;
                            }
                            if (dbf.supportEmptyString()){
                                sentence = new StringBuffer().append("(").append(param2)
                                    .append(" is null or ").append(param2).append(" = \'\')").toString();
                            }else{
                                sentence = new StringBuffer().append("(").append(param2).append(" is null)").toString();
                            }
                        }else{
                            sentence = new StringBuffer().append("(").append(param2).append("=").append(param1).append(")").toString();
                        }
                        // Each comparison sets inheritType to 5, the same code that boolean
                        // constants carry.
                        inheritType = 5;
                        break;
                    case 9:// <>
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();

                        //对''换成NULL判断
                        if (param2.equals("''") || param1.equals("''")){
                            if (param2.equals("''")){
                                param2 = param1;
                            }
                            if (dbf.supportEmptyString()){
                                sentence = new StringBuffer().append("(").append(param2)
                                    .append(" is not null and ").append(param2).append(" <> \'\')").toString();
                            }else{
                                sentence = new StringBuffer().append("(").append(param2).append(" is not null)").toString();
                            }
                        }else{
                            sentence = new StringBuffer().append("(").append(param2).append("<>").append(param1).append(")").toString();
                        }
                        inheritType = 5;
                        break;
                    case 10:// >
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = new StringBuffer().append("(").append(param2).append(">").append(param1).append(")").toString();
                        inheritType = 5;
                        break;
                    case 11:// <
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = new StringBuffer().append("(").append(param2).append("<").append(param1).append(")").toString();
                        inheritType = 5;
                        break;
                    case 12:// >=
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = new StringBuffer().append("(").append(param2).append(">=").append(param1).append(")").toString();
                        inheritType = 5;
                        break;
                    case 13:// <=
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = new StringBuffer().append("(").append(param2).append("<=").append(param1).append(")").toString();
                        inheritType = 5;
                        break;
                    case 14:// and
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        // The and and or operators keep the operand order and parenthesize. not
                        // only prefixes its operand, which is already parenthesized when it comes
                        // from a comparison.
                        sentence = new StringBuffer().append("(").append(param2).append(" and ").append(param1).append(")").toString();
                        break;
                    case 15:// or
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = new StringBuffer().append("(").append(param2).append(" or ").append(param1).append(")").toString();
                        break;
                    case 16:// not
                        param1 = (String)sentences.pop();
                        sentence = new StringBuffer().append(" not ").append(param1).toString();
                        break;
                    default:
                        return null;
                    }
                    break;
                case 1:{// 函数
                    // Function arguments are popped last-first, so the final pop is the first
                    // argument: ROUND(x, 2), pushed as x then 2, becomes round(x, 2).
                    String functionName = item.getFuncName();
                    if (functionName.equals("ABS"))
                    {
                        param1 = (String)sentences.pop();
                        sentence = dbf.abs(param1);
                    } else if (functionName.equals("INT"))
                    {
                        param1 = (String)sentences.pop();
                        // INT is expressed through the dialect's single-argument round applied to
                        // the operand minus 0.5; for example 3.7 is sent as round(3.7-0.5).
                        sentence = dbf.round(new StringBuffer().append(param1).append("-0.5").toString());
                    } else if (functionName.equals("ROUND"))
                    {
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = dbf.round(param2,param1);
                    } else if (functionName.equals("MOD"))
                    {
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = dbf.mod(param2, param1);
                    } else if (functionName.equals("POWER"))
                    {
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = dbf.power(param2, param1);
                    } else if (functionName.equals("VAL"))
                    {
                        param1 = (String)sentences.pop();
                        sentence = dbf.val(param1);
                        inheritType = 2;
                    } else if (functionName.equals("STR"))
                    {
                        param1 = (String)sentences.pop();
                        // STR leaves the operand text unchanged and only sets the type to 3, so a
                        // following + concatenates instead of adding.
                        sentence = param1;
                        inheritType = 3;
                    } else if (functionName.equals("L$"))
                    {//字符串函数左子串
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = dbf.left(param2, param1);
                        inheritType = 3;
                    } else if (functionName.equals("R$"))
                    {//字符串函数右子串
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = dbf.right(param2, param1);
                        inheritType = 3;
                    } else if (functionName.equals("M$"))
                    {//字符串函数中子串
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        // M$ pops three arguments. The deepest one is the string, and the two
                        // above it follow in source order.
                        String param3_1 = (String)sentences.pop();
                        sentence = dbf.substr(param3_1, param2, param1);
                        inheritType = 3;
                    } else if (functionName.equals("POS"))
                    {//字符串函数位置
                        param1 = (String)sentences.pop();
                        param2 = (String)sentences.pop();
                        sentence = dbf.pos(param2, param1);
                        inheritType = 2;
                    } else if (functionName.equals("LEN"))
                    {//字符串函数长度
                        param1 = (String)sentences.pop();
                        sentence = dbf.len(param1);
                        inheritType = 2;
                    } else if (functionName.equals("ISNULL"))
                    {
                        param1 = (String)sentences.pop();
                        sentence = new StringBuffer().append("(").append(param1).append(" IS NULL)").toString();
                        inheritType = 5;
                    } else if (functionName.equals("DATEVALUE"))
                    {
                    	/**
                    	 * 字符串-》日期函数
                    	 */
                        param1 = (String)sentences.pop();
                        // DATEVALUE expects two quoted literals, the date text below and the
                        // format pattern on top. Their outer quotes are stripped and doubled
                        // quotes are undone, which reverses the quoting applied to string
                        // constants.
                        String format = param1.substring(1, param1.length() - 1).replaceAll("''", "'");//去掉左右两边的引号
                        param2 = (String)sentences.pop();
                        String datestr = param2.substring(1, param2.length() - 1).replaceAll("''", "'");//去掉左右两边的引号
                        SimpleDateFormat sdf = new SimpleDateFormat(format);

                        // When the dictionary format is empty, the parsed date goes through the
                        // dialect's date function. Otherwise the date is rewritten with the
                        // dictionary pattern and wrapped in quotes, so it compares as text in the
                        // field's stored form.
                        String formatString = tableField.getFormatString();

                        try{
                            Date date = sdf.parse(datestr);
                            if(formatString.equals("")){
                                sentence = dbf.date(date);//转化成对应的日期格式
                            }else{
                                SimpleDateFormat sdf2 = new SimpleDateFormat(formatString);
                                sentence = sdf2.format(date);//转化成字典定义的显示格式
                                sentence = new StringBuffer().append("\'").append(sentence).append("\'").toString();
                            }
                        }catch(ParseException ex){
                            throw new DictException(new StringBuffer().append(ex.getMessage()).
                                    append(":").append(datestr).append("\u8f6c\u5316\u4e3a\u65e5\u671f\u7c7b\u578b\u51fa\u9519").toString());
                        }
                    } else{
                        // Any function name not listed above raises a DataException naming that
                        // function.
                        throw new DataException(new StringBuffer().append("SQL\u4f18\u5316\u4e0d\u652f\u6301\u51fd\u6570").append(item.getFuncName()).toString());
                    }

                }break;
                case 2:// 常量
                    // String constants (type 3) are quoted with inner quotes doubled, so it's
                    // becomes 'it''s'. Type 5 constants become 1 when the text is true in any
                    // letter case, and 0 otherwise.
                    sentence = item.getCommonData().toString();
                    if (item.getCommonData().type == 3){
                        sentence = new StringBuffer().append("\'").append(sentence.replaceAll("'", "''")).append("\'").toString();
                    }
                    if (item.getCommonData().type == 5){
                        sentence = StringUtils.equalsIgnoreCase(sentence, "true") ? "1" : "0";
                    }
                    inheritType = item.getCommonData().type;
                    break;
                case 3: {
                    // 录入数据项,形式为 表名.指标名
                    String tname = item.getDataCell().tableName;
                    String zbname = item.getDataCell().zbName;

                    // A data item renders as table.field and takes its type from the dictionary
                    // field looked up before the loop.
                    sentence = new StringBuffer().append(tname).append(".").append(zbname).toString();
                    inheritType = tableField.getDataType();
                }break;
                default:
                    return null;
                }
                sentences.push(sentence);
            }
        }else{
            return null;
        }

        // After the last item, the top entry is the complete expression.
        sql.append((String)sentences.pop());

        return sql.toString();
    }

    /**
     * 判断数据项是否已经存在
     *
     * @param item1
     * @param cdData
     * @param item2
     * @param cdCondition
     * @return boolean
     */
    private static boolean compareDataCellInfo(DataCell item1, CommonData cdData, DataCell item2, CommonData cdCondition) {
        // Two data items count as the same cell when year, term kind and term are equal and their
        // cdString values match. Table and field names are not part of the comparison.
        boolean b1 = (item1.year == item2.year) && (item1.termKind == item2.termKind) &&
            (item1.term == item2.term);
        boolean b2 = StringUtils.equals(cdData.cdString, cdCondition.cdString);

        return b1 && b2;
    }

}
