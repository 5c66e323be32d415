/*
 * Fetches one page of stored fiscal calendar rows through the financeCalendarService
 * "getFinanceCalendar" command and exposes them to the "sucess" view. Paging comes from
 * currentPage and pageSize, which default to page 1 and 12 rows. On success, the list, total page
 * count, display flag, latest date and latest fiscal year from the response data become request
 * attributes. Any failure sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.system.financecalendar;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewFinanceCalendarAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userinfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap data = new HashMap();
		
		String currentPage = request.getParameter("currentPage");
		int currPage = 1;
		// An absent or non-positive page number falls back to 1, so currentPage=0 reads page 1.
		if (currentPage != null) {
			currPage = Integer.parseInt(currentPage);
		}
		if (currPage <= 0)
			currPage = 1;
		String pageSize = request.getParameter("pageSize");
		// An absent or non-positive page size reverts to 12.
		int pageSize1 = 12;
		if (pageSize != null) {
			pageSize1 = Integer.parseInt(pageSize);
		}
		if (pageSize1 <= 0)
			pageSize1 = 12;
		// Both paging values are passed to the service as strings.
		data.put("currentPage", String.valueOf(currPage));
		data.put("pageSize", String.valueOf(pageSize1));
		
		try{
			
		    CommandResponse commandResponse = tranUtil.doProcess(data,
					"getFinanceCalendar",
					"financeCalendarService",
					userinfo);
		    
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
            	// The response data replaces the request map, and every key read below comes from
            	// it.
            	data= commandResponse.getData();
            	request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));
                request.setAttribute("financeCalendarList", (ArrayList)data.get("financeCalendarList"));
                request.setAttribute("totalPage", (String)data.get("totalPage"));
                // currentPage echoes the clamped requested page, not a value taken from the
                // response.
                request.setAttribute("currentPage", String.valueOf(currPage));
                request.setAttribute("maxDate", (String)data.get("maxDate"));
                request.setAttribute("maxFiscalYear", (String)data.get("maxFiscalYear"));
	         
            	 return mapping.findForward("sucess");
            	
            }
           
		}
		catch(CommandException e)
		{
		    request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
	        return mapping.findForward("error");
		}
	}

}
