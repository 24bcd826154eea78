/*
 * Keeps an ordered list of query parameters with case-insensitive lookup by name. loadFromIni and
 * saveToIni store a count under the general section and each parameter in a section named item
 * plus its index. getValue and setValue convert between Java objects and each parameter's string
 * value by its data type code. encodeParameterValues and decodeParameterValues pack all values
 * into one string of name=base64; pairs.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.StringUtils;
import com.cyvonia.util.inifile.BufferIni;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import java.util.Base64;

/**
 * 
 * <p>Title: 查询参数分组类</p>
 *
 * <p>Description: 包含查询参数组信息，对查询参数添加、删除，获取查询参数
 * 值、设置查询参数值等进行统一管理。</p>
 *
 */

public class Parameters implements Serializable, Cloneable {

	private static final String sec_general = "general";

	private static final String idt_count = "count";

	private static final String sec_item = "item";

	//查询参数组
	private List list = null;

	/**
	 * 构造函数
	 */
	public Parameters() {
		list = new ArrayList();
	}

	/**
	 * 添加一个查询参数信息
	 * 
	 * @return Parameter 返回某个具体的查询参数
	 */
	public Parameter add() {
		// Appends a new empty Parameter and returns it for the caller to fill, as loadFromIni
		// does.
		return add(size());
	}

	/**
	 * 在指定位置添加一个查询参数信息
	 * 
	 * @param index
	 *            int 添加到的位置
	 * @return Parameter 返回新添加的查询参数
	 */
	public Parameter add(int index) {
		Parameter param = new Parameter();
		list.add(index, param);
		return param;
	}

	/**
	 * 增加一个查询参数到查询参数组中
	 * 
	 * @param value
	 *            Parameter 新添加的查询参数
	 */
	public void addParam(Parameter value) {
		if (value == null) {
			return;
		}
		list.add(value);
	}

	/**
	 * 在指定位置增加一个查询参数到查询参数组中
	 * 
	 * @param index
	 *            int 指定的位置
	 * @param value
	 *            Parameter 新添加的查询参数
	 */
	public void addParam(int index, Parameter value) {
		if (value == null) {
			return;
		}
		list.add(index, value);
	}

	/**
	 * 将所有的查询参数从查询参数组中清除掉
	 */
	public void clear() {
		list.clear();
	}

	/**
	 * 返回指定位置的查询参数类
	 * 
	 * @param index
	 *            int 指定的位置
	 * @return Parameter 返回此位置的查询参数类
	 */
	public Parameter get(int index) {
		return (Parameter) list.get(index);
	}
	
	/**
	 * 删除指定位置的查询参数类
	 * 
	 * @param index
	 *            int 指定要删除的查询参数的位置
	 */
	public void remove(int index) {
		list.remove(index);
	}

	/**
	 * 获得查询参数的个数
	 * 
	 * @return int 查询参数的总个数
	 */
	public int size() {
		return list.size();
	}

	/**
	 * 查找指定名字的查询参数类
	 * 
	 * @param paraName
	 *            String 要查询的查询参数的名字
	 * @return int 返回查询到的查询参数的索引号，从0开始，查询不到时返回-1
	 */
	public int indexOf(String paraName) {
		int result = -1;
		// Returns the first case-insensitive match, so of parameters named a and A only the
		// earlier is found. Every stored parameter needs a non-null name, since getName() is
		// dereferenced; a null paraName matches nothing.
		for (int i = 0; i < size(); i++) {
			if (this.get(i).getName().equalsIgnoreCase(paraName)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * 查找指定名字的查询参数类
	 * 
	 * @param paraName String 要查询的查询参数的名字
	 * @return Parameter 返回查询到的查询参数的引用；查询不到返回空
	 */
	public Parameter find(String paraName) {
		int index = indexOf(paraName);
		if (index >= 0) {
			return get(index);
		}
		return null;
	}

	/**
	 * 从初始化文件中读取数据，并将已有的查询参数信息资料清除。
	 * 
	 * @param iniFile
	 *            BufferIni 查询参数的初始化文件
	 */
	public void loadFromIni(BufferIni iniFile) {
		Parameter param;

		// Existing parameters are dropped first; a count of 3 reads sections item0, item1 and
		// item2, and a missing count gives an empty list.
		this.clear();
		int len = iniFile.readInteger(sec_general, idt_count, 0);

		//读取信息，使得list的大小同size()
		for (int i = 0; i < len; i++) {
			String secName = sec_item + Integer.toString(i);
			param = add();
			param.loadFromIni(secName, iniFile);
		}
	}

	/**
	 * 将查询参数信息写入初始化文件中
	 * 
	 * @param iniFile
	 *            BufferIni 查询参数的初始化文件
	 */
	public void saveToIni(BufferIni iniFile) {
		iniFile.writeInteger(sec_general, idt_count, size());
		for (int i = 0; i < this.size(); i++) {
			String secName = sec_item + Integer.toString(i);
			Parameter param = get(i);
			param.saveToIni(secName, iniFile);
		}
	}

	/**
	 * 根据名字判断查询参数是否存在
	 * 
	 * @param name
	 *            String 查询参数的名字
	 * @return 存在则返回true，否则返回false
	 */
	public boolean exists(String name) {
		return indexOf(name) != -1;
	}

	/**
	 * 获得对应参数名字的查询参数的值。
	 * 
	 * @param name
	 *            String 查询参数的名字
	 * @return Object 返回Java.lang包下相应的类。例如，布尔值的对象用
	 *         Boolean表示。由于参数可能为空，所以如果相应的查询参数值为
	 *         空，则返回null值。
	 * @exception ParameterNotExistsException
	 */
	public Object getValue(String name) throws ParameterNotExistsException {
		Parameter param = find(name);

		if (param == null) {
			throw new ParameterNotExistsException("参数不存在：" + name);
		}
		// An empty string counts as null here. Otherwise the type code picks the result: 1
		// Boolean, 2 Date, 3 Double, 5 and 7 Integer, 8 Long, 6 and DATATYPE_DATASOURCE the raw
		// string, any other code null. Type 5 holding "abc" returns Integer 0.
		if (param.isNull()) {
			return null;
		}
		//将查询参数的值转换成对应的类，并返回。
		switch (param.getDataType()) {
		case 1:
			return new Boolean(param.getBoolean());
		case 2:
			return param.getDate();
		case 3:
			return new Double(param.getDouble());
		case 5:
		case 7:
			return new Integer(param.getInt());
		case 8:
			return new Long(param.getLong());
		case 6:
		case Parameter.DATATYPE_DATASOURCE:	// 数据源
			return param.getValue();
		default:
			return null;
		}
	}

	/**
	 * 设置名字为name的查询参数值。
	 * 
	 * @param name
	 *            String 指定的查询参数的名字
	 * @param value
	 *            Object value的类型应该是Java.lang包下面的相应的类。
	 *            例如，value的值为布尔量的话，value为Boolean，而不是Java
	 *            的原始类型boolean。如果value为空，则表示要将查询参数的
	 *            值设为“空”，而不是字符串的空。
	 * @exception ParameterNotExistsException
	 */
	public void setValue(String name, Object value)
			throws ParameterNotExistsException {
		Parameter param = find(name);

		if (param == null) {
			throw new ParameterNotExistsException("参数不存在：" + name);
		}
		// A Double depends on the target type: type 2 reads it as epoch milliseconds, 3 stores it
		// as a double, 5 truncates it (3.9 gives "3"), others keep its text ("3.9"). Other
		// objects, such as an Integer, go through toString.
		if (value == null) {
			param.setValue(null);
		} else if (value instanceof Boolean) {
			param.setBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof Date) {
			param.setDate((Date) value);
		} else if (value instanceof Calendar) {
			param.setDate(((Calendar) value).getTime());
		} else if (value instanceof Double) {
			switch (param.getDataType()) {
			case 2:
				param.setDate(new Date(((Double) value).longValue()));
				break;
			case 3:
				param.setDouble(((Double) value).doubleValue());
				break;
			case 5:
				param.setInt(((Double) value).intValue());
				break;
			default:
				param.setValue(value.toString());
				break;
			}
		} else {
			param.setValue(value.toString());
		}
	}

	/**
	 * 将BASE64后的值解码到parameterValue中
	 * 
	 * @param encodeValue
	 *            String 要解码的字符串
	 */
	public void decodeParameterValues(String encodeValue) {
		// Empty input returns before the reset, leaving current values untouched; any other input
		// first nulls every value, so parameters absent from the string end up without one.
		if (StringUtils.isEmpty(encodeValue)) {
			return;
		}
		String name;
		String value;
		String token;
		int index;
		Parameter param;

		//首先清除已有的所有查询参数值
		for (int i = 0; i < this.size(); i++) {
			this.get(i).setValue(null);
		}

		// The MIME decoder skips the line breaks that the MIME encoder in encodeParameterValues
		// inserts into long values.
		Base64.Decoder base64Decoder = Base64.getMimeDecoder();

		//查询参数设置值之间以“；”进行分割，每个值分别单独转换
		StringTokenizer tokenizer = new StringTokenizer(encodeValue, ";");
		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			// Short tokens, tokens without '=' or starting with it, and unknown names are skipped;
			// a value that fails to decode is printed and leaves its parameter null.
			if (token == null || token.length() < 2) {
				continue;
			}
			index = token.indexOf("=");
			if (index <= 0) {
				continue;
			}
			name = token.substring(0, index);
			param = find(name);
			if (param == null) {
				continue;
			}
			try {
				value = token.substring(index + 1);
				// Bytes become text in the platform default charset, matching getBytes() in
				// encodeParameterValues, so both sides need the same default for non-ASCII values
				// to survive.
				param.setValue(new String(base64Decoder.decode(value)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 将查询参数组中的所有参数值连成一个字符串
	 * 
	 * @return String 返回BASE64编码后的字符串
	 */
	public String encodeParameterValues() {
		// Each parameter yields name=encoded; for example value "ab" under name p gives "p=YWI=;".
		// An empty or null value gives "p=;", which decodes to "", still empty to isNull. Only the
		// first '=' splits a token, so a name containing '=' or ';' does not decode back.
		if (this.size() == 0) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		Base64.Encoder base64Encoder = Base64.getMimeEncoder();

		for (int i = 0; i < this.size(); i++) {
			result.append(this.get(i).getName());
			result.append("=");
			String value = this.get(i).getValue();
			if (!StringUtils.isEmpty(value)) {
				result.append(base64Encoder.encodeToString(value.getBytes()));
			}
			result.append(";");
		}
		return result.toString();
	}

	/**
	 * 克隆查询参数的分组信息。
	 * 
	 * @return Object 返回已经克隆的查询参数分组信息
	 */
	public Object clone() {
		Parameters result;
		try {
			// Each Parameter is cloned, so the copy's parameters can change without affecting this
			// list.
			result = (Parameters) super.clone();
			result.list = new ArrayList(this.size());
			for (int i = 0; i < this.size(); i++) {
				result.list.add(this.get(i).clone());
			}
		} catch (CloneNotSupportedException ex) {
			result = null;
		}
		return result;
	}
}
