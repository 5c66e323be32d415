/*
 * Loads a project's contract record for viewing or printing. The projectID and budgetType go to
 * contractRecordService, using getContractRecordDept instead of getContractRecord when a byDept
 * parameter is present. The returned record, a base record in the by-department case and a
 * combined display flag are placed on the request. The forward is then print, success or error.
 */
package com.galnevia.web.action.wbs.contractRecord;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.contractRecord.vo.ContractRecordVO;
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

public class GetContractRecordAction extends Action {

	public ActionForward execute(
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo info = (UserInfo)session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String projectID = request.getParameter("projectID");
		tran.setProjectId(Integer.parseInt(projectID));
		String budgetType = request.getParameter("budgetType");
		
		HashMap map = new HashMap();
		map.put("projectID", projectID);
		map.put("budgetType", budgetType);
		
		CommandResponse cRet = null;
		String commandName = "getContractRecord";
		// Only presence matters: byDept with any value, even an empty one, selects the department
		// command.
		if (request.getParameter("byDept") != null) {
			commandName = "getContractRecordDept";
		}
		
		try {
			cRet = tran.doProcess(map, commandName, "contractRecordService", info);
			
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
			// A displayFlag of 2 in the data map wins over the response's own flag. For example,
			// data 2 with response 1 gives "2", while data 1 with response 0 gives "0" from the
			// response.
			if ((Integer)cRet.getData().get("displayFlag") == 2 && cRet.getDisplayFlag() != 2) {
				request.setAttribute("displayFlag", "2");
			} else {
				request.setAttribute("displayFlag", String.valueOf(cRet.getDisplayFlag()));
			}
			ContractRecordVO vo = (ContractRecordVO)cRet.getData().get("contractInfo");
			if (request.getParameter("byDept") != null) {
				request.setAttribute("contractInfoBase", (ContractRecordVO)cRet.getData().get("contractInfoBase"));
			}
			request.setAttribute("contractInfo", vo);
			
			// print takes priority over success once the data is on the request; like byDept, any
			// value counts.
			if (request.getParameter("print") != null) {
				return mapping.findForward("print");
			}
		} catch (CommandException e) {			
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}

}
