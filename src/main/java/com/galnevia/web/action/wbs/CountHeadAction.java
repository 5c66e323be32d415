/*
 * Runs the counthead operation of projectCostService for one project, finance category and WBS
 * type, and reports the outcome as plain text. The cost type is fixed, and the session user's ID
 * is added to the parameters. The body is "success" only when the service returns a response with
 * neither flag set; every other path, including thrown exceptions, writes an empty body. Failure
 * paths also set an errorMessage request attribute, and all paths return the forward looked up by
 * an empty name.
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

public class CountHeadAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse res) {
		// getUserInfo
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// 三个必输参数
		String projectid = request.getParameter("projectID");
		// The request parameter financeType reaches the service under the key categoryid.
		String categoryid = request.getParameter("financeType");
		String wbstype = request.getParameter("wbsType");
		HashMap params = new HashMap();
		params.put("projectID", projectid);
		params.put("categoryid", categoryid);
		params.put("wbstype", wbstype);
		// Every call carries the same fixed cost type. CountHeadsAction sends an original
		// parameter in its place.
		params.put("costtype", "成本");
		params.put("userID", userinfo.getUserID());
		CommandResponse cres = null;
		try {
			cres = tranUtil.doProcess(params, "counthead", "projectCostService", userinfo);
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
						// The literal "success" is the only non-empty text this action writes, so
						// a caller can test for it to tell success from failure.
						res.getWriter().print("success");
						return mapping.findForward("");
					}
				}
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			// Writing the empty body can itself fail. That IOException is ignored, so the forward
			// is still returned.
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
