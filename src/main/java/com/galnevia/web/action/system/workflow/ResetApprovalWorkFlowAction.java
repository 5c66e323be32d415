/*
 * Resets an approval workflow. It converts the pjprocessid, objectID and typeID parameters to
 * Long, adds the free-text remark, and runs the resetapprovalworkflow transaction of
 * workflowManageService through TranUtil. Failure paths set errorMessage and forward to error; on
 * success the service's reset value is exposed as a string.
 */
package com.galnevia.web.action.system.workflow;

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

public class ResetApprovalWorkFlowAction extends Action {
	public ResetApprovalWorkFlowAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse res) {

		UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();

		String pjprocessid = request.getParameter("pjprocessid");
		String objectid = request.getParameter("objectID");
		String typeid = request.getParameter("typeID");
		String remark = request.getParameter("remark");

		HashMap obj = new HashMap();

		// new Long runs before the try block, so a missing or non-numeric id throws
		// NumberFormatException out of execute and never reaches the error forward.
		obj.put("pjprocessid", new Long(pjprocessid));
		obj.put("objectID", new Long(objectid));
		// remark is passed exactly as given and may be null.
		obj.put("remark", remark);
		obj.put("typeID", new Long(typeid));

		try {
			CommandResponse cmdRes = tu.doProcess(obj, "resetapprovalworkflow", "workflowManageService", ui);

			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap m = cmdRes.getData();
				// toString is called on whatever the service stored under reset, so Boolean true
				// becomes "true"; a missing key throws NullPointerException, which the
				// CommandException catch does not handle.
				String reset = m.get("reset").toString();
				request.setAttribute("reset", reset);

				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
