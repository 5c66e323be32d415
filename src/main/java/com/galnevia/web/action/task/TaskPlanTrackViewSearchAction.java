/*
 * Reads the objectID request parameter and sends it in a parameter map to the
 * getTaskPlanTrackViewSearch command of taskPlanService through TranUtil. From the response it
 * copies the status list, type list, work item data and field configuration into request
 * attributes for the success view. A null response, a set fail flag, a set exception flag or a
 * CommandException each put an errorMessage attribute on the request and forward to error. They
 * are checked in that order, so the first matching case wins.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * getTaskPlanTrackViewSearch
 */
public class TaskPlanTrackViewSearchAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil      cmdUtil        = new TranUtil();
		UserInfo      userInfo   = (UserInfo) session.getAttribute("userInfo");
		
		// objectID is passed on without checks; if the parameter is absent, the map holds a null
		// value under that key.
		String objectID = request.getParameter("objectID");
		HashMap hm = new HashMap();
		hm.put("objectID",objectID);
		
		try {
			CommandResponse response_loc = null;
			response_loc = cmdUtil.doProcess(hm, "getTaskPlanTrackViewSearch", "taskPlanService",userInfo);
			if (response_loc == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response_loc.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response_loc.getRetMsg());
				return mapping.findForward("error");
			}
			if (response_loc.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response_loc.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap results = response_loc.getData();
			// Each value is cast to the type the view expects. A missing key stores a null
			// attribute, so the service must return these keys with these types.
			request.setAttribute("statlist", (List)results.get("statusList"));
			request.setAttribute("typelist", (List)results.get("typeList"));
			request.setAttribute("workItemData", (WorkitemForm)results.get("workItemData"));
			request.setAttribute("fieldConfig", (Hashtable)results.get("fieldConfig"));
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
