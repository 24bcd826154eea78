/*
 * Serializes the records of every dataset in the DataCenter into XML. Each record becomes an
 * element named after its dataset, carrying an action flag and one child element per field with
 * its string value. Subclasses supply createDocument and writeDocument. getXMLStr returns "" when
 * there are no datasets and null when either hook throws, so the tag and flag setters must be
 * called before it.
 */
package com.cyvonia.ezReport.input;

import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public abstract class AbstractDataXMLGenerator {
	private DataCenter dataCenter = null;
	private String rootTag = "root";
	private String actionTag = "action";
	private boolean actionIsRecord = false;
	private boolean isHideDefaultData = true;
	public static final int RF_DEFAULT = 0;
	public static final int RF_MODIFIED = 1;
	public static final int RF_INSERTING = 2;
	public static final int RF_DELETING = 3;

	public AbstractDataXMLGenerator(DataCenter _Datacenter) {
		dataCenter = _Datacenter;
	}

	public void setRootTag(String _rootTag) {
		rootTag = _rootTag;
	}

	public void setActionTag(String _actionTag) {
		actionTag = _actionTag;
	}

	public void setActionIsRecord(boolean _isRecord) {
		actionIsRecord = _isRecord;
	}

	public void setHideData(boolean _isHide) {
		isHideDefaultData = _isHide;
	}

	public String getXMLStr() {
		DatasetBuffer aDataset = null;
		RecordBuffer aRecord = null;
		FieldInfo aField = null;
		Element rootElement = null;
		Element record = null;
		Element fieldTag = null;
		Document doc = null;
		int datasetCount = dataCenter.getDatasetCount();
		// An empty string here is distinct from the null returned on failure; datasets that all
		// have zero records still produce a document with an empty root.
		if (datasetCount == 0) {
			return "";
		}
		try {
			doc = createDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		String value = null;
		rootElement = doc.createElement(rootTag);
		doc.appendChild(rootElement);
		for (int i = 0; i < datasetCount; i++) {
			aDataset = dataCenter.getDataset(i);
			int recordCount = aDataset.getRecordCount();
			if (recordCount == 0) {
				continue;
			}
			for (int j = 0; j < recordCount; j++) {
				aRecord = aDataset.getRecord(j);
				// Records in state "Default" are skipped unless setHideData(false) was called.
				if (isHideDefaultData && aRecord.getRecordState().equals("Default")) { //忽略默认状态的记录
					continue;
				}
				int fieldCount = aRecord.getFieldCount();
				record = doc.createElement(aDataset.getName());
				// The action flag is written either as an attribute of the record element or as
				// its first child element, depending on actionIsRecord.
				if (!actionIsRecord) {
					record.setAttribute(actionTag, getRecordFlag(aRecord.getRecordState()) + "");
				}
				rootElement.appendChild(record);
				if (actionIsRecord) {
					Element action = doc.createElement(actionTag);
					record.appendChild(action);
					action.appendChild(doc.createTextNode(getRecordFlag(aRecord.getRecordState()) + ""));
				}
				for (int k = 0; k < fieldCount; k++) {
					aField = aRecord.getField(k);
					value = aRecord.getAsString(aField);
					String fieldName = aField.getFieldName();
					// A null value or the literal text "null" becomes an empty text node.
					if (value == null || value.equals("null")) {
						value = "";
					}
					fieldTag = doc.createElement(fieldName);
					record.appendChild(fieldTag);
					Text data = doc.createTextNode(value);
					fieldTag.appendChild(data);
				}
			}

		}

		Writer mWriter = new StringWriter();
		try {
			writeDocument(doc, mWriter);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return mWriter.toString();
	}

	/**
	 * "Deleted" and "Deleting" both map to RF_DELETING. Any other state, "Default" included, maps
	 * to RF_DEFAULT.
	 */
	private int getRecordFlag(String state) {
		if (state.equals("Modified")) {
			return RF_MODIFIED;
		} else if (state.equals("Inserted")) {
			return RF_INSERTING;
		} else if (state.equals("Deleted") || state.equals("Deleting")) {
			return RF_DELETING;
		} else {
			return RF_DEFAULT;
		}
	}

	protected abstract Document createDocument() throws Exception;

	protected abstract void writeDocument(Document doc, Writer writer) throws Exception;

}
