/*
 * Maps integer field type codes to lower-case names and back, and tells which codes stand for
 * large content.
 */
package com.cyvonia.ezReport.report;

public final class FieldDataType
{
	private FieldDataType()
	{
	}

    public static final int ftUnknown=0;
    public static final int ftString=6;
    public static final int ftInteger=5;
    public static final int ftLong=8;
    public static final int ftBoolean=1;
    public static final int ftFloat=3;
    public static final int ftDate=1111;
    public static final int ftDateTime=2;
    public static final int ftBlob=9;
    public static final int ftMemo=3333;

	/**
	 * Unboxes the value and delegates, so a null Integer throws.
	 */
	public static final String dataTypeToString(Integer dataType)
	{
		return dataTypeToString(dataType.intValue());
	}

	/**
	 * Any code outside the listed constants, ftUnknown (0) included, gives an empty string.
	 */
	public static String dataTypeToString(int dataType)
	{
		switch(dataType)
		{
			case ftString:
				return "string";
			case ftInteger:
				return "integer";
			case ftLong:
				return "long";
			case ftBoolean:
				return "boolean";
			case ftFloat:
				return "float";
			case ftDate:
				return "date";
			case ftDateTime:
				return "datetime";
			case ftBlob:
				return "blob";
			case ftMemo:
				return "memo";
		}
		return "";
	}

	/**
	 * Matching ignores case and compares the whole string, so "DateTime" gives ftDateTime (2), not
	 * ftDate. "char" also maps to ftString, so that type always converts back as "string". Text
	 * that is not recognised yields ftUnknown.
	 */
	public static int stringToDataType(String dataTypeStr)
	{
		if(dataTypeStr.equalsIgnoreCase("char"))
		{
			return ftString;
		}
		else if(dataTypeStr.equalsIgnoreCase("string"))
		{
			return ftString;
		}
		else if(dataTypeStr.equalsIgnoreCase("integer"))
		{
			return ftInteger;
		}
		else if(dataTypeStr.equalsIgnoreCase("long"))
		{
			return ftLong;
		}
		else if(dataTypeStr.equalsIgnoreCase("boolean"))
		{
			return ftBoolean;
		}
		else if(dataTypeStr.equalsIgnoreCase("float"))
		{
			return ftFloat;
		}
		else if(dataTypeStr.equalsIgnoreCase("date"))
		{
			return ftDate;
		}
		else if(dataTypeStr.equalsIgnoreCase("datetime"))
		{
			return ftDateTime;
		}
		else if(dataTypeStr.equalsIgnoreCase("blob"))
		{
			return ftBlob;
		}
		else if(dataTypeStr.equalsIgnoreCase("memo"))
		{
			return ftMemo;
		}
		return FieldDataType.ftUnknown;
	}

	/**
	 * True only for ftBlob (9) and ftMemo (3333).
	 */
	public static boolean isBlob(int type)
	{
		return type == ftBlob || type == ftMemo;
	}

	/**
	 * Unboxes the value, so a null Integer throws.
	 */
	public static boolean isBlob(Integer type)
	{
		return isBlob(type.intValue());
	}
}
