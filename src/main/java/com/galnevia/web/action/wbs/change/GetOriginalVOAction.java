/*
 * Loads the original records behind a change task and hands them to a view. The action reads
 * projectID and taskid from the request and sends them, with the session user, to the
 * getOriginalVO operation of changeService through TranUtil.doProcess. On success it copies four
 * entries of the response data onto the request and forwards to "success". A null response, a set
 * fail or exception flag, or a CommandException each put a prefixed errorMessage on the request
 * and forward to "error".
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class GetOriginalVOAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil util = new TranUtil();

		String projectID = request.getParameter("projectID");

		
		
		HashMap hm = new HashMap();
		
		hm.put("projectID", projectID);
		
		hm.put("taskid", request.getParameter("taskid"));
		
		
		
		try {
			CommandResponse rsp = util.doProcess(hm, "getOriginalVO",
					"changeService", userInfo);
			// The null check has to come first, because the flag getters below would throw a
			// NullPointerException on a null response.
			if (rsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (rsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ rsp.getRetMsg());
				return mapping.findForward("error");
			}
			if (rsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ rsp.getRetMsg());
				return mapping.findForward("error");
			}
			// An entry missing from the data map becomes a null attribute. A value that is not an
			// ArrayList throws a ClassCastException, and this method does not catch it.
			HashMap map = rsp.getData();
			request.setAttribute("originalList", (ArrayList)map.get("originalList"));
			 request.setAttribute("statlist", (ArrayList) map.get(
             "statlist"));
			 request.setAttribute("typelist", (ArrayList) map.get(
             "typelist"));
			 // displayFlag is passed through uncast, so the view receives it with whatever type
			 // the service stored.
			 request.setAttribute("displayFlag", map.get(
             "displayFlag"));
				return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		}
		
	}
}
