/*
 * Converts type codes and values between the parser's CommonData and plain Java objects. toAppType
 * and toCommonType translate type codes. toAppData unboxes a CommonData, and toCommonData fills
 * one according to the type already set on it. valueToCommonData instead picks the type from the
 * object's class, and commonDataToString formats a value for display.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.syntax.CommonData;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * 公式的系列支持。
 */
public final class FmlBase {

	/**
	 * 将解析器中的类型映射到应用类型。
	 * 
	 * @param type
	 *            解析器中的类型。
	 * @return 应用类型。
	 */
	public static int toAppType(int type) {
		// Unlisted parser types map to 0, and both 3 and 7 map to 6. The mappings are not exact
		// inverses: toCommonType(8) gives 1 but toAppType(1) gives 5.
		switch (type) {
			case 1:
				return 5;
			case 2:
				return 3;
			case 3:
				return 6;
			case 5:
				return 1;
			case 6:
				return 2;
			case 7:
				return 6;
			case 8:
				return 9;
		}
		return 0;
	}

	/**
	 * 得到字典变量的类型，子类可以调用或重载该方法。
	 * 
	 * @return 字典变量的类型。
	 */
	public static int toCommonType(FmlVar var) {
		return var.getVarType();
	}

	/**
	 * 得到应用数据类型对应的公式类型，子类可以调用或重载该方法。
	 * 
	 * @param pType
	 *            应用数据类型。
	 * @return 公式类型。
	 */
	public static int toCommonType(int pType) {
		// Application types not listed here, for example 4, give 0.
		int rt = 0;
		switch (pType) {
			case 1:
				rt = 5;
				break;
			case 2:
			case 1111:
				rt = 6;
				break;
			case 3:
				rt = 2;
				break;
			case 5:
			case 8:
				rt = 1;
				break;
			case 6:
				rt = 3;
				break;
			case 9:
				rt = 8;
				break;
			case 3333:
				rt = 7;
				break;
		}
		return rt;
	}

	/**
	 * 将一个实数型的数值强制转换成 Int 型。
	 * 
	 * @param data
	 *            CommonData 的符合类型对象。
	 */
	public static void forceIntData(CommonData data) {
		if (!data.isNull) {
			if (data.type == 2) {
				data.type = 1;
				// Math.round rounds half up, so 2.5 becomes 3 and -2.5 becomes -2.
				data.cdInt = (int) Math.round(data.cdReal);
			}
		}
	}

	/**
	 * 将 com.cyvonia.syntax.CommonData 中的一个值映射为中间对象。
	 * 
	 * @param data
	 *            com.cyvonia.syntax.CommonData 中数据的引用。
	 * @return 中间对象。
	 */
	public static Object toAppData(CommonData data) {
		// Null is checked before the type, so a null value of any type gives null. Types 7 and 8
		// both return the stored object, and an unknown type also gives null.
		if (data.isNull)
			return null;
		switch (data.type) {
			case 1:
				return new Integer(data.cdInt);
			case 2:
				return new Double(data.cdReal);
			case 3:
				return data.cdString;
			case 5:
				return new Boolean(data.cdBool);
			case 6:
				return data.cdDate.getTime();
			case 7:
				return data.cdObject;
			case 8:
				return data.cdObject;
		}
		return null;
	}

	/**
	 * 将中间对象映射为数据中间对象。
	 * 
	 * @param cdObject
	 *            中间对象。
	 * @param data
	 *            数据中间对象的引用。
	 */
	public static void toCommonData(Object cdObject, CommonData data) {
		// data.type must be set before the call, because it alone picks the conversion. An int
		// target takes a Double truncated, so 3.9 becomes 3. Any other class there causes a
		// ClassCastException.
		data.isNull = (cdObject == null);
		if (cdObject == null)
			return;
		switch (data.type) {
			case 1:
				if (cdObject instanceof java.lang.Integer)
					data.cdInt = ((Integer) cdObject).intValue();
				else
					data.cdInt = ((java.lang.Double) cdObject).intValue();
				break;
			case 2:
				if (cdObject instanceof java.lang.Double)
					data.cdReal = ((Double) cdObject).doubleValue();
				else
					data.cdReal = ((Integer) cdObject).intValue();
				break;
			case 3:
				data.cdString = (String) cdObject;
				break;
			case 5:
				data.cdBool = ((Boolean) cdObject).booleanValue();
				break;
			case 6:
				data.setDateValue((java.util.Date) cdObject);
				break;
			case 7:
				data.cdObject = cdObject;
				break;
			case 8:
				data.cdObject = cdObject;
				break;
		}
	}

	/**
	 * 将中间对象映射为数据中间对象。
	 * 
	 * @param object
	 *            中间对象。
	 * @param value
	 *            数据中间对象的引用。
	 */
	public static void valueToCommonData(Object object, CommonData value) {
		// A null object clears the value through initNullValue, but its type is left as it was.
		if (object == null) {
			value.isNull = true;
			value.initNullValue();
			return;
		} else {
			value.isNull = false;
		}
		// Only these exact boxed classes are recognised. A Long or Float falls through to type 8,
		// while Date subclasses such as java.sql.Timestamp become type 6.
		if (object instanceof Integer) {
			value.type = 1;
			value.cdInt = ((Integer) object).intValue();
		} else if (object instanceof Boolean) {
			value.type = 5;
			value.cdBool = ((Boolean) object).booleanValue();
		} else if (object instanceof Date) {
			value.type = 6;
			value.setDateValue(((Date) object));
		} else if (object instanceof Double) {
			value.type = 2;
			value.cdReal = ((Double) object).doubleValue();
		} else if (object instanceof String) {
			value.type = 3;
			value.cdString = ((String) object);
		} else {
			value.type = 8;
			value.cdObject = object;
		}
	}

	/**
	 * 将公式中间对象映射为字典变量的值。
	 * 
	 * @param var
	 *            字典变量对象的引用。
	 * @param data
	 *            中间对象的引用。
	 */
	public static void toAppData(FmlVar var, CommonData data) {
		var.setValue(toAppData(data));
	}

	/**
	 * 将字典变量映射为公式中间对象。
	 * 
	 * @param var
	 *            字典变量对象的引用。
	 * @param data
	 *            中间对象的引用。
	 */
	public static void vartoCommonData(FmlVar var, CommonData data) {
		// The type is copied first because toCommonData dispatches on it.
		data.type = var.getVarType();
		toCommonData(var.getValue(), data);
	}

	public static String commonDataToString(CommonData cd, boolean isUseGroup) {
		if (cd.isNull)
			return "<空>";
		// Integers print with no fraction. Reals print with up to 4 decimals, so 1234.56789 with
		// grouping becomes 1,234.5679 in a locale using commas. Strings are quoted, and null
		// prints as <空>.
		switch (cd.type) {
			case 1: {
				DecimalFormat formatter = new DecimalFormat();
				formatter.setMaximumFractionDigits(0);
				formatter.setGroupingUsed(isUseGroup);
				return formatter.format(cd.cdInt);
			}
			case 2: {
				DecimalFormat formatter = new DecimalFormat();
				formatter.setMinimumFractionDigits(0);
				formatter.setMaximumFractionDigits(4);
				formatter.setGroupingUsed(isUseGroup);
				return formatter.format(cd.cdReal);
			}
			case 3: {
				StringBuffer sb = new StringBuffer();
				sb.append('"');
				sb.append(cd.cdString);
				sb.append('"');
				return sb.toString();
			}
			case 5:
				return cd.cdBool ? "是" : "否";
			case 6:
				return DataLib.valueToString(cd.cdDate, false);
			case 7:
				try {
					// Any exception from toString is turned into an error text instead of being
					// thrown.
					return cd.toString();
				} catch (Exception ex) {
					return "错误：" + ex.getMessage();
				}
			case 8:
				return "<附件>";
		}
		return "";

	}
}
