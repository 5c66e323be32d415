/*
 * Builds the task tree for the current user's work. It resolves a task scope, runs the
 * getalltasklist command of myWorkService, and turns the returned project task list into an XML
 * string with MyTaskXML. It then forwards to initMyTaskTree with that XML, the scope and the
 * timesheet mode. A null, failed or exception response, a CommandException, or any failure while
 * building the XML sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.MyTaskXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitMyTaskTreeAction extends Action {

	public ActionForward execute(
		    ActionMapping mapping,
		    ActionForm form,
		    HttpServletRequest request,
		    HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo users = (UserInfo) session.getAttribute("userInfo");
		String taskScope = request.getParameter("taskScope");//为null表示具体时间范围内的我的工作
		String taskScopeType = request.getParameter("taskScopeType");//为null表示具体时间范围内的我的工作
		// taskScope takes precedence over taskScopeType, and the scope defaults to 2 when both are
		// absent. Sending only taskScopeType=1 gives scope 1.
		if (taskScope==null&&taskScopeType==null)
			taskScope = "2";
		else if (taskScope==null&&taskScopeType!=null)
			taskScope = taskScopeType;
		HashMap map = new HashMap();
		// A non-numeric scope makes new Integer throw NumberFormatException, which the
		// CommandException catch does not handle, so it leaves execute.
		map.put("taskscope", new Integer(taskScope));
		try{
			CommandResponse resp = tran.doProcess(map, "getalltasklist", "myWorkService", users);
			if (resp==null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+resp.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap m = resp.getData();
			ArrayList pjtasklist = (ArrayList)m.get("pjtasklist");
			Integer timesheetmode = (Integer)m.get("timesheetmode");
			Integer mspmode = (Integer)m.get("mspmode");
			// xmlStr starts empty and is replaced only when getXMLData returns. The list and both
			// modes are passed exactly as read, so they may be null.
			String xmlStr = "";
			MyTaskXML mytaskxml = new MyTaskXML();
			try{
				xmlStr = mytaskxml.getXMLData(pjtasklist,timesheetmode,mspmode);
			}catch(Exception e) {
				request.setAttribute("errorMessage", "调用异常信息!"+e.getMessage());
				return mapping.findForward("error");
			}
			request.setAttribute("xmlStr",xmlStr);
			request.setAttribute("taskScope", taskScope);
			request.setAttribute("timesheetmode",timesheetmode);
			return mapping.findForward("initMyTaskTree");
		}catch(CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}

}
