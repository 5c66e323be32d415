/*
 * Loads one change record for a read-only page and hands it to the view through request
 * attributes. The change and project IDs come from request parameters, and the user comes from the
 * session. TranUtil sends these to the getTsChangeVo command of changeTsService, with the flow and
 * step fixed at "0". A successful reply is copied into request attributes for the "success"
 * forward. A null reply, a fail flag, an exception flag or a CommandException sets errorMessage
 * and selects "error".
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.change.vo.ChangeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetTsReadChangeVOAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// UserInfo must already be in the session under "userInfo". If it is absent, the later
		// getUserID call throws a NullPointerException, which this method does not catch.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tutil = new TranUtil();

		String objectID = request.getParameter("objectID");
		// A missing or empty parameter becomes "0", so the service always gets a string; projectID
		// is handled the same way below.
		if ((objectID == null) || (objectID.equals("")))
			objectID = "0";
		String projectID = request.getParameter("projectID");
		if ((projectID == null) || (projectID.equals("")))
			projectID = "0";
		HashMap hm = new HashMap();
		// The request's objectID is sent to the service under the key changeID.
		hm.put("changeID", objectID);
		hm.put("projectID", projectID);
		hm.put("userID", userInfo.getUserID());
		hm.put("userName", userInfo.getUserName());
		hm.put("flowid", "0");
		hm.put("stepid", "0");
		try {
			CommandResponse resp = tutil.doProcess(hm, "getTsChangeVo", "changeTsService", userInfo);
			// The checks run in order: no reply, then the fail flag, then the exception flag, each
			// with its own message prefix and the service's retMsg.
			if (resp == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap retMap = resp.getData();
				// Each cast throws ClassCastException if the reply holds another type, and only
				// CommandException is caught here.
				request.setAttribute("vo", (ChangeVO) retMap.get("vo"));
				request.setAttribute("changeID",
						(String) retMap.get("changeID"));
				request.setAttribute("projectName",
						(String) retMap.get("projectName"));
				request.setAttribute("projectType",
						(String) retMap.get("projectType"));
				request.setAttribute("changecodeFlag",
						(String) retMap.get("changecodeFlag"));
				request.setAttribute("newadd", (String) retMap.get("newadd"));
				request.setAttribute("convertflag",
						(String) retMap.get("convertflag"));
				request.setAttribute("statlist", (ArrayList) retMap
						.get("statlist"));
				request.setAttribute("typelist", (ArrayList) retMap
						.get("typelist"));
				request.setAttribute("domainHM", (HashMap) retMap
						.get("domainHM"));
				request.setAttribute("userID", userInfo.getUserID());
				request.setAttribute("userName", userInfo.getUserName());
				request.setAttribute("componentid", retMap.get("componentid"));
				request.setAttribute("flowid", retMap.get("flowid"));
				request.setAttribute("steplist", retMap.get("steplist"));
				// The service message becomes successMessage only when no earlier step set one and
				// no message parameter came in.
				if ((request.getAttribute("successMessage") == null)
						&& (request.getParameter("message") == null)) {
					request.setAttribute("successMessage", resp.getRetMsg());
				}
				request.setAttribute("traitList",(ArrayList)resp.getData().get("traitList"));

				return mapping.findForward("success");
			}

		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
