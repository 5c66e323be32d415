/*
 * Builds a calendar item from the request's start date, end date, remark and numeric calendar
 * type. It stamps the item with the current time and the session user's id as modifier. The item
 * goes under the key calendarItemVOToInsert to the insertCalendarItem operation of
 * calendarItemService through TranUtil.doProcess. A null response, the fail flag, the exception
 * flag or a CommandException each set the request attribute errorMessage and forward to "error";
 * otherwise the action forwards to "sucess".
 */
package com.galnevia.web.action.system.workcalendar;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workcalendar.calendaritem.vo.CalendarItemVO;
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

public class AddCalendarItemAction extends Action {
	public ActionForward execute(ActionMapping mapping,
			                     ActionForm form,
			                     HttpServletRequest request,
			                     HttpServletResponse response) {

		// The session must hold a UserInfo under "userInfo", and its user id string is parsed to
		// an int below, so a missing session entry or a non-numeric id stops the action before any
		// call is made.
		UserInfo userInfo = (UserInfo) (request.getSession().getAttribute("userInfo"));
		TranUtil controller = new TranUtil();
		DateUtil d = new DateUtil();
		DateUtil.getTimeNow(new Date());
		int userid = Integer.parseInt(userInfo.getUserID());
		HashMap params = new HashMap();
		CalendarItemVO civo = new CalendarItemVO();
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String remark = request.getParameter("remark");
		// calendarType must be present and numeric, because Integer.parseInt throws
		// NumberFormatException on null or on text such as "a", and nothing here catches it; the
		// dates and remark are passed on as raw strings.
		int type = Integer.parseInt(request.getParameter("calendarType"));
		civo.setEndDate(endDate);
		civo.setCalendarType(type);
		civo.setRemark(remark);
		civo.setStartDate(startDate);
		civo.setModifyDate(new Date());
		civo.setModifyPerson(userid);
		params.put("calendarItemVOToInsert", civo);
		/**
		 * 调用WebController处理类调度command
		 */
		CommandResponse cmdReturnbase = null;
		try {
			cmdReturnbase = controller.doProcess(params, "insertCalendarItem", "calendarItemService", userInfo);
			if (cmdReturnbase == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The fail flag is tested before the exception flag, so when both are set the message
			// carries the fail prefix and the retMsg text.
			if (cmdReturnbase.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdReturnbase.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdReturnbase.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdReturnbase.getRetMsg());
				return mapping.findForward("error");
			}
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("sucess");

	}
}
