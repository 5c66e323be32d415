/*
 * Builds a project's task tree. Filter parameters are defaulted and packed with the session user's
 * ID, then sent as the initTaskTreeGanter command to taskManageService. Response data and the
 * effective filter values become request attributes. The returned XML string is reparsed and
 * rewritten with gb2312 encoding, and the command name also names the success forward. A null
 * response, a fail or exception flag, a CommandException or any other exception forwards to
 * "error" with a message.
 */
package com.galnevia.web.action.task;

import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class InitTaskTreeAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
        String projectID = request.getParameter("projectID");
        String projectName = request.getParameter("projectName");
        // The typeID and parentID attributes set later come from the response data, not from these
        // parameters.
        request.getParameter("typeID");
        request.getParameter("parentID");
        String taskVer = request.getParameter("taskver");
        // A missing taskver becomes "0", which is sent to the service and echoed back as the
        // taskver attribute.
        if (taskVer == null) {
            taskVer = "0";
        }
        String taskType = request.getParameter("taskType");
        String newTaskType = request.getParameter("newtaskType");
        String taskDate = request.getParameter("taskDate");
        String resource = request.getParameter("resource");
        String startdate = request.getParameter("startdate");
        String enddate = request.getParameter("enddate");

        // If any one of these four is missing, all filters reset together, including startdate and
        // enddate. For example, taskType=2 without taskDate is sent as taskType "0".
        if ((taskType == null) || (taskDate == null) || (resource == null) ||
                (newTaskType == null)) {
            taskType = "0";
            taskDate = "0";
            resource = "0";
            startdate = "";
            enddate = "";
            newTaskType = "-100";
        }

        String cmdName = "initTaskTreeGanter";
        // The taskID comes from the "id" parameter and is only echoed back as an attribute; it is
        // not sent to the service.
        String taskID = request.getParameter("id");
        final HashMap map = new HashMap();
        map.put("projectID", projectID);
        map.put("projectName", projectName);
        map.put("taskver", taskVer);
        map.put("taskType", taskType);
        map.put("newtaskType", newTaskType);
        map.put("taskDate", taskDate);
        map.put("resource", resource);
        map.put("startdate", startdate);
        map.put("enddate", enddate);
        map.put("userID", userinfo.getUserID());
        // flag is passed through as received and may be null.
        map.put("flag", request.getParameter("flag"));

        try {
            // A non-numeric projectID throws NumberFormatException here, which the general
            // Exception catch turns into the error forward.
            tran.setProjectId(Integer.parseInt(projectID));

            CommandResponse cr = tran.doProcess(map, cmdName,
                    "taskManageService", userinfo);

            if (cr == null) {
                request.setAttribute("errorMessage", "没有完成调用");

                return mapping.findForward("error");
            } else if (cr.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());

                return mapping.findForward("error");
            } else if (cr.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());

                return mapping.findForward("error");
            }

            HashMap m = cr.getData();

            request.setAttribute("projectID", projectID);
            request.setAttribute("projectName", (String) m.get("projectName"));
            request.setAttribute("checkoutflag",
                (String) m.get("checkoutflag"));
            request.setAttribute("pptype", (String) m.get("pptype"));
            request.setAttribute("typeID", (String) m.get("typeID"));
            // The parentID attribute is filled from the response's "parentProject" key.
            request.setAttribute("parentID",
                (String) m.get("parentProject"));
            request.setAttribute("conditionFlag",
                (String) m.get("conditionFlag"));
            request.setAttribute("timesheetflag",
                (String) m.get("timesheetflag"));
            request.setAttribute("taskID", taskID);
            request.setAttribute("taskType", taskType);
            request.setAttribute("taskDate", taskDate);
            request.setAttribute("resource", resource);
            request.setAttribute("startdate", startdate);
            request.setAttribute("newtaskType", newTaskType);
            request.setAttribute("enddate", enddate);
            request.setAttribute("pjres", (ArrayList) m.get("pjres"));

            // Passing the XML through a JDOM Document and raw-format output rewrites it with
            // gb2312 as the declared encoding. Anything createDocument throws is caught by the
            // general Exception handler.
            XMLUtils xutils = new XMLUtils();
            Document doc = xutils.createDocument((String) m.get("xmlStr"));
            request.setAttribute("xmlStr",
                new XMLOutputter(Format.getRawFormat().setEncoding("gb2312")).outputString(doc));
            
            
            request.setAttribute("canCopy",(Boolean)m.get("canCopy"));
            request.setAttribute("taskver",taskVer);
            request.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));

            // The command name doubles as the forward name, so changing cmdName changes both the
            // service command and the target view.
            return mapping.findForward(cmdName);
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

            return mapping.findForward("error");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

            return mapping.findForward("error");
        }
    }
}
