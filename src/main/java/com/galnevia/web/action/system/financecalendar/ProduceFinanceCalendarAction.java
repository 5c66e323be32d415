/*
 * Builds a preview of a fiscal calendar from request parameters and does not save it. The inputs
 * are a start year, a period count that must divide 12, a yyyy-MM-dd start date and the number of
 * years to generate. The system's fiscal date format is split into a prefix, a year-digit run and
 * a separator, and these pieces name each period. Periods are laid back to back from the start
 * date. The FinanceCalendarVO list and the raw inputs go to the "sucess" forward, while any bad
 * number or date sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.system.financecalendar;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.system.financecalendar.vo.FinanceCalendarVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProduceFinanceCalendarAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userinfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap data = new HashMap();
		String periodYear = request.getParameter("periodYear"); // 期间/年
		String startYear = request.getParameter("startYear"); // 开始年
		String startday = request.getParameter("startDay"); // 开始日期
		String produceyear = request.getParameter("produceYear"); // 产生年数
		int max_fiscalyear=0;
		
		int startyear=0;
		try{
		   startyear = Integer.parseInt(startYear);
		}
		catch(Exception e)
		{
		     request.setAttribute("errorMessage","请确认开始年份是数字,或者开始年份过大");
		     return mapping.findForward("error");
		}
		String fiscaldateformat = new String(); //会计日期格式
		ParameterManager parameterManager = ParameterManager.getInstance();
		SystemPara systempara = (SystemPara)parameterManager.getPara("SystemPara");
		List getsystempara = systempara.getAllValue();
		// Only the first SystemInfo entry is read, and its fiscaldateformat drives all the period
		// naming below.
		SystemInfo systeminfo = (SystemInfo)getsystempara.get(0);
		fiscaldateformat = systeminfo.fiscaldateformat;
		String fiscalname = new String(); //会计期间名称
		
		DictionaryPara dictionarypara = (DictionaryPara)parameterManager.getPara("DictionaryPara");
		List number_mode = dictionarypara.getValue("CFG_FISCAL_NUMBER_MODE");
		for(int i=0;i<number_mode.size();i++)
		{
			ParaInfo para_info = (ParaInfo)number_mode.get(i);
			// If several dictionary entries match the format, the last match wins.
			if(para_info.value.equals(fiscaldateformat))
			{
			    fiscalname = para_info.name;
			}
		}
		String format = fiscaldateformat;
		String delimeter[] = new String[4]; // 会计分隔符
		char[] formatCharArr = format.toCharArray();
		// 分割会计期间生成规则的分隔符
		int pos = 0;
		int ii=0;
		// The format is cut into four runs: leading non-digits, digits, non-digits, then digits.
		// For example "FY2024-01" gives "FY", "2024", "-", "01", and a run the format lacks comes
		// out as an empty string.
		while (pos < format.length()
				&& (formatCharArr[pos] < '0' || formatCharArr[pos] > '9'))
			pos++;
		delimeter[0] = format.substring(0, pos);
		int delimeterstart = pos;
		while (pos < format.length() && formatCharArr[pos] >= '0'
				&& formatCharArr[pos] <= '9')
			pos++;
		delimeter[1] = format.substring(delimeterstart, pos);
		delimeterstart = pos;
		while (pos < format.length() && (formatCharArr[pos] < '0'
				|| formatCharArr[pos] > '9'))
			pos++;
		delimeter[2] = format.substring(delimeterstart, pos);
		delimeterstart = pos;
		while (pos < format.length() && formatCharArr[pos] >= '0'
				&& formatCharArr[pos] <= '9')
			pos++;
		delimeter[3] = format.substring(delimeterstart, pos);
	
		List dateList = new ArrayList();
		int finalyear_month = 0; // 期间月数，1年12期间，一期间多少个月
		int periods = 0;
		try {
			periods = Integer.parseInt(periodYear);
		} catch (NumberFormatException e) {
			// 非数字按0处理，下面提示错误
		}
		// Non-numeric input arrives here as 0. Only 1, 2, 3, 4, 6 and 12 pass, so each period
		// spans a whole number of months: 4 periods give 12 / 4 = 3 months.
		if (periods <= 0 || 12 % periods != 0) {
			request.setAttribute("errorMessage","请确认期间数是能整除12的正整数");
			return mapping.findForward("error");
		}
		int temp2 = 12 / periods;
		finalyear_month = temp2;
		DateUtil dateUtil = new DateUtil();
		Date startDate = null;
		try {
			startDate = DateUtil
					.convertStringToDate("yyyy-MM-dd", startday);
		} catch (Exception e2) {
			request.setAttribute("errorMessage","请确认开始日期格式为yyyy-MM-dd");
			return mapping.findForward("error");
			
		}
		Calendar startfiscalcalendar = Calendar.getInstance();
		Calendar endfiscalcalendar = Calendar.getInstance();
		// This is read before setTime, so it is today's date in y-M-d form without zero padding,
		// and every record gets the same value.
		String modifydate = startfiscalcalendar.get(Calendar.YEAR) + "-"
				+ (startfiscalcalendar.get(Calendar.MONTH) + 1) + "-"
				+ startfiscalcalendar.get(Calendar.DAY_OF_MONTH);
		startfiscalcalendar.setTime(startDate);
		endfiscalcalendar.setTime(startDate);
		// The first period ends one day before the start plus its month span, so a 1 January start
		// with 3-month periods ends on 31 March.
		endfiscalcalendar.add(Calendar.MONTH, finalyear_month);
		endfiscalcalendar.add(Calendar.DAY_OF_YEAR, -1);
		// The id is incremented before each record is built, so the first record gets 2 and ids
		// keep counting across all years.
		int fiscalyear_id = 1;
		String startIntervalSidualStr = String.valueOf(startyear); // 会计年份
		// The start year is left-padded and then cut to the width of the format's year-digit run.
		// Start year 2024 gives "24" with a two-digit run and "2024" with a four-digit run.
		while (startIntervalSidualStr.length() < delimeter[1].length()) {
			startIntervalSidualStr = "0" + startIntervalSidualStr;
		}
		String startIntervalSidualStr1 = startIntervalSidualStr.substring(
				startIntervalSidualStr.length() - delimeter[1].length(),
				startIntervalSidualStr.length());
		int produceYears = 0;
		try {
			produceYears = Integer.parseInt(produceyear);
		} catch (Exception e) {
			request.setAttribute("errorMessage","请确认产生年数是数字");
			return mapping.findForward("error");
		}
		// A zero or negative year count skips the loop and leaves an empty list.
		for (int i = 0; i < produceYears; i++) {
			int fiscalyear = startyear + i;
			// The year tag rises by one per generated year and is padded to at least two digits,
			// so a tag of 5 becomes "05".
			int startIntervalSidual = Integer.parseInt(startIntervalSidualStr1)
					+ i;
			String startIntervalSidualStrTemp = new String();
			if (startIntervalSidual >= 10) {
				startIntervalSidualStrTemp = String
						.valueOf(startIntervalSidual);
			} else {
				startIntervalSidualStrTemp = "0"
						+ String.valueOf(startIntervalSidual);
			}
			for (int j = 0; j < Integer.parseInt(periodYear); j++) {
				fiscalyear_id++;
				
				FinanceCalendarVO calendarvo = new FinanceCalendarVO();

				calendarvo.setStartDate(startfiscalcalendar
						.get(Calendar.YEAR)
						+ "-"
						+ (startfiscalcalendar.get(Calendar.MONTH) + 1)
						+ "-"
						+ startfiscalcalendar.get(Calendar.DAY_OF_MONTH)); // 开始日期
				calendarvo.setEndDate(endfiscalcalendar.get(Calendar.YEAR)
						+ "-" + (endfiscalcalendar.get(Calendar.MONTH) + 1)
						+ "-" + endfiscalcalendar.get(Calendar.DAY_OF_MONTH)); // 结束日期
				calendarvo.setFiscalNumber(j + 1); // 期间
				calendarvo.setModifyDate(modifydate); // 修改日期
				calendarvo.setFiscalYear(fiscalyear); // 会计年
				calendarvo.setFiscalYearId(fiscalyear_id); // 会计年序号
				calendarvo.setPeriodYear(Integer.parseInt(periodYear)); // 一年期间数
				
				// Name = prefix + year tag + separator + two-digit period number. For example "FY"
				// + "24" + "-" + "03" gives "FY24-03".
				if (j + 1 >= 10) { // 期间
					calendarvo.setFiscalName(delimeter[0]
							+ startIntervalSidualStrTemp + delimeter[2]
							+ (j + 1));
				} else {

					calendarvo.setFiscalName(delimeter[0]
							+ startIntervalSidualStrTemp + delimeter[2] + "0"
							+ (j + 1));
				}
				dateList.add(calendarvo);
				// Both calendars are rebuilt from startDate instead of being stepped from the
				// previous period, so month-end starts do not drift. Monthly periods from the 31st
				// would go 31st, 28th, 28th with cumulative adds, but startDate + 2 months lands
				// on the 31st again. Start k is startDate + k spans and end k is the next start
				// minus one day, so periods never gap or overlap.
				startfiscalcalendar.setTime(startDate);
				startfiscalcalendar.add(Calendar.MONTH, finalyear_month * dateList.size());
				endfiscalcalendar.setTime(startDate);
				endfiscalcalendar.add(Calendar.MONTH, finalyear_month * (dateList.size() + 1));
				endfiscalcalendar.add(Calendar.DAY_OF_YEAR, -1);
			}
		}
		
		
		// The raw parameter strings go back in the order periodYear, startYear, startDay,
		// produceYear.
		List pareList = new ArrayList();
		pareList.add(periodYear);
		pareList.add(startYear);
		pareList.add(startday);
		pareList.add(produceyear);
		data.put("dateList", dateList);
		request.setAttribute("dateList", (ArrayList)data.get("dateList"));
		request.setAttribute("pareList", pareList);
		return mapping.findForward("sucess");
	}

}
