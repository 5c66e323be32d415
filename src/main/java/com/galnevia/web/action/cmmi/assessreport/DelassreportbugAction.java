/*
 * Deletes assessment report bugs. All bugID values, as a String array, and projectID as a String
 * go to the assessReportService "delassreportbug" command through TranUtil. A null response, the
 * fail flag and then the exception flag are checked in that order, each forwarding to "error" with
 * a prefixed message, and a CommandException does likewise. On success projectID and
 * assessreportid are returned to the page as Integers.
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

public class DelassreportbugAction extends Action{
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
            		HttpServletRequest request, HttpServletResponse response)
	{
        UserInfo userInfo =(UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap pParam = new HashMap();
        
        String bugID[] =request.getParameterValues("bugID"); 
		String projectID =request.getParameter("projectID");
		// assessreportid is not sent to the service; it is only converted and set on the request
		// after the call.
		String assessreportid =request.getParameter("assessreportid");
        pParam.put("bugID", bugID);
        pParam.put("projectID",projectID);
        try {
            CommandResponse cmdRp =
            tu.doProcess(pParam,
            "delassreportbug", "assessReportService", userInfo);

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
            cmdRp.getData();
            
            // Both projectID and assessreportid must parse as integers here, or new Integer throws
            // NumberFormatException, which is outside what the catch handles.
            request.setAttribute("projectID",new Integer(projectID));
            request.setAttribute("assessreportid",new Integer(assessreportid));
            return mapping.findForward("success");
      } 
      catch (CommandException e) {
	            request.setAttribute("errorMessage",
	            "未知的错误信息!"+e.getMessage());
	            return mapping.findForward("error");
      }
    
    }
	}
