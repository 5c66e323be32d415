/*
 * Creates a risk item from the "itemName", "parentRiskItemID" and "valueScope" parameters. They
 * fill a RiskItemVO that goes under key "vo" to the "insertRiskItem" command of
 * "riskConfigService" via TranUtil. After the null, fail-flag and exception-flag checks, it sets
 * page attributes whose "middle" path carries the ID returned by the command, then forwards to
 * "success". Those checked failures and a CommandException set "errorMessage" and forward to
 * "error".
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

public class InsertRiskItemAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 系统信息		
		UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		//当前时间
		DateUtil dateUtil = new DateUtil();
		String now = dateUtil.getTimeNow(new Date());
		// Parsed outside the try block, so a missing session user or a non-numeric user ID escapes
		// execute.
		Integer userID = Integer.parseInt(ui.getUserID());
		//请求信息
		HashMap request_map = new HashMap();
		//响应信息
		CommandResponse response_map = null;
		try
		{
			//组织请求信息放入request_map	
			String itemName = request.getParameter("itemName");
			String parentRiskItemID = request.getParameter("parentRiskItemID");
			String valueScope = request.getParameter("valueScope");
			RiskItemVO vo = new RiskItemVO();
			vo.setItemName(itemName);
			// Only the parent ID is parsed: a missing or non-numeric value throws
			// NumberFormatException, which the CommandException handler does not catch. The name
			// and scope pass through as strings and may be null.
			vo.setParentRiskItemID(Integer.parseInt(parentRiskItemID));
			vo.setValueScope(valueScope);
			
			request_map.put("vo", vo);
			
			//发送处理请求
			response_map = tranUtil.doProcess(request_map, "insertRiskItem" , "riskConfigService" ,ui);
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
			request.setAttribute( "middle" , "/project/system/riskConfig/getTreeAction.do?riskitemID="+result_map.get("riskitemID"));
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
