/*
 * Loads the phase list for the change input page by sending the raw projectID parameter and the
 * session user's ID to changeService's searchPhase command. Failures forward to "error" in the
 * same null, fail-flag and exception-flag order as the other change actions. On success the list
 * goes into the request as phaseList, and the session's characList_by_searchProject entry is
 * removed.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @info 初始化变更Input界面阶段列表的Action
 */
public class SearchPhaseAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		// projectID is not defaulted here, so a missing parameter is sent as null.
		String projectID = request.getParameter("projectID");
		//调用
		HashMap paraMap = new HashMap();
		paraMap.put("projectID", projectID);
		paraMap.put("userID", userInfo.getUserID());
		CommandResponse commandResponse;
		try {
			commandResponse = tran.doProcess(paraMap, "searchPhase", "changeService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (commandResponse.getFailFlag()) {
            	request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            } else if (commandResponse.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
			// The response message becomes successMessage only if no earlier step set one and no
			// message parameter was passed, so an existing notice is not overwritten.
			if ((request.getAttribute("successMessage")== null)&& (request.getParameter("message")== null)){
	            //Display the info message on the Jspages.
	            request.setAttribute("successMessage", commandResponse.getRetMsg());
	        }
			request.setAttribute("phaseList", (List)commandResponse.getData().get("phaseList"));
			// Removed only on the success path; the error forwards leave it in the session.
			session.removeAttribute("characList_by_searchProject");
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
		}
	}

}
