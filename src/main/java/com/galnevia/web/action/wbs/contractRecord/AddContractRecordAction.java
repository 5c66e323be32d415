/*
 * Builds a full contract record from request parameters and submits it as contractInfo to the
 * addContractRecord command of contractRecordService. The record includes three customer PM
 * entries with their types and profit values, and a list of planned account rows. The project ID
 * goes into the VO itself and is not set on TranUtil. A thrown CommandException or a null or
 * flagged response sends the user to the error forward with a message; otherwise the forward is
 * success.
 */
package com.galnevia.web.action.wbs.contractRecord;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.contractRecord.vo.ContractAccountVO;
import com.galnevia.process.wbs.contractRecord.vo.ContractRecordVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddContractRecordAction extends Action {

	public ActionForward execute(
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo info = (UserInfo)session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();		
		String projectID = request.getParameter("projectID");
		
		ContractRecordVO contractInfo = new ContractRecordVO();
		// Every Integer.parseInt and Float.parseFloat here needs its parameter present and
		// numeric; a bad value throws NumberFormatException out of execute.
		contractInfo.setContractID(Integer.parseInt(request.getParameter("contractID")));
		contractInfo.setProjectID(Integer.parseInt(projectID));
		contractInfo.setContractType(Integer.parseInt(request.getParameter("contractType")));
		contractInfo.setVersion(request.getParameter("version"));
		contractInfo.setModifyDate(request.getParameter("modifyDate"));
		contractInfo.setDepartmentID(Integer.parseInt(request.getParameter("departmentID")));
		contractInfo.setMainPM(request.getParameter("mainPM"));
		contractInfo.setSubPM(request.getParameter("subPM"));
		contractInfo.setCostCenter(request.getParameter("costCenter"));
		contractInfo.setCustomerPM1(request.getParameter("customerPM1"));
		contractInfo.setCustomerPMType1(Integer.parseInt(request.getParameter("customerPMType1")));
		contractInfo.setProfit1(Float.parseFloat(request.getParameter("profit1")));
		contractInfo.setCustomerPM2(request.getParameter("customerPM2"));
		contractInfo.setCustomerPMType2(Integer.parseInt(request.getParameter("customerPMType2")));
		contractInfo.setProfit2(Float.parseFloat(request.getParameter("profit2")));
		contractInfo.setCustomerPM3(request.getParameter("customerPM3"));
		contractInfo.setCustomerPMType3(Integer.parseInt(request.getParameter("customerPMType3")));
		contractInfo.setProfit3(Float.parseFloat(request.getParameter("profit3")));
		contractInfo.setSolutionType(Integer.parseInt(request.getParameter("solutionType")));
		contractInfo.setOtherSolutionType(request.getParameter("otherSolutionType"));
		contractInfo.setMaintainYears(Float.parseFloat(request.getParameter("maintainYears")));
		contractInfo.setServiceDept(Integer.parseInt(request.getParameter("serviceDept")));
		contractInfo.setSignUp(Integer.parseInt(request.getParameter("signUp")));
		contractInfo.setSelfSolution(Integer.parseInt(request.getParameter("selfSolution")));
		// The tax rate is stored as a code, not a fraction: the exact text "0.06" becomes 0 and
		// "0.17" becomes 1. Any other text, such as "0.060", leaves setTaxRate uncalled. The
		// parameter must be sent, since equals is called on it directly.
		if (request.getParameter("taxRate").equals("0.06")) {
			contractInfo.setTaxRate(0);
		} else if (request.getParameter("taxRate").equals("0.17")) {
			contractInfo.setTaxRate(1);
		}
		List contractAccountList = new ArrayList();
		// The three arrays are read in parallel, so fee and percent need at least as many values
		// as accountID. For example, accountID=[5,7], fee=[100.0,250.5] and percent=[0.4,0.6] give
		// two ContractAccountVO rows: (5, 100.0, 0.4) and (7, 250.5, 0.6).
		String accountIDs[] = request.getParameterValues("accountID");
		String fees[] = request.getParameterValues("fee");
		String rates[] =  request.getParameterValues("percent");
		// With no accountID values the plan account list stays empty, and that empty list is still
		// set on the record.
		if (accountIDs != null) {
			for (int i = 0; i < accountIDs.length; i++) {
				ContractAccountVO account = new ContractAccountVO();
				account.setAccountID(Integer.parseInt(accountIDs[i]));
				account.setFee(Double.parseDouble(fees[i]));
				account.setRate(Float.parseFloat(rates[i]));
				contractAccountList.add(account);
			}
		}
		contractInfo.setPlanAccount(contractAccountList);
		
		HashMap map = new HashMap();
		map.put("contractInfo", contractInfo);
		
		CommandResponse cRet = null;
		try {
			cRet = tran.doProcess(map, "addContractRecord", "contractRecordService", info);
			
			// A missing response is reported separately from one whose fail or exception flag is
			// set; the flags are read only once the response is known to be non-null.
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
