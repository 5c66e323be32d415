/*
 * Creates a new risk from form parameters. The simple fields are parsed into a RiskVO. The VO is
 * stamped with the session user as both identifier and modifier, and with the current time as both
 * identify and modify date. It is sent under "vo", with the extended attributes under
 * "characList", to the "insertRisk" command of "riskService". Failures forward to "error"; on
 * success "close" is set to "no" and the service's message is passed on unless a message already
 * exists.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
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

public class InsertRiskAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// 得到session
		HttpSession session = request.getSession();
		// 取得保存在session中的用户信息
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		DateUtil now = new DateUtil();
		// One timestamp is taken and reused for the identify date and the modify date, so both are
		// equal on a new risk.
		String start = now.getTimeNow(new Date());

		int userid = Integer.parseInt(userInfo.getUserID());
		TranUtil tranUtil = new TranUtil();

		HashMap requestParamMap = new HashMap();
		String title = request.getParameter("title");
		String description = request.getParameter("description");
		String riskprobabilityid = request.getParameter("riskprobabilityid");
		String effect = request.getParameter("effect");
		String dealstrategy = request.getParameter("dealstrategy");
		String dealstep = request.getParameter("dealstep");
		String principalid = request.getParameter("principalid");
		String riskstateid = request.getParameter("riskstateid");
		String projectid = request.getParameter("projectid");
		String riskType = request.getParameter("riskType");
		// A missing riskType is sent as -1; the other numeric parameters have no default and throw
		// NumberFormatException when missing or non-numeric.
		if (riskType == null) {
			riskType = "-1";
		}
		String afterEffectID = request.getParameter("afterEffectID");
		String timeFrameWork = request.getParameter("timeFrameWork");

		RiskVO riskvo = new RiskVO();
		riskvo.setTitle(title);
		riskvo.setDescription(description);
		riskvo.setRiskprobabilityId(Integer.parseInt(riskprobabilityid));
		riskvo.setEffect(Integer.parseInt(effect));
		riskvo.setDealStrategy(dealstrategy);
		riskvo.setDealStep(dealstep);

		// principalid is optional in that an empty string leaves the principal unset, but a
		// missing parameter is null and length() then throws NullPointerException.
		if (principalid.length() > 0) {
			riskvo.setPrincipaId(Integer.parseInt(principalid));
		}

		riskvo.setIdentifyperson(userid);
		riskvo.setIdentifyDate(start);
		riskvo.setRiskstateId(Integer.parseInt(riskstateid));
		riskvo.setProjectId(Integer.parseInt(projectid));
		riskvo.setRiskType(Integer.parseInt(riskType));
		riskvo.setAfterEffectID(Integer.parseInt(afterEffectID));
		riskvo.setTimeFrameWork(timeFrameWork);
		// A new risk always starts with subscribe flag 0.
		riskvo.setSubscribeFlag(0);
		riskvo.setModifydate(start);
		riskvo.setModifyPerson(userid);

		// 简单属性设置完毕,下面设置扩展属性

		// 取得前端传过来的扩展属性信息,并放到HashMap中
		requestParamMap.put("characList", ObjectCharac.getCharacListFromRequest(request, userInfo));

		requestParamMap.put("vo", riskvo);
		try {
			CommandResponse res = tranUtil.doProcess(requestParamMap, "insertRisk",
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

			request.setAttribute("close", "no");
			// The service message is used as the success message only when no earlier step set one
			// and no "message" parameter was sent.
			if (request.getAttribute("successMessage") == null
					&& request.getParameter("message") == null) {
				request.setAttribute("successMessage", res.getRetMsg());
			}
			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
