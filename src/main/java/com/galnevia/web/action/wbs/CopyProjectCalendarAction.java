/*
 * Copies a work calendar into a project through the copyProjectCalendar operation of
 * projectProcessService, then sends the user to a success or error page. The service receives a
 * CalendarVO holding the target project, the current time and the session user's numeric ID, plus
 * the source calendar ID. On success the project ID is put back on the request for the next view.
 * Every failure path stores an errorMessage attribute and forwards to "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workcalendar.calendar.vo.CalendarVO;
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

public class CopyProjectCalendarAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		//getUserInfo
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		HashMap params = new HashMap();
		
		//得到项目ID
		String projectID = request.getParameter("projectID");
		String calendarid = request.getParameter("calendarid");
		
		CalendarVO calendar=new CalendarVO();
		
		calendar.setProjectID(projectID);
		calendar.setModifyDate(new Date());
		// The user ID is stored as an int, so it must be a decimal number. This line sits outside
		// the try block below.
		calendar.setModifyPerson(Integer.parseInt(userinfo.getUserID()));	
		
		// The source calendar ID travels under the key calendarID, while the new calendar's fields
		// travel in the VO.
		params.put("calendarID",calendarid);
		params.put("calendar",calendar);

		CommandResponse cres=null;
		try {
			cres=tranUtil.doProcess(params,"copyProjectCalendar","projectProcessService", userinfo);
			// The checks run in order: no response, then the fail flag, then the exception flag.
			// Each sets its own message prefix before forwarding to "error".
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
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
        }
	}


}
