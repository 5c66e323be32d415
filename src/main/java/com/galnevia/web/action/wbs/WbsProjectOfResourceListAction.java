/*
 * Prepares the project-resource list page. It takes the project id from the request parameter, or
 * from a request attribute when the parameter is absent, and calls getProjectOfResourceList on
 * projectResourceService as the session user. On success it forwards to success with
 * pageDisplayFlag, resourcemode and projectID set as request attributes. A null reply, the fail
 * flag or the exception flag, checked in that order, sets a localized errorMessage and forwards to
 * error; any exception does the same.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.configmanager.SystemConfig;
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

public class WbsProjectOfResourceListAction extends Action {

	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paras = new HashMap();

		try {
			//获取ProjectID
			String projectID = request.getParameter("projectID");
			// If neither the parameter nor the attribute is set, trim throws on null and the catch
			// forwards to error.
			if (projectID == null)
				projectID = (String) request.getAttribute("projectID");
			paras.put("projectID", new Long(projectID.trim()));
			tranUtil.setProjectId(Integer.parseInt(projectID));
			CommandResponse cr = tranUtil.doProcess(paras, "getProjectOfResourceList", "projectResourceService", userInfo);

			if (cr == null) {
                request.setAttribute("errorMessage", SystemConfig.getMsg("meiyouwanchengdiaoyong"));
                return mapping.findForward("error");
            } else if (cr.getFailFlag()) {
                request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongcuowuxinxi") + cr.getRetMsg());
                return mapping.findForward("error");
            } else if (cr.getIsException()) {
                request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongyichangxinxi") + cr.getRetMsg());
                return mapping.findForward("error");
            } 
			// Appending an empty string gives the display flag as text for the page.
			request.setAttribute("pageDisplayFlag", cr.getDisplayFlag() + "");
			// resourcemode is cast to Integer; a value of another type throws ClassCastException
			// and ends in the error forward.
			request.setAttribute("resourcemode", (Integer) cr.getData().get("resourcemode"));
			request.setAttribute("projectID", projectID);
			return mapping.findForward("success");
		} catch (Exception e) {
			log.error(e.getMessage());
			request.setAttribute("errorMessage", SystemConfig.getMsg("weizhidecuowuxinxi") + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
