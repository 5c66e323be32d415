/*
 * Loads one work item for display. It reads the request parameters and fills in defaults, then
 * passes them in a map to the getWorkItem command of myWorkItemService through TranUtil. It copies
 * each part of the returned data onto the request for the view. A null response, a fail flag or an
 * exception flag sends the request to the error forward with a message, and otherwise it goes to
 * success.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 工作事项信息Action类
 * 
 * 
 */
public class WorkItemInfoAction extends Action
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
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID"); // 对象ID

		String workItemID = request.getParameter("workItemID"); // 工作事项ID

		// An absent or empty workItemID becomes "0", so the command always receives a value; for
		// example workItemID="" is sent as "0".
		if (workItemID == null || workItemID.equals(""))
		{
			workItemID = "0";
		}
		String loadmenudata = request.getParameter("loadmenudata");

		// Only a missing parameter defaults to "0"; an empty string is kept as is, and since
		// neither "0" nor "" equals "1", both later take the branch without simple object data.
		if (loadmenudata == null)
		{
			loadmenudata = "0";
		}
		String eid = request.getParameter("eid"); // 实体ID

		String iid = request.getParameter("iid"); // 实体实例ID

		String relationid = request.getParameter("relationid"); // 关系ID

       String isMainEntity = request.getParameter("isMainEntity");  //是否主实体
		
		// The entity and instance IDs reach the view as mentityid and mentityinstid, while the
		// parameter map keeps the names eid and iid; isMainEntity goes only into the map, not onto
		// the request.
		request.setAttribute("loadmenudata", loadmenudata);
		request.setAttribute("mentityid", eid);
		request.setAttribute("mentityinstid", iid);
		request.setAttribute("relationid", relationid);
		// 封装数据
		HashMap paramMap = new HashMap();
		paramMap.put("objectID", objectID);
		paramMap.put("workItemID", workItemID);
		paramMap.put("loadmenudata", loadmenudata);
		paramMap.put("eid", eid);
		paramMap.put("iid", iid);
		paramMap.put("relationid", relationid);
		paramMap.put("isMainEntity", isMainEntity);
		try
		{
			// 调用查询方法
			CommandResponse cmdResponse = null;
			cmdResponse = tranUtil.doProcess(paramMap, "getWorkItem",
					"myWorkItemService", userInfo);

			// The three checks run in this order, so a response that is both failed and
			// exceptional reports only the fail message.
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
			ArrayList statlist = (ArrayList) resData.get("statlist"); /* 获取状态 */

			ArrayList typelist = (ArrayList) resData.get("typelist"); /* 获取类别 */

			WorkitemForm workItemData = (WorkitemForm) resData
					.get("workItemData"); /* 获取工作事项信息 */

			Hashtable fieldConfig = (Hashtable) resData.get("fieldConfig"); /*
																			 * 字段配置
																			 */

			com.galnevia.process.workitem.auth.WorkitemAccess workitemaccess = (com.galnevia.process.workitem.auth.WorkitemAccess) resData
					.get("access"); /* 工作事项的权限控制 */

			Hashtable statCfgList = (Hashtable) resData.get("statCfgList"); /* 状态变更 */

			Hashtable initStatCfg = (Hashtable) resData.get("initStatCfg"); /*
																			 * 初始状态变更
																			 */

			Vector roleVector = (Vector) resData.get("roleVector");/* 角色 */

			Vector simpobjRoleVector = (Vector) resData.get("simpobjRoleVector"); /*
																				 * 简单对象角色
																				 */

			// 设置返回值

			request.setAttribute("statlist", statlist);
			request.setAttribute("typelist", typelist);
			request.setAttribute("workItemData", workItemData);
			request.setAttribute("fieldConfig", fieldConfig);
			request.setAttribute("access", workitemaccess);
			request.setAttribute("statCfgList", statCfgList);
			request.setAttribute("initStatCfg", initStatCfg);
			request.setAttribute("roleVector", roleVector);
			request.setAttribute("simpobjRoleVector", simpobjRoleVector);

			// With loadmenudata "1" the response must hold a simpobj map whose simpobjID,
			// simpobjName and propertyName entries are all non-null, because each is converted
			// with toString. Any other value gives the fixed values "-1", "" and "", so the view
			// finds all three attributes on both paths.
			if ("1".equals(loadmenudata))
			{/*通过特殊的链接定位过来的*/
                HashMap mainData = (HashMap)resData.get("simpobj");
                //简单对象ID
                request.setAttribute("simpobjID",mainData.get("simpobjID").toString());
                //简单对象名称
                request.setAttribute("simpobjName",mainData.get("simpobjName").toString());
                //实例的名称属性
                request.setAttribute("propertyName",mainData.get("propertyName").toString());
			}
			else
			{
				//简单对象ID
                request.setAttribute("simpobjID","-1");
                //简单对象名称
                request.setAttribute("simpobjName","");
                //实例的名称属性
                request.setAttribute("propertyName","");
			}
			// 跳转目的地
			return mapping.findForward("success");
		}
		catch (CommandException e)
		{
			// Only CommandException from doProcess is turned into the error forward here, with its
			// message appended to a fixed prefix.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
