/*
 * Loads the team fee access list for the "type" request parameter through the
 * "getteamfeeaccesslist" command of feeManagerService. The returned Vector goes to the "success"
 * page as the "returnlist" attribute. No fail or exception flag on the response is checked.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetteamfeeListAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(
			getClass().getName());

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		CommandResponse cr = null;

		HashMap params = new HashMap();
		// A missing "type" parameter goes into the map as a null value, which HashMap accepts.
		params.put("type", request.getParameter("type"));
		String commandName = "getteamfeeaccesslist";
		try {
			cr = tran.doProcess(params, commandName, "feeManagerService", userInfo);
			Vector v_return = (Vector) cr.getData().get("returnlist");
			request.setAttribute("returnlist", v_return);
			return mapping.findForward("success");
		} catch (Exception e) {
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());	
			return mapping.findForward("error");
		}
	}
}
