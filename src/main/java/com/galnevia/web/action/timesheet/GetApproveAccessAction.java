/*
 * Queries the timeSheetDataService "getApproveAccess" command for the project named by projectID
 * and prints the returned JSON. Unlike the sibling actions, a failed or exceptional command
 * response prints the service's own message. Only thrown exceptions print the word "failed". Every
 * path, success included, returns the forward named by the empty string.
 */
package com.galnevia.web.action.timesheet;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetApproveAccessAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(getClass().getName());
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap<String, String> hm = new HashMap<String, String>();
        try {
			// projectID is the only value sent, and it is stored as null when the parameter is
			// missing.
			hm.put("projectID", request.getParameter("projectID"));
			CommandResponse cr = tranUtil.doProcess(hm, "getApproveAccess", "timeSheetDataService", userInfo);
			if (cr == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                // println adds a line separator after the message, whereas the success path uses
                // print.
                response.getWriter().println("没有完成调用");
                return actionMapping.findForward("");
			}
			if (cr.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
                response.getWriter().println(cr.getRetMsg());
                return actionMapping.findForward("");
            }
            if (cr.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
                response.getWriter().println(cr.getRetMsg());
                return actionMapping.findForward("");
            }	
            //输出结果
            HashMap<String, String> data = cr.getData();
            // On success, control falls through the try block to the final return instead of
            // returning inside it.
            response.getWriter().print(data.get("returnJson"));   
		
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			try {
				response.getWriter().print("failed");
			} catch (IOException e1) {
			}
			return actionMapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			try {
				response.getWriter().print("failed");
			} catch (IOException e1) {
			}
			return actionMapping.findForward("");
		}   	
		return actionMapping.findForward("");
	}

}
