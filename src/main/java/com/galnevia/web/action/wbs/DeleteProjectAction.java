/*
 * Deletes one or more projects and mostly reports the outcome as plain text written straight into
 * the response. The request parameters, plus the session user's id, go to "projectProcessService".
 * The command is "delProjectPropertyForRelation" when fromType is "relation" and
 * "delProjectProperty" otherwise. A fail or exception message from the service is written out as
 * text. A clean call writes "0", unless a real deptID was sent, in which case it forwards to
 * "dept". Only a CommandException or IOException leads to the "error" forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteProjectAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap requestMap = new HashMap();
		String projectId = request.getParameter("projectID");
		String deptID = request.getParameter("deptID");
		String[] projectIDs = request.getParameterValues("projectIDs");
		String fromType = request.getParameter("fromType");
		String mainEntityID = request.getParameter("mainEntityID");
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		requestMap.put("projectID", projectId);
		requestMap.put("userID", userInfo.getUserID());
		requestMap.put("projectIDs", projectIDs);
		requestMap.put("fromType",fromType);
		requestMap.put("mainEntityID",mainEntityID);
		requestMap.put("mainEntityInstanseID",mainEntityInstanseID);
		requestMap.put("relationID",relationID);
		// An empty string means no error; the fail or exception branches overwrite it with the
		// service's message.
		String error="";
		String commandType = "";
		if (fromType != null && "relation".equals(fromType))
			commandType = "delProjectPropertyForRelation";
		else commandType = "delProjectProperty";
		try {
			CommandResponse resp = tranUtil.doProcess(requestMap,
					commandType, "projectProcessService", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage",
						"\u6ca1\u6709\u5b8c\u6210\u8c03\u7528");
				error="\u6ca1\u6709\u5b8c\u6210\u8c03\u7528";
				response.getWriter().print(error);
				// Returning null tells Struts the response has already been written, so no forward
				// is processed.
				return null;
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage",
						"\u8c03\u7528\u9519\u8bef\u4fe1\u606f!" + resp.getRetMsg());
				error=resp.getRetMsg();
			}
			// Both flags are tested independently, so when both are set the exception message is
			// the one kept.
			if (resp.getIsException()) {
				request.setAttribute("errorMessage",
						"\u8c03\u7528\u5f02\u5e38\u4fe1\u606f!" + resp.getRetMsg());
				error=resp.getRetMsg();
			}

			// This attribute is set from retMsg whether or not the call failed.
			request.setAttribute("successMessage", resp.getRetMsg());

			String  forward="success";
			// A deptID equal to the text "null" counts as absent, the same as a missing parameter.
			if (deptID != null && !deptID.equals("null"))
				forward = "dept";

			// For example, a fail flag with retMsg "  " leaves an error of only spaces, so the
			// action still falls through to "0" or the dept forward.
			if (error!=null&&error.trim().length()!=0)
			{
				response.getWriter().print(error);
				return null;
			}
			else if (!forward.equals("dept"))
			{
				response.getWriter().print("0");
				return null;
			}
			// This line is reached only when there is no error and deptID selected "dept".
			return mapping.findForward(forward);
		} catch (CommandException com) {
			request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"
					+ com.getMessage());
			return mapping.findForward("error");
		} catch (IOException e) {
			request.setAttribute("errorMessage",
					"\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
