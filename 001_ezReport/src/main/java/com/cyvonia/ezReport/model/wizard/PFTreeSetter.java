/*
 * Records the table named by the tableName parameter as the current table of the session wizard's
 * parameter-and-filter tree, so that later expansions of that tree list this table's fields and
 * filters. Nothing is written to the response.
 */
package com.cyvonia.ezReport.model.wizard;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 给当前参数和预定义过滤条件树设置当前表的Servlet类。
 * 依赖于：com.cyvonia.ezReport.model.wizard.ReportWizard。
 *
 */
public class PFTreeSetter extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		String tableName = req.getParameter("tableName");
		// Checking null here keeps setCurrentTable from throwing IllegalArgumentException.
		if (tableName == null)
			return;
		HttpSession session = req.getSession();
		ReportWizard wizard = (ReportWizard)session.getAttribute("wizard");
		if (wizard == null)
			return;
		wizard.getPFTree().setCurrentTable(tableName);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		doGet(req, res);
	}

}
