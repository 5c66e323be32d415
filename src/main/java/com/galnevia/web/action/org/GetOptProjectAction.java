/*
 * Fetches the project list of a department as XML through the "queryDeptProject" command on
 * "deptManageService". The request type is always "1", and the department id is recorded on
 * TranUtil before the call. A missing or empty deptID defaults to "0". After the null, fail and
 * exception checks, the display flag and xmlStr go onto the request, and control forwards to
 * "success".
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

public class GetOptProjectAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		String deptID = request.getParameter("deptID");
		// Defaulting to "0" keeps parseInt from seeing null or "", but other non-numeric text
		// still fails there.
		if(deptID==null ||deptID.equals("") ){
			deptID="0";
		}
		HashMap requestMap = new HashMap();
		requestMap.put("deptID", deptID);
		// The type is fixed at "1" here, unlike GetDeptResTeamAction, which takes it from the
		// request.
		requestMap.put("type", "1");
		try {
			// NumberFormatException from parseInt is not a CommandException, so it is not caught
			// below and leaves execute.
			tranUtil.setDepartmentId(Integer.parseInt(deptID));
			CommandResponse response1 = tranUtil.doProcess(requestMap,
					"queryDeptProject", "deptManageService", userInfo);
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}

			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("displayFlag", String
					.valueOf(response1.getDisplayFlag()));			
			request.setAttribute("xmlStr", response1.getData().get("xmlStr")
					.toString());
			// successMessage is filled from retMsg only when nothing set it earlier and no
			// "message" parameter was sent.
			if (request.getAttribute("successMessage") == null
					&& request.getParameter("message") == null) {
				request.setAttribute("successMessage", response1.getRetMsg());
			}
			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
