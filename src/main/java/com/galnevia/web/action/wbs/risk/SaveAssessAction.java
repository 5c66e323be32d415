/*
 * Records a new risk assessment. The title and remark from the request, the risk and project ids,
 * the current time and the session user's name go into a RiskVO, which is sent as insertAssess to
 * riskService through TranUtil. A missing response, a fail flag or an exception flag forwards to
 * "error" with errorMessage set; otherwise the action forwards to "success".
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

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 类描述：新增风险评估信息Action
 */
public class SaveAssessAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){

		// Assumes a logged-in session holding a UserInfo whose user ID parses as an int.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		String modifydate = dateUtil.getTimeNow(new Date());
		int modifypersonid = Integer.parseInt(userInfo.getUserID());

		TranUtil tran = new TranUtil();
		HashMap dataMap = new HashMap();
		//获得请求参数
		String titleOFRiskassess=request.getParameter("titleOfRiskassess");
		String remark=request.getParameter("remark");
		String riskid=request.getParameter("riskid");
		String projectid=request.getParameter("projectid");
		RiskVO riskVO=new RiskVO();
		riskVO.setTitleOFRiskassess(titleOFRiskassess);
		riskVO.setRemark(remark);
		// riskid and projectid must be integers. A NumberFormatException here is not a
		// CommandException, so it leaves execute instead of reaching the error forward.
		riskVO.setRiskId(Integer.parseInt(riskid));
		riskVO.setProjectId(Integer.parseInt(projectid));
		riskVO.setModifydate(modifydate);
		riskVO.setPersonName(userInfo.getUserName());
		dataMap.put("vo", riskVO);
		CommandResponse commandResponse = null;
		try {
			commandResponse = tran.doProcess(dataMap,"insertAssess", "riskService", userInfo);
			// The null check comes first so that the flags are never read from a missing response.
			if(commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if(commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap retMap = commandResponse.getData();
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}



	}
}
