/*
 * Adds a task to a change through the change service's insertTask command. execute copies the
 * change ID, task name, plan dates, project ID and source from the request into a map, adds the
 * session user's ID, sets the project on TranUtil and runs the command. A missing response, a fail
 * flag or an exception flag leads to the error forward; otherwise the task name is exposed for the
 * success page.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class InsertTaskInfoAction extends Action{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		String modifyDate = DateUtil.getTimeNow(new Date());
		TranUtil tranUtil = new TranUtil();
		HashMap hinputPara = new HashMap();
		
		String changeID = request.getParameter("changeID");
		String taskName = request.getParameter("taskName");
		String planstartdate = request.getParameter("planstartdate");
		String planenddate = request.getParameter("planenddate");
		String projectID = request.getParameter("projectID");
		String from = request.getParameter("from");
		hinputPara.put("changeID", changeID);
		hinputPara.put("taskName", taskName);
		hinputPara.put("planstartdate", planstartdate);
		hinputPara.put("planenddate", planenddate);
		hinputPara.put("projectID", projectID);
		// The session user's ID is sent twice, as the modifying person and as the user ID, both as
		// the original string.
		hinputPara.put("modifyPerson", userInfo.getUserID());
		hinputPara.put("from", from);
		hinputPara.put("userID", userInfo.getUserID());
		
		try {
			
			// The project ID is set on TranUtil before doProcess and has to be an integer string.
			tranUtil.setProjectId(Integer.parseInt(projectID));
			CommandResponse commandResponse = tranUtil.doProcess(hinputPara,"insertTask", "changeService", userInfo);
			
			// Each failure case sets an errorMessage attribute and returns the error forward, with
			// the service's message for fail and exception flags.
			if(commandResponse == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else{
				if(commandResponse.getFailFlag()){
					request.setAttribute("errorMessage", "调用错误信息!"+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				
				if(commandResponse.getIsException()){
					request.setAttribute("errorMessage", "调用异常信息!"+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				
				Object obj = commandResponse.getData();
				// On success the flag and task name are set as request attributes for the success
				// page.
				request.setAttribute("success", "success");
				request.setAttribute("taskName", taskName);
				return mapping.findForward("success");
			}
			
		} catch (CommandException commandEx) {
			request.setAttribute("errorMessage", "未知的错误信息!"	+ commandEx.getMessage());
			return mapping.findForward("error");
		}

	}

}
