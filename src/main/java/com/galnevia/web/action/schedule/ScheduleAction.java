/*
 * Handles schedule screens through Struts DispatchAction, which calls the method named by the
 * request parameter set in the mapping. Each method takes the session's user, sends a command to
 * "scheduleService" through ServiceUtils.processService and puts the result on the request for the
 * page it forwards to. Any exception is printed and sent to the "error" forward with its message.
 */
package com.galnevia.web.action.schedule;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.schedule.vo.Plan;
import com.galnevia.process.schedule.vo.Task;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class ScheduleAction extends DispatchAction{
	
	public ActionForward scheduleCard(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		try{
			HashMap req = new HashMap();
			// Sends an empty map with the "blank" command, only to read displayFlag for the card
			// page.
			CommandResponse commandResponse = ServiceUtils.processService(req, "blank", "scheduleService", userInfo);
			
			request.setAttribute("displayFlag", commandResponse.getDisplayFlag());
		}catch(Exception e){
			e.printStackTrace();
			
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("scheduleCard");
	}
	
	
	public ActionForward getPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		try{
			// This form of getIntParameter returns null when "id" is absent and throws when it is
			// not numeric; that exception is caught below and leads to "error".
			Integer id = RequestUtils.getIntParameter(request, "id");
			// With no id, or an id of 0 or less, no service call is made and the page opens
			// without a "plan" attribute.
			if(id!=null && id>0){
				HashMap req = new HashMap();
				req.put("id",id);
				CommandResponse commandResponse = ServiceUtils.processService(req, "getPlan", "scheduleService", userInfo);
				
				// The reply's data map is expected to hold the Plan under "plan". A null reply or
				// data map throws and leads to "error".
				Plan plan = (Plan)commandResponse.getData().get("plan");
				request.setAttribute("plan",plan);
			}
		}catch(Exception e){
			e.printStackTrace();
			
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("editPlan");
	}
	
	
	public ActionForward getTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		try{
			// Unlike getPlan, an absent id defaults to 0 here. The id > 0 check then skips the
			// service call, and the page opens without a "task" attribute.
			Integer id = RequestUtils.getIntParameter(request, "id",0);
			if(id!=null && id>0){
				HashMap req = new HashMap();
				req.put("id",id);
				CommandResponse commandResponse = ServiceUtils.processService(req, "getTask", "scheduleService", userInfo);
				
				// The Task is read from the reply's data map under "task", the same way as the
				// Plan in getPlan.
				Task task = (Task)commandResponse.getData().get("task");
				request.setAttribute("task",task);
			}
		}catch(Exception e){
			e.printStackTrace();
			
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("editTask");
	}
	
}
