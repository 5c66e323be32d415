/*
 * Loads one risk item and picks between two views using the "dest" parameter. The "getRiskItemVO"
 * command runs first, and its "vo" result becomes request attribute "vo". When dest is "3", a
 * second "getRiskItemList" command runs for the same item ID, its "list" result is set, and the
 * flow forwards to "successTo3"; otherwise it forwards to "successTo2". Each call's response is
 * checked for null, fail flag and exception flag in that order, and any failure or
 * CommandException forwards to "error".
 */
package com.galnevia.web.action.system.riskConfig;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.vo.RiskItemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetRiskItemVOAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// 请求信息
		String riskItemID = request.getParameter("riskitemID");
		HashMap request_map = new HashMap();
		request_map.put("riskitemID", riskItemID);
		// 响应信息
		CommandResponse response_map = null;
		try
		{
			// 发送处理请求
			response_map = tranUtil
					.doProcess(request_map, "getRiskItemVO", "riskConfigService", ui);
			if (response_map == null)// 命令调用异常
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			}
			else if (response_map.getFailFlag() == true) // 面向用户提醒
			{
				request.setAttribute("errorMessage", "调用错误信息!" + response_map.getRetMsg()); 
				return (mapping.findForward("error"));
			}
			else if (response_map.getIsException()) // 系统异常
			{
				request.setAttribute("errorMessage", "调用异常信息!" + response_map.getRetMsg());
				return (mapping.findForward("error"));
			}
			request.setAttribute("vo", (RiskItemVO) response_map.getData().get("vo"));
			// Calling equals on the literal tolerates a missing dest, which then takes the
			// successTo2 path. For example, dest=3 runs the list lookup, while dest=2 or no dest
			// does not.
			if("3".equals(request.getParameter("dest")))
			{
				HashMap request_map1 = new HashMap();
				request_map1.put("riskItemID", riskItemID);
				// 发送处理请求
				response_map = tranUtil.doProcess(request_map1, "getRiskItemList", "riskConfigService", ui);
				if (response_map == null) 
				{
					request.setAttribute("errorMessage", "没有完成调用");
					return (mapping.findForward("error"));
				}
				else if (response_map.getFailFlag() == true) // 面向用户提醒
				{
					request.setAttribute("errorMessage", "调用错误信息!" + response_map.getRetMsg());
					return (mapping.findForward("error"));
				}
				else if (response_map.getIsException()) // 系统异常
				{
					request.setAttribute("errorMessage", "调用异常信息!" + response_map.getRetMsg());
					return (mapping.findForward("error"));
				}
				request.setAttribute("list", (ArrayList) response_map.getData().get("list"));
				request.setAttribute("displayFlag", new Integer(response_map.getDisplayFlag()));
				return mapping.findForward("successTo3");
			}
			request.setAttribute("displayFlag", new Integer(response_map.getDisplayFlag()));
			return mapping.findForward("successTo2");
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
