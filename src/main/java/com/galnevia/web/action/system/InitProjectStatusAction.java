/*
 * Loads a project status by calling "initProjectStatus" on "projectStatusService" with the type
 * and projectStatusID parameters. On success, it places the returned status, role tree, function
 * IDs and display flag on the request, echoes the incoming parameters, and forwards to
 * "initProjectStatus". A null, failed or exceptional response, or a CommandException, forwards to
 * "error" with an "errorMessage" attribute.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vo.ProjectStatusVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitProjectStatusAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil centerCDInfoTran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String subType = request.getParameter("subType"); 
		// Set before the call, so subType is present on the error forwards too.
		request.setAttribute("subType",subType);
		String type = request.getParameter("type");
		// paraID is never sent to the service; it is only echoed to the view on success.
		String paraID = request.getParameter("paraID");
		String projectStatusID = request.getParameter("projectStatusID");
		HashMap reqHsp = new HashMap();
		// Missing parameters are stored as null values, which HashMap accepts, so the service must
		// handle them.
		reqHsp.put("type", type);
		reqHsp.put("projectStatusID", projectStatusID);
		try {
			CommandResponse response_ = centerCDInfoTran.doProcess(reqHsp, "initProjectStatus", "projectStatusService",
					userInfo);
			if (response_ == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response_.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else if (response_.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap data = response_.getData();
				request.setAttribute("type", type);
				request.setAttribute("paraID", paraID);
				request.setAttribute("projectStatusID", projectStatusID);
				request.setAttribute("projectStatus", (ProjectStatusVO) data.get("projectStatus"));
				request.setAttribute("roleInfoTree", (ArrayList) data.get("roleInfoTree"));
				request.setAttribute("functionID", (HashMap) data.get("functionID"));
				// The display flag is stored boxed as an Integer here, whereas GetTriggerAction
				// stores it as a String.
				request.setAttribute("displayFlag", new Integer(response_.getDisplayFlag()));
				// Unlike InitCharacAction and GetTriggerAction, this overwrites any successMessage
				// already on the request with the service's message.
				request.setAttribute("successMessage", response_
						.getRetMsg());
				return mapping.findForward("initProjectStatus");
			}
		} catch (com.galnevia.command.CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}

	}

}
