/*
 * Lists the interest entries of one contract, optionally from a start date. The contractID and the
 * date go to the getContractInterestList command, and the returned list, display flag and
 * effective date are put on the request for the success view.
 */
package com.galnevia.web.action.wbs.contractRecord;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetContractInterestListAction extends Action {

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
		String contractID = request.getParameter("contractID");
		String feeStartDate = request.getParameter("feeStartDate");
		
		// A missing feeStartDate becomes the empty string, so the map never carries null under
		// interestDate.
		if (feeStartDate == null) {feeStartDate = "";}
		
		HashMap map = new HashMap();
		map.put("contractID", contractID);
		// The request's feeStartDate is sent under the key interestDate, and the service's
		// interestDate is read back below into feeStartDate, so the page shows the date value the
		// service returned.
		map.put("interestDate", feeStartDate);
		
		CommandResponse cRet = null;
		try {
			cRet = tran.doProcess(map, "getContractInterestList", "contractRecordService", info);
			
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
			// Only reached when the response is non-null and neither flag is set.
			request.setAttribute("displayFlag", String.valueOf(cRet.getDisplayFlag()));
			request.setAttribute("contractInterestList", (List)cRet.getData().get("contractInterestList"));
			request.setAttribute("feeStartDate", (String)cRet.getData().get("interestDate"));
		} catch (CommandException e) {			
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}

}
