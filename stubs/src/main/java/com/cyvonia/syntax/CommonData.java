/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A formula value. type: 0 any, 1 int (cdInt), 2 real (cdReal), 3 string and 4 character (cdString),
 * 5 boolean (cdBool), 6 date (cdDate), 7 object and 8 attachment (cdObject).
 */
public class CommonData {
	public int type;
	public boolean isNull = true;
	public int cdInt;
	public double cdReal;
	public String cdString;
	public boolean cdBool;
	public Calendar cdDate;
	public Object cdObject;

	public CommonData() {
	}

	/** A null value of the given type. */
	static CommonData nullOf(int type) {
		CommonData d = new CommonData();
		d.type = type;
		d.initNullValue();
		return d;
	}

	/** Clears the value fields and keeps the type; strings become "" so callers may use them as text. */
	public void initNullValue() {
		cdInt = 0;
		cdReal = 0;
		cdString = type == 3 || type == 4 ? "" : null;
		cdBool = false;
		cdDate = null;
		cdObject = null;
	}

	public void setDateValue(Date date) {
		if (date == null) {
			cdDate = null;
			return;
		}
		if (cdDate == null)
			cdDate = new GregorianCalendar();
		cdDate.setTime(date);
	}

	public double getIntRealValue() {
		return type == 1 ? cdInt : type == 2 ? cdReal : 0;
	}

	public void assign(CommonData d) {
		type = d.type;
		isNull = d.isNull;
		cdInt = d.cdInt;
		cdReal = d.cdReal;
		cdString = d.cdString;
		cdBool = d.cdBool;
		cdDate = d.cdDate == null ? null : (Calendar) d.cdDate.clone();
		cdObject = d.cdObject;
	}

	CommonData copy() {
		CommonData d = new CommonData();
		d.assign(this);
		return d;
	}

	/** The value as literal text: 12, 2.5, raw string, true/false, yyyy-MM-dd[ HH:mm:ss]. */
	@Override
	public String toString() {
		if (isNull)
			return type == 3 || type == 4 || type == 0 ? "" : "null";
		switch (type) {
		case 1:
			return Integer.toString(cdInt);
		case 2:
			if (Double.isNaN(cdReal) || Double.isInfinite(cdReal))
				return Double.toString(cdReal);
			return BigDecimal.valueOf(cdReal).stripTrailingZeros().toPlainString();
		case 3:
		case 4:
			return cdString == null ? "" : cdString;
		case 5:
			return cdBool ? "true" : "false";
		case 6:
			if (cdDate == null)
				return "";
			boolean midnight = cdDate.get(Calendar.HOUR_OF_DAY) == 0 && cdDate.get(Calendar.MINUTE) == 0
					&& cdDate.get(Calendar.SECOND) == 0;
			return new SimpleDateFormat(midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(cdDate.getTime());
		default:
			return String.valueOf(cdObject);
		}
	}
}
