/*
 * Deletes one risk assessment. The assessment, risk and project numbers, together with the title
 * and remark, come from request parameters and are packed into a RiskVO. The current time and the
 * session user's name are added, and TranUtil sends the VO under key "vo" to the "delAssess"
 * command of "riskService". The response is then checked for null, then the fail flag, then the
 * exception flag, and each failure forwards to "error" with an "errorMessage" attribute; a
 * response that passes all three checks forwards to "success".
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

public class DelAssessAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// 得到session
		HttpSession session = request.getSession();
		// 取得保存在session中的用户信息
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// The modification time comes from the server clock when the request is handled, not from
		// the client.
		DateUtil nowdate = new DateUtil();
		String nowTime = nowdate.getTimeNow(new Date());

		// A logged-in user is required: with no "userInfo" in the session the call throws
		// NullPointerException, and a non-numeric ID throws NumberFormatException, neither caught
		// here.
		int userid = Integer.parseInt(userInfo.getUserID());

		TranUtil tranUtil = new TranUtil();

		HashMap requestParamMap = new HashMap();

		// 取得要删除的风险评估编号
		String titleOfRiskassess = request.getParameter("titleOfRiskassess");
		String remark = request.getParameter("remark");
		String riskid = request.getParameter("riskid");
		String projectid = request.getParameter("projectid");
		String riskassessid = request.getParameter("riskassessid");

		RiskVO riskvo = new RiskVO();
		riskvo.setTitleOFRiskassess(titleOfRiskassess);
		riskvo.setRemark(remark);
		
		// riskid, projectid and riskassessid must be integer strings; a missing or non-numeric
		// value makes parseInt throw NumberFormatException before the service is called.
		riskvo.setRiskId(Integer.parseInt(riskid));
		riskvo.setProjectId(Integer.parseInt(projectid));
		riskvo.setModifydate(nowTime);
		riskvo.setPersonName(userInfo.getUserName());
		riskvo.setRiskassessId(Integer.parseInt(riskassessid));

		requestParamMap.put("vo", riskvo);

		try {

			CommandResponse res = tranUtil.doProcess(requestParamMap, "delAssess", "riskService",
					userInfo);
			// The null check must come first so the flags are never read from a null response;
			// when both flags are set, the fail flag's message wins.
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
