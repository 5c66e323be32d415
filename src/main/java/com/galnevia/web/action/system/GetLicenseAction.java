/*
 * Fetches license information for display through the getLicense command of systemService, with an
 * empty request map and the session's UserInfo. A null response, a fail flag and an exception flag
 * are checked in that order, each setting errorMessage and choosing the error forward. On success
 * the LicenseVO under "vo" and a success message go on the request, and the success forward is
 * returned.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vo.LicenseVO;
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

public class GetLicenseAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession userSession = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) userSession.getAttribute("userInfo");

		HashMap request_data = new HashMap();
		try {

			CommandResponse cmdResponse = null;
			cmdResponse = tranUtil.doProcess(request_data, "getLicense", "systemService", userInfo);
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}

			// The cast throws ClassCastException if "vo" holds another type, while a missing entry
			// just stores null.
			request.setAttribute("vo", (LicenseVO) cmdResponse.getData().get("vo"));

			// An existing successMessage on the request is kept, and the command's return message
			// fills in only when none is set.
			request.setAttribute("successMessage", request
					.getAttribute("successMessage") != null ? request
					.getAttribute("successMessage") : cmdResponse.getRetMsg());

			return mapping.findForward("success");

		} catch (CommandException ce) {
			// Only CommandException leads here, and runtime errors are not caught.
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}

	}

}
