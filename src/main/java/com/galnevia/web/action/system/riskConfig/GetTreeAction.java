/*
 * Fetches the risk item tree as an XML string: an empty request map goes to the "getTreeXML"
 * command of "riskConfigService" through TranUtil. The result's "xmlStr" entry and the response's
 * display flag are set as request attributes, then the action forwards to "success". A null
 * response, the fail flag, the exception flag (checked in that order) or a CommandException each
 * set "errorMessage" and forward to "error".
 */
package com.galnevia.web.action.system.riskConfig;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetTreeAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 系统信息		
		UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		//请求信息
		HashMap request_map = new HashMap();
		//响应信息
		CommandResponse response_map = null;
		try
		{
			//发送处理请求
			response_map = tranUtil.doProcess(request_map, "getTreeXML" , "riskConfigService" ,ui);
	    	if (response_map == null)// 命令调用异常
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			} else // 普通异常信息, 系统提示
			if (response_map.getFailFlag() == true) // 面向用户提醒
			{
				request.setAttribute("errorMessage", "调用错误信息!"+response_map.getRetMsg());
				return (mapping.findForward("error"));
			} else if (response_map.getIsException()) // 系统异常
			{
				request.setAttribute("errorMessage", "调用异常信息!"+response_map.getRetMsg()); 
				return (mapping.findForward("error"));
			}
			HashMap result_map = response_map.getData();
			//处理返回result_map信息 -- 用于页面显示
			request.setAttribute("xmlStr", (String)result_map.get("xmlStr"));
			request.setAttribute("displayFlag", new Integer(response_map.getDisplayFlag()));
			
			return mapping.findForward("success");
		}catch (CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
