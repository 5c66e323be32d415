/*
 * Deletes a risk. The riskid and projectid parameters go into a RiskVO under key "vo", and
 * TranUtil passes it to the "delRisk" command of "riskService" on behalf of the session user. A
 * null response, a set fail flag or a set exception flag each put an "errorMessage" attribute on
 * the request and forward to "error". A CommandException does the same with its own message, and a
 * response that passes all checks forwards to "success".
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.risk.vo.RiskVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelRiskAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// 得到session
		HttpSession session = request.getSession();
		// 取得保存在session中的用户信息
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		DateUtil nowdate = new DateUtil();
		String nowTime = nowdate.getTimeNow(new Date());

		// The session must hold a "userInfo" with a numeric ID, or this line throws before any
		// parameter is read.
		int userid = Integer.parseInt(userInfo.getUserID());

		TranUtil tranUtil = new TranUtil();

		HashMap requestParamMap = new HashMap();

		// 取得要删除的风险编号
		String riskid = request.getParameter("riskid");
		String projectid = request.getParameter("projectid");

		RiskVO riskvo = new RiskVO();
		// Both parameters must be integer strings; a missing one makes parseInt throw
		// NumberFormatException outside the try block, so no error forward is chosen.
		riskvo.setRiskId(Integer.parseInt(riskid));
		riskvo.setProjectId(Integer.parseInt(projectid));

		requestParamMap.put("vo", riskvo);

		try {

			CommandResponse res = tranUtil.doProcess(requestParamMap, "delRisk", "riskService",
					userInfo);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// 如果调用时发生错误
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			// 如果调用时发生异常
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}

			// 得到调用结果
			HashMap responseInfoMap = res.getData();

			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
