/*
 * Sends the session wizard's report to the client as a Base64 string in the response body, either
 * the report the wizard already holds or a freshly generated one. Failures are reported in an
 * "error" response header with an empty body, so the client must check that header before using
 * the body.
 */
package com.cyvonia.ezReport.model.wizard;

import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.model.ModelException;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.StreamException;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 传送会话中生成的报表对象给客户端作调整用的Servlet类。
 * 依赖于：com.cyvonia.ezReport.model.wizard.ReportWizard。
 *
 */
public class ReportSendServlet extends HttpServlet {

    protected void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        res.setDateHeader("Expires", 0);
        HttpSession session = req.getSession();
        ReportWizard wizard = (ReportWizard)session.getAttribute("wizard");
        if (wizard == null)
            throw new IllegalStateException("尚未创建报表向导对象！");

        /** 报表模型对象。*/
        Report report = null;
        // With the adjust parameter present, the wizard's current report is sent back; otherwise a
        // report is generated.
        if (req.getParameter("adjust") != null)
            report = wizard.getReport();
        else {
            // Only the model named "Complex" is generated; any other model name leaves report null
            // and ends in the error header.
            if ("Complex".equals(wizard.getModelName()))
                try {
                    // Generation failures are printed and leave report null, which the check below
                    // turns into the error header.
                    report = wizard.generateReport();
                } catch (ModelException ex) {
                    ex.printStackTrace();
                } catch (DictException ex) {
                    ex.printStackTrace();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
        }

        if (report == null) {
            res.addHeader("error", "report is null!");
            return;
        }

        String returnStr = null;
        try {
            // A StreamException sends its message as the header value, while other exceptions send
            // their toString.
            returnStr = report.saveToBase64Str();
        } catch (StreamException ex) {
            ex.printStackTrace();
            res.addHeader("error", ex.getMessage());
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            res.addHeader("error", ex.toString());
            return;
        }
        // Any other exception is also reported in the "error" header with an empty body.
        res.getWriter().print(returnStr);
    }

}
