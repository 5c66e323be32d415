/*
 * Starts a flow process for a project phase by sending the project, process, phase and optional
 * contract ids to the "execprocess" command of "flowManageService". The service's relateFlow value
 * is copied into the request for the "success" view. "result" is set to "ok" only when relateFlow
 * is 0. A null response, a fail or exception flag, or a CommandException sets "errorMessage" and
 * forwards to "error".
 */
package com.galnevia.web.action.wbs;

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

public class ExecProcessAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectId = request.getParameter("projectID");
		String phaseId = request.getParameter("phaseID");
		String processId = request.getParameter("processID");
		String procType = request.getParameter("procType");
		String contractId = request.getParameter("contractID");
		String applyType = request.getParameter("approvalType");

		HashMap requestMap = new HashMap();
		// projectID, processID and phaseID are required. A missing or non-numeric value throws
		// NumberFormatException outside the try block, so it never reaches the error forward.
		requestMap.put("projectid", new Long(projectId));
		requestMap.put("processid", new Integer(processId));
		requestMap.put("phaseid", new Long(phaseId));
		// contractid is sent only when the parameter exists; otherwise it is left out of the map.
		if (contractId != null)
			requestMap.put("contractid", new Long(contractId));

		try {
			CommandResponse resp = tranUtil.doProcess(requestMap,
					"execprocess", "flowManageService", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage",
						"\u6ca1\u6709\u5b8c\u6210\u8c03\u7528");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage",
						"\u8c03\u7528\u9519\u8bef\u4fe1\u606f!" + resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()) {
				request.setAttribute("errorMessage",
						"\u8c03\u7528\u5f02\u5e38\u4fe1\u606f!" + resp.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap resultMap = resp.getData();
			// relateFlow must be present in the result data, because a null value throws when
			// unboxed and only CommandException is caught. A non-zero value exposes relateFlow but
			// leaves "result" unset.
			Integer relateFlow = (Integer)resultMap.get("relateFlow");
			request.setAttribute("relateFlow", relateFlow);
			if (relateFlow.intValue() == 0)
				request.setAttribute("result", "ok");

		} catch (CommandException com) {
			request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"
					+ com.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");
	}
}
