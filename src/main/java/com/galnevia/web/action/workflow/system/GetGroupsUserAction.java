/*
 * Asks searchGroupService for getGroupsUser with the groupIDs parameter and an optional
 * quick-search text. It forwards to success with userlist, groupsname and the original groupIDs.
 * Failures set errorMessage and forward to error without writing a body. Only CommandException is
 * caught.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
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


public class GetGroupsUserAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		HashMap hmIn = new HashMap();
		String groupIDs = request.getParameter("groupIDs");
		String quickSearchText = request.getParameter("quickSearchText");
		// A missing search text becomes the empty string, so the service always receives a string.
		// The text is not trimmed.
		if(quickSearchText == null) quickSearchText = "";
		// The groupIDs parameter is sent under the singular key groupID.
		hmIn.put("groupID", groupIDs);
		hmIn.put("quickSearchText", quickSearchText);
		try {
			CommandResponse cr = null;
			cr = util.doProcess(hmIn, "getGroupsUser", "searchGroupService", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap hm = cr.getData();
			request.setAttribute("userlist", (List) hm.get("userlist"));
			// groupsname must be a String and userlist a List, or the cast throws an exception
			// that is not caught here.
			request.setAttribute("groupsname", (String) hm.get("groupsname"));
			// groupIDs is echoed from the request, not from the service data.
			request.setAttribute("groupIDs", groupIDs);
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
