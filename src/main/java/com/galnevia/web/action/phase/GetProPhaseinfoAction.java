/*
 * Loads the phase information of one project and hands it to the success view through request
 * attributes. execute sends projectID to the getProPhaseinfo command of phaseManageService through
 * TranUtil. It then forwards to success with the returned vo and display flag, or to error with a
 * message.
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
 * 功能描述：根据项目ID获取阶段信息 输入：项目ID
 */

public class GetProPhaseinfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {


		HttpSession session = request.getSession();
		TranUtil utl = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID");
		HashMap commandReqData = new HashMap();
		commandReqData.put("projectID", projectID);

		// projectID must be an integer string. Parsing happens outside the try block, so a bad
		// value escapes execute instead of reaching the error forward.
		utl.setProjectId(Integer.parseInt(projectID));

		try {
			
			CommandResponse ret = utl.doProcess(commandReqData, "getProPhaseinfo",
					"phaseManageService", userInfo);

			// Three checks run in order: a null response, then the fail flag, then the exception
			// flag. The first one that matches decides the error message.
			if (ret == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (ret.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			if (ret.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap returnData = ret.getData();			
			request.setAttribute("projectID", projectID);
			request.setAttribute("phaseInfo", returnData.get("vo"));
			// displayFlag is boxed into an Integer so it can be stored as a request attribute.
			request.setAttribute("displayFlag",new Integer(ret.getDisplayFlag()));
			return mapping.findForward("success");
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
