/*
 * Loads a project's calendar list and hands it to the success view together with the display flag
 * and the project id. The project id comes from the projectID parameter, or else from the request
 * attribute of that name. It is put in the map and set on TranUtil before doProcess runs
 * getProjectCalendar on projectProcessService.
 */
package com.galnevia.web.action.wbs;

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

public class GetProjectCalendarAction extends Action {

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

		 HashMap varMap = new HashMap();
		 // If neither source has a projectID it stays empty, and Integer.parseInt on the empty
		 // string then throws NumberFormatException before the try block, so the error forward is
		 // not used.
		 String projectID = "";
		 if(request.getParameter("projectID")!=null){
			 projectID = request.getParameter("projectID");
		 }else if(request.getAttribute("projectID")!=null){
			 projectID = (String)request.getAttribute("projectID");
		 }
		 // 设置varMap公共数据
		 varMap.put("projectID", projectID);
		 transtil.setProjectId(Integer.parseInt(projectID));
		 
		 try {
		 CommandResponse cmdResponse = transtil.doProcess(varMap,
		 "getProjectCalendar", "projectProcessService",
		 userInfo);
		
		 //对executeResult进行判断
		 if (cmdResponse == null) {
		 request.setAttribute("errorMessage", "没有完成调用");
		 return (mapping.findForward("error"));
		 } else if (cmdResponse.getFailFlag()) {
		 request.setAttribute("errorMessage", "调用错误信息!"
		 + cmdResponse.getRetMsg());
		 return (mapping.findForward("error"));
		 } else if (cmdResponse.getIsException()) {
		 request.setAttribute("errorMessage", "调用异常信息!"
		 + cmdResponse.getRetMsg());
		 return (mapping.findForward("error"));
		 } else {
		 HashMap resultMap = cmdResponse.getData();
		 // The display flag is stored as a string under pageDisplayFlag, whereas some other
		 // actions in this package store an Integer under displayFlag.
		 request.setAttribute("pageDisplayFlag", cmdResponse.getDisplayFlag()+"");
		 request.setAttribute("calendarList", resultMap.get("calendarList"));
		 request.setAttribute("projectID", projectID);
		 return mapping.findForward("success");
		 }
		 
		 } catch (Exception e) {
		 // Any exception, including one from doProcess, ends in the error forward with its
		 // message.
		 request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
		 return (mapping.findForward("error"));
		 }
	}
}
