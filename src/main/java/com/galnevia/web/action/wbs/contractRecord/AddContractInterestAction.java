/*
 * Handles a request to add one interest entry to a contract. It reads the contract, interest,
 * planned-income and actual-income fields from request parameters into a ContractInterestVO and
 * sends it under the key interestInfo to the addContractInterest command of contractRecordService.
 * TranUtil is given the project ID and the session's userInfo for the call, and the response
 * decides between the success and error forwards.
 */
package com.galnevia.web.action.wbs.contractRecord;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.contractRecord.vo.ContractInterestVO;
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

public class AddContractInterestAction extends Action {

	public ActionForward execute(
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo info = (UserInfo)session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		// projectID, contractID, interestID and both money amounts must be present numeric text; a
		// parse failure throws NumberFormatException, which this method does not catch.
		int projectID = Integer.parseInt(request.getParameter("projectID"));
		tran.setProjectId(projectID);
		
		ContractInterestVO interestInfo = new ContractInterestVO();
		interestInfo.setContractID(Integer.parseInt(request.getParameter("contractID")));
		interestInfo.setInterestID(Integer.parseInt(request.getParameter("interestID")));
		// Both dates are passed on as the raw parameter strings, unparsed.
		interestInfo.setPlanIncomeDate(request.getParameter("planIncomeDate"));
		interestInfo.setPlanIncomeMoney(Double.parseDouble(request.getParameter("planIncomeMoney")));
		interestInfo.setActualIncomeDate(request.getParameter("actualIncomeDate"));
		interestInfo.setActualIncomeMoney(Double.parseDouble(request.getParameter("actualIncomeMoney")));
		
		HashMap map = new HashMap();
		map.put("interestInfo", interestInfo);
		
		CommandResponse cRet = null;
		try {
			cRet = tran.doProcess(map, "addContractInterest", "contractRecordService", info);
			
			// The response is checked in this order: none at all, then the fail flag, then the
			// exception flag. Each case puts a message with the service's return text on the
			// request and forwards to error.
			if (cRet == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cRet.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cRet.getRetMsg());
				return mapping.findForward("error");
			} else if (cRet.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cRet.getRetMsg());
				return mapping.findForward("error");
			}
		} catch (CommandException e) {			
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}

}
