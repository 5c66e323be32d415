/*
 * Fetches the plan Gantt chart data for a project as an XML string and puts it in the "xmlStr"
 * request attribute for the success view. The inputs are projectID and, optionally, base and plan.
 * TranUtil runs getGunTerXML on phaseManageService. A null response, a fail flag, an exception
 * flag or a CommandException each leads to the "error" forward with an errorMessage.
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
 * 获取计划甘特图数据
 * 
 * 
 */
public class GetGunTerAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil trans = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID");
		CommandResponse cmdResponse = null;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("projectID", projectID);
		// base and plan are added together, and only when base is present. plan is copied even
		// when it is itself absent, so the map can then hold a null value under "plan".
		if(request.getParameter("base")!=null){
			param.put("base", request.getParameter("base"));
			param.put("plan", request.getParameter("plan"));
		}
		// No setProjectId call is made here, so the project reaches the service only through the
		// projectID map entry.
		try {
			cmdResponse = trans.doProcess(param, "getGunTerXML",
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
			request.setAttribute("xmlStr", (String) resp.get("xmlStr"));
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		}

	}
}
