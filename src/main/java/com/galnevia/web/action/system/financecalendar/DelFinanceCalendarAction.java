/*
 * Deletes finance calendar records by calling the financeCalendarService "removeFinanceCalendar"
 * command through TranUtil with the session user, then forwards to "sucess" or to "error" with an
 * errorMessage request attribute.
 */
package com.galnevia.web.action.system.financecalendar;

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

public class DelFinanceCalendarAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// The map is sent empty and no request parameter is read, so the call carries only the
		// command name, the service name and the session user.
		HashMap data = new HashMap();
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(data,
					"removeFinanceCalendar",
					"financeCalendarService",
					userInfo);
		    // The checks run in order: no response, then the fail flag, then the exception flag;
		    // the first one that holds sets the message and ends the request.
		    if (commandResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (commandResponse.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            } else if (commandResponse.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }else{
            	  return mapping.findForward("sucess");
            	 }
		} catch (CommandException e) {
		 // Command failures thrown by TranUtil land here, with their message appended.
		 request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
         return mapping.findForward("error");
		}
		
	}

}
