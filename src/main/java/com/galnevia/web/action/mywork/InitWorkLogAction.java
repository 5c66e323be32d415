/*
 * Loads the current user's own work remark for one week, calling the "getworkremark" operation of
 * "myWorkService" with only the date range. The start day of the week comes from system
 * parameters. The range comes from the startDate and endDate parameters and can be shifted by a
 * week. On success the remark, a flag, the formatted dates, the user name and the display flag go
 * into request attributes for the initWorkLog page. Failures set errorMessage and forward to
 * "error".
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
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

public class InitWorkLogAction extends Action {

	private static long oneDay = 86400000; // 24*60*60*1000

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ParseException, CommandException {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");

		// The session must hold a userInfo object; its user name is exposed later under the
		// attribute "suerName".
		String userName = ui.getUserName();

		DateUtil dateUtil = new DateUtil();
		DateUtil2 dateUtil2 = new DateUtil2();
		Date currentDate = null;
		Date lastsunDay = null;
		String startDayOfWeek = "";

		ParameterManager pm = ParameterManager.getInstance();
		SystemPara sp = (SystemPara) pm.getPara("SystemPara");// 初始页加载参数类
		List sList = sp.getAllValue();
		// The last SystemInfo entry wins, and a blank value falls back to "1".
		for (int i = 0; i < sList.size(); i++) {
			SystemInfo obj = (SystemInfo) sList.get(i);
			startDayOfWeek = obj.startdayofweek;
			if (startDayOfWeek == null || startDayOfWeek.equals("")) {
				startDayOfWeek = "1";
			}
		}

		String sub = "";
		if (request.getParameter("sub") != null) {
			sub = request.getParameter("sub");
		}
		// 选取默认日期及查询日期控制

		String sDate = request.getParameter("startDate");
		String eDate = request.getParameter("endDate");
		// 根据指定日期查询，初始化使用默认日期
		Date startDate = dateUtil2.parseDateDayFormat(sDate);
		Date endDate = dateUtil2.parseDateDayFormat(eDate);

		// Week navigation: "back" adds seven days of milliseconds to both ends and "former"
		// subtracts them.
		if (sub.equals("back")) {
			startDate.setTime(startDate.getTime() + oneDay * 7);
			endDate.setTime(endDate.getTime() + oneDay * 7);
		} else if (sub.equals("former")) {
			startDate.setTime(startDate.getTime() - oneDay * 7);
			endDate.setTime(endDate.getTime() - oneDay * 7);
		}
		HashMap msg = new HashMap();
		msg.put("startdate", startDate);
		msg.put("enddate", endDate);
		// execute declares CommandException, but one thrown by doProcess is caught here and turned
		// into the error forward.
		try {
			CommandResponse cmd = tran.doProcess(msg, "getworkremark",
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

			request.setAttribute("flag", (String) hs.get("flag"));
			request.setAttribute("remark", (String) hs.get("remark"));
			// The dates are turned back into strings with DateUtil2 so the page can send them
			// again on the next navigation.
			request.setAttribute("startDate", 
					dateUtil2.toString(startDate, false));
			request.setAttribute("endDate", 
					dateUtil2.toString(endDate, false));
			request.setAttribute("startdayofweek", startDayOfWeek);
			request.setAttribute("suerName", userName);
			
			// Passes on the backend's display flag, boxed as an Integer.
			request.setAttribute("displayFlag", new Integer(
					cmd.getDisplayFlag()));
			return mapping.findForward("initWorkLog");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
