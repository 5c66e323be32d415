/*
 * Loads one assessment report bug through the assessReportService "getassreportbug" command.
 * bugID, projectID and assessreportid each default to 0 when missing or empty, but only bugID and
 * projectID are sent to the service. A null response, the fail flag and then the exception flag
 * each forward to "error" with a prefixed message, and a CommandException does the same. On
 * success the bug vo from the response, both ids and the display flag are set on the request.
 */
package com.galnevia.web.action.cmmi.assessreport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetassreportbugAction extends Action{
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
            		HttpServletRequest request, HttpServletResponse response)
	{
        UserInfo userInfo =(UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap pParam = new HashMap();
        
        int projectID=0;
        int assessreportid=0;
        int bugID =0;
        // Each id uses the same rule: absent or empty gives 0, while a non-numeric value makes
        // parseInt throw NumberFormatException, which is outside the try block.
        if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
            projectID = Integer.parseInt(request.getParameter("projectID"));
        }
        if (request.getParameter("bugID") != null && !request.getParameter("bugID").equals("")) {
            bugID = Integer.parseInt(request.getParameter("bugID"));
        }
        if (request.getParameter("assessreportid") != null && !request.getParameter("assessreportid").equals("")) {
            assessreportid = Integer.parseInt(request.getParameter("assessreportid"));
        }
        // assessreportid is not in pParam; it is parsed only so it can be set on the request after
        // the call.
        pParam.put("bugID",new Integer(bugID));
        pParam.put("projectID",new Integer(projectID));

        try {
            CommandResponse cmdRp =
            tu.doProcess(pParam,
            "getassreportbug", "assessReportService", userInfo);

            if (cmdRp == null) {
            request.setAttribute("errorMessage", "没有完成调用");

            return mapping.findForward("error");
            }

            // The fail flag is checked before the exception flag, so a response with both set
            // shows the fail message.
            if (cmdRp.getFailFlag()) {
	            request.setAttribute("errorMessage",
	            "调用错误信息!"+cmdRp.getRetMsg());
	            	return mapping.findForward("error");
            }
            
            if (cmdRp.getIsException()) {
                request.setAttribute(
                "errorMessage",
                "调用异常信息!"+cmdRp.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap hp = cmdRp.getData();
            // The ids set here are the parsed request values, 0 for any that were missing, not
            // values from the response.
            request.setAttribute("assessreportid",new Integer(assessreportid));
            request.setAttribute("projectID",new Integer(projectID));
            request.setAttribute("vo",hp.get("vo"));
            request.setAttribute("displayFlag",
            new Integer(cmdRp.getDisplayFlag()));
            return mapping.findForward("success");
      } 
      catch (CommandException e) {
            request.setAttribute("errorMessage",
            "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
      }

	}

}
