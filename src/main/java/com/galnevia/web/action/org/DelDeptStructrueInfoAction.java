/*
 * Deletes the department given by the deptID parameter through deptStructrueService's
 * delDeptStructrue command. On success it sets the "middle" and "right" view paths to the
 * department tree action and to the title page for deptID=1, then forwards to "success". A missing
 * response or a failure flag sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.org;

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

/**
 * 删除部门
 */
public class DelDeptStructrueInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		HashMap params = new HashMap();
		// deptID is passed through as a raw string, so an absent parameter reaches the service as
		// null.
		params.put("deptID", request.getParameter("deptID"));
		try {
			CommandResponse cr = util.doProcess(params, "delDeptStructrue",
					"deptStructrueService", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			// These path attributes are set only after the three failure checks pass, so the error
			// page never receives them.
			request.setAttribute("middle", "/project/org/deptStructrueTreeAction.do");
			request.setAttribute("right", "/project/org/deptTitle.jsp?url=/project/org/getDeptStructrueAction.do?deptID=1");
			request.setAttribute("successMessage", cr.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
