/*
 * Accepts a POSTed report encoded as a Base64 string, decodes it into a new Report and stores it
 * on the session wizard. The body is read whole before decoding. With no wizard in the session the
 * request ends in IllegalStateException.
 */
package com.cyvonia.ezReport.model.wizard;

import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.StreamException;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 传递报表数据对象至服务器端Servlet类。
 * 依赖于：com.cyvonia.ezReport.model.wizard.ReportWizard。
 *
 */
public class ReportReceiveServlet extends HttpServlet {

    protected void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        res.setDateHeader("Expires", 0);
        HttpSession session = req.getSession();
        ReportWizard wizard = (ReportWizard)session.getAttribute("wizard");
        if (wizard == null)
            throw new IllegalStateException("尚未创建报表向导对象！");
        BufferedReader reader = req.getReader();
        StringBuffer strBuf = new StringBuffer();
        // The body is read one char at a time until -1, so the whole Base64 text is in strBuf
        // before decoding starts.
        for (int ch = reader.read(); ch != -1; ch = reader.read())
            strBuf.append((char)ch);
        Report report = new Report();
        try {
            report.loadFromBase64Str(strBuf.toString());
        } catch (StreamException e) {
            throw new ServletException(e);
        }
        // On a StreamException the wizard keeps its report and the container answers with an error.
        wizard.setReport(report);
    }

}
