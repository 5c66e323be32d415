/*
 * Sends five request parameters to the "analysis" command of earnAnalysisService through TranUtil
 * and exposes the returned top tree XML to the view. The user comes from the session attribute
 * "userInfo", and the parameters go unchanged into a HashMap under their own names. The response
 * is checked in a fixed order: missing, then fail flag, then exception flag. Any of these, or a
 * CommandException, sets "errorMessage" and returns the "error" forward; otherwise "xmlTop" from
 * the response data becomes a request attribute and "success" is returned.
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

public class GetFirstAnalysisTreeAction extends Action {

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
		
		// Values are stored as read, so an absent parameter becomes a null value under its key
		// rather than a missing key.
		reqHm.put("projectID", projectId);
		reqHm.put("eac", eac);
		reqHm.put("costoption", costoption);
		reqHm.put("planOption", planOption);
		reqHm.put("startData", startData);
		
		
		//调用后台方法类
		String commandName = "analysis";
		String serviceName = "earnAnalysisService";
		CommandResponse response2;
		try {
			// GetSecondAnalysisTreeAction calls this same command and service with the same map
			// but reads different keys from the result.
			response2 = tranUtil.doProcess(reqHm,commandName,serviceName,userInfo);
		
		// The null test must come first because the flag getters below are called on this object;
		// the fail flag is tested before the exception flag, so a response with both set is
		// reported with the fail-flag prefix.
		if (response2==null){
			request.setAttribute("errorMessage","没有完成调用");
			return mapping.findForward("error");
		}
		if (response2.getFailFlag()){
			request.setAttribute("errorMessage","调用错误信息!"+response2.getRetMsg());
			return mapping.findForward("error");
		}
		if (response2.getIsException()){
			request.setAttribute("errorMessage","调用异常信息!"+response2.getRetMsg());
			return mapping.findForward("error");
		}
		
		HashMap responseData = response2.getData();
		// The cast expects a String under xmlTop; if the key is absent the value is null, and
		// setting a null attribute removes it under the servlet API.
		String xmlTop = (String)responseData.get("xmlTop");
		request.setAttribute("xmlTop",xmlTop);
		
		return mapping.findForward("success");
		
		}catch(CommandException e){
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");			
		}
		
	
	}
}
