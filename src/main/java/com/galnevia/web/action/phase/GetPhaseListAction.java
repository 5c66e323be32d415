/*
 * Fetches the phase list of a project and forwards it to the success view together with the
 * requested phase ID and name. projectID and phaseID are sent to the getPhaseList operation of
 * phaseManageService through TranUtil. phasename is never sent and is only echoed back. A null
 * response, a fail or exception flag, a CommandException or any other Exception stores an
 * errorMessage and forwards to "error".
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
 * 获取阶段列表信息
 * 
 * 
 */
public class GetPhaseListAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil trans = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID");
		String phaseID = request.getParameter("phaseID");
		String phasename = request.getParameter("phasename");
		CommandResponse cmdResponse = null;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("projectID", projectID);
		param.put("phaseID", phaseID);
		// No setProjectId call is made, so the project reaches the service only as the projectID
		// map entry, which is null when the parameter is absent.
		try {
			cmdResponse = trans.doProcess(param, "getPhaseList",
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
			request.setAttribute("projectID", projectID);
			// phaselist is stored without a cast, so its type is whatever the service put under
			// that key.
			request.setAttribute("phaselist", resp.get("phaselist"));
			request.setAttribute("phaseID", phaseID);
			request.setAttribute("phasename", phasename);
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
