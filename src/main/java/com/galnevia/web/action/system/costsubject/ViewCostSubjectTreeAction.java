package com.galnevia.web.action.system.costsubject;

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

public class ViewCostSubjectTreeAction extends Action {

	/**
	 * This is the main action called from the Struts framework.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance.
	 * @param form
	 *            The optional ActionForm bean for this request.
	 * @param request
	 *            The HTTP Request we are processing.
	 * @param response
	 *            The HTTP Response we are processing.
	 */

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) {
		// 用户资料
		UserInfo userInfo = (UserInfo) request.getSession()
				.getAttribute("userInfo");

		TranUtil tran = new TranUtil();
		HashMap map = new HashMap();

		try {
			// The service is called with an empty map, so the tree does not depend on request
			// input.
			CommandResponse commandResponse = tran.doProcess(map,
					"getCostSubjectTree", "costSubjectService", userInfo);
			// Checks run in this order: no response, then fail flag, then exception flag. Each one
			// ends on the error forward with its own prefix.
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap resultMap = commandResponse.getData();

			// A successMessage already set earlier in this request takes priority over the service
			// message.
			request
					.setAttribute("successMessage", request
							.getAttribute("successMessage") != null ? request
							.getAttribute("successMessage") : commandResponse
							.getRetMsg());
			request.setAttribute("xmlStr", (String) resultMap.get("xmlStr"));
			// displayFlag is boxed because request attributes hold objects.
			request.setAttribute("displayFlag", new Integer(commandResponse
					.getDisplayFlag()));
			return mapping.findForward("sucess");
		} catch (CommandException cex) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ cex.getMessage());
			return mapping.findForward("error");

		}
	}
}
