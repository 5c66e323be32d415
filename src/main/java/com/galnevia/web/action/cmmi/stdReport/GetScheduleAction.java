/*
 * Serves a schedule report page: it reads the project and view parameters from the request,
 * substituting "0" for missing ones, and asks the "stdReportService" backend for either the global
 * schedule or one project's schedule. The backend response is checked for failure before the page
 * values are stored as request attributes and the request is forwarded to "success"; each failure
 * forwards to "error" with a message.
 */
package com.galnevia.web.action.cmmi.stdReport;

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

public class GetScheduleAction extends Action {

	/**
	 * Control returns through exactly one forward, "success" or "error", and "error" always comes
	 * with an errorMessage attribute.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm from,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();	
		
		//---------------------------接收界面参数-------------------------------//
		String projectID = request.getParameter("projectID"); //项目ID
		// A missing projectID becomes "0", which selects the global schedule branch below.
		if(projectID==null)
			projectID="0";
		
		String jizhunType = request.getParameter("jizhunType");
		String jiaodu = request.getParameter("jiaodu");
		String timeType = request.getParameter("timeType");
		String dataView = request.getParameter("dataView");
		String fromType = request.getParameter("fromType");
		// jizhunType and dataView are never sent to the backend; their defaults only reach the
		// page as request attributes.
		if(jizhunType == null)
			jizhunType = "0";
		if(jiaodu == null)
			jiaodu = "0";
		if(timeType == null)
			timeType = "0";
		if(dataView == null)
			dataView = "0";
		
		//---------------------------构造后台参数mapping--------------------------//
		HashMap mapping1 = new HashMap();	
		// Of the request parameters, only projectID, timeType and jiaodu are passed to the backend
		// command.
		mapping1.put("projectID", projectID);
		mapping1.put("timeType", timeType);
		mapping1.put("timeType", timeType);
		mapping1.put("jiaodu",jiaodu);
		
		
		String commandName = "";
		String jd = "";
		if(projectID.equals("0")){  //如果是全局进度表
			commandName = "getschedule0";
	    }else  //针对项目的进度表
	    {
	    	commandName = "getschedule";
	    	try {
	    		// projectID is parsed only in the project branch, so a non-numeric value such as
	    		// "abc" forwards to error before any backend call.
	    		tu.setProjectId(Integer.parseInt(projectID));
	    	} catch (NumberFormatException e) {
	    		request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
	    		return mapping.findForward("error");
	    	}
	    }
		
		try
		{
			//---------------------------调用后台功能--------------------------//
			CommandResponse cr = tu.doProcess(mapping1, commandName, "stdReportService", userInfo);
			// The checks run in order (null response, fail flag, exception flag) and the first
			// match decides the error message.
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			//---------------------------返回页面数据--------------------------//
			
			String workload="";
			if(projectID.equals("0")){
				 workload = "0.00";
			}else{
				 // The global schedule uses a fixed "0.00" and does not read workload from the
				 // response.
				 workload = (String)cr.getData().get("woerkload");
			}
			request.setAttribute("workload", workload);				//工作量	
			request.setAttribute("projectID",projectID);
			request.setAttribute("jizhunType", jizhunType);
			request.setAttribute("timeType", timeType);
			request.setAttribute("dataView", dataView);
			request.setAttribute("jiaodu", jiaodu);
			// fxtj and projectName are copied from the request unchanged, so they may be null.
			request.setAttribute("fxtj", request.getParameter("fxtj"));
			request.setAttribute("projectName", request.getParameter("projectName"));

	        //---------------------------返回页面--------------------------//
			request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
			return mapping.findForward("success");
		}
		catch (CommandException e)
		{
			// Raised by doProcess; the exception message is appended to the error text.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
