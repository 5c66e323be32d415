/*
 * Requests an assessment tree from the "getAssessTree" command of "assessManageService" and passes
 * its XML string and version list to the view. The request carries the tree type and, when given,
 * a version. projectID is not set on TranUtil. It is only echoed back as a request attribute after
 * a successful call.
 */
package com.galnevia.web.action.wbs.assess;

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

public class AssessTreeAction extends Action {

	/** A Action Constructor */
	public AssessTreeAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tran = new TranUtil();
		String projectId = request.getParameter("projectID");
		String type = request.getParameter("type");

		HashMap map = new HashMap();
		map.put("type", type);
		// The empty initial value is always replaced by the service's xmlStr on success and is
		// never exposed otherwise.
		String xmlStr = "";
			// The version is optional. When ver is absent, the "assessVer" key is left out of the
			// map entirely instead of being set to null.
			if(request.getParameter("ver")!=null){
			map.put("assessVer", request.getParameter("ver"));
		}
		CommandResponse result;
		try {
			result = tran.doProcess(map, "getAssessTree",
					"assessManageService", userInfo);

			/* Check the Result */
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

			request.setAttribute("projectID", projectId);
			// The XML is cast to String, while verList below is passed through without a cast.
			xmlStr = (String) result.getData().get("xmlStr");
			request
					.setAttribute("displayFlag", String.valueOf(result
							.getDisplayFlag()));
			request.setAttribute("xmlStr", xmlStr);
			request.setAttribute("verList",result.getData().get("verList"));
			return (mapping.findForward("success"));
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
	}

}
