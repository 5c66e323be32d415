/*
 * Loads one charac group by the characGroupID request parameter for display. The id is wrapped in
 * a map and sent as the getCharacGorup command of characManageService, run through TranUtil with
 * the session's UserInfo. A null response, a fail flag or an exception flag each set errorMessage
 * and pick the error forward, checked in that order. Otherwise the group, the display flag and a
 * success message go on the request for the getCharacGorup forward.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vo.CharacGroupVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetCharacGorupAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//1.从session中获取UserInfo信息
		HttpSession userSession = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) userSession.getAttribute("userInfo");
		//2.获取用户表单数据
		String characGroupID = request.getParameter("characGroupID");
		
		//3.封装请求数据到Map
		HashMap request_data = new HashMap();
		request_data.put("characGroupID", characGroupID);
		try {
		    CommandResponse cmdResponse = null;
			// The parameter is passed as received, so a missing value reaches the service as a
			// null map entry.
			cmdResponse = tranUtil.doProcess(request_data, "getCharacGorup", "characManageService", userInfo);
			
			if (cmdResponse == null) {
				//这里不应该为空
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if(cmdResponse.getFailFlag()){
				//具体命令失败信息
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if(cmdResponse.getIsException()){
				//具体命令调用时发生的异常信息
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("characGroup", (CharacGroupVO)cmdResponse.getData().get("characGroup"));
			request.setAttribute("displayFlag",new Integer(cmdResponse.getDisplayFlag()));
			// A successMessage already on the request wins over this command's return message, so
			// an earlier message is kept.
			request.setAttribute("successMessage",request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : cmdResponse.getRetMsg());
			
			
			return mapping.findForward("getCharacGorup");
			
		}catch(CommandException ce){
			// Only CommandException is caught here, and other runtime errors propagate to Struts.
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		
	}
	
}
