/*
 * Fetches the accident list of one project through the "getAccidentList" command of
 * "accidentService" and hands it to the view. projectID is parsed to an int for TranUtil and is
 * also sent unparsed in the request map. Outcomes are routed to "error" or "success" after the
 * usual null, fail and exception checks, each with a message attribute.
 */
package com.galnevia.web.action.wbs.accident;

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

public class GetAccidentListAction extends Action {

	public GetAccidentListAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tran = new TranUtil();
		String projectId = request.getParameter("projectID");
		tran.setProjectId(Integer.parseInt(projectId));

		HashMap map = new HashMap();
		// The service receives projectID as the original string, not as the parsed int.
		map.put("projectID", projectId);
		CommandResponse result;

		try {
			result = tran.doProcess(map, "getAccidentList",
					"accidentService", userInfo);
			if (result == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			} else {
				if (result.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ result.getRetMsg());
					return (mapping.findForward("error"));
				}
				if (result.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ result.getRetMsg());
					return (mapping.findForward("error"));
				}
			}
			/* SUCCESS */
			request
					.setAttribute("displayFlag", String.valueOf(result
							.getDisplayFlag()));
			// The list is passed on unchanged. If the data map has no "accidentList" key, get
			// returns null and the attribute is set to null.
			List accidentList = (List) result.getData().get("accidentList");

			request.setAttribute("accidentList", accidentList);
			
			// The success forward carries the list, the display flag and the service's return
			// message.
			request.setAttribute("successMessage", result.getRetMsg());
			return (mapping.findForward("success"));
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
	}
}
