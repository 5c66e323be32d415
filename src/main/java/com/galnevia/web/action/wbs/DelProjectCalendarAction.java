/*
 * Removes a calendar item from a project calendar through the delProjectCalendar operation of
 * projectProcessService. The item, calendar and project IDs are passed as raw strings. On success
 * the project ID goes back on the request for the success view. Each failure forwards to "error"
 * with an errorMessage.
 */
package com.galnevia.web.action.wbs;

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

public class DelProjectCalendarAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		//getUserInfo
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		HashMap params = new HashMap();
		
		
		//得到项目ID
		
		String itemid = request.getParameter("itemid");
		String calendarid = request.getParameter("calendarid");
		String projectID = request.getParameter("projectID");
		// The IDs are not parsed here, so absent parameters reach the service as null values in
		// the map.
		params.put("itemid",itemid);
		params.put("calendarid",calendarid);
		params.put("projectID",projectID);
		
		CommandResponse cres=null;
		try {
			cres=tranUtil.doProcess(params,"delProjectCalendar","projectProcessService", userinfo);
			if(cres==null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else
			{
				if(cres.getFailFlag()){
					request.setAttribute("errorMessage","调用错误信息!"+cres.getRetMsg());
					return mapping.findForward("error");
				}
				else
				{
					// The exception flag is only consulted when the fail flag is clear, so each
					// response yields exactly one message.
					if(cres.getIsException())
					{
						request.setAttribute("errorMessage","调用异常信息!"+cres.getRetMsg());
						return mapping.findForward("error");
					}
					else
					{
						request.setAttribute("projectID", projectID);
						return mapping.findForward("success");
						
					}
				}
			}
		
	    }
		catch (Exception e)
		{
			// Because this catches Exception, runtime errors from the service call also end at the
			// error page, with the exception text appended.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
        }
	}


}
