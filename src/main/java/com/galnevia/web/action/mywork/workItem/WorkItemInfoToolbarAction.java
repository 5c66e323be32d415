/*
 * Prepares the data for a work item's toolbar. Objects for which isWorkitem4vp is false are
 * forwarded to the vocation toolbar action. All other objects are handled here: the request
 * parameters and channel are put in a map, and the object ID and work item ID select one of
 * several myWorkItemService commands. The returned status list, access object and display flag are
 * copied onto the request. The response is checked in the same null, fail and exception order as
 * the other work item actions.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.EntityUtils;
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

/**
 * 获取工作事项工具栏信息类
 * 
 * 
 */
public class WorkItemInfoToolbarAction extends Action
{
	/**
	 * execute
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 */
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID"); // 对象ID

		// objectID must parse as an integer here, before the try block. When isWorkitem4vp returns
		// false, the request is forwarded and null is returned, which tells Struts the response is
		// already handled; if the forward throws, the trace is printed and processing continues
		// with the code below.
		if(!EntityUtils.isWorkitem4vp(Integer.parseInt(objectID))) {
			try {
				request.getRequestDispatcher("/vocation/workItem/workItemInfoToolbarAction.do").forward(request, response);
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		String workItemID = request.getParameter("workItemID"); // 工作事项ID

		String projectID = request.getParameter("projectID"); // 项目ID

		// projectID defaults to "" when missing, while workItemID defaults to "0" when missing or
		// empty, because "0" takes part in choosing the command below.
		if (projectID == null)
		{
			projectID = "";
		}
		if (workItemID == null || workItemID.equals(""))
		{
			workItemID = "0";
		}
		String loadmenudata = request.getParameter("loadmenudata");

		if (loadmenudata == null)
		{
			loadmenudata = "0";
		}
		String isMainEntity = request.getParameter("isMainEntity");  //是否主实体
		String eid = request.getParameter("eid"); // 实体ID

		String iid = request.getParameter("iid"); // 实体实例ID

		String relationid = request.getParameter("relationid"); // 关系ID

		// This action exposes eid and iid under their own names and sets isMainEntity on the
		// request, but isMainEntity is not put into the parameter map.
		request.setAttribute("loadmenudata", loadmenudata);
		request.setAttribute("eid", eid);
		request.setAttribute("iid", iid);
		request.setAttribute("relationid", relationid);
		request.setAttribute("isMainEntity", isMainEntity);
		// 封装数据
		HashMap paramMap = new HashMap();

		String fromType = request.getParameter("fromType");
		String channel = request.getParameter("channel");
		// A fromType of "mywork" replaces any channel parameter with "mainPage", stores it on the
		// session's UserInfo and adds fromType to the map. Any other request clears the UserInfo
		// channel but still passes the channel parameter, or "" when absent, to the command.
		if(fromType!=null && fromType.equals("mywork")){
			channel = "mainPage";
			userInfo.setChannel(channel);//设置session中的channel
			paramMap.put("fromType", fromType);
		}else{
			userInfo.setChannel("");
		}
		if(channel==null)channel = "";
		paramMap.put("objectID", objectID);
		paramMap.put("workItemID", workItemID);
		paramMap.put("projectID", projectID);
		paramMap.put("channel", channel);
		
		try
		{
			CommandResponse cmdResponse =null;
			// 调用查询方法
			int objID=Integer.parseInt(objectID);
			// The work item ID is set on TranUtil only for a simple object with a workItemID other
			// than "0"; for example workItemID "12" on a simple object sets 12, while "0" sets
			// nothing.
			if(!"0".equals(workItemID) && EntityUtils.isSimpleObject(objID)){
				tranUtil.setWorkItemID(Integer.parseInt(workItemID));
			}
			// The command is chosen in order. workItemID "0" with a non-simple object takes
			// getWorkItemChangeStat first, whatever the ID. Otherwise IDs 2001 to 2010 each select
			// their own numbered command, any ID above 2010 selects getWorkItemChangeStatForsimp,
			// and the rest fall back to getWorkItemChangeStat. For example objID 2012 with
			// workItemID "5" calls getWorkItemChangeStatForsimp, and objID 1500 calls
			// getWorkItemChangeStat. Every branch sets the object ID on TranUtil before calling
			// doProcess.
			if ("0".equals(workItemID)&&!EntityUtils.isSimpleObject(objID))
			{
				
				tranUtil.setObjectId(objID);
				cmdResponse = tranUtil.doProcess(paramMap, "getWorkItemChangeStat",
						"myWorkItemService", userInfo);

			}else if(objID==2001){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp1","myWorkItemService", userInfo);
			}else if(objID==2002){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp2","myWorkItemService", userInfo);
			}else if(objID==2003){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp3","myWorkItemService", userInfo);
			}else if(objID==2004){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp4","myWorkItemService", userInfo);
			}else if(objID==2005){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp5","myWorkItemService", userInfo);
			}else if(objID==2006){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp6","myWorkItemService", userInfo);
			}else if(objID==2007){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp7","myWorkItemService", userInfo);
			}else if(objID==2008){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp8","myWorkItemService", userInfo);
			}else if(objID==2009){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp9","myWorkItemService", userInfo);
			}else if(objID==2010){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp10","myWorkItemService", userInfo);
			}else if(objID>2010){
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStatForsimp","myWorkItemService", userInfo);
			}else{
				tranUtil.setObjectId(objID);
				cmdResponse =tranUtil.doProcess(paramMap, "getWorkItemChangeStat","myWorkItemService", userInfo);
			}

			// The response checks run in order, so a response that is both failed and exceptional
			// reports only the fail message.
			if (cmdResponse == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (cmdResponse.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}
			else if (cmdResponse.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}
			// 提取返回数据
			HashMap resData = cmdResponse.getData();
			List statList = (List) resData.get("statList");
			com.galnevia.process.workitem.auth.WorkitemAccess workitemaccess = (com.galnevia.process.workitem.auth.WorkitemAccess) resData
					.get("access"); /* 工作事项的权限控制 */

			/* 设置返回值 */
			request.setAttribute("statList", statList);
			request.setAttribute("access", workitemaccess);
			
			// displayFlag is passed through without a cast, so the view receives whatever type the
			// service stored, or null if the key is absent.
			request.setAttribute("displayFlag", resData.get("displayFlag"));
			// 跳转目的地
			return mapping.findForward("success");
		}
		catch (CommandException e)
		{
			// Only CommandException is caught here; a non-numeric objectID already fails at the
			// check before the try block.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
