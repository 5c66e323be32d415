/*
 * Loads one risk assessment for display. The raw "riskassessid" parameter is passed to the
 * "getAssessByID" command of "riskService" through TranUtil. After the null, fail-flag and
 * exception-flag checks, the RiskVO returned under "vo" and the response's display flag are put on
 * the request for the "success" page. Each failure forwards to "error" with an "errorMessage"
 * attribute.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.risk.vo.RiskVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAssessByIDAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// 得到session
		HttpSession session = request.getSession();
		// 取得保存在session中的用户信息
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		TranUtil tranUtil = new TranUtil();
		// 生成一个HashMap,用于存放要传递给服务端的参数信息
		HashMap requestParamMap = new HashMap();
		// 将风险评估编号放入HashMap中
		requestParamMap.put("riskassessid", request.getParameter("riskassessid"));

		try {
			// 得到调用的结果
			CommandResponse res = tranUtil.doProcess(requestParamMap, "getAssessByID",
					"riskService", userInfo);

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
			// 将返回的风险信息vo取出，放到request中达到显示在页面的目的
			request.setAttribute("vo", (RiskVO) responseInfoMap.get("vo"));
			// 返回资源权限信息
			request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));

			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
