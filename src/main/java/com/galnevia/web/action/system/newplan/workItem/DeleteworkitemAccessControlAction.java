/*
 * Deletes one work item access entry by passing the request's objectID, workItemID, userid and
 * roleid to the "delworkitemAccess" command of "workItemAccessservice4phase" through TranUtil,
 * together with the session user. A null response, a fail flag or an exception flag each store an
 * "errorMessage" attribute and forward to "error". Otherwise the ids are put back on the request
 * and the "success" forward is returned. Exceptions thrown by the call are logged and also routed
 * to "error".
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteworkitemAccessControlAction extends Action{
	 /**
	  * Named after the runtime class, so a subclass logs under its own name.
	  */
	 private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	 
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tr = new TranUtil();
		HashMap pr = new HashMap();
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String userid = request.getParameter("userid");
		String roleid = request.getParameter("roleid");
		// Missing parameters are stored as null map values, which HashMap allows, and are passed
		// on unchanged.
		pr.put("workItemID",workItemID);
		pr.put("userid", userid);
		pr.put("roleid", roleid);
		pr.put("objectID", objectID);
		try {
			CommandResponse rsp = tr.doProcess(pr, "delworkitemAccess", "workItemAccessservice4phase", userInfo);
			if (rsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (rsp.getFailFlag()) {
					request.setAttribute("errorMessage",
							"调用错误信息!" + rsp.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (rsp.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!"+ rsp.getRetMsg());
						return mapping.findForward("error");
					} 
					// Copied back so the view behind "success" can still address the same work
					// item and object.
					request.setAttribute("workItemID", workItemID);
					request.setAttribute("objectID", objectID);
					return mapping.findForward("success");
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			
			return mapping.findForward("error");
		}

	}

}
