/*
 * Adds visitor access to a work item by passing the request's user and id strings, the work item
 * id and the workflow step context to addVisitorAccess on budgetManagerService. The session's
 * UserInfo goes both as the caller and inside the parameter map. On success the work item and type
 * ids are set as attributes for the "success" view. Any failure logs the message and forwards to
 * "error".
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class AddVisitorAccessControlAction extends Action {
	/**
	 * The logger is named after the runtime class and is created once per instance in the
	 * constructor.
	 */
	private ILogger log;
	public AddVisitorAccessControlAction(){
		this.log = LoggerManager.getInstance().create(this.getClass().getName());
	}
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		HashMap param = new HashMap();

		String workItemID = request.getParameter("workItemID");

		String typeID = request.getParameter("typeID");

		String userstr = request.getParameter("userstr");
		
		String idstr = request.getParameter("idstr");

		// The map keys differ from the request names: the request's userstr is sent as "rolestr",
		// and idstr is sent as "userstr".
		param.put("rolestr", userstr);
		param.put("userstr", idstr);
		param.put("workItemID",workItemID);
		
		param.put("Mod", userinfo);
		
		String channel = request.getParameter("channel");
		// A missing channel becomes an empty string, so the service always receives a non-null
		// channel entry.
		if(channel == null)
			channel = "";
		
		param.put("channel",channel);
		
		String flowid = request.getParameter("flowid");

		String stepid = request.getParameter("stepid");
		
		param.put("stepid",stepid);
		param.put("flowid",flowid);
		
		try {
			String serviceName = "contractAccessService";
			if(channel != null && channel.equals("mainpage"))
				serviceName = "contractMainPageAccessService";
			CommandResponse res = tu.doProcess(param, "addVisitorAccess", "budgetManagerService",
					userinfo);

			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			;
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			
			// typeID is not sent to the service; it is only passed through to the success view
			// together with workItemID.
			request.setAttribute("workItemID", workItemID);
			request.setAttribute("typeID", typeID);
			
			return mapping.findForward("success");
		} catch (Exception e) {
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	};
}
