/*
 * Fetches the logged-in user's risk list for one type through the getRisk transaction of
 * mainPageService, sending the user ID and the raw type parameter. A null, failed or exception
 * response, or any thrown exception, sets errorMessage and forwards to "error". Otherwise riskList
 * and type become request attributes and control forwards to "success".
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetRiskAction extends Action {
	public GetRiskAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		String type = request.getParameter("type");
		HashMap input = new HashMap();
		input.put("userID", userInfo.getUserID());
		// type is passed through unchecked; null is accepted because this method only stores it
		// and never dereferences it.
		input.put("type", type);
		try {
			CommandResponse cr = tu.doProcess(input, "getRisk",
					"mainPageService", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("riskList",
					(List) cr.getData().get("riskList"));
			// The type is echoed back beside the list, so the page receives the filter value the
			// list was built from.
			request.setAttribute("type", type);
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
