/*
 * Prepares the page for entering a new risk. It sends the "projectid" parameter to the "newRisk"
 * operation of "riskService" through TranUtil, then copies the returned trait list and a success
 * message into request attributes for the "success" view. A null response, a failure flag, an
 * exception flag or a CommandException instead sets "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NewRiskAction extends Action {

	@SuppressWarnings({ "unchecked" })
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectID = request.getParameter("projectid");
		HashMap diparams = new HashMap();
		// Only the project id is sent, and it is null when the request has no "projectid"
		// parameter.
		diparams.put("projectid", projectID);
		
		try {
			CommandResponse cmdResponse = tranUtil.doProcess(diparams,
					"newRisk", "riskService", userInfo);
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// The failure flag is tested before the exception flag, so a response with both
				// set reports the failure text.
				if (cmdResponse.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ cmdResponse.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (cmdResponse.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!"
								+ cmdResponse.getRetMsg());
						return mapping.findForward("error");
					} else {
						HashMap retps = cmdResponse.getData();
						
						// A data map without "traitList" makes this lookup yield null, and that
						// null is what the view receives.
						ArrayList traitList = (ArrayList)retps.get("traitList");
						request.setAttribute("traitList", traitList);
						
						// An existing successMessage attribute or any "message" parameter wins, so
						// the backend's message is shown only when neither is present.
						if(request.getAttribute("successMessage")==null&&request.getParameter("message")==null){
							request.setAttribute("successMessage", cmdResponse.getRetMsg());
						}
						return mapping.findForward("success");
					}
				}
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		}
	}
	
}
