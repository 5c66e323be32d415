/*
 * Works out the date range for the time-sheet menu card page and forwards to it with the range and
 * the system's time-sheet settings as request attributes. Without dates it builds the current week
 * starting on the configured start day. With dates it moves the given range one week later, one
 * week earlier, or keeps it, depending on sub.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class timeSheetMenuCardAction extends Action {

	/**
	 * Milliseconds in one day, 86,400,000; all week arithmetic below steps in whole multiples of
	 * it.
	 */
	private static long oneDay = 24 * 60 * 60 * 1000;

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ParseException {

		request.getSession();
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd");
		String startdayofweek = "";
		String timesheetmode = "";
		String timesheetapprovalmode = "";
		ParameterManager parameterManager = ParameterManager.getInstance();
		SystemPara systemPara = (SystemPara)parameterManager.getPara("SystemPara");

		List list = systemPara.getAllValue();
		/**
		 * 获取时间参数形式
		 */
		for (int i = 0; i < list.size(); i++) {
			SystemInfo sf = (SystemInfo) list.get(i);
			startdayofweek = sf.startdayofweek;
			timesheetmode = sf.timesheetmode;
			timesheetapprovalmode = sf.timesheetapprovalmode;
			if (startdayofweek == null || startdayofweek.equals("")){
				startdayofweek = "1";
			}
			if (timesheetmode == null || timesheetmode.equals("")){
				timesheetmode = "1";
			}
			if (timesheetapprovalmode == null || timesheetapprovalmode.equals("")){
				timesheetapprovalmode = "0";
			}
		}

		String sub = "";
		if (request.getParameter("sub") != null) {
			sub = request.getParameter("sub");
		}
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");

		Date startDateCal = null;
		Date endDateCal = null;
		if (startDate == null && endDate == null) {
			Date now = new Date();
			Date endWeek = new Date();
			startDateCal = (Date)now.clone();
			endDateCal = (Date)endWeek.clone();
			// 返回day的时候，周日是0,周一是1
			int day = now.getDay();

			// getDay gives 0 for Sunday; turning that into 7 puts Monday to Sunday on the same 1
			// to 7 scale as startdayofweek.
			if (day == 0)
				day = 7;

			if (day == Integer.parseInt(startdayofweek)) {
				startDateCal.setTime(now.getTime());
				endDateCal.setTime(endWeek.getTime() + oneDay * 6);
			} else {
				// tmp is how many days back the week began: Thursday (4) with start day 1 gives
				// (4-1+7)%7 = 3, so the range runs Monday to Sunday, and start day 5 gives 6, the
				// previous Friday. The time of day is kept here but dropped when formatted.
				int tmp = (day - Integer.parseInt(startdayofweek) + 7) % 7;
				startDateCal.setTime(now.getTime() - oneDay * (tmp));
				endDateCal.setTime(endWeek.getTime() - oneDay * (tmp) + oneDay
						* 6);
			}
		} else {
			startDateCal = sdf.parse(startDate);
			Date endWeek = sdf.parse(endDate);
			
			// The end becomes the last millisecond of the given end day so the range covers that
			// whole day.
			endDateCal = new Date(endWeek.getTime() + 24 * 60 * 60 * 1000 - 1);
			// back shifts the range seven days later, user-defined keeps it, and any other value,
			// including a missing sub, shifts it seven days earlier.
			if (sub.equals("back")) {
				startDateCal.setTime(startDateCal.getTime() + oneDay * 7);
				endDateCal.setTime(endDateCal.getTime() + oneDay * 7);
			} else if("user-defined".equals(sub)){
				//什么都不做
			} else {
				startDateCal.setTime(startDateCal.getTime() - oneDay * 7);
				endDateCal.setTime(endDateCal.getTime() - oneDay * 7);
			}
		}
		
		request.setAttribute("startDate",sdf.format(startDateCal));
		request.setAttribute("endDate",sdf.format(endDateCal));
		request.setAttribute("startdayofweek", startdayofweek);
		request.setAttribute("timesheetmode", timesheetmode);
		// amode is echoed as an Integer, defaulting to 1 when the parameter is absent.
		request.setAttribute("amode",new Integer(RequestUtils.getIntParameter(request,"amode",1)));
		request.setAttribute("timesheetapprovalmode",timesheetapprovalmode);
		
		return mapping.findForward("timeSheetMenuCard");
	}
}
