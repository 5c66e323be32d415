/*
 * Loads one assessment report for display through the assessReportService "getassportVO" command.
 * projectID defaults to 0, while assessreportid is required; both are sent as Integers, and the
 * project id is also set on TranUtil before the call. A null response, the fail flag and then the
 * exception flag each forward to "error" with a prefixed message, as does a CommandException.
 * Success copies the report vo and its member list from the response data, with project id,
 * service message and display flag.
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

public class GetassportVOAction extends Action{
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
            		HttpServletRequest request, HttpServletResponse response)
	{
        UserInfo userInfo =(UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap pParam = new HashMap();
        
        int projectID=0;
        int assessreportid=0;
        if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
            projectID = Integer.parseInt(request.getParameter("projectID"));
        }
        // Unlike projectID, assessreportid has no check, so a missing or empty value makes
        // parseInt throw NumberFormatException before the service is called.
        assessreportid = Integer.parseInt(request.getParameter("assessreportid")); 

		pParam.put("projectID",new Integer(projectID));
        pParam.put("assessreportid", new Integer(assessreportid));
        
        // This runs outside the try, before doProcess, so the project id is in place for the call.
        tu.setProjectId(projectID);
        try {
            CommandResponse cmdRp =
            tu.doProcess(pParam,
            "getassportVO", "assessReportService", userInfo);

            if (cmdRp == null) {
            request.setAttribute("errorMessage", "没有完成调用");

            return mapping.findForward("error");
            }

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
            // reportmembertList and vo are copied as the service returned them, null if absent.
            HashMap hp = cmdRp.getData();
            request.setAttribute("reportmembertList",hp.get("reportmembertList"));
            request.setAttribute("vo",hp.get("vo"));
            request.setAttribute("projectID",new Integer(projectID));
            request.setAttribute("successMessage", cmdRp.getRetMsg());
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
