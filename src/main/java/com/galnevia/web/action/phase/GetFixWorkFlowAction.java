/*
 * Reads the fix flag of one phase through the getIsFixwork operation of phaseManageService and
 * exposes it as the "fix" request attribute. The user comes from the session, and the phaseID
 * parameter is the only input. Failures go through the same three checks as the other phase
 * actions: null response, then fail flag, then exception flag. Each ends in the "error" forward
 * with an errorMessage.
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
 * 获取阶段的 fix 标志
 * 
 * 
 */
public class GetFixWorkFlowAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil trans = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String phaseID = request.getParameter("phaseID");
		CommandResponse cmdResponse = null;
		HashMap<String, String> param = new HashMap<String, String>();
		// The service key is the lowercase "phaseid", unlike the "phaseID" key the other phase
		// actions send.
		param.put("phaseid", phaseID);
		try {
			cmdResponse = trans.doProcess(param, "getIsFixwork",
					"phaseManageService", userInfo);
			if (null == cmdResponse) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cmdResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap<String, Object> resp = (HashMap<String, Object>) cmdResponse
					.getData();
			// The value is cast to String, so a non-string "fix" entry throws ClassCastException,
			// which the CommandException catch does not handle.
			request.setAttribute("fix", (String) resp.get("fix"));

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		}

	}
}
