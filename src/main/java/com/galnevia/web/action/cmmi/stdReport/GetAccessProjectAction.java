/*
 * Struts action that calls "getAccessProject" on "stdReportService" with an empty command map and
 * the session's UserInfo. On success it stores the returned "projectList" in the request as
 * "accessProject" and forwards to "success". A null response, a fail flag, an exception flag or a
 * CommandException each set "errorMessage" and forward to "error".
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAccessProjectAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		// The map stays empty, so only userInfo differs between calls.
		HashMap commandMap = new HashMap();
		try {
			CommandResponse cres = 
				tu.doProcess(commandMap, "getAccessProject", "stdReportService", userInfo);
			
			// The checks run in order: missing response, then fail flag, then exception flag. Only
			// a response that passes all three is read.
			if (cres == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (cres.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cres.getRetMsg());
				return mapping.findForward("error");
			}
			else if (cres.getIsException()) { 
				request.setAttribute("errorMessage", "调用异常信息!" + cres.getRetMsg());
				return mapping.findForward("error");
			}
			else {
				//拿到的项目列表放到request
				List projectList = (List) cres.getData().get("projectList");
				// The list is stored as returned, under a name different from the service key.
				request.setAttribute("accessProject", projectList);
				
				return mapping.findForward("success");
			}
		}
		catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
	
}
