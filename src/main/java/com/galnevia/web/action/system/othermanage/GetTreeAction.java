/*
 * A Struts action that has TranUtil run the "getTree" command of "otherManageService" with an
 * empty parameter map and the session's user. A null response, a fail flag or an exception flag
 * each set errorMessage and forward to "error". Otherwise the response's "xmlStr", a success
 * message and the display flag become request attributes before forwarding to "success".
 */
package com.galnevia.web.action.system.othermanage;

import com.galnevia.command.CommandException;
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

public class GetTreeAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		// If the session holds no "userInfo", null is passed on unchecked.
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap data = new HashMap();
		
		try {
			CommandResponse res = tranUtil.doProcess(data, "getTree", "otherManageService", user);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The fail flag is tested before the exception flag, so a response with both gets the
			// fail text.
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap map5 = res.getData();
			// A missing key yields null, which is still stored as the attribute.
			String xmlStr = (String)map5.get("xmlStr");
			request.setAttribute("xmlStr", xmlStr);
			// A successMessage already on the request wins; the response message is used only when
			// none is set.
			request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request
					.getAttribute("successMessage") : res.getRetMsg());
			request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
			
			return  mapping.findForward("success");

		}
		catch (CommandException e) {
			// Only CommandException is caught here; runtime exceptions reach Struts.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
