/*
 * Fetches conversion data for one work item through the "getTransformInfo" command of
 * myWorkItemService. It exposes five results as request attributes for the "success" view, and any
 * failure forwards to "error" with an errorMessage.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemTransformAction extends Action
{

	public WorkItemTransformAction()
	{
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userinfo = (UserInfo)session.getAttribute("userInfo");

		String objectid = request.getParameter("objectID");
		String workitemid = request.getParameter("workItemID");

		HashMap map = new HashMap();
		map.put("objectID", objectid);
		// Both IDs are passed as raw strings, and they may be null when the parameters are absent.
		map.put("workItemID", workitemid);

		try
		{
			CommandResponse commandResponse = null;
			{
				commandResponse = tranUtil.doProcess(map, "getTransformInfo", "myWorkItemService", userinfo);
			}
			// The response is checked in the same order as in the toolbar action: null, fail flag,
			// then exception flag.
			if(commandResponse == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(commandResponse.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if(commandResponse.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap data = commandResponse.getData();
			// A missing key only sets a null attribute, but a value of another type raises
			// ClassCastException, which is not caught here.
			request.setAttribute("originalList", (ArrayList)data.get("originalList"));
			request.setAttribute("convertflag", (String)data.get("convertflag"));
			request.setAttribute("workItemInfo", (WorkItemInfoVO)data.get("workItemInfo"));
			request.setAttribute("plan", (HashMap) data.get("plan"));
			request.setAttribute("statlist", (ArrayList)data.get("statlist"));
		    
		}
		catch (CommandException e)
		{
			// Only CommandException is caught; its message is prefixed for the error view.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
