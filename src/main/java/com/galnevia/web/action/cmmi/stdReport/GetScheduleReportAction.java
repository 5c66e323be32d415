/*
 * Shows a schedule report for one report id and a year. It sends rptID as the getScheduleReport
 * command to stdReportService. The returned scheduleList and the year go to
 * ScheduleReportBean.scheduleReportXML, and the resulting string is stored as xmlStr together with
 * the year. Null, failed or exceptional responses and any thrown exception set errorMessage and
 * forward to "error".
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetScheduleReportAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm from,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();	
		
		//---------------------------接收界面参数-------------------------------//
		String rptID = request.getParameter("rptID");
		String year = request.getParameter("year");
		// A missing or empty year becomes the current year. Date.getYear counts from 1900, so
		// adding 1900 gives the calendar year. The int sum is computed before +"" turns it into a
		// string, so the digits are added rather than joined.
		if(year==null||year.equals(""))
			year = new Date().getYear()+1900+"";
		
		//---------------------------构造后台参数mapping--------------------------//
		HashMap mapping1 = new HashMap();
		// Only rptID goes to the service; the year is used only on the web side.
		mapping1.put("rptID", rptID);
		
		try
		{
			//---------------------------调用后台功能--------------------------//
			CommandResponse cr = tu.doProcess(mapping1, "getScheduleReport", "stdReportService", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}

			//---------------------------返回页面数据--------------------------//
			List scheduleList = (List)cr.getData().get("scheduleList");	//得到渲染所需的数据	
			
			request.setAttribute("xmlStr", new ScheduleReportBean().scheduleReportXML(scheduleList , year));
			request.setAttribute("year", year);
			
			//--------------------------返回正确页面-------------------------------//
			return mapping.findForward("success");
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}catch (Exception e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
