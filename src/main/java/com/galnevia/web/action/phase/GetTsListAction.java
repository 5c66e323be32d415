/*
 * Fetches the tstypelist for a project and forwards to a view. execute takes identifiers from
 * parameters with an attribute fallback and defaults fromType. It sends only projectID to the
 * "getTsList" command of "phaseManageService" through TranUtil.doProcess. On success it puts the
 * list and the identifiers on the request and forwards to "success". A null response, a fail flag,
 * an exception flag or a thrown exception each set errorMessage and forward to "error".
 */
package com.galnevia.web.action.phase;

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
 * 功能描述：根据PROJECTID获取基线类型列表
 * 输入：项目ID
 * 输出：基线类型列表
 */

public class GetTsListAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {


		HttpSession session = request.getSession();
		TranUtil utl = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID"); //项目的ID
		String phaseID = request.getParameter("phaseID"); //阶段的ID
		String fromType = request.getParameter("fromType");
		
		// The fallback is keyed on phaseID alone. When that parameter is absent, projectID is also
		// replaced by its attribute, unless it was given as a parameter.
		if (phaseID == null) {
			if (projectID == null) {
				projectID = (String) request.getAttribute("projectID");
			}
			phaseID = (String) request.getAttribute("phaseID");
		}
		
		// A missing fromType is passed to the view as "phase".
		if (fromType == null) {
			fromType = "phase";
		}
		

		HashMap commandReqData = new HashMap();
		// Only projectID reaches the service. phaseID and fromType are merely handed on to the
		// view.
		commandReqData.put("projectID", projectID);

		try {
			
			CommandResponse ret = utl.doProcess(commandReqData, "getTsList",
					"phaseManageService", userInfo);

			// The null check must come first so the flag getters are never called on null. The
			// fail flag is tested before the exception flag, so when both are set the message
			// carries the fail prefix.
			if (ret == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (ret.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			if (ret.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			
			// If getData returns null, the next call throws, and the generic Exception branch
			// below forwards to "error".
			HashMap returnData = ret.getData();			
			request.setAttribute("projectID", projectID);
			request.setAttribute("tstypelist", returnData.get("tstypelist"));
			request.setAttribute("phaseID", phaseID);
			request.setAttribute("fromType", fromType);
			

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e2) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e2.getMessage());
			return mapping.findForward("error");

		}

	}
}
