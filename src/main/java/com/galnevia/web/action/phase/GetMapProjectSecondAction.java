/*
 * Shows project relation data on a page. It sends the same mapProject request to
 * phaseManageService as GetMapProjectAction, but stores the resulting list as the
 * "relationProject" request attribute and forwards to "success". Along with the list, it echoes
 * the search object and typeID back to the view and adds the display flag. A null response, a fail
 * flag, an exception flag and a CommandException each set errorMessage and forward to "error".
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
 * 获取项目关联信息
 * 
 * 
 */
public class GetMapProjectSecondAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil trans = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID");
		String postprojectid = request.getParameter("postprojectid");
		String phaseID = request.getParameter("phaseID");
		// typeID is not sent to the service; it is only echoed back to the view.
		String typeID = request.getParameter("typeID");
		String object = request.getParameter("object");
		String postphasetype = request.getParameter("postphasetype");
		// When postprojectid is absent, the service receives "0".
		if (null == postprojectid) {
			postprojectid = "0";
		}

		CommandResponse cmdResponse = null;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("projectID", projectID);
		param.put("postprojectid", postprojectid);
		param.put("phaseID", phaseID);
		param.put("object", object);
		param.put("postphasetype", postphasetype);
		param.put("userID", userInfo.getUserID());
		// parseInt runs before the try, so a missing or non-numeric projectID throws
		// NumberFormatException instead of reaching the error forward.
		trans.setProjectId(Integer.parseInt(projectID));

		try {
			cmdResponse = trans.doProcess(param, "mapProject",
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
			request.setAttribute("relationProject", (ArrayList<?>) resp
					.get("list"));
			request.setAttribute("searchObject", object);
			request.setAttribute("typeID", typeID);
			// The display flag is stored here as a String, while GetDownListAction stores it as an
			// Integer.
			request.setAttribute("displayFlag", String.valueOf(cmdResponse
					.getDisplayFlag()));
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		}

	}
}
