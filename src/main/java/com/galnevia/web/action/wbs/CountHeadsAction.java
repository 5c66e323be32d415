/*
 * Runs the countheads operation of projectCostService for a project, finance category and WBS
 * type, passing an extra original parameter through unchanged. The response body is "success" or
 * empty. It follows the same flow as CountHeadAction, but takes the category from financeTypeID
 * and sends no fixed cost type. Failure paths set an errorMessage request attribute, and every
 * path returns the forward looked up by an empty name.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CountHeadsAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse res) {
		// getUserInfo
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectid = request.getParameter("projectID");
		// The category comes from financeTypeID here, not financeType as in CountHeadAction. Both
		// reach the service as categoryid.
		String categoryid = request.getParameter("financeTypeID");
		String wbstype = request.getParameter("wbsType");
		// original is forwarded as given, and is null when the parameter is absent.
		String original = request.getParameter("original");
		HashMap params = new HashMap();
		params.put("projectID", projectid);
		params.put("categoryid", categoryid);
		params.put("wbstype", wbstype);
		params.put("original", original);
		params.put("userID", userinfo.getUserID());
		CommandResponse cres = null;
		try {
			cres = tranUtil.doProcess(params, "countheads", "projectCostService", userinfo);
			// The null response, the fail flag and the exception flag are checked in that order.
			// "success" is printed only when all three pass.
			if (cres == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				res.getWriter().print("");
				return mapping.findForward("");
			} else {
				if (cres.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!" + cres.getRetMsg());
					res.getWriter().print("");
					return mapping.findForward("");
				} else {
					if (cres.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!" + cres.getRetMsg());
						res.getWriter().print("");
						return mapping.findForward("");
					} else {
						res.getWriter().print("success");
						return mapping.findForward("");
					}
				}
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			try {
				res.getWriter().print("");
			} catch (IOException e1) {
			}
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			try {
				res.getWriter().print("");
			} catch (IOException e1) {
			}
			return mapping.findForward("");
		}
	}

}
