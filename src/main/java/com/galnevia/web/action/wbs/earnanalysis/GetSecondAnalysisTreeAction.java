/*
 * Calls the same "analysis" command of earnAnalysisService as GetFirstAnalysisTreeAction, with the
 * same five request parameters and the session user. It then publishes the "num" and "xmlBottom"
 * entries of the result instead of the top tree. A missing response, a set fail flag, a set
 * exception flag or a CommandException each put an "errorMessage" attribute on the request and
 * return the "error" forward. The checks run in that order, and "success" is returned only after
 * both attributes are set.
 */
package com.galnevia.web.action.wbs.earnanalysis;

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

public class GetSecondAnalysisTreeAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap reqHm = new HashMap();
		
		request.getParameter("type");
		String projectId = request.getParameter("projectID");
		String startData = request.getParameter("startData");
		String planOption = request.getParameter("planOption");
		String costoption = request.getParameter("costoption");
		String eac = request.getParameter("eac");
		
		// Parameters are copied as read; an absent one is stored as a null value under its key.
		reqHm.put("projectID", projectId);
		reqHm.put("eac", eac);
		reqHm.put("costoption", costoption);
		reqHm.put("planOption", planOption);
		reqHm.put("startData", startData);
		
		
		//调用后台方法
		String commandName = "analysis";
		String serviceName = "earnAnalysisService";
		CommandResponse response2;
		try{
			// A CommandException thrown here skips every check below and goes straight to the
			// catch block.
			response2 = tranUtil.doProcess(reqHm,commandName,serviceName,userInfo);
		if (response2==null){
			request.setAttribute("errorMessage","没有完成调用");
			return mapping.findForward("error");
		}
		if (response2.getFailFlag()){//错误标识
			request.setAttribute("errorMessage","调用错误信息!"+response2.getRetMsg());
			return mapping.findForward("error");
		}
		if (response2.getIsException()){//异常标识
			request.setAttribute("errorMessage","调用异常信息!"+response2.getRetMsg());
			return mapping.findForward("error");
		}
		
		// Both entries are read from the same data map and cast to String; a missing key yields
		// null, which removes that request attribute rather than setting it.
		HashMap responseData = response2.getData();
		String num = (String)responseData.get("num");
		String xmlBottom = (String)responseData.get("xmlBottom");
		
		
		request.setAttribute("num",num);
		request.setAttribute("xmlBottom",xmlBottom);
		
		
		return mapping.findForward("success");
		
		}catch(CommandException e){
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");			
		}
	}

}
