/*
 * Fetches project performance data from the "searchPerformance" command of financeReportService
 * and stores its "treeMap" entry for the view. This is the same shape as the monthly report
 * action. The projectID parameter is parsed to an int, with 0 when missing or empty, and sent as
 * an Integer. A null response, a fail flag, an exception flag or any exception inside the try
 * block sets "errorMessage" and returns "error". Otherwise "success" is returned after the
 * attribute is set.
 */
package com.galnevia.web.action.wbs.financeReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PerformanceAction extends Action {

	public PerformanceAction() {
	}
	public ActionForward execute(ActionMapping mapping, ActionForm form,
		HttpServletRequest request,  HttpServletResponse response)
		throws Exception {
		try {
			HttpSession session = request.getSession();
			TranUtil tranUtil = new TranUtil();
			UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
			HashMap reqHm = new HashMap();
			// Example: projectID "" or absent gives 0; "3" gives 3; a non-numeric value ends in
			// the generic Exception handler and the error forward.
			int projectID = 0;
			if(request.getParameter("projectID") != null && !request.getParameter("projectID").equals(""))
				projectID = Integer.parseInt(request.getParameter("projectID"));
			reqHm.put("projectID",new Integer(projectID));
			CommandResponse response1 = null;
			HashMap treeMap = null;
			//调用后台方法类
			String commandName = "searchPerformance";
			String serviceName = "financeReportService";
			response1 = tranUtil.doProcess(reqHm,commandName,serviceName,userInfo);
			if (response1 == null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+response1.getRetMsg());
				return mapping.findForward("error");
			}
			if (response1.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+response1.getRetMsg());
				return mapping.findForward("error");
			}
			// Only the treeMap entry of the response data is placed on the request, under the same
			// name.
			treeMap = response1.getData();
			request.setAttribute("treeMap",treeMap.get("treeMap"));
		} catch (CommandException e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
