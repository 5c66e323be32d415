/*
 * Struts action that builds a SearchUserVO from user search fields and paging values and calls
 * searchUserService through TranUtil.doProcess, using the operation named by the actionName
 * parameter. It forwards to success with the user list, purview and page total. It also writes the
 * entered name, employee code, department, login name and userFrom back to the request, with empty
 * strings for absent values, so the search form can be refilled. Paging errors and service
 * failures end at the error forward with an errorMessage.
 */
package com.galnevia.web.action;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.SearchUserVO;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchUserAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse response1 = null;
		HashMap param = new HashMap();

		SearchUserVO searchUser = new SearchUserVO();
		searchUser.setRoleID(request.getParameter("roleID"));

		searchUser.setUserName(request.getParameter("userName"));
		searchUser.setEmployeeCode(request.getParameter("employeeCode"));
		searchUser.setDepartmentName(request.getParameter("departmentName"));
		searchUser.setLoginName(request.getParameter("loginName"));
		// Paging is parsed before the service call. Integer.parseInt throws NumberFormatException
		// for a missing or non-numeric value, so pageSize=abc, or no pageNo at all, stops here at
		// the error forward without calling the service.
		try {
			searchUser.setPageSize(Integer.parseInt(request.getParameter("pageSize")));
			searchUser.setPageNo(Integer.parseInt(request.getParameter("pageNo")));
		} catch (NumberFormatException e) {
			request.setAttribute("errorMessage", "分页参数错误!" + e.getMessage());
			return mapping.findForward("error");
		}

		// When userFrom is absent the VO gets 2; when present it is parsed as an int.
		if (request.getParameter("userFrom") != null) {
			searchUser.setUserFrom(Integer.parseInt(request.getParameter("userFrom")));
		} else {
			searchUser.setUserFrom(2);
		}
		// accessLevel is read only when functionID is given. Without functionID the function ID
		// becomes the string 0 and no access level is set.
		if (request.getParameter("functionID") != null) {
			searchUser.setFunctionID(request.getParameter("functionID"));
			searchUser.setAccessLevel(Integer.parseInt(request.getParameter("accessLevel")));
		} else {
			searchUser.setFunctionID("0");
		}
		String purview = request.getParameter("purview");
		String userID = userInfo.getUserID();
		// The search VO travels under the key userInfo, while the session user's ID goes
		// separately under userID.
		param.put("userInfo", searchUser);
		param.put("purview", purview);

		param.put("userID", userID);
		String actionName = request.getParameter("actionName");

		try {

			// The operation name comes from the request, so this one action can drive whichever
			// searchUserService operation the page names.
			response1 = tranUtil.doProcess(param, actionName, "searchUserService", userInfo);
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response1.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"+ response1.getRetMsg());
				return mapping.findForward("error");
			} else if (response1.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			// Reached only after the null, fail-flag and exception-flag checks have all passed.
			HashMap hs = response1.getData();
			List userList = (List) hs.get("userList");

			request.setAttribute("userList", userList);
			request.setAttribute("purview", purview);

			/* 回填查询时输入的值 */
			request.setAttribute("userName", request.getParameter("userName") == null ? "": request.getParameter("userName"));
			request.setAttribute("employeeCode", request.getParameter("employeeCode") == null ? "": request.getParameter("employeeCode"));
			request.setAttribute("departmentName", request.getParameter("departmentName") == null ? "": request.getParameter("departmentName"));
			request.setAttribute("loginName", request.getParameter("loginName") == null ? "": request.getParameter("loginName"));
			// This echoes the raw parameter, so when userFrom was absent the page gets an empty
			// string, not the 2 sent to the service.
			request.setAttribute("userFrom", request.getParameter("userFrom") == null ? "": request.getParameter("userFrom"));
			// A missing pageTotal key in the response data leaves this attribute null.
			request.setAttribute("pageTotal", (Integer) hs.get("pageTotal"));

			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
