/*
 * Prepares the resource toolbar for a project's WBS view. It takes the project id from the request
 * parameter, or from a request attribute when the parameter is absent, and passes it with the
 * channel filter to getWbsProjectOfResourceToobar on projectResourceService as the session user.
 * On success it forwards to success with pageDisplayFlag set. A null reply, the fail flag or the
 * exception flag, checked in that order, sets a localized errorMessage and forwards to error, and
 * so does any exception.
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

public class WbsProjectOfResourceToolbarAction extends Action {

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
			// When both the parameter and the attribute are missing, trim below throws on null and
			// the catch forwards to error.
			if (projectID == null)
				projectID = (String) request.getAttribute("projectID");

			// 过滤条件
			String channel = request.getParameter("channel");
			paras.put("projectID", new Long(projectID.trim()));
			paras.put("channel", channel);
			tranUtil.setProjectId(Integer.parseInt(projectID));
			CommandResponse cr = tranUtil.doProcess(paras, "getWbsProjectOfResourceToobar", "projectResourceService", userInfo);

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
			// The display flag reaches the page as text.
			request.setAttribute("pageDisplayFlag", cr.getDisplayFlag() + "");
			return mapping.findForward("success");
		} catch (Exception e) {
			log.error(e.getMessage());
			request.setAttribute("errorMessage", SystemConfig.getMsg("weizhidecuowuxinxi") + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
