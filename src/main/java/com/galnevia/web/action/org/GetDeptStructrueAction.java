/*
 * Loads one department's details for display or editing. A mode of "display" selects the
 * "deptStructrueService_manager" service and records the department id on TranUtil; any other mode
 * uses "deptStructrueService". After the null, fail and exception checks, the department VO, role
 * list, trait list and department type from the response are copied onto the request. The type
 * attribute is "0" for display mode and "1" otherwise, and the existing successMessage is kept if
 * set.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.DeptInfoVO;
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

public class GetDeptStructrueAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap requestMap = new HashMap();
		String deptID = request.getParameter("deptID");
		requestMap.put("deptID", deptID);
		String commandServiceName = "";
		// The parseInt here is outside the try, so a missing or non-numeric deptID in display mode
		// throws out of execute instead of reaching the error forward.
		if (request.getParameter("mode") != null && request.getParameter("mode").equals("display")) {
			commandServiceName = "deptStructrueService_manager";
			tranUtil.setDepartmentId(Integer.parseInt(deptID));
		}
		else
			commandServiceName = "deptStructrueService";
		try {
			CommandResponse response1 = tranUtil.doProcess(requestMap,
					"getDeptInfo", commandServiceName, userInfo);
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

			// The data map must hold these keys; a missing "depttype" makes toString throw
			// NullPointerException, which the CommandException catch does not handle.
			DeptInfoVO deptInfo = (DeptInfoVO) response1.getData().get(
					"deptInfo");
			List deptRoleInfo = (List) response1.getData().get("deptRoleInfo");
			List traitList = (List) response1.getData().get("traitList");
			String depttype=response1.getData().get("depttype").toString();
			request.setAttribute("deptInfo", deptInfo);
			request.setAttribute("deptRoleInfo", deptRoleInfo);
			request.setAttribute("traitList", traitList);
			request.setAttribute("depttype", depttype);
			
			// The mode test is repeated here so the view knows which service was used: "0" for
			// display, "1" otherwise.
			if (request.getParameter("mode") != null && request.getParameter("mode").equals("display"))
				request.setAttribute("type", "0");
			else
				request.setAttribute("type", "1");
			
			// An earlier successMessage attribute wins; otherwise retMsg is used, even when it is
			// null.
			Object message = (request.getAttribute("successMessage") != null) ? request
					.getAttribute("successMessage")
					: response1.getRetMsg();
			request.setAttribute("successMessage", message);

			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
