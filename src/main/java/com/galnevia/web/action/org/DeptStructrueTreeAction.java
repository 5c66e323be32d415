/*
 * Loads the department tree for the logged-in user. The user id comes from the session's userInfo
 * and is sent to the "getDeptTree" command on "deptStructrueService". The returned XML and display
 * flag are put on the request for the "success" view. The deptID parameter is not sent to the
 * service; it is only copied back into the request. A null, failed or exception response sets
 * errorMessage and forwards to "error".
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

public class DeptStructrueTreeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		// Needs a userInfo object in the session; its user id is the only key in the request map.
		String userID = userInfo.getUserID();
		String deptID = request.getParameter("deptID");
		HashMap requestMap = new HashMap();
		requestMap.put("userID", userID);
		try {
			CommandResponse response1 = tranUtil.doProcess(requestMap,
					"getDeptTree", "deptStructrueService", userInfo);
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
			// The display flag is stored as its String.valueOf text, not as the raw value.
			request.setAttribute("displayFlag", String
					.valueOf(response1.getDisplayFlag()));
			request.setAttribute("xmlStr", response1.getData().get("xmlStr")
					.toString());
			// deptID is echoed as received, so a missing parameter becomes a null attribute.
			request.setAttribute("deptID", deptID);
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
