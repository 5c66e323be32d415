/*
 * Deletes one or more accidents by sending every submitted accidentID value to the
 * "deleteAccidentInfo" command of "accidentService" through TranUtil. The project id sets
 * TranUtil's context. The service response is mapped to the "error" or "success" forward with a
 * message attribute, using the same null, fail and exception checks as the other accident actions.
 */
package com.galnevia.web.action.wbs.accident;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteAccidentInfoAction extends Action {

	public DeleteAccidentInfoAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tran = new TranUtil();
		String projectId = request.getParameter("projectID");
		tran.setProjectId(Integer.parseInt(projectId));
		// getParameterValues collects repeated parameters. For example, accidentID=3&accidentID=7
		// gives ["3", "7"], and the ids stay strings.
		String accidentID[] = request.getParameterValues("accidentID");
		List accidentIDList = new ArrayList();
		// With no accidentID parameter the array is null. The list then stays empty and is still
		// sent to the service.
		if (accidentID != null) {
			for (int i = 0; i < accidentID.length; i++) {
				accidentIDList.add(accidentID[i]);
			}
		}
		HashMap map = new HashMap();
		// The service reads the id list under the key "accidentID".
		map.put("accidentID", accidentIDList);
		CommandResponse result;

		try {
			result = tran.doProcess(map, "deleteAccidentInfo",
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
			request.setAttribute("successMessage", result.getRetMsg());
			return (mapping.findForward("success"));
		} catch (CommandException e) {
			// Only CommandException is caught. The parseInt on projectID above runs before the
			// try.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
	}

}
