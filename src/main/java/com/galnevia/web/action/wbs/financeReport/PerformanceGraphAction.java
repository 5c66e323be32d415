/*
 * Asks the "performanceGraph" command of financeReportService for a project's graph data and
 * places the returned "xmlStr" text on the request for the view. The projectID parameter is parsed
 * to an int, with 0 when missing or empty, and sent boxed as an Integer. The response is checked
 * for null, fail flag and exception flag in that order before the data is read. Any failure,
 * including exceptions thrown in the try block, sets "errorMessage" and returns the "error"
 * forward instead of "success".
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

public class PerformanceGraphAction extends Action {

	public PerformanceGraphAction() {
	}
	public ActionForward execute(ActionMapping mapping, ActionForm form,
		HttpServletRequest request,  HttpServletResponse response)
		throws Exception {
		try {
			HttpSession session = request.getSession();
			TranUtil tranUtil = new TranUtil();
			UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
			HashMap reqHm = new HashMap();
			// Example: projectID absent or "" gives 0; "9" gives 9; a value such as "x9" throws
			// NumberFormatException, caught by the generic handler below.
			int projectID = 0;
			if(request.getParameter("projectID") != null && !request.getParameter("projectID").equals(""))
				projectID = Integer.parseInt(request.getParameter("projectID"));
			reqHm.put("projectID",new Integer(projectID));
			CommandResponse response1 = null;
			HashMap hm = null;
			//调用后台方法类
			String commandName = "performanceGraph";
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
			hm = response1.getData();
			// toString turns whatever object the service stored into text; if xmlStr is absent,
			// the null entry raises NullPointerException, which the generic Exception catch turns
			// into the error forward.
			String xmlStr = (hm.get("xmlStr")).toString();
			request.setAttribute("xmlStr",xmlStr);
		} catch (CommandException e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			// Catches NumberFormatException from the projectID parse and NullPointerException from
			// a missing xmlStr, giving them the same message prefix as a CommandException.
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
