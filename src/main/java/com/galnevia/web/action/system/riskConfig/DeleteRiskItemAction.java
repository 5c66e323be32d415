/*
 * Deletes a single risk item. It parses the "riskItemID" parameter into a RiskItemVO and sends it
 * under key "vo" to the "delRiskItem" command of "riskConfigService" through TranUtil. On success
 * it sets the same four page attributes as the activate action, then forwards to "success". A null
 * response, the fail flag and the exception flag are checked in that order; each sets
 * "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.system.riskConfig;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.vo.RiskItemVO;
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

public class DeleteRiskItemAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 系统信息		
		UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		//当前时间
		DateUtil dateUtil = new DateUtil();
		String now = dateUtil.getTimeNow(new Date());
		// Evaluated outside the try block, so a null session user or a non-numeric user ID escapes
		// execute as a runtime exception.
		Integer userID = Integer.parseInt(ui.getUserID());
		//请求信息
		HashMap request_map = new HashMap();
		//响应信息
		CommandResponse response_map = null;
		try
		{
			
			//组织请求信息放入request_map	
			String riskItemID = request.getParameter("riskItemID");
			RiskItemVO vo = new RiskItemVO();
			// A missing or non-numeric riskItemID makes parseInt throw NumberFormatException,
			// which is not a CommandException, so it also leaves execute uncaught. A valid value
			// parses directly, e.g. "12" becomes 12.
			vo.setRiskItemID(Integer.parseInt(riskItemID));
			
			request_map.put("vo", vo);
			
			//发送处理请求
			response_map = tranUtil.doProcess(request_map, "delRiskItem" , "riskConfigService" ,ui);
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
			//页面显示信息
			request.setAttribute( "middle" , "/project/system/riskConfig/getTreeAction.do");
			request.setAttribute( "right" , "");
			request.setAttribute( "c1" , "*");
			request.setAttribute( "c2" , "0");
			
			return mapping.findForward("success");
		}catch (CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
