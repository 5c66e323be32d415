/*
 * Looks up reference resource data for a project and hands it to the success view as an XML
 * string. The projectID, wbsType and financeTypeID parameters go unchanged into a map.
 * TranUtil.doProcess runs that map as the getRefResource command on projectResourceService1 for
 * the session's userInfo. A null response, a fail flag, an exception flag or a CommandException
 * each put an errorMessage on the request and forward to error.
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

public class GetPersonTypeAction extends Action {
	/* 
	 * 生存期方法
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
		// The wbsType parameter is stored under the key wbstype, which differs in case from the
		// parameter name, so renaming the key changes what the command receives.
		varMap.put("wbstype",wbsType);
		varMap.put("financeTypeID", financeTypeID);
		
		try {
			CommandResponse cmdResponse = transtil.doProcess(varMap,"getRefResource","projectResourceService1",userInfo);
			
		//对executeResult进行判断
			 if(cmdResponse==null){
			 	request.setAttribute("errorMessage","没有完成调用");
			 	return (mapping.findForward("error"));
			 }		
			 else if(cmdResponse.getFailFlag()){
			 	request.setAttribute("errorMessage","调用错误信息!"+cmdResponse.getRetMsg());
			 	return (mapping.findForward("error"));
			 }
			 else if(cmdResponse.getIsException()){
				 request.setAttribute("errorMessage","调用异常信息!"+cmdResponse.getRetMsg());
				 return (mapping.findForward("error"));
			 }else{
			 	HashMap resultMap = cmdResponse.getData();
			 	// Only CommandException is caught, so a result with no xmlStr entry fails here
			 	// with a NullPointerException instead of forwarding to error.
			 	request.setAttribute("xmlStr",resultMap.get("xmlStr").toString());
			 	return (mapping.findForward("success"));
			 }
			
		}
		catch(CommandException e){
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return (mapping.findForward("error"));
		}

	}
}
