/*
 * Deletes risk item list entries in one batch: every "listID" value from the request goes, as a
 * string array, to the "delRiskItemList" command of "riskConfigService" via TranUtil. The failure
 * checks run in order: null response, then fail flag, then exception flag. Each sets
 * "errorMessage" and forwards to "error". Success forwards to "success" with no extra attributes.
 */
package com.galnevia.web.action.system.riskConfig;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelRiskItemListActin extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		// 系统信息
		UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// 当前时间
		DateUtil dateUtil = new DateUtil();
		String now = dateUtil.getTimeNow(new Date());
		// Runs before the try block, so a missing session user or a non-numeric ID throws out of
		// execute instead of reaching the CommandException handler.
		Integer userID = Integer.parseInt(ui.getUserID());
		// 请求信息
		HashMap request_map = new HashMap();
		
		// Repeated parameters all arrive here, e.g. listID=3&listID=7 gives {"3","7"}. With no
		// listID at all the array is null, and null is stored under "listIDS".
		String[] listID = request.getParameterValues("listID");
		request_map.put("listIDS", listID);
		// 响应信息
		CommandResponse response_map = null;
		try
		{
			// 发送处理请求
			response_map = tranUtil.doProcess(request_map, "delRiskItemList","riskConfigService", ui);
			if (response_map == null)// 命令调用异常
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			}
			else
			// 普通异常信息, 系统提示
			if (response_map.getFailFlag() == true) // 面向用户提醒
			{
				request.setAttribute("errorMessage", "调用错误信息!" + response_map.getRetMsg());
				return (mapping.findForward("error"));
			}
			else if (response_map.getIsException()) // 系统异常
			{
				request.setAttribute("errorMessage", "调用异常信息!" + response_map.getRetMsg());
				return (mapping.findForward("error"));
			}
			HashMap result_map = response_map.getData();
			return mapping.findForward("success");
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
