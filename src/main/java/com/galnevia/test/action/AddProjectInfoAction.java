/*
 * Struts action that builds a ProjectInfo from request parameters and submits it through
 * TranUtil.doProcess as an "add" on "projectInfoService" for the session's userInfo. Each failure
 * sets the errorMessage request attribute and forwards to "error"; only a non-null response with
 * neither the fail flag nor the exception flag set forwards to "success".
 */
package com.galnevia.test.action;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.test.projectInfo.vo.ProjectInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddProjectInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		TranUtil tu = new TranUtil();
		Map requestData = new HashMap();
		ProjectInfo info = new ProjectInfo();
		try {
			// A missing or non-numeric projectID, such as "abc", makes parseInt throw, so the
			// command is never sent.
			info.setProjectID(Integer.parseInt(request.getParameter("projectID")));
		} catch(NumberFormatException e) {
			request.setAttribute("errorMessage",
					"未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		// The remaining fields are stored as raw strings, null when a parameter is absent, and the
		// dates are not parsed here.
		info.setProjectCode(request.getParameter("projectCode"));
		info.setProjectName(request.getParameter("projectName"));
		info.setStartDate(request.getParameter("startDate"));
		info.setEndDate(request.getParameter("endDate"));
		requestData.put("info",info);
		try {
			// A session without userInfo passes null, because casting null succeeds.
			CommandResponse cr = tu.doProcess(requestData,"add","projectInfoService",(com.galnevia.web.action.UserInfo)request.getSession().getAttribute("userInfo"));
			if(cr == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			// The fail flag is checked before the exception flag, so a response with both set gets
			// the call-error prefix.
			if(cr.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			if(cr.getIsException()) {
				request.setAttribute("errorMessage",
						"调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			return mapping.findForward("success");
		} catch(CommandException e) {
			request.setAttribute("errorMessage",
					"未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
