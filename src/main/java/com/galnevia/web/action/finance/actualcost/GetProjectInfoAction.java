/*
 * Fetches a project's name, code and type ID through the getProjectInfo operation on
 * costMainViewService and puts them on the request along with the incoming projectID and
 * currentPage. A null, failed or exception response, or a CommandException, forwards to error with
 * a message; otherwise it forwards to success.
 */
package com.galnevia.web.action.finance.actualcost;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetProjectInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo ui = (com.galnevia.web.action.UserInfo)request.getSession().getAttribute("userInfo");

		TranUtil control = new TranUtil();
		// projectID goes to the service as received, including null when the parameter is missing.
		String projectID = request.getParameter("projectID");
		String currentPage = request.getParameter("currentPage");
		
		HashMap hashMap = new HashMap();
		hashMap.put("projectID", projectID);

		try {
			CommandResponse cResponse = control.doProcess(hashMap, "getProjectInfo", "costMainViewService", ui);
			if (cResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// These checks run only after the response is known to be non-null.
			if (cResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+cResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (cResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+cResponse.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap resultMap = cResponse.getData();
			request.setAttribute("projectName", (String)resultMap.get("projectName"));
			request.setAttribute("projectCode", (String)resultMap.get("projectCode"));
			request.setAttribute("typeID", (String)resultMap.get("typeID"));
			request.setAttribute("projectID",projectID);
			// currentPage plays no part in the lookup; it is only passed back to the page.
			request.setAttribute("currentPage", currentPage);
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
