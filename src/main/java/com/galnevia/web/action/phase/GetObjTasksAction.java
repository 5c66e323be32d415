/*
 * Lists the tasks tied to one objective of a project and passes them, with the project and
 * objective IDs, to the success view. The IDs come from request parameters or, when there is no
 * objectID parameter, from request attributes. TranUtil then runs getObjTasks on
 * phaseManageService. Service failures, a CommandException and any other Exception all end in the
 * "error" forward with an errorMessage.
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
 * 获取目标对应的任务列表
 * 
 * 
 */
public class GetObjTasksAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil trans = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID");
		String objectID = request.getParameter("objectID");
		// When objectID is not a parameter, both IDs are taken from attributes set earlier in the
		// same request. This replaces even a projectID parameter that was present.
		if (objectID == null) {
			projectID = (String) request.getAttribute("projectID");
			objectID = (String) request.getAttribute("objectID");
		}
		// The "0" default is applied after that fallback, so it covers both sources. objectID gets
		// no default and may reach the service as null.
		if (projectID == null) {
			projectID = "0";
		}

		CommandResponse cmdResponse = null;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("projectID", projectID);
		param.put("objectID", objectID);
		try {
			cmdResponse = trans.doProcess(param, "getObjTasks",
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
			// The view receives the IDs that were actually used, including a defaulted "0".
			request.setAttribute("projectID", projectID);
			request.setAttribute("taskslist", (ArrayList<?>) resp
					.get("taskslist"));
			request.setAttribute("objectID", objectID);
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
