/*
 * Answers a GET for the formula of one predefined filter: using the wizard stored under the
 * session attribute "wizard", it fetches the table's filters from the wizard's data dictionary and
 * prints, as plain text, the formula of the filter whose GUID matches, or a not-found message.
 */
package com.cyvonia.ezReport.model.wizard;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.data.dict.TableFilterItem;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 传递指标选定公式Servlet类。
 * 依赖于：com.cyvonia.ezReport.model.wizard.ReportWizard。
 *
 */
public class FormulationSendServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		// An Expires date of 0 marks the response as already expired, so a client does not reuse a
		// cached formula.
		res.addDateHeader("Expires", 0);
		res.setContentType("text/plain;charset=gb2312");
		
		String tableName = req.getParameter("tableName");
		String guid = req.getParameter("guid");
		// A missing parameter, wizard, dictionary or filter list ends the request with an empty
		// body.
		if (tableName == null || guid == null)
			return;
		HttpSession session = req.getSession();
		if (session == null)
			return;
		ReportWizard wizard = (ReportWizard)session.getAttribute("wizard");
		if (wizard == null)
			return;
		IDataDict dataDict = wizard.getDataDict();
		if (dataDict == null)
			return;
		TableFilterItem[] filterArray = null;
		try {
			filterArray = dataDict.getTableFilters(tableName);
		} catch (DictException ex) {
			ex.printStackTrace();
		}
		if (filterArray == null)
			return;
		String returnMsg = "未找到该公式！";
		// The first filter with a matching GUID wins.
		for (int i = 0; i < filterArray.length; i++)
			if (guid.equals(filterArray[i].getGuid())) {
				returnMsg = filterArray[i].getFormula();
				break;
			}
		res.getWriter().print(returnMsg);
	}

}
