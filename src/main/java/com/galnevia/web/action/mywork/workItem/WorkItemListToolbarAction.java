/*
 * Loads toolbar permissions for a work item list page and forwards to "success" with them as
 * request attributes, or to "error" with an errorMessage. The numeric objectID picks which
 * myWorkItemService command TranUtil runs, after setObjectId gives TranUtil the same ID.
 * setProperties then copies the embedding parameters onto the request so the page can carry them
 * on.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 类说明: WorkItemList页面的权限处理
 */

public class WorkItemListToolbarAction extends Action
{

	public WorkItemListToolbarAction()
	{
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userinfo = (UserInfo)session.getAttribute("userInfo");

		String objectid = request.getParameter("objectID");
		// The request parameter is read as "projctID" but stored in the map under "projectID"; it
		// defaults to "".
		String projectid = request.getParameter("projctID");
		if(projectid == null) 
		{
			projectid = "";
		}
		HashMap map = new HashMap();
		map.put("objectID", objectid);
		map.put("projectID", projectid);
		// This action always sends an empty workItemID.
		map.put("workItemID", "");

		try
		{
			CommandResponse commandResponse = null;
			// A missing or non-numeric objectID throws NumberFormatException, which is not a
			// CommandException, so it is not caught here and leaves execute.
			int int_objectid = Integer.parseInt(objectid);		
			// IDs 2001 through 2010 each map to getWorkItemAccessForsimp1 through
			// getWorkItemAccessForsimp10. Any ID above 2010, such as 2015, uses
			// getWorkItemAccessForsimp, and 2000 or below uses getWorkItemAccess.
			if(int_objectid==2001)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp1", "myWorkItemService", userinfo);			
			}
			else if(int_objectid==2002)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp2", "myWorkItemService", userinfo);			
			}
			else if(int_objectid==2003)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp3", "myWorkItemService", userinfo);			
			}
			else if(int_objectid==2004)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp4", "myWorkItemService", userinfo);			
			}
			else if(int_objectid==2005)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp5", "myWorkItemService", userinfo);			
			}
			else if(int_objectid==2006)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp6", "myWorkItemService", userinfo);			
			}
			else if(int_objectid==2007)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp7", "myWorkItemService", userinfo);			
			}
			else if(int_objectid==2008)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp8", "myWorkItemService", userinfo);			
			}
			else if(int_objectid==2009)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp9", "myWorkItemService", userinfo);			
			}
			else if(int_objectid==2010)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp10", "myWorkItemService", userinfo);			
			}
			else if(int_objectid>2010)
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccessForsimp", "myWorkItemService", userinfo);			
			}
			else
			{
				tranUtil.setObjectId(int_objectid);
				commandResponse = tranUtil.doProcess(map, "getWorkItemAccess", "myWorkItemService", userinfo);
			}
			// The checks run in order, null response, fail flag, then exception flag; each sets
			// errorMessage and forwards to "error".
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
			request.setAttribute("access", (WorkitemAccess) data.get("access"));
			commandResponse.getDisplayFlag();
			// The displayFlag attribute is read from the data map, not from the response object.
			request.setAttribute("displayFlag", data.get("displayFlag"));
			// 参数带入到页面
			setProperties(request);
		}
		catch (CommandException e)
		{
			// Only CommandException is caught; its message is prefixed and shown on the error
			// view.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");
	}
	/**
	 * Only parameters present on the request are copied, so absent ones stay null as attributes.
	 * Most names match those WorkItemListDataAction reads, but relationid keeps its own name,
	 * which that action stores as "rid".
	 */
	public static void setProperties(HttpServletRequest request)
	{
		if (request.getParameter("isMainEntity") != null)
		{
			request.setAttribute("isMainEntity", request.getParameter("isMainEntity"));
		}
		if (request.getParameter("loadmenudata") != null)
		{
			request.setAttribute("loadmenudata", request.getParameter("loadmenudata"));
		}
		if (request.getParameter("menupageNo") != null)
		{
			request.setAttribute("menupageNo", request.getParameter("menupageNo"));
		}
		if (request.getParameter("menupageSize") != null)
		{
			request.setAttribute("menupageSize", request.getParameter("menupageSize"));
		}
		if (request.getParameter("eid") != null)
		{
			request.setAttribute("eid", request.getParameter("eid"));
		}
		if (request.getParameter("iid") != null)
		{
			request.setAttribute("iid", request.getParameter("iid"));
		}
		if (request.getParameter("reid") != null)
		{
			request.setAttribute("reid", request.getParameter("reid"));
		}
		if (request.getParameter("rtype") != null)
		{
			request.setAttribute("rtype", request.getParameter("rtype"));
		}
		if (request.getParameter("display") != null)
		{
			request.setAttribute("display", request.getParameter("display"));
		}
		if (request.getParameter("relationid") != null)
		{
			request.setAttribute("relationid", request.getParameter("relationid"));
		}
		if (request.getParameter("searchData") != null)
		{
			request.setAttribute("searchData", request.getParameter("searchData"));
		}
	}
}
