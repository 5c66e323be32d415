/*
 * Runs the getRefResourceSecond command of projectResourceService1 for the project, WBS type and
 * finance type given in the request. On success it forwards to "success" with the returned
 * allRefAccount value as a request attribute, and also puts projectID and wbsType back into the
 * request so the success view can read them. Any failure case sets errorMessage and forwards to
 * "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class GetPersonTypeSecondAction extends Action {
	
	/**
	 * Override 生存期方法
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil transtil = new TranUtil();
		String projectID = request.getParameter("projectID");
		String wbsType = request.getParameter("wbsType");
		String financeTypeID = request.getParameter("financeTypeID");
		
		// 设置varMap公共数据
		HashMap varMap = new HashMap();
		varMap.put("projectID", projectID);
		varMap.put("wbstype",wbsType);
		varMap.put("financeTypeID", financeTypeID);
		
		try {
			// 输入varMap和command name调用service方法
			CommandResponse cmdResponse = transtil.doProcess(varMap,"getRefResourceSecond","projectResourceService1",userInfo);
			
		//对executeResult进行判断
			 if(cmdResponse==null){
			 	request.setAttribute("errorMessage","没有完成调用");
			 	return (mapping.findForward("error"));
			 }
			 else if(cmdResponse.getFailFlag()){
			 	// The fail flag is tested before the exception flag, so a response with both set
			 	// gets the fail-flag prefix; in either case retMsg is appended to the message.
			 	request.setAttribute("errorMessage","调用错误信息!"+cmdResponse.getRetMsg());
			 	return (mapping.findForward("error"));
			 }
			 else if(cmdResponse.getIsException()){
				 request.setAttribute("errorMessage","调用异常信息!"+cmdResponse.getRetMsg());
				 return (mapping.findForward("error"));
			 }else{
			 	// getData is used here without a cast, so it already returns a HashMap.
			 	// allRefAccount is passed on as whatever object the command stored.
			 	HashMap resultMap = cmdResponse.getData();
			 	request.setAttribute("allRefAccount", resultMap.get("allRefAccount"));
			 	request.setAttribute("projectID",projectID);
			 	request.setAttribute("wbsType",wbsType);
			 	return mapping.findForward("success");
			 }
			
		}
		catch(CommandException e){
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return (mapping.findForward("error"));
		}

	}
}
