/*
 * Deletes one or more attachment links of a work item. The IDs arrive as the repeated fileInfoID[]
 * parameter and are sent with the model and work item IDs to the delWorkItemFile operation of
 * myWorkItemService. The outcome is written as a single-quoted JSON-like success or failure body,
 * and the action returns the forward named by the empty string.
 */
package com.galnevia.web.action.mywork.workItem;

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

public class DelWorkItemFileAction extends Action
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
			// The encoding must be set before any parameter is read, or it does not affect the
			// decoding.
			request.setCharacterEncoding("utf-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		
		//删除工作项附件
		String objectID = request.getParameter("objectID");	//模型ID
		String workItemID = request.getParameter("workItemID");	//工作项ID
		// This is null when no fileInfoID[] parameter is sent; the loop then throws
		// NullPointerException inside the try block, and the client receives a failure body.
		String[] fileInfoIDs = request.getParameterValues("fileInfoID[]");	//附件关联关系ID
		String strRtn = "";
		try
		{
			// The list keeps request order and any duplicates; for example ["3","3"] is sent as
			// two entries under fileInfoIDList.
			List fileInfoIdList = new ArrayList(0);
			for(int i = 0 ; i < fileInfoIDs.length ; i++){
				fileInfoIdList.add(fileInfoIDs[i]);
			}
			
			HashMap reqMap = new HashMap();
			reqMap.put("objectID", objectID);
			reqMap.put("workItemID", workItemID);
			reqMap.put("fileInfoIDList", fileInfoIdList);
			
			CommandResponse resp = null;
			resp = util.doProcess(reqMap, "delWorkItemFile", "myWorkItemService", userInfo);
			if (resp == null)
			{
				// Null, fail-flag and exception replies become exceptions so that one catch
				// produces every failure body.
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
			// The exception message, including any service retMsg, is embedded in errMessage.
			strRtn = "{'success':false,'errMessage':'错误信息:" + ce.getMessage() + "'}";
		}
		
		try
		{
			// IOException while writing is only printed; the forward is still returned.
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
