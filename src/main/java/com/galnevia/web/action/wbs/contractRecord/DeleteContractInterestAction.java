/*
 * Deletes contract interest entries. Every interestID value in the request is copied into a list,
 * which is sent under the key interestID to the deleteContractInterest command of
 * contractRecordService, and the response decides between the success and error forwards. No
 * project ID is set on TranUtil for this call.
 */
package com.galnevia.web.action.wbs.contractRecord;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class DeleteContractInterestAction extends Action {

	public ActionForward execute(
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo info = (UserInfo)session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String interestIDs[] = request.getParameterValues("interestID");
		List interestID = new ArrayList();
		// The IDs stay as strings and are not parsed. When none are sent, the list is empty but
		// the service is still called with it.
		if (interestIDs != null) {
			for (int i = 0; i < interestIDs.length; i++) {
				interestID.add(interestIDs[i]);
			}
		}		
		
		HashMap map = new HashMap();
		map.put("interestID", interestID);
		
		CommandResponse cRet = null;
		try {
			cRet = tran.doProcess(map, "deleteContractInterest", "contractRecordService", info);
			
			// The same three checks as the other contract actions, in order: null response, fail
			// flag, exception flag.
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
