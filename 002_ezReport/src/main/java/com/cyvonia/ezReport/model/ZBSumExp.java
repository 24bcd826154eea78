/*
 * Keeps one summation expression per index, joining the parts added at the same index with " + ".
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.util.StringList;

class ZBSumExp {
	private StringList explist = new StringList();
	
	/**
	 * Example: adding "A" and then "B" at index 0 gives "A + B". A blank slot takes the first part
	 * without a separator.
	 */
	public void addExp(int index, String exp) {
		if (index >= explist.size()) explist.add("");
        String strTmp = explist.get(index);
        String value = new StringBuffer().append(strTmp).append(strTmp.trim().equals("")? exp:new StringBuffer().append(" + ").append(exp).toString()).toString();
    	explist.remove(index);
        explist.add(index, value);
	}
	
	public String getExp(int index) {
		return explist.get(index);
	}
}
