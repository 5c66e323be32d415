/*
 * Handles a request that changes a work item's status. It reads seven request parameters and
 * copies them under the same keys into a map. The map goes to TranUtil.doProcess with the command
 * uptWorkItemStat, the service myWorkItemService and the UserInfo held in the session. The outcome
 * is written straight into the response body as a single-quoted object: success true, or success
 * false with an error message.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeWorkItemStatAction extends Action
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
			// The encoding must be set before the first getParameter call, or the parameters below
			// would already have been decoded with the container's default charset.
			request.setCharacterEncoding("utf-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		
		//变更状态的必要信息
		String objectID = request.getParameter("objectID");	//模型ID
		String workItemID = request.getParameter("workItemID");	//工作项ID
		String statID = request.getParameter("statID");	//状态ID
		String userID = request.getParameter("userID");	//执行人
		String remark = request.getParameter("remark");	//状态数据
		String opName = request.getParameter("opName");	//操作人名称
		String variID = request.getParameter("variID");	//参数组合ID
		String strRtn = "";
		try
		{
			HashMap reqMap = new HashMap();
			reqMap.put("objectID", objectID);
			reqMap.put("workItemID", workItemID);
			reqMap.put("statID", statID);
			reqMap.put("userID", userID);
			reqMap.put("remark", remark);
			reqMap.put("opName", opName);
			reqMap.put("variID", variID);
			CommandResponse resp = null;
			resp = util.doProcess(reqMap, "uptWorkItemStat", "myWorkItemService", userInfo);
			// A null response, a set fail flag and a set exception flag are each turned into an
			// Exception, so that the one catch block below builds every failure reply.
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
			// The exception message passes through WebUITools.escapeJs before it is placed inside
			// the single-quoted errMessage value.
			strRtn = "{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(ce.getMessage()) + "'}";
		}
		
		try
		{
			// The reply goes into the body directly and the writer is closed here, so the caller
			// reads its answer from this text.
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
