/*
 * Fetches status data for one work item from the getWorkItemStatData operation of
 * myWorkItemService. It passes the status name and its configuration table to the "success" view.
 * Every failure, including a null reply, sets errorMessage and goes to the "error" forward.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeStatAction extends Action
{
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response)
	{

		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		// getParameter gives null for absent parameters, and these nulls go into the HashMap
		// unchanged.
		String objectID = request.getParameter("objectID");
		String statID = request.getParameter("statID");
		String workItemID = request.getParameter("workItemID");
		
		HashMap reqMap = new HashMap();
		reqMap.put("objectID", objectID);
		reqMap.put("workItemID", workItemID);
		reqMap.put("statID", statID);
		
		try
		{
			CommandResponse resp = null;
			resp = util.doProcess(reqMap, "getWorkItemStatData", "myWorkItemService", userInfo);
			if (resp == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return actionMapping.findForward("error");
			}
			if (resp.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
				return actionMapping.findForward("error");
			}
			if (resp.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
				return actionMapping.findForward("error");
			}
			HashMap data = resp.getData();
			// A missing statName throws NullPointerException on toString, and a statCfg that is
			// not a Hashtable throws ClassCastException. Neither is a CommandException, so both
			// propagate out of execute.
			request.setAttribute("statName", data.get("statName").toString());
			request.setAttribute("statCfg", (Hashtable)data.get("statCfg"));
			return actionMapping.findForward("success");
		}
		catch (CommandException ce)
		{
			// Only CommandException is handled; any runtime exception from the service call is not
			// caught here.
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return actionMapping.findForward("error");
		}
	}
}
