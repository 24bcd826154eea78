package com.cyvonia.ezReport.output;

import com.cyvonia.ezReport.engine.EnumDictDataItem;
import com.cyvonia.ezReport.engine.ReportEnumDictData;
import com.cyvonia.webtree.TreeNode;
import com.cyvonia.webtree.TreeNodeList;
import com.cyvonia.webtree.WebTreeImp;
import com.cyvonia.webtree.WebTreeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * 枚举字典数据的树：节点 ID 为编码，节点名称为含义，"" 为根。
 * The dictionary levels are copied when the tree is made, so the tree can be kept in the session.
 * With a check state (value, separator, quote, leaf-only flag) the codes in the value start
 * checked.
 */
public class EnumDictDataWebTree extends WebTreeImp implements Serializable {

	private static final long serialVersionUID = 1500L;

	/**
	 * Parent code ("" for the root) to its children, each {code, mean}.
	 */
	private HashMap levels = new HashMap();

	private HashSet checkedIds = new HashSet();

	/**
	 * @param checkState [0] 当前值，[1] 分隔符，[2] 引号，[3] "1" 表示只选叶子
	 */
	public EnumDictDataWebTree(ReportEnumDictData dictData, String[] checkState) {
		super();
		if (dictData != null) {
			addLevel("", dictData.getRootDataItems());
		}
		String[] ids = parseCheckIds(checkState);
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				checkedIds.add(ids[i]);
			}
		}
	}

	private void addLevel(String parentCode, List items) {
		if (items == null || levels.containsKey(parentCode)) {
			return;
		}
		ArrayList level = new ArrayList();
		levels.put(parentCode, level);
		for (int i = 0; i < items.size(); i++) {
			EnumDictDataItem item = (EnumDictDataItem) items.get(i);
			level.add(new String[] { item.getCode(), item.getMean() });
			List childs = item.getChilds();
			if (childs != null && childs.size() > 0 && item.getCode().length() > 0) {
				addLevel(item.getCode(), childs);
			}
		}
	}

	/**
	 * Splits the value (checkState[0]) at the separator and strips the quotes around each code,
	 * the reverse of how the page joins the chosen codes. An empty value gives null.
	 */
	public static String[] parseCheckIds(String[] checkState) {
		if (checkState == null || checkState.length == 0 || checkState[0] == null
				|| checkState[0].trim().length() == 0) {
			return null;
		}
		String value = checkState[0];
		String separator = checkState.length > 1 ? checkState[1] : null;
		String quote = checkState.length > 2 ? checkState[2] : null;
		List ids = new ArrayList();
		int start = 0;
		while (start <= value.length()) {
			int end = (separator == null || separator.length() == 0) ? -1 : value.indexOf(separator, start);
			if (end == -1) {
				end = value.length();
			}
			String id = value.substring(start, end).trim();
			if (quote != null && quote.length() > 0 && id.length() >= 2 * quote.length()
					&& id.startsWith(quote) && id.endsWith(quote)) {
				id = id.substring(quote.length(), id.length() - quote.length());
			}
			if (id.length() > 0) {
				ids.add(id);
			}
			start = end + (separator == null ? 1 : Math.max(separator.length(), 1));
		}
		return ids.size() == 0 ? null : (String[]) ids.toArray(new String[ids.size()]);
	}

	public TreeNodeList getNodes(String nodeID, int search_key, WebTreeInfo info) {
		if (nodeID == null) {
			return null;
		}
		TreeNodeList nodeList = new TreeNodeList(search_key);
		List level = (List) levels.get(nodeID);
		if (level != null) {
			for (int i = 0; i < level.size(); i++) {
				String[] item = (String[]) level.get(i);
				nodeList.addNode(new TreeNode(item[0], item[1],
						item[0].length() > 0 && levels.containsKey(item[0]),
						new Hashtable(), checkedIds.contains(item[0])));
			}
		}
		return nodeList;
	}
}
