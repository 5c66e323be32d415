/*
 * Removes one user's role from a project's access list. The "info" parameter carries
 * "projectID;userID;roleID". The action splits it, parses the user and role into a
 * ProjectAccessVO, and sends a one-element "userid;roleid" array with obj "user" to the
 * "delProjectAccess" command of "projectProcessService". On success, the project id and typeID go
 * back into request attributes for the "success" view; any failure sets "errorMessage" and
 * forwards to "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteProjectAccessControlAction extends Action {
	
	/**
	 * The logger is named after the runtime class and records only the messages of exceptions
	 * caught in execute.
	 */
	private ILogger log=LoggerManager.getInstance().create(this.getClass().getName());
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap requestMap = new HashMap();
		
		String info=request.getParameter("info");
		String typeID=request.getParameter("typeID");
		// For example, info "12;34;5" gives projectID "12", userID 34 and roleID 5. Fewer than
		// three parts throws ArrayIndexOutOfBoundsException, and a missing info throws
		// NullPointerException, both outside the try block.
		String[] infos=info.split(";");
		requestMap.put("projectID",infos[0]);
		ProjectAccessVO vo=new ProjectAccessVO();
		// Because the ids pass through parseInt, a non-numeric id throws NumberFormatException and
		// "034" is sent on as "34".
		vo.setUserID(Integer.parseInt(infos[1]));
		vo.setRoleID(Integer.parseInt(infos[2]));
		// the service removes a named user as the access page does: obj "user", one "userid;roleid" pair
		requestMap.put("projectAccess",new String[]{vo.getUserID()+";"+vo.getRoleID()});
		requestMap.put("obj","user");
		
		try {
			CommandResponse resp = tranUtil.doProcess(requestMap,
					"delProjectAccess", "projectProcessService", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage",
						"\u6ca1\u6709\u5b8c\u6210\u8c03\u7528");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage",
						"\u8c03\u7528\u9519\u8bef\u4fe1\u606f!" + resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()) {
				request.setAttribute("errorMessage",
						"\u8c03\u7528\u5f02\u5e38\u4fe1\u606f!" + resp.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("projectID", infos[0]);
			request.setAttribute("typeID", typeID);
		} catch (Exception e) {
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"
					+ e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");
	}
}
