/*
 * Deletes assessment reports. Every assessreportid value on the request is passed as a String
 * array, with projectID as a String, to the assessReportService "delassreport" command through
 * TranUtil. A null response, the fail flag and then the exception flag are checked in that order,
 * each forwarding to "error" with a prefixed message; a CommandException does the same. On success
 * the project id goes back to the page as an Integer.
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

public class DelassportVOAction extends Action{
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
            		HttpServletRequest request, HttpServletResponse response)
	{
        UserInfo userInfo =(UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap pParam = new HashMap();
        
        
        // getParameterValues yields every value of the repeated parameter, or null when none is
        // sent; the array is passed on as it is.
        String assessreportid[] =request.getParameterValues("assessreportid"); 
		String projectID =request.getParameter("projectID");
 
        pParam.put("assessreportid", assessreportid);
        pParam.put("projectID",projectID);
        try {
            CommandResponse cmdRp =
            tu.doProcess(pParam,
            "delassreport", "assessReportService", userInfo);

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
            cmdRp.getData();
            
            // projectID must be a decimal integer here, or new Integer throws
            // NumberFormatException, which the CommandException handler does not catch.
            request.setAttribute("projectID",new Integer(projectID));
            return mapping.findForward("success");
      } 
      catch (CommandException e) {
	            request.setAttribute("errorMessage",
	            "未知的错误信息!"+e.getMessage());
	            return mapping.findForward("error");
      }
	
	}
	

}
