/*
 * Struts action that collects user search criteria and paging from the request into a SearchUserVO
 * and calls searchUserService through TranUtil.doProcess, using the operation named by actionName.
 * On success it forwards with the user list, purview and page total. Bad paging input, a null or
 * failed response, or a CommandException go to the error forward with an errorMessage. Unlike
 * SearchUserAction it sets no userFrom and does not echo the entered search fields back to the
 * page.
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

public class SearchUsersAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse response1 = null;
		HashMap param = new HashMap();

		SearchUserVO searchUser = new SearchUserVO();
		// 设置属性车值
		searchUser.setRoleID(request.getParameter("roleID"));

		searchUser.setUserName(request.getParameter("userName"));
		searchUser.setEmployeeCode(request.getParameter("employeeCode"));
		searchUser.setLoginName(request.getParameter("loginName"));
		searchUser.setDepartmentName(request.getParameter("departmentName"));
		// Both paging values must be present and numeric. Integer.parseInt throws
		// NumberFormatException otherwise, and that ends at the error forward before the service
		// is called.
		try {
			searchUser.setPageSize(Integer.parseInt(request.getParameter("pageSize")));
			searchUser.setPageNo(Integer.parseInt(request.getParameter("pageNo")));
		} catch (NumberFormatException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// accessLevel is parsed only alongside a functionID. With no functionID, the string 0 is
		// sent as the function ID.
		if (request.getParameter("functionID") != null) {
			searchUser.setFunctionID(request.getParameter("functionID"));
			searchUser.setAccessLevel(Integer.parseInt(request.getParameter("accessLevel")));
		} else {
			searchUser.setFunctionID("0");
		}
		String purview = request.getParameter("purview");
		// The caller's ID comes from the session user, never from a request parameter.
		String userID = userInfo.getUserID();
		param.put("userInfo", searchUser);
		param.put("purview", purview);
		param.put("userID", userID);
		String actionName = request.getParameter("actionName");

		try {

			response1 = tranUtil.doProcess(param, actionName, "searchUserService", userInfo);
			// The null check must come first, since the fail and exception checks call methods on
			// the response.
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response1.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			} else if (response1.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap hs = response1.getData();
			List userList = (List) hs.get("userList");

			request.setAttribute("userList", userList);
			request.setAttribute("purview", purview);
			// pageTotal is cast from the response data; if the key is missing the attribute is
			// null.
			request.setAttribute("pageTotal", (Integer) hs.get("pageTotal"));

			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
