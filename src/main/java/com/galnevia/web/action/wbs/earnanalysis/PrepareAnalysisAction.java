/*
 * Picks one of two earnAnalysisService commands from the "type" parameter and exposes the finance
 * year, project name and display flag it returns. When type is "project" it runs "prepareAnalysis"
 * and first hands the parsed project ID to TranUtil through setProjectId. Any other type runs
 * "prepareAnalysisOfBar". Both send a map holding only projectID as a string. The result is
 * checked for null, fail flag and exception flag in that order, as in the other analysis actions.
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

public class PrepareAnalysisAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// Compared with equals below, so the request must carry a type parameter.
		String wbs_type = request.getParameter("type");
		
		String projectId = request.getParameter("projectID");
		HashMap reqHm = new HashMap();
		reqHm.put("projectID", projectId);
		
		
		//调用后台方法类
		String commandName = "";
		String serviceName = "earnAnalysisService";
		
		// Example: type=project&projectID=42 selects prepareAnalysis and calls setProjectId(42);
		// type=bar selects prepareAnalysisOfBar and leaves TranUtil's project ID untouched.
		if (wbs_type.equals("project")){//项目级
			commandName = "prepareAnalysis";
			// This runs before doProcess, so TranUtil already holds the parsed ID during that
			// call; only this branch requires projectID to be a decimal integer.
			tranUtil.setProjectId(Integer.parseInt(projectId));
		}else{
			commandName = "prepareAnalysisOfBar";
		}
		
		CommandResponse response2;
				
		try{
			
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
		
			HashMap responseData = response2.getData();
			String financeYear = (String)responseData.get("financeYear");
			String projectName = (String)responseData.get("projectName");
			// displayFlag is read from the response object itself, not its data map, and is boxed
			// into an Integer because request attributes must be objects.
			int displayFlag = response2.getDisplayFlag();
			
			
			request.setAttribute("financeYear",financeYear);
			request.setAttribute("projectName",projectName);
			request.setAttribute("displayFlag",new Integer(displayFlag));
		
			return mapping.findForward("success");
		
			}catch(CommandException e){
				request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
			
			}
	}
}
