/*
 * Shows the work remark of a given user for a date window, which can be moved a week forward or
 * back. The start day of the week comes from system parameters, the dates from the request, and
 * the remark from the "viewworkremark" operation of myWorkService. All of these are put back on
 * the request for the "initUserWorkLog" view. Null, failed or exception responses go to "error".
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitUserWorkLogAction extends Action {

	/**
	 * Milliseconds per day; times 7 it gives the 604800000 ms week step used for paging.
	 */
	private static long oneDay = 86400000; // 24*60*60*1000

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");
		DateUtil2 dateUtil = new DateUtil2();
		String startDayOfWeek = "";

		// Every SystemInfo entry is visited and the last one wins. A null or empty value on that
		// entry becomes "1", and an empty list leaves the value as "".
		List sList = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
		for (int i = 0; i < sList.size(); i++) {
			startDayOfWeek = ((SystemInfo) sList.get(i)).startdayofweek;
			if (startDayOfWeek == null || startDayOfWeek.equals("")) {
				startDayOfWeek = "1";
			}
		}

		String sub = "";

		if (request.getParameter("sub") != null) {
			sub = request.getParameter("sub");
		}
		String sDate = request.getParameter("startDate");
		String eDate = request.getParameter("endDate");
		
		// These Date objects are changed in place by the paging step below and later formatted
		// back to strings for the page.
		Date startDate = dateUtil.parseDateDayFormat(sDate);
		Date endDate = dateUtil.parseDateDayFormat(eDate);

		// "back" moves both ends 7 days later and "former" moves them 7 days earlier, so the
		// length of the range is kept; any other sub value leaves the dates as sent.
		if (sub.equals("back")) {
			startDate.setTime(startDate.getTime() + oneDay * 7);
			endDate.setTime(endDate.getTime() + oneDay * 7);
		} else if (sub.equals("former")) {
			startDate.setTime(startDate.getTime() - oneDay * 7);
			endDate.setTime(endDate.getTime() - oneDay * 7);
		}

		String userID = request.getParameter("userID");
		String userName = request.getParameter("userName");

		HashMap msg = new HashMap();
		msg.put("startdate", startDate);
		msg.put("enddate", endDate);
		// userID must be a decimal integer; otherwise NumberFormatException is thrown here, before
		// the try block, and leaves execute.
		msg.put("workuserid", new Integer(userID));
		try {
			CommandResponse cmd = tran.doProcess(msg, "viewworkremark",
					"myWorkService", ui);
			if (cmd == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmd.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmd.getRetMsg());
				return mapping.findForward("error");
				// 其他异常错误
			} else if (cmd.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmd.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap hs = cmd.getData();

			// The shifted dates, not the ones received, are returned in day format, together with
			// the user id and name echoed from the request.
			request.setAttribute("startDate", dateUtil.getDateDayFormat(startDate));
			request.setAttribute("endDate", dateUtil.getDateDayFormat(endDate));
			request.setAttribute("userID", userID);
			request.setAttribute("userName", userName);
			request.setAttribute("remark", (String) hs.get("remark"));
			request.setAttribute("startdayofweek", startDayOfWeek);
			return mapping.findForward("initUserWorkLog");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
