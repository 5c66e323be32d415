/*
 * Moves a department one level down in the structure by sending deptID to the deptStructrueDown
 * command of deptStructrueService. On success it sets the middle and right frame URLs to the
 * structure tree and title pages for that department, along with the service's message. Null,
 * failed or exceptional responses and CommandException set errorMessage and go to the error
 * forward.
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
 * @desc 更新部门到下一层
 */

public class UpdateDeptStructrueDown extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = null;
		userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tran = new TranUtil();

		HashMap reqData = new HashMap();

		String deptID = request
				.getParameter("deptID");
		reqData.put("deptID", deptID);

		try {
			CommandResponse res = tran.doProcess(reqData,
					"deptStructrueDown",
					"deptStructrueService", userInfo);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}
			// Both URLs carry the same deptID. For example, deptID 7 gives
			// /project/org/deptStructrueTreeAction.do?deptID=7 for the middle pane, so the
			// refreshed tree and the detail page show the moved department.
			request.setAttribute("middle",
					"/project/org/deptStructrueTreeAction.do?deptID=" + deptID);
			request
					.setAttribute(
							"right",
							"/project/org/deptTitle.jsp?url=/project/org/getDeptStructrueAction.do?deptID="
									+ deptID);
			request.setAttribute("successMessage", res.getRetMsg());
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}

}
