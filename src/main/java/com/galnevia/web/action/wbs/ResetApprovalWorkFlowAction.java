/*
 * Restarts an approval workflow. Process, project, phase and optional contract ids are read from
 * the request, packed with a remark and sent as resetapprovalworkflow to flowManageService. The
 * reply's reset value is exposed as text for the page. A failed reply or a CommandException leads
 * to the error forward.
 */
package com.galnevia.web.action.wbs;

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

/**
 * 重新执行审批流程
 *
 *
 */
public class ResetApprovalWorkFlowAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)

	{
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session
				.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String pjprocessid = request.getParameter("pjprocessid");
		String projectID = request.getParameter("projectID");
		String phaseID = request.getParameter("phaseID");
		String contractID = request.getParameter("contractID");
		String remark = request.getParameter("remark");

		HashMap para = new HashMap();
		// The ids are parsed before the try block, so a missing or non-numeric pjprocessid,
		// projectID or phaseID throws NumberFormatException out of execute rather than reaching
		// the error forward.
		para.put("pjprocessid", new Long(pjprocessid));
		para.put("projectid", new Long(projectID));
		para.put("remark", remark);
		para.put("phaseid", new Long(phaseID));
		// contractid is added only when the parameter is present, so for requests without a
		// contract the service sees no such key at all.
		if(contractID != null){
			para.put("contractid", new Long(contractID));
		}

		try {
			CommandResponse commandResponse = tranUtil.doProcess(para,
					"resetapprovalworkflow", "flowManageService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap dataMap = commandResponse.getData();

			// reset must be present in the reply data, since toString is called on it directly.
			request.setAttribute("reset", dataMap.get("reset")
					.toString());
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");

	}

}
