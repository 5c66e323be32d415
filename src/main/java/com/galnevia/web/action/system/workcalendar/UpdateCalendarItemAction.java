/*
 * Updates an existing calendar item identified by the itemId parameter, with the same fields the
 * add action reads. It stamps the item with the current time and the session user's id, then sends
 * it under calendarItemVOToUpdate to the updateWorkCalendar operation of calendarItemService. A
 * null response, fail flag, exception flag or CommandException each set errorMessage and forward
 * to "error"; otherwise it forwards to "sucess".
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

public class UpdateCalendarItemAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) (request.getSession().getAttribute("userInfo"));
		TranUtil controller = new TranUtil();
		DateUtil d = new DateUtil();
		DateUtil.getTimeNow(new Date());
		int userid = Integer.parseInt(userInfo.getUserID());
		HashMap params = new HashMap();
		CalendarItemVO civo = new CalendarItemVO();
		// itemId and calendarType are both parsed with Integer.parseInt, so each must be present
		// and numeric, while the date strings and remark pass through unparsed and may be null.
		int itemId = Integer.parseInt(request.getParameter("itemId"));
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String remark = request.getParameter("remark");
		int type = Integer.parseInt(request.getParameter("calendarType"));
		civo.setItemId(itemId);
		civo.setEndDate(endDate);
		civo.setCalendarType(type);
		civo.setRemark(remark);
		civo.setStartDate(startDate);
		// The modify date and person are set here and not read from the request, so each update
		// records the time of this request and the logged-in user's id.
		civo.setModifyDate(new Date());
		civo.setModifyPerson(userid);

		params.put("calendarItemVOToUpdate", civo);
		/**
		 * 调用WebController处理类调度command
		 */
		CommandResponse CmdReturnBase = null;

		try {
			CmdReturnBase = controller.doProcess(params, "updateWorkCalendar",
					"calendarItemService", userInfo);
			if (CmdReturnBase == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The fail flag wins over the exception flag when both are set, and each case prefixes
			// retMsg with its own text.
			if (CmdReturnBase.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ CmdReturnBase.getRetMsg());
				return mapping.findForward("error");
			} else if (CmdReturnBase.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ CmdReturnBase.getRetMsg());
				return mapping.findForward("error");
			}
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("sucess");
	}
}
