/*
 * Struts action that works out the date range of the timesheet week to display and passes it, with
 * timesheet settings from the system parameters, to the timeSheetMenuCard view. Settings come from
 * the SystemPara entries held by ParameterManager. With no dates in the request, the current week
 * is computed from the configured start day. Otherwise the given range is shifted a week forward
 * or back according to the sub parameter, or kept as is for "user-defined". No backend command is
 * called.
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

public class timeSheetMenuCardSPAction extends Action {
	
	/**
	 * Milliseconds in one day (86,400,000). Every shift below is a whole multiple of it, so dates
	 * move in fixed 24-hour steps.
	 */
	static private long oneDay = 24*3600*1000;
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			 HttpServletResponse response) throws ParseException {
		// The session is created if it is missing but is not otherwise used.
		request.getSession();
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd");
		
		Date startDate = null;
		Date endDate = null;

		String startdayofweek="";
		String timesheetmode ="";
		String timesheetapprovalmode ="";
		// read system parameters
	    SystemPara systempara=(SystemPara)ParameterManager.getInstance().getPara("SystemPara");
	    // Each entry is read in turn and overwrites all three settings, so the last entry wins. An
	    // empty list leaves all three as empty strings, since the fallbacks are applied only
	    // inside the loop.
	    List systempialist=systempara.getAllValue();
	    for (int i=0;i<systempialist.size();i++){
	    	SystemInfo syspi=(SystemInfo)systempialist.get(i);
	    	startdayofweek = syspi.startdayofweek;
	    	timesheetmode = syspi.timesheetmode;
	    	timesheetapprovalmode = syspi.timesheetapprovalmode;
	    	// Blank or null values fall back to start day "1", timesheet mode "1" and approval
	    	// mode "0".
	    	if (startdayofweek == null||startdayofweek.equals(""))
	    		startdayofweek = "1";
	    	if (timesheetmode == null||timesheetmode.equals(""))
	    		timesheetmode = "1";
	    	if (timesheetapprovalmode == null||timesheetapprovalmode.equals(""))
	    		timesheetapprovalmode = "0";
	    }
		
		// Request Parameter
		String subFlag = "";
		if (request.getParameter("sub") != null) {
			subFlag = request.getParameter("sub");
		}
		String startDateStr = request.getParameter("startDate");
		String endDateStr = request.getParameter("endDate");
		// no dates given: show the current week
		if (startDateStr == null && endDateStr == null) {
			Date now = new Date();
			Date theDay = new Date();
			// Both ends start from the current instant and keep its time of day; only the date
			// part survives the final formatting.
			startDate = (Date)now.clone();
			endDate = (Date)theDay.clone();
			// Date.getDay gives 0 for Sunday through 6 for Saturday. Sunday is mapped to 7, so
			// weekdays run 1 to 7, the range compared against startdayofweek.
			int weekday = now.getDay();
			if (weekday == 0) weekday = 7;
			int beginDay = Integer.parseInt(startdayofweek);
			if (weekday == beginDay) {
				startDate.setTime(now.getTime());
				endDate.setTime(theDay.getTime() + 6 * oneDay);
			} else {
				// Days back to the most recent week start. With today = 3 and start day 1, (3 - 1
				// + 7) % 7 = 2, so the range runs from two days ago to four days ahead. With start
				// day 6, (3 - 6 + 7) % 7 = 4.
				int intervalDays = (weekday - beginDay + 7) % 7;
				startDate.setTime(now.getTime() - oneDay * intervalDays );
				endDate.setTime(theDay.getTime() - oneDay * intervalDays + oneDay * 6 );
			}
		} else {
			startDate = sdf.parse(startDateStr);
			Date tempdatef = sdf.parse(endDateStr);
			// The end moves to the last millisecond of its day, so an endDate parsed as midnight
			// becomes 23:59:59.999; the time of day is dropped again when formatted with
			// yyyy-MM-dd.
			endDate = new Date(tempdatef.getTime()+ 24*3600*1000-1);			
			// Any sub value other than "back" and "user-defined", including none at all, takes the
			// previous-week branch.
			if (subFlag.equals("back")) {
				// next week
				startDate.setTime(startDate.getTime() + 7 * oneDay);
				endDate.setTime(endDate.getTime() + 7 * oneDay);
			} else if(!"user-defined".equals(subFlag)){
				// previous week
				startDate.setTime(startDate.getTime() - 7 * oneDay);
				endDate.setTime(endDate.getTime() - 7 * oneDay);
			}
		}
		// set request attribute
		request.setAttribute("startDate", sdf.format(startDate));
		request.setAttribute("endDate", sdf.format(endDate));
		request.setAttribute("startdayofweek",startdayofweek);
		request.setAttribute("timesheetmode",timesheetmode);
		// amode defaults to 1 when the parameter is absent.
		request.setAttribute("amode", new Integer(RequestUtils.getIntParameter(request,"amode",1)));
		request.setAttribute("timesheetapprovalmode",timesheetapprovalmode);
		return mapping.findForward("timeSheetMenuCard");
	}
}
