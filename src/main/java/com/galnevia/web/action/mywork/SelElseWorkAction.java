/*
 * Searches the user's other work items in a date range through myWorkService's searchotherwork
 * command and turns the returned list into an XML string with AddTaskXML. It then forwards to
 * "selElseWork", echoing the search inputs back. A subType of "all" drops the name filters and
 * uses flag 0.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.AddTaskXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

//查询其他工作事务列表
public class SelElseWorkAction extends Action {

    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws ParseException, CommandException, Exception {
        HttpSession session = request.getSession();
        TranUtil tu = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("yyyy-MM-dd");

        // Missing name and date parameters default to empty strings.
        String projectName = "";
        if (request.getParameter("projectName") != null) projectName = request.getParameter("projectName");
        String taskName = "";
        if (request.getParameter("taskName") != null) taskName = request.getParameter("taskName");
        String startDate = "";
        if (request.getParameter("startDate") != null) startDate = request.getParameter("startDate");
        String endDate = "";
        if (request.getParameter("endDate") != null) endDate = request.getParameter("endDate");
        String flag = request.getParameter("flag");

        // Both dates must be yyyy-MM-dd. An empty or malformed value throws ParseException out of
        // execute before the service is called.
        Date beginDate = simpleDateFormat.parse(startDate);
        Date finishDate = simpleDateFormat.parse(endDate);
        String subType = ""; //为all时查询全部

        if (request.getParameter("subType") != null) subType = request.getParameter("subType");

        HashMap hmIn = new HashMap();
        hmIn.put("startdate", beginDate);
        hmIn.put("enddate", finishDate);
        // For "all", blank project and task names and flag 0 are sent, whatever was posted.
        if (subType.equals("all")) {
            hmIn.put("projectname", "");
            hmIn.put("taskname", "");
            hmIn.put("flag", new Integer(0));
        } else {
            hmIn.put("projectname", projectName);
            hmIn.put("taskname", taskName);
            // Otherwise flag must be an integer string. A missing or non-numeric flag throws
            // NumberFormatException out of execute.
            hmIn.put("flag", new Integer(flag));
        }
        try {
            CommandResponse html = tu.doProcess(hmIn, "searchotherwork", "myWorkService", userInfo);

            // Checks run in order: no response, then the fail flag, then the exception flag. Each
            // forwards to "error".
            if (html == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (html.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + html.getRetMsg());
                return mapping.findForward("error");
            }
            if (html.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + html.getRetMsg());
                return mapping.findForward("error");
            }
            Map hm = html.getData();

            // The otherworklist entry is passed straight to AddTaskXML.getXMLData, and the XML is
            // stored as xmlStr.
            ArrayList resultList = (ArrayList) hm.get("otherworklist");

            AddTaskXML xmlObj = new AddTaskXML();

            request.setAttribute("xmlStr", xmlObj.getXMLData(resultList));
            // The inputs go back as posted, with two exceptions. The dates are stored as parsed
            // Date objects, and flag stays the posted string even when subType is "all".
            request.setAttribute("projectName", projectName);
            request.setAttribute("taskName", taskName);
            request.setAttribute("startDate", beginDate);
            request.setAttribute("endDate", finishDate);
            request.setAttribute("flag", flag);

            return mapping.findForward("selElseWork");

        } catch (CommandException e) {

            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
