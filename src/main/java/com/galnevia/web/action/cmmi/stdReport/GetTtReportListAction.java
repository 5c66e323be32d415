/*
 * Fetches a report list for one table type. It sends the table parameter as the getTtReportList
 * command to stdReportService. From the response it exposes ttReportList plus the pjids, dptids
 * and cbsids strings, and it echoes the name parameter back. Failures set errorMessage and forward
 * to "error". A clean response falls out of the try block to "success".
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetTtReportListAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm from,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();	
		
		//---------------------------接收界面参数-------------------------------//
		String table = request.getParameter("table");            //表格类型
		// name is not sent to the service; it is only handed back to the view.
		String name = request.getParameter("name");              //表格名称
		
		//---------------------------构造后台参数mapping--------------------------//
		HashMap mapping1 = new HashMap();
		mapping1.put("table", table);
		
		try
		{
			//---------------------------调用后台并返回页面--------------------------//
			CommandResponse cr = tu.doProcess(mapping1, "getTtReportList", "stdReportService", userInfo);
			// Checked in order: null, fail flag, exception flag. Only the first match writes
			// errorMessage.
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
			HashMap data = cr.getData();
			request.setAttribute("ttReportList",  (List)data.get("ttReportList"));
			request.setAttribute("pjids",  (String)data.get("pjids"));
			request.setAttribute("dptids",  (String)data.get("dptids"));
			request.setAttribute("cbsids",  (String)data.get("cbsids"));
			request.setAttribute("name", name);
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		//--------------------------返回正确页面-------------------------------//
		return mapping.findForward("success");
	}
}
