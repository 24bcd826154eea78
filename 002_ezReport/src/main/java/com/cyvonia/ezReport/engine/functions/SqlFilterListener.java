/*
 * Builds the WHERE-clause condition for the ToSqlFilter report function from a field, a report
 * parameter name and an operator. A parameter that is a multi-select, system-dictionary enum
 * backed by a type-0 data set goes through a tree path. That path loads the dictionary, marks the
 * items whose codes appear in the parameter value, and tags branches whose leaves are all checked.
 * It then collects codes into three lists and joins them into like, not in and in clauses. Every
 * other parameter yields field, operator, "?" and the parameter name.
 */
package com.cyvonia.ezReport.engine.functions;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.engine.EnumDictDataItem;
import com.cyvonia.ezReport.engine.ReportEnumDictData;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Parameters;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.syntax.CommonData;
import com.cyvonia.syntax.CommonDatas;
import com.cyvonia.syntax.CustomFunctionListener;
import com.cyvonia.syntax.Function;
import com.cyvonia.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * SQL过滤生成监听器
 */
public class SqlFilterListener extends CustomFunctionListener {
	/**
	 * Both are fixed at construction: report supplies the parameters and data set definitions, and
	 * dataEnv is handed to the dictionary loader.
	 */
	private Report report = null;
	private DataEnv dataEnv = null;
	/**
	 * Tags written by updateChildsStatus: 1 marks a node whose child leaves are all checked and
	 * whose child branches are all tagged 1, and 0 marks any other node.
	 */
	public static final int DICTITEM_CHECKED_NULL = 0;
	public static final int DICTITEM_CHECKED_AllCHILDREN = 1;
	/**
	 * Returned by callFunction when the named parameter is not found; success returns 0 and an
	 * unknown function name returns 0xc9.
	 */
	public final static int SY_REPORT_PARAM_NOT_EXIST = 11101;

	public SqlFilterListener(Report report, DataEnv dataEnv) {
		this.report = report;
		this.dataEnv = dataEnv;

		// 3: string type
		Function function = null;
		function = this.functions.addFunc("ToSqlFilter", "SQL条件生成函数", "按照给定的字段和参数，生成SQL语句Where部分的一个条件",
				3);
		function.params.addParam("Field", "字段", 3);
		function.params.addParam("Param", "参数名称", 3);
		function.params.addParam("Op", "操作符", 3, true);
	}

	public int callFunction(String funcName, CommonDatas commonDatas, CommonData commonData, boolean isSyntaxChecking) {
		CommonData arg0;
		CommonData arg1;
		StringBuffer sb = new StringBuffer();
		if (funcName.equalsIgnoreCase("ToSqlFilter")) {
			arg0 = commonDatas.getItem(0);
			String field = arg0.cdString;
			arg1 = commonDatas.getItem(1);
			String paramName = arg1.cdString;
			String op = commonDatas.getItem(2).cdString;

			// The result type is set to string before the parameter lookup, so it is already set
			// when the not-found code is returned.
			commonData.type = 3;

			Parameters parameters = report.getParameters();
			Parameter p = parameters.find(paramName);

			if (p == null) {
				return SY_REPORT_PARAM_NOT_EXIST;
			}

			String value = p.getValue();
			// multi-select enum parameter backed by a system dictionary
			if (p.getDataType() == 6 && p.getDictType() == 1
					&& p.getEnumDictDef().isMultiselect() && !StringUtils.isEmpty(value)) {
				EnumDictDef enumDictDef;
				String dataSetName = p.getEnumDictDef().getDataSetName();
				DataSetDef dataSetDef = report.getDataSetDefs().find(dataSetName);
				// Only a data set found with type 0 gets the tree expansion; a missing data set or
				// any other type falls back to the plain condition.
				if (dataSetDef != null && dataSetDef.getDataSetType() == 0) {
					ArrayList miniCheckedCondition = null;
					ArrayList grayCheckedCondition = null;
					ArrayList groupCheckedCondition = null;

					ReportEnumDictData reportEnumDictData = null;
					enumDictDef = p.getEnumDictDef();
					try {
						reportEnumDictData = new ReportEnumDictData(enumDictDef, dataEnv);
						reportEnumDictData.load();
					} catch (Exception e) {
						// A dictionary load failure escapes as an unchecked exception instead of a
						// return code.
						throw new RuntimeException(e);
					}					
					String separator = enumDictDef.getSeparator();
					String quote = enumDictDef.getQuote();
					// Quote and separator go to replaceAll and split, which read them as regular
					// expressions. With quote "'" and separator ",", the value "'01','0102'"
					// becomes the codes 01 and 0102.
					if (!StringUtils.isEmpty(quote)) {
						value = value.replaceAll(quote, "");
					}
					// With an empty separator nothing is appended, so the function returns an
					// empty string.
					if (!StringUtils.isEmpty(separator)) {
						String[] strs = value.split(separator);
						// Used as a set of selected codes, so repeated codes collapse into one
						// key.
						Hashtable values = new Hashtable();
						for (int i = 0; i < strs.length; i++) {
							values.put(strs[i], strs[i]);
						}
						
						List rootList = reportEnumDictData.getRootDataItems();
						EnumDictDataItem rootItem = null;
						miniCheckedCondition = new ArrayList();
						groupCheckedCondition = new ArrayList();
						grayCheckedCondition = new ArrayList();
						for (int i = 0; i < rootList.size(); i++) {
							rootItem = (EnumDictDataItem)rootList.get(i);
							if (values.containsKey(rootItem.getCode()))
								rootItem.setChecked(true);
							List l = rootItem.getChilds();
							// A root whose child list is null or non-empty goes through tagging
							// and collection. A root with an empty child list only adds its own
							// code to the group list, and only when checked.
							if (l == null || l.size() != 0) {
								updateChildsStatus(rootItem, values);
								collectMutiCondition(rootItem, miniCheckedCondition, groupCheckedCondition, grayCheckedCondition, enumDictDef.isLeafonly());
							} else if (rootItem.isChecked()) {
								groupCheckedCondition.add(rootItem.getCode());
							}
						}
						// The lists are passed as mini, group, gray. buildMutiCondition therefore
						// takes the group codes as its in-list and the gray codes as its not-in
						// list.
						sb.append(buildMutiCondition(field, miniCheckedCondition, groupCheckedCondition, grayCheckedCondition));
					}
				} else {
					sb.append(buildCommonCondition(field, op, p));
				}
			} else {
				sb.append(buildCommonCondition(field, op, p));
			}
			commonData.cdString = sb.toString();
			commonData.isNull = false;
			return 0;
		} else {
			return 0xc9;
		}
	}

	/**
	 * Checks each child whose code is selected, recurses into non-empty branches first so their
	 * tags are ready, and then tags this node. Example: with leaves A1 and A2 both selected, A
	 * gets tag 1; with only A1 selected, A gets 0.
	 */
	private void updateChildsStatus(EnumDictDataItem dict, Hashtable value) {
		List list = dict.getChilds();
		if (list == null) {
			return;
		}
		EnumDictDataItem item;
		boolean allchildrenChecked = true;
		for (int i = 0; i < list.size(); i++) {
			item = (EnumDictDataItem)list.get(i);
			if (value.containsKey(item.getCode()))
				item.setChecked(true);
			if (item.getChilds() != null && item.getChilds().size() > 0) {
				updateChildsStatus(item, value);
			}
			if (allchildrenChecked) {
				if (item.getChilds() == null || item.getChilds().size() == 0) {
					if (!item.isChecked())
						allchildrenChecked = false;
				} else {
					if (item.getTag() != DICTITEM_CHECKED_AllCHILDREN)
						allchildrenChecked = false;
				}
			}
		}
		// An empty child list leaves the flag true and tags the node 1, while a null list returned
		// earlier and left the tag unchanged.
		dict.setTag((allchildrenChecked ? DICTITEM_CHECKED_AllCHILDREN : DICTITEM_CHECKED_NULL));
	}

	/**
	 * With field f, like-prefixes [A, B], in-list [X] and not-in list [A1], this returns "(f like
	 * 'A%' or f like 'B%') and f not in ('A1') or f in ('X')". A single prefix gets no
	 * parentheses.
	 */
	private String buildMutiCondition(String field, ArrayList allminiChecked, ArrayList grayChecked, ArrayList notAllminiChecked) {
		StringBuffer sb = new StringBuffer();
		if (allminiChecked.size() > 1)
			sb.append("(");
		for (int i = 0; i < allminiChecked.size(); i++) {
			sb.append(field + " like '" + escapeLiteral(allminiChecked.get(i)) + "%'");
			if (i < allminiChecked.size() - 1)
				sb.append(" or ");
		}
		if (allminiChecked.size() > 1)
			sb.append(")");
		if (notAllminiChecked.size() > 0) {
			if (sb.length() > 0)
				sb.append(" and ");
			sb.append(field + " not in (");
			for (int i = 0; i < notAllminiChecked.size(); i++) {
				sb.append("'" + escapeLiteral(notAllminiChecked.get(i)) + "'");
				if (i < notAllminiChecked.size() - 1)
					sb.append(", ");
			}
			sb.append(")");
		}
		if (grayChecked.size() > 0) {
			if (sb.length() > 0)
				sb.append(" or ");
			sb.append(field + " in (");
			for (int i = 0; i < grayChecked.size(); i++) {
				sb.append("'" + escapeLiteral(grayChecked.get(i)) + "'");
				if (i < grayChecked.size() - 1)
					sb.append(", ");
			}
			sb.append(")");
		}

		return sb.toString();
	}

	/**
	 * Doubles single quotes so a code stays inside its literal: O'Neil becomes O''Neil.
	 */
	private static String escapeLiteral(Object code) {
		return String.valueOf(code).replaceAll("'", "''");
	}

	/**
	 * A node tagged 1 adds its code as a like-prefix and stops descending. In leaf-only mode it
	 * also adds every branch code beneath it to the third list; otherwise it adds its own code
	 * there only when it is not itself checked. An untagged node adds its code to the group list
	 * when checked, then visits each child.
	 */
	private void collectMutiCondition(EnumDictDataItem item, ArrayList miniList, ArrayList groupList, ArrayList rootList, boolean leafOnly) {
		if (item.getTag() == DICTITEM_CHECKED_AllCHILDREN) {
			miniList.add(item.getCode());
			if (leafOnly) {
				collectBranch(item, rootList);
			} else {
				if (!item.isChecked())
					rootList.add(item.getCode());
			}
		} else {
			if (item.isChecked())
				groupList.add(item.getCode());
			List list = item.getChilds();
			if (list != null) {
				EnumDictDataItem child;
				for (int i = 0; i < list.size(); i++) {
					child = (EnumDictDataItem)list.get(i);
					collectMutiCondition(child, miniList, groupList, rootList, leafOnly);
				}
			}
		}
	}

	/**
	 * Adds the code of this node and of every descendant that has children; leaves add nothing.
	 */
	private void collectBranch(EnumDictDataItem item, ArrayList rootList) {
		List list = item.getChilds();
		if (list == null || list.size() <= 0)
			return;
		rootList.add(item.getCode());
		EnumDictDataItem child = null;
		for (int i = 0; i < list.size(); i++) {
			child = (EnumDictDataItem)list.get(i);
			collectBranch(child, rootList);
		}

	}

	/**
	 * No spaces are inserted: field "amt", op ">=" and parameter "minAmt" give "amt>=?minAmt".
	 */
	private String buildCommonCondition(String field, String op, Parameter p) {
		StringBuffer sb = new StringBuffer();
		sb.append(field).append(op).append("?").append(p.getName());
		return sb.toString();
	}
}
