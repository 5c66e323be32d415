/*
 * Checks a user's employee code and login name by sending them, with a user ID and the session's
 * UserInfo, to the "checkUserInfo" command of "myUserService" through TranUtil. It writes one
 * digit as the whole response body. Any failure becomes an HTTP 500 instead.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckUserInfoAction extends Action {

	public CheckUserInfoAction() {

	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("text/html;charset=gbk");
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String employeeCode = request.getParameter("EmployeeCode");
		// A missing parameter and the literal text "null" both become an empty string, so the
		// service never receives null.
		if (employeeCode == null || "null".equals(employeeCode)) {
			employeeCode = "";
		}
		String loginName = request.getParameter("LoginName");
		if (loginName == null || "null".equals(loginName)) {
			loginName = "";
		}
		String userID = request.getParameter("userID");
		if(userID == null || "null".equals(userID)){
			userID="";
		}
		try {
			HashMap params = new HashMap();
			params.put("EmployeeCode", employeeCode);
			params.put("LoginName", loginName);
			params.put("userID", userID);
			HashMap data = null;
			CommandResponse cr = tu.doProcess(params, "checkUserInfo",
					"myUserService", userInfo);
			// A null response, a fail flag or an exception flag is each rethrown, so all three end
			// in the single 500 handler below.
			if (cr == null) {
				throw new Exception("没有完成调用!");
			} else if (cr.getFailFlag()) {
				throw new Exception("调用错误!" + cr.getRetMsg());
			} else if (cr.getIsException()) {
				throw new Exception("调用错误!" + cr.getRetMsg());
			}
			data = cr.getData();
			HashMap checkMap = (HashMap) data.get("checkMap");
			// The digit encodes two flags: 0 when both EmployeeCode and LoginName map to "0", 1
			// when only EmployeeCode does, 2 when only LoginName does, and 3 when neither does. A
			// missing key counts as not "0".
			if ("0".equals(checkMap.get("EmployeeCode"))) {
				if ("0".equals(checkMap.get("LoginName"))) {
					response.getWriter().print("0");
				} else {
					response.getWriter().print("1");
				}
			} else {
				if ("0".equals(checkMap.get("LoginName"))) {
					response.getWriter().print("2");
				} else {
                    response.getWriter().print("3");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// sendError is only tried before the response is committed, because it cannot change
			// the status once output has been flushed.
			if (!response.isCommitted()) {
				try {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// Returning null tells Struts the response is already written, so no forward follows.
		return null;
	}
}
