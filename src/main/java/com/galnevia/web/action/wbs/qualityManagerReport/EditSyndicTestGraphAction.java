/*
 * Loads the chart data for one quality report through the "querySyndicTestGraph" operation on
 * "qmReportService" and forwards to "graph". The page receives two XML strings, "histogramXmlStr"
 * and "cakyXmlStr", plus the report and project ids it was called with. It uses the same null,
 * fail-flag and exception-flag checks and the same "errorMessage"/"error" handling as the other
 * report actions; any action value other than "graph" is rejected.
 */
package com.galnevia.web.action.wbs.qualityManagerReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditSyndicTestGraphAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        if (request.getParameter("action").equals("graph")) {
            try {
                HttpSession session = request.getSession();
                TranUtil commands = new TranUtil();
                UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
                HashMap hashmap = new HashMap();
                // Both ids default to 0 when absent or empty, and malformed numbers end in the
                // error forward through the generic catch.
                int qtyreportid = 0;
                if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                    qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
                }
                int projectID = 0;
                if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
                    projectID = Integer.parseInt(request.getParameter("projectID"));
                }
                hashmap.put("qtyreportid", new Integer(qtyreportid));
                hashmap.put("projectID", new Integer(projectID));
                // Here projectID travels only inside the map; no setProjectId call is made on the
                // TranUtil instance before doProcess.
                CommandResponse response1 = null;
                response1 = commands.doProcess(hashmap, "querySyndicTestGraph", "qmReportService", userInfo);
                if (response1 == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                if (response1.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                }
                if (response1.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                }
                HashMap data = response1.getData();
                // The ids put on the request are the parsed request values, not values read back
                // from the service's data.
                request.setAttribute("qtyreportid", new Integer(qtyreportid));
                request.setAttribute("projectID", new Integer(projectID));
                // toString is called on both XML entries, so a missing key raises
                // NullPointerException, which the generic catch turns into the error forward
                // instead of rendering a page without a chart.
                request.setAttribute("histogramXmlStr", data.get("histogramXmlStr").toString());
                request.setAttribute("cakyXmlStr", data.get("cakyXmlStr").toString());
            } catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            } catch (Exception e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            return mapping.findForward("graph");
        } else {
            request.setAttribute("errorMessage", "方法不存在!");
            return mapping.findForward("error");
        }
    }
}
