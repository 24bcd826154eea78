/*
 * Holds named report property values in insertion order and saves them to, or loads them from, a
 * BufferIni. getDataType, save and load share one set of numeric type codes, stored under the
 * datatype key. save writes one section per storable value, named "property-" plus a zero-based
 * index, then the number written under general/count. load clears the map and reads that many
 * sections back, rebuilding each value from its code.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.MemStream;
import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;
import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportProperties implements Serializable, Cloneable {

	private static final String sec_general = "general";
	private static final String idt_count = "count";
	private static final String sec_property = "property-";
	private static final String idt_name = "name";
	private static final String idt_datetype = "datatype";
	private static final String idt_value = "value";

	/**
	 * Insertion order decides the section numbers save assigns, and load puts keys back in that
	 * same order.
	 */
	private LinkedHashMap properties;

	public ReportProperties() {
		properties = new LinkedHashMap();
	}
	
	public Object get(String key){
		return properties.get(key);
	}
	
	/**
	 * A null value removes the key rather than storing null, so exists can test get against null.
	 */
	public void put(String key,Object o) throws Exception{
		if(o == null) properties.remove(key);
		else properties.put(key,o);
	}
	
	public boolean exists(String key){
		return properties.get(key) != null ;
	}
	
	/** 
	 * 获取key对应的属性值的数据类型
	 */
	public int getDataType(String key){
		// These codes match save and load: Boolean 1, Date 2, Double 3, Integer 5, String 6, Long
		// 8, byte[] 9; a missing key or any other type gives 0.
		Object o = properties.get(key) ;
		if(o != null) {
			if(o instanceof Boolean) return 1;
			else if(o instanceof Date) return 2;
			else if(o instanceof Double) return 3;
			else if(o instanceof Integer) return 5;
			else if(o instanceof String) return 6;
			else if(o instanceof Long) return 8;
			else if(o instanceof byte[]) return 9;
		}		
		return 0;
	}
	
	public void clear(){
		properties.clear();
	}
	
	/**
	 * Returns the backing map itself, so changes made through it change this object.
	 */
	public Map getAllProperties(){
		return properties;	
	}

	public void load(BufferIni ini) throws StreamException {
		// The map is cleared before the null check, so load(null) leaves no properties.
		clear();
		if (ini == null)
			return;

		int count = ini.readInteger(sec_general, idt_count, 0);
		for (int n = 0; n < count; n++) {
			// Sections must run from property-0 to property-(count-1), the layout save writes; for
			// a count of 3 it reads property-0, property-1 and property-2.
			Section sec = ini.findSection((new StringBuffer()).append(sec_property).append(Integer.toString(n)).toString());

			String key = sec.readString(idt_name,null);
			// A datatype matching no branch below, including the default 0 when the key is absent,
			// skips the property.
			int dataType = sec.readInteger(idt_datetype, 0);
			if (dataType == 1) {
				boolean bool = sec.readBoolean(idt_value, false);
				properties.put(key, new Boolean(bool));
			} else if (dataType == 2) {
				long value = sec.readDateTime(idt_value, 0);
				properties.put(key, new Date(value));
			} else if (dataType == 3) {
				double d = sec.readDouble(idt_value, 0.0);
				properties.put(key, new Double(d));
			} else if (dataType == 5) {
				int v = sec.readInteger(idt_value, 0);
				properties.put(key, new Integer(v));
			} else if (dataType == 6) {
				String s = sec.readString(idt_value,null);
				properties.put(key, s);
			} else if (dataType == 8) {
				long v = sec.readLong(idt_value, 0);
				properties.put(key, new Long(v));
			} else if (dataType == 9) {
				Stream stream = new MemStream();
				sec.readStream(idt_value, stream);
				byte[] v = stream.getBytes();
				properties.put(key, v);
			}
		}

	}

	public void save(BufferIni ini) throws StreamException {
		String key;
		Object val;
		int index = 0;
		// index advances only for values actually written, so sections stay numbered without gaps
		// when values are skipped.
		for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
			key = (new StringBuffer()).append(sec_property).append(Integer.toString(index)).toString();
			String name = (String) iter.next();
			val = properties.get(name);
			if (val instanceof Boolean) {
				ini.writeInteger(key, idt_datetype, 1);
				ini.writeBoolean(key, idt_value, ((Boolean) val).booleanValue());
			} else if (val instanceof Date) {
				ini.writeInteger(key, idt_datetype, 2);
				ini.writeDateTime(key, idt_value, ((Date) val).getTime());
			} else if (val instanceof Double) {
				ini.writeInteger(key, idt_datetype, 3);
				ini.writeDouble(key, idt_value, ((Double) val).doubleValue());
			} else if (val instanceof Integer) {
				ini.writeInteger(key, idt_datetype, 5);
				ini.writeInteger(key, idt_value, ((Integer) val).intValue());
			} else if (val instanceof String) {
				ini.writeInteger(key, idt_datetype, 6);
				ini.writeString(key, idt_value, (String) val);
			} else if (val instanceof Long) {
				ini.writeInteger(key, idt_datetype, 8);
				ini.writeLong(key, idt_value, ((Long) val).longValue());
			} else if (val instanceof byte[]) {
				ini.writeInteger(key, idt_datetype, 9);
				Stream stream = new MemStream();
				stream.write((byte[]) val, 0, ((byte[]) val).length);
				// The filled stream is rewound to its start before being handed to writeStream.
				stream.setPosition(0);
				ini.writeStream(key, idt_value, stream);
			}else{
				// Any other value type is skipped: no name is written and index is not advanced.
				continue;				
			}
			ini.writeString(key, idt_name, name);
			index++;
		}
		// The count is written last, once the number of written sections is known.
		ini.writeInteger(sec_general, idt_count, index);
	}

	public Object clone() {
		try {
			ReportProperties p = (ReportProperties) super.clone();
			// The clone gets its own map, so adding or removing keys on one does not affect the
			// other; the value objects are shared.
			p.properties = new LinkedHashMap();
			p.properties.putAll((HashMap) this.properties.clone());
			return p;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

}
