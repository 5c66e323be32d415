/*
 * Builds the data for a work item list view. The object ID, view filter and menu parameter go in a
 * map to the getWorkViewField command, or to its simple-object variant, of myWorkItemService. The
 * returned field list, filters, tree view list and field configuration are copied onto the
 * request. The request is then also passed to WorkItemListToolbarAction.setProperties before the
 * success forward. Every failure, whether a bad response or any exception, ends at the error
 * forward with a message.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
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
 * 工作事项列表Action类 <br>
 * 
 * <br>
 * 
 */
public class WorkItemListAction extends Action
{
	public WorkItemListAction()
	{
	}

	/**
	 * execute
	 * 
	 * @param actionMapping
	 *            ActionMapping
	 * @param actionForm
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 */
	public ActionForward execute(
			ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String viewFilter = request.getParameter("viewFilter"); // 过滤器名称
		// Unlike the work item actions, a missing viewFilter or loadmenudata defaults to "" here,
		// not "0".
		if (viewFilter == null)
		{
			viewFilter = "";
		}
		String objectID = request.getParameter("objectID"); // 对象ID

		String loadmenudata = request.getParameter("loadmenudata"); // 菜单 ID

		if (loadmenudata == null)
		{
			loadmenudata = "";
		}
		// 封装数据
		HashMap paramMap = new HashMap();
		paramMap.put("objectID", objectID);
		paramMap.put("viewFilter", viewFilter);
		paramMap.put("loadmenudata", loadmenudata);
		try
		{
			// 调用查询方法
			CommandResponse cmdResponse = null;
			// objectID is parsed inside the try, so a missing or non-numeric value throws
			// NumberFormatException and reaches the catch-all below, giving the error forward.
			// Simple objects use getWorkViewFieldForsimp and all others use getWorkViewField; the
			// object ID is set on TranUtil first in both cases.
			if (EntityUtils.isSimpleObject(Integer.parseInt(objectID)))
			{
				tranUtil.setObjectId(Integer.parseInt(objectID));
				cmdResponse = tranUtil.doProcess(paramMap,
						"getWorkViewFieldForsimp", "myWorkItemService", userInfo);
			}
			else
			{
				tranUtil.setObjectId(Integer.parseInt(objectID));
				cmdResponse = tranUtil.doProcess(paramMap, "getWorkViewField",
						"myWorkItemService", userInfo);
			}

			if (cmdResponse == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return actionMapping.findForward("error");
			}
			else if (cmdResponse.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return actionMapping.findForward("error");
			}
			else if (cmdResponse.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return actionMapping.findForward("error");
			}
			// 提取返回数据
			HashMap resData = cmdResponse.getData();
			List fieldList = (List) resData.get("fieldList"); /* 字段 */

			// lastFilter is kept as a plain Object and passed to the view without a cast.
			Object lastFilter = resData.get("lastFilter");/* 最后的过滤器 */

			List userFilters = (List) resData.get("userFilters");/* 用户过滤器 */

			List viewFilterList = (List) resData.get("viewFilterList");/* 视图过滤器 */

			ArrayList treeViewList = (ArrayList) resData.get("treeViewList");/*
																			 * 树状视图控制
																			 */

			viewFilter = (String) resData.get("viewFilter");/* 视图过滤器 */

			// 设置返回值
			request.setAttribute("fieldList", fieldList);
			request.setAttribute("lastFilter", lastFilter);
			request.setAttribute("userFilters", userFilters);
			request.setAttribute("viewFilterList", viewFilterList);
			request.setAttribute("treeViewList", treeViewList);
			// This attribute holds the viewFilter returned by the service, which replaced the
			// request parameter read earlier.
			request.setAttribute("viewFilter", viewFilter);
			request.setAttribute("fieldConfig", resData.get("fieldConfig"));

			// setProperties runs with the same request after these attributes are set and before
			// the success forward; an exception from it also leads to the error forward.
			WorkItemListToolbarAction.setProperties(request);

			// 跳转目的地
			return actionMapping.findForward("success");
		}
		catch (Exception e)
		{
			// Any exception, including a failed parse or cast, is caught here and its message
			// appended to the error text.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return actionMapping.findForward("error");
		}

	}
}
