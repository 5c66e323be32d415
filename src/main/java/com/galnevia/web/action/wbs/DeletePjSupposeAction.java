/*
 * Deletes the project suppose records whose ids arrive as repeated "suposeID" request parameters.
 * It passes them to the "delPjSuppose" command of "projectSupposeService" through TranUtil. A null
 * response, a fail flag, an exception flag or a thrown CommandException each put a message into
 * the "errorMessage" request attribute and forward to "error". Otherwise the action forwards to
 * "success".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeletePjSupposeAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// The session must hold a UserInfo under "userInfo". Without one, the getUserID call below
		// throws a NullPointerException before the try block.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		DateUtil dateUtil = new DateUtil();
		String now = DateUtil.getTimeNow(new Date());
		int userID = Integer.parseInt(userInfo.getUserID());
	
		// getParameterValues returns null when no "suposeID" parameter is sent, and that null
		// array goes into the map unchanged.
		String[] suposeIds = request.getParameterValues("suposeID");
		
		HashMap requestMap = new HashMap();
		requestMap.put("suposeIDS", suposeIds);
		try {
			CommandResponse resp = tranUtil.doProcess(requestMap,
					"delPjSuppose", "projectSupposeService", userInfo);
			// The checks run in this order, so a response that is both failed and exceptional
			// reports the fail message.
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
			HashMap resultMap = resp.getData();
		} catch (CommandException com) {
			request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"
					+com.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}
}
