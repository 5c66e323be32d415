/*
 * Fetches one contract interest entry by its ID for display. The interestID parameter is passed as
 * a string to the getContractInterestInfo command. On success, the returned interestInfo object
 * and the response's display flag are placed on the request for the success view.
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

public class GetContractInterestInfoAction extends Action {

	public ActionForward execute(
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo info = (UserInfo)session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		int projectID = Integer.parseInt(request.getParameter("projectID"));
		tran.setProjectId(projectID);
		// The value is passed through as given; a missing parameter puts null into the map.
		String interestID = request.getParameter("interestID");
		
		HashMap map = new HashMap();
		map.put("interestID", interestID);
		
		CommandResponse cRet = null;
		try {
			cRet = tran.doProcess(map, "getContractInterestInfo", "contractRecordService", info);
			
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
			// This is reached only after all three error checks pass. The flag is turned into a
			// string with String.valueOf, so a flag of 1 becomes "1".
			request.setAttribute("displayFlag", String.valueOf(cRet.getDisplayFlag()));
			// The cast requires the service to return a ContractInterestVO under interestInfo.
			request.setAttribute("interestInfo", (ContractInterestVO)cRet.getData().get("interestInfo"));
		} catch (CommandException e) {			
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}

}
