/*
 * Converts between the syntax library's CommonData values and the report engine's own type codes
 * and Java objects. toAppType and toCommonType translate type codes. toAppData and toCommonData
 * move a value out of, or into, a CommonData whose type is already set. valueToCommonData instead
 * picks the type from the value's Java class, and commonDataToString renders a CommonData for
 * display.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.syntax.CommonData;

import java.text.DecimalFormat;
import java.util.Date;

public final class FmlBase {
  public FmlBase() {
  }


  /**
   * Unlisted common types map to 0; application types 2 and 1111 both map back to common type 6,
   * so the round trip is not one-to-one.
   */
  public static int toAppType(int commonType) {
    switch (commonType) {
      case 1:
        return 5;
      case 2:
        return 3;
      case 3:
        return 6;
      case 5:
        return 1;
      case 6:
        return 1111;
      case 7:
        return 3333;
      case 8:
        return 9;
    }
    return 0;
  }


  public static int toCommonType(FmlVar var) {
    return var.getVarType();
  }

  public static int toCommonType(int appType) {
    switch (appType) {
      case 1:
        return 5;
      case 2:
      case 1111:
        return 6;
      case 3:
        return 2;
      case 5:
        return 1;
      case 6:
        return 3;
      case 9:
        return 8;
      case 3333:
        return 7;
    }
    return 0;
  }

  /**
   * Rounds a non-null type-2 value into cdInt with Math.round, so 2.5 becomes 3 and -2.5 becomes
   * -2; other types are left unchanged.
   */
  public static void forceIntData(CommonData data) {
      if (!data.isNull && data.type==2) {
          data.type = 1;
          data.cdInt = (int)Math.round(data.cdReal);
      }
  }

  public static Object toAppData(CommonData cdata) {
    //获取common数据对应的实际数据类型的值
    if (cdata.isNull) {
      return null;
    }

    // Type 6 returns cdDate.getTime() rather than cdDate itself; types without a case give null.
    switch (cdata.type) {
      case 1:
        return new Integer(cdata.cdInt);
      case 2:
        return new Double(cdata.cdReal);
      case 6:
        return cdata.cdDate.getTime();
      case 3:
        return cdata.cdString;

      case 5:
        return new Boolean(cdata.cdBool);
      case 7:
        return cdata.cdObject;
      case 8:
        return cdata.cdObject;
    }
    return null;
  }

  /**
   * Needs cdata.type set first, since the value is cast to the class that type expects; only types
   * 1 and 2 accept both Integer and Double, and type 1 truncates a Double, so 3.7 gives 3.
   */
  public static void toCommonData(Object value, CommonData cdata) {
    //设置common数据对应的实际数据的值
    cdata.isNull = value == null;
    // A null value only sets isNull; the old payload fields keep their contents.
    if (cdata.isNull) {
      return;
    }

    switch (cdata.type) {
      case 1:
        if (value instanceof Integer) {
          cdata.cdInt = ( (Integer) value).intValue();
        }
        else {
          cdata.cdInt = ( (Double) value).intValue();
        }
        break;
      case 2:
        if (value instanceof Double) {
          cdata.cdReal = ( (Double) value).doubleValue();
        }
        else {
          cdata.cdReal = ( (Integer) value).intValue();
        }
        break;
      case 6:
        cdata.setDateValue( (Date) value);
        break;
      case 3:
        cdata.cdString = (String) value;
        break;

      case 5:
        cdata.cdBool = ( (Boolean) value).booleanValue();
        break;
      case 7:
        cdata.cdObject = value;
        break;
      case 8:
        cdata.cdObject = value;
        break;
    }
  }

  /** 根据值的实际类型，转换对应的common data，并设置值
   * @param value Object
   * @param cdata CommonData
   */
  public static void valueToCommonData(Object value, CommonData cdata) {
    // The type is chosen from the value's class; any class not listed, such as Long, becomes type
    // 8 stored in cdObject.
    if (value == null) {
      cdata.isNull = true;
      cdata.initNullValue();
      return;
    }

    cdata.isNull = false;
    if (value instanceof Integer) {
      cdata.type = 1;
      cdata.cdInt = ( (Integer) value).intValue();
      return;
    }

    if (value instanceof Boolean) {
      cdata.type = 5;
      cdata.cdBool = ( (Boolean) value).booleanValue();
      return;
    }

    if (value instanceof Date) {
      cdata.type = 6;
      cdata.setDateValue( (Date) value);
      return;
    }

    if (value instanceof Double) {
      cdata.type = 2;
      cdata.cdReal = ( (Double) value).doubleValue();
      return;
    }

    if (value instanceof String) {
      cdata.type = 3;
      cdata.cdString = (String) value;
    }
    else {
      cdata.type = 8;
      cdata.cdObject = value;
    }
  }

  public static void toAppData(FmlVar var, CommonData cdata) {
    //将common data数据根据实际变量类型，设置给FmlVar对象
    var.setValue(toAppData(cdata));
  }

  /**
   * Copies the variable's type code into cdata first, so toCommonData casts the value by that
   * type.
   */
  public static void vartoCommonData(FmlVar var, CommonData cdata) {
    //将FmlVar对象设置给common data
    cdata.type = var.getVarType();
    toCommonData(var.getValue(), cdata);
  }

  /**
   * Null prints as "<空>", type 1 with no decimals and type 2 with up to four; for example,
   * 1234.56789 with grouping gives "1,234.5679" in a locale that groups with commas.
   */
  public static String commonDataToString(CommonData cdata, boolean groupingDigits) {
    if (cdata.isNull) {
      return "<空>";
    }

    switch (cdata.type) {
      case 1:
        {
          DecimalFormat df = new DecimalFormat();
          //整数不显示小数
          df.setMaximumFractionDigits(0);
          df.setGroupingUsed(groupingDigits);
          return df.format(cdata.cdInt);
        }
      case 2:
        { //格式控制，最多保留4位小数
          DecimalFormat df = new DecimalFormat();
          df.setMinimumFractionDigits(0);
          df.setMaximumFractionDigits(4);
          df.setGroupingUsed(groupingDigits);
          return df.format(cdata.cdReal);
        }
      case 6:
        return DataLib.valueToString(cdata.cdDate, false);
      case 3:
        StringBuffer buffer = new StringBuffer();
        buffer.append('"');
        buffer.append(cdata.cdString);
        buffer.append('"');
        return buffer.toString();

      case 5:
        return cdata.cdBool ? "是" : "否";
      case 7:
        // For type 7, any exception from toString is returned as text after "错误：" instead of being
        // thrown.
        try {
          return cdata.toString();
        }
        catch (Exception e) {
          return new StringBuffer().append("错误：").append(e.getMessage()).toString();
        }
      case 8:
        return "<附件>";
    }
    return "";
  }

}
