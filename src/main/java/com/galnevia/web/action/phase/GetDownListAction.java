/*
 * Loads the subordinate list and the workload figures for one phase or step of a project, and
 * hands them to the success view as request attributes. The logged-in user comes from the session.
 * The three request parameters are packed into a string map, and TranUtil runs the getDownList
 * operation of phaseManageService with them. A null response, a set fail flag and a set exception
 * flag are checked in that order. Each one, like a CommandException, stores an errorMessage and
 * forwards to "error".
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

/**
 * 获取下级列表及工作量数据
 * 
 * 
 */
public class GetDownListAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil trans = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID");
		String phaseID = request.getParameter("phaseID");
		String phaseOrStep = request.getParameter("phaseOrStep");
		CommandResponse cmdResponse = null;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("projectID", projectID);
		param.put("phaseID", phaseID);
		param.put("phaseOrStep", phaseOrStep);
		// projectID must parse as an integer. A null or non-numeric value throws
		// NumberFormatException here, before the try block, so no errorMessage is set and the
		// "error" forward is never reached.
		trans.setProjectId(Integer.parseInt(projectID));
		try {
			cmdResponse = trans.doProcess(param, "getDownList",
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
			request.setAttribute("downList", (ArrayList<?>) resp
					.get("downList"));
			request.setAttribute("dateList", (ArrayList<?>) resp
					.get("dateList"));
			request.setAttribute("allplanworkload", resp
					.get("allplanworkload"));
			request.setAttribute("allactualworkload", resp
					.get("allactualworkload"));
			// The display flag is stored boxed as an Integer, while GetMapProjectSecondAction
			// stores the same flag as a String.
			request.setAttribute("displayFlag", new Integer(cmdResponse
					.getDisplayFlag()));

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		}

	}
}
