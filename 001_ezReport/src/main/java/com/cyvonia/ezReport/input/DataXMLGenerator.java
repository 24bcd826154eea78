/*
 * Creates and writes DOM documents through the Crimson XmlDocument class, which is loaded by
 * reflection, so nothing here needs it at compile time. Either method caches the loaded class in
 * xmlClass on first use. writeDocument calls write(Writer, String) on the document with the
 * encoding "gb2312".
 */
package com.cyvonia.ezReport.input;

import java.io.Writer;

import org.w3c.dom.Document;

public class DataXMLGenerator extends AbstractDataXMLGenerator {
	private Class xmlClass = null;

	public DataXMLGenerator(DataCenter buffer) {
		super(buffer);
	}

	protected Document createDocument() throws Exception {
		if (xmlClass == null)
			xmlClass = Class.forName("org.apache.crimson.tree.XmlDocument");
		return (Document) xmlClass.newInstance();
	}

	protected void writeDocument(Document document, Writer writer)
			throws Exception {
		if (xmlClass == null)
			xmlClass = Class.forName("org.apache.crimson.tree.XmlDocument");
		// The document must be a Crimson XmlDocument, because the write method is looked up on
		// that class.
		xmlClass.getMethod("write",
				new Class[] { writerClass == null? (writerClass=classForName("java.io.Writer")) : writerClass,
								stringClass==null? (stringClass=classForName("java.lang.String")) : stringClass }).invoke(document,
				new Object[] { writer, "gb2312" });
	}
	
	static Class writerClass;
	static Class stringClass;
	/**
	 * A missing class is rethrown as NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
