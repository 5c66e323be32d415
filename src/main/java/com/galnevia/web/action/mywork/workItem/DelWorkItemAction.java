/*
 * Deletes one or more work items in one call. The repeated workItemID[] parameter is copied into a
 * list. That list is sent together with the model id, a loadmenudata value and the eid, iid and
 * relationid parameters, stored under entityid, entityinstid and relationid. It goes as
 * delWorkItem to myWorkItemService through TranUtil.doProcess, and the result comes back as the
 * same single-quoted success object written to the response body.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class DelWorkItemAction extends Action
{
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response)
	{

		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		try
		{
			// This has to run before any parameter is read for the UTF-8 decoding to take effect.
			request.setCharacterEncoding("utf-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		
		//删除工作项
		String objectID = request.getParameter("objectID");	//模型ID
		// The parameter name includes the brackets, so it has to match exactly the name the client
		// sends for the repeated values.
		String[] workItemIDs = request.getParameterValues("workItemID[]");	//工作项ID包
		String loadMenuData = request.getParameter("loadmenudata");
		// A missing loadmenudata becomes an empty string, so the map always carries a string under
		// that key.
		if(loadMenuData == null){
			loadMenuData = "";
		}
		String entityId = request.getParameter("eid");
		String entityInstId = request.getParameter("iid");
		String relationId = request.getParameter("relationid");
		String strRtn = "";
		try
		{
			List workItemIdList = new ArrayList(0);
			// If no workItemID[] values were sent, the array is null and reading its length throws
			// inside the try, so the request is answered with success false; an empty array sends
			// an empty list.
			for(int i = 0 ; i < workItemIDs.length ; i++){
				workItemIdList.add(workItemIDs[i]);
			}
			
			HashMap reqMap = new HashMap();
			reqMap.put("objectID", objectID);
			reqMap.put("workItemIDList", workItemIdList);
			reqMap.put("loadmenudata", loadMenuData);
			reqMap.put("entityid", entityId);
			reqMap.put("entityinstid", entityInstId);
			reqMap.put("relationid", relationId);
			
			CommandResponse resp = null;
			resp = util.doProcess(reqMap, "delWorkItem", "myWorkItemService", userInfo);
			// Each of the three failure cases is raised as an Exception so that the catch below
			// writes the failure reply with the response's message appended.
			if (resp == null)
			{
				throw new Exception("没有完成调用!");
			}
			if (resp.getFailFlag())
			{
				throw new Exception("调用错误!" + resp.getRetMsg());
			}
			if (resp.getIsException())
			{
				throw new Exception("调用错误!" + resp.getRetMsg());
			}
			resp.getData();
			
			strRtn = "{'success':true}";
		}
		catch (Exception ce)
		{
			strRtn = "{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(ce.getMessage()) + "'}";
		}
		
		try
		{
			response.getWriter().write(strRtn);
			response.getWriter().close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return actionMapping.findForward("");
	}
}
