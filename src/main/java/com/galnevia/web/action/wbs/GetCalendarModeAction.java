/*
 * Fetches one page of calendars from calendarService's getCalendar command and forwards to
 * "success" with the list, the total page count and the requested page number. Any failure,
 * including a thrown exception, forwards to "error" with a message.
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

public class GetCalendarModeAction
	extends Action
{
	public ActionForward execute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String pageNo = request.getParameter("pageNo");
		String pageSize = request.getParameter("pageSize");
		CommandResponse res;
		HashMap ps = new HashMap();
		// String.valueOf on a missing parameter gives the text "null" rather than null, and that
		// text is what the service receives.
		ps.put("currentPage",String.valueOf(pageNo) );
		ps.put("pageSize", String.valueOf(pageSize));
		try
		{	
			res = tranUtil.doProcess(ps, "getCalendar","calendarService", user);
			if (res == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (res.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error"); 
			}
			else if (res.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			else
			{
				HashMap map = res.getData();
				request.setAttribute("calendarList", map.get("calendarList"));
				// The service's newTotalPage entry is exposed to the view under the name
				// pageTotal.
				request.setAttribute("pageTotal", map.get("newTotalPage"));
				request.setAttribute("pageNo", pageNo);
				return mapping.findForward("success");
			}
		}
		catch (Exception e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	
}
