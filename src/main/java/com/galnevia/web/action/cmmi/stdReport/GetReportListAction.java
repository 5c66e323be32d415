/*
 * Handles a request for a report list. It reads the report type and a project id from the request
 * and sends them as the getReportList command to stdReportService through TranUtil. It then puts
 * the returned list and pjtype on the request for the view. A null response, a fail flag, an
 * exception flag or a thrown CommandException each set errorMessage and forward to "error".
 * Otherwise the forward name depends on the report type.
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

public class GetReportListAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm from,
			HttpServletRequest request, HttpServletResponse response) {
		// The session is expected to hold the user under "userInfo". It is passed to the service
		// call as is, and is null when the attribute is absent.
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();	
		
		//---------------------------接收界面参数-------------------------------//
		String reportType = request.getParameter("reportType");
		request.getParameter("weekMonth");
		String projectID = request.getParameter("projectID");	//pjid
		// projectID falls back to objectId when it is missing, blank, "0" or "-1". For example,
		// projectID=-1&objectId=42 sends 42 to the service.
		if(projectID==null || projectID.trim().length()==0 || "0".equals(projectID) || "-1".equals(projectID))
		{
			projectID = request.getParameter("objectId");
		}
		
		//---------------------------构造后台参数mapping--------------------------//
		HashMap mapping1 = new HashMap();
		mapping1.put("reportType", reportType);
		mapping1.put("projectID", projectID);
		
		try
		{
			//---------------------------调用后台并返回页面--------------------------//
			CommandResponse cr = tu.doProcess(mapping1, "getReportList", "stdReportService", userInfo);
			// The three checks run in this order, so a response with both the fail flag and the
			// exception flag reports only the fail message.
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
			request.setAttribute("reportList",  (List)cr.getData().get("reportList"));	
			request.setAttribute("pjtype",  (String)cr.getData().get("pjtype"));	
			
			//--------------------------返回正确页面-------------------------------//
			if(reportType!=null && reportType.equals("weekDemo4Lenovo")){
				return mapping.findForward(reportType);
			}else{
				return mapping.findForward("success");
			}
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
