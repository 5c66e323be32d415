/*
 * Fetches one page of calendar items. It reads currentPage and pageSize from the request,
 * defaulting them to 1 and 20, and passes both as strings to getCalendarItem of
 * calendarItemService. On success it copies displayFlag, calendarItemList and totalPage from the
 * response into the request, together with the normalized page number; any failure sets
 * errorMessage and forwards to "error".
 */
package com.galnevia.web.action.system.workcalendar;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workcalendar.calendaritem.vo.CalendarItemVO;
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

public class ViewCalendarItemAction extends Action {

	public ActionForward execute(ActionMapping mapping,
					  ActionForm form,
					  HttpServletRequest request,
					  HttpServletResponse response) {

		UserInfo userInfo = (UserInfo)(request.getSession().getAttribute("userInfo"));
		TranUtil controller = new TranUtil();
		HashMap params = new HashMap();
		String currentPageString = null;
		int currentPage = 1;
		String pageSizeString = null;
		int pageSize = 20; // 缺省设置每页显示批数为20
		CalendarItemVO civo = new CalendarItemVO();
		currentPageString = request.getParameter("currentPage");
		if(currentPageString != null){
		  currentPage = Integer.parseInt(currentPageString);
		}
		// A zero or negative page is raised to 1, so currentPage=-3 becomes 1 while currentPage=4
		// stays 4; a non-numeric value throws in parseInt before this check is reached.
		if(currentPage <= 0){
		  currentPage = 1;
		}
		pageSizeString = request.getParameter("pageSize");
		if(pageSizeString != null){
		  pageSize = Integer.parseInt(pageSizeString);
		}
		// A page size of 0 or less falls back to 20, so pageSize=0 yields 20 items per page, and a
		// missing parameter keeps the default.
		if(pageSize <= 0)
		 pageSize = 20;
		 // Both values are stored as decimal strings, so page 2 is sent as "2", not as an Integer.
		 params.put("currentPage",String.valueOf(currentPage));
		 params.put("pageSize",String.valueOf(pageSize));

		/**
		 * 调用WebController处理类调度command
		 */
		CommandResponse CmdReturnBase = null;
		try{
			CmdReturnBase = controller.doProcess(params,"getCalendarItem","calendarItemService",userInfo);
			if(CmdReturnBase == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (CmdReturnBase.getFailFlag()==true){
				request.setAttribute("errorMessage", "调用错误信息!"+ CmdReturnBase.getRetMsg());
				return mapping.findForward("error");
			}else if (CmdReturnBase.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+ CmdReturnBase.getRetMsg());
				return mapping.findForward("error");
			}
		}catch(CommandException ex){
			request.setAttribute("errorMessage", "未知的错误信息!"+ ex.getMessage());
			return mapping.findForward("error");
			}

		/**
		 * 获取Command处理后返回的结果集,并装入request
		 */
		HashMap mapReturn = CmdReturnBase.getData();
		request.setAttribute("displayFlag",new Integer(CmdReturnBase.getDisplayFlag()));
		// The casts expect an ArrayList under calendarItemList and a String under totalPage in the
		// returned map; another type raises ClassCastException, and a missing key stores null.
		request.setAttribute("calendarItemList",(ArrayList)mapReturn.get("calendarItemList"));
		request.setAttribute("totalPage",(String)mapReturn.get("totalPage"));
		// The echoed page is the normalized value, so a request for page -3 shows page 1.
		request.setAttribute("currentPage",String.valueOf(currentPage));

        return mapping.findForward("sucess");
    }

}
